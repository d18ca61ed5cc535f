/*
 * Maps a notification-list reply: success and msg as text, and result as a list of Result rows,
 * each with an id, a title, a message body and a date, all strings. The class only stores what
 * Gson binds, and any sorting or date parsing is left to callers.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationListDTO {
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Starts empty, so a caller that iterates before any parse or set gets no rows instead of a
     * NullPointerException. The getter returns this same list object.
     */
    @SerializedName("result")
    @Expose
    private ArrayList<Result> result = new ArrayList<>();

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<Result> getResult() {
        return result;
    }

    public void setResult(ArrayList<Result> result) {
        this.result = result;
    }

    public class Result {
        @SerializedName("notification_id")
        @Expose
        private String notificationId;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("message")
        @Expose
        private String message;
        /**
         * Kept as the raw string from the reply, and no date format is enforced here.
         */
        @SerializedName("date")
        @Expose
        private String date;

        public String getNotificationId() {
            return notificationId;
        }

        public void setNotificationId(String notificationId) {
            this.notificationId = notificationId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
