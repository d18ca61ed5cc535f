/*
 * Gson mapping of a response carrying a member id, a success string, a message and a list of
 * Result rows. Each row holds one person's name, gender, average rating, image path, trainer
 * status and id, show and button flags, and a booking id. The result list starts empty, so it is
 * an empty list, not null, when the key is absent.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ViewApplicantDTO {

    @SerializedName("member_id")
    @Expose
    private String memberId;
    @SerializedName("success")
    @Expose
    private String success;
    /**
     * Returned directly by getResult, so callers share this list and can change it.
     */
    @SerializedName("result")
    @Expose
    private List<Result> result = new ArrayList<>();
    @SerializedName("msg")
    @Expose
    private String msg;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public List<Result> getResult() {
        return result;
    }

    public void setResult(List<Result> result) {
        this.result = result;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Non-static inner class: building one in code needs an enclosing ViewApplicantDTO instance.
     */
    public class Result {

        @Expose
        @SerializedName("full_name")
        private String fullName;
        @Expose
        @SerializedName("gender")
        private String gender;
        /**
         * The rating is kept as text, so parse it before comparing or averaging.
         */
        @Expose
        @SerializedName("average_rating")
        private String averageRating;
        @Expose
        @SerializedName("user_image")
        private String userImage;
        @Expose
        @SerializedName("trainer_status")
        private String trainerStatus;
        @Expose
        @SerializedName("trainer_id")
        private String trainerId;
        /**
         * show_status and button_hide are strings, so callers must test their text rather than a
         * boolean.
         */
        @Expose
        @SerializedName("show_status")
        private String showStatus;
        @Expose
        @SerializedName("button_hide")
        private String buttonHide;
        /**
         * The only numeric field here: a boxed Integer that is null when booking_id is absent, so
         * assigning getBookingId() to an int then throws NullPointerException.
         */
        @Expose
        @SerializedName("booking_id")
        private Integer bookingId;

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getAverageRating() {
            return averageRating;
        }

        public void setAverageRating(String averageRating) {
            this.averageRating = averageRating;
        }

        public String getUserImage() {
            return userImage;
        }

        public void setUserImage(String userImage) {
            this.userImage = userImage;
        }

        public String getTrainerStatus() {
            return trainerStatus;
        }

        public void setTrainerStatus(String trainerStatus) {
            this.trainerStatus = trainerStatus;
        }

        public String getTrainerId() {
            return trainerId;
        }

        public void setTrainerId(String trainerId) {
            this.trainerId = trainerId;
        }

        public String getShowStatus() {
            return showStatus;
        }

        public void setShowStatus(String showStatus) {
            this.showStatus = showStatus;
        }

        public String getButtonHide() {
            return buttonHide;
        }

        public void setButtonHide(String buttonHide) {
            this.buttonHide = buttonHide;
        }

        public Integer getBookingId() {
            return bookingId;
        }

        public void setBookingId(Integer bookingId) {
            this.bookingId = bookingId;
        }

    }

}
