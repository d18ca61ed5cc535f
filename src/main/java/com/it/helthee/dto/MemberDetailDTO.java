/*
 * Maps a reply with one member's profile: Gson fills success, msg and a single Result holding
 * first name, last name, image and average rating. Unlike the list replies, result has no
 * initializer, so it is null when the reply omits it.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MemberDetailDTO {
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("result")
    @Expose
    private Result result;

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

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public class Result {
        /**
         * The fields keep the underscore spelling of their keys, so the accessors are
         * getFirst_name, getUser_image and so on.
         */
        @SerializedName("first_name")
        @Expose
        private String first_name;
        @SerializedName("last_name")
        @Expose
        private String last_name;
        @SerializedName("user_image")
        @Expose
        private String user_image;
        /**
         * average_rating is a String, so showing stars or comparing ratings needs Float.parseFloat
         * or similar, which throws on an empty or non-numeric value.
         */
        @SerializedName("average_rating")
        @Expose
        private String average_rating;

        public String getFirst_name() {
            return first_name;
        }

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public void setLast_name(String last_name) {
            this.last_name = last_name;
        }

        public String getUser_image() {
            return user_image;
        }

        public void setUser_image(String user_image) {
            this.user_image = user_image;
        }

        public String getAverage_rating() {
            return average_rating;
        }

        public void setAverage_rating(String average_rating) {
            this.average_rating = average_rating;
        }
    }
}
