/*
 * Maps a trainer's booking list for one period. The top level carries success, msg, a date label
 * and an all-day amount, and result is a list of Result rows, one per appointment. Each row links
 * appointment, booking, trainer and member ids, adds the member's name and image, the address,
 * start time and session type, three money fields, a request image and two flag-like strings. Gson
 * fills everything as text and the class derives nothing, so callers must parse and compute any
 * totals or per-row sums.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TrainerBookingDTO {
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("datestring")
    @Expose
    private String datestring;
    /**
     * This total is sent by the reply, not summed from the rows here. If it must agree with the
     * rows, the caller has to check that.
     */
    @SerializedName("all_day_amount")
    @Expose
    private String allDayAmount;
    /**
     * Empty list until parsing or setResult. The getter returns the same list object, so edits
     * made through it show up for every holder of this DTO.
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

    public String getDatestring() {
        return datestring;
    }

    public void setDatestring(String datestring) {
        this.datestring = datestring;
    }

    public String getAllDayAmount() {
        return allDayAmount;
    }

    public void setAllDayAmount(String allDayAmount) {
        this.allDayAmount = allDayAmount;
    }

    public ArrayList<Result> getResult() {
        return result;
    }

    public void setResult(ArrayList<Result> result) {
        this.result = result;
    }

    /**
     * A non-static inner class, so creating a row outside an instance method of TrainerBookingDTO
     * needs dto.new Result().
     */
    public class Result {
        /**
         * appointment_id and booking_id are two independent ids, and neither is derived from the
         * other here.
         */
        @SerializedName("appointment_id")
        @Expose
        private String appointmentId;
        @SerializedName("booking_id")
        @Expose
        private String bookingId;
        @SerializedName("trainer_id")
        @Expose
        private String trainerId;
        @SerializedName("member_id")
        @Expose
        private String memberId;
        @SerializedName("member_name")
        @Expose
        private String memberName;
        @SerializedName("member_image")
        @Expose
        private String memberImage;
        @SerializedName("address")
        @Expose
        private String address;
        /**
         * A raw string from the reply; no time zone or format is applied.
         */
        @SerializedName("available_start_time")
        @Expose
        private String availableStartTime;
        @SerializedName("session_type")
        @Expose
        private String sessionType;
        /**
         * amount, total_amount and commission arrive as three independent strings. The class does
         * not check that any two of them add up to the third; with amount "40" and commission
         * "10", nothing here makes total_amount "50".
         */
        @SerializedName("amount")
        @Expose
        private String amount;
        @SerializedName("total_amount")
        @Expose
        private String totalAmount;
        @SerializedName("commission")
        @Expose
        private String commission;
        /**
         * An image reference as given by the reply, stored without any check.
         */
        @SerializedName("request_image")
        @Expose
        private String requestImage;
        /**
         * show_status and view_applicants are plain strings passed through unchanged, so compare
         * them as text rather than as booleans.
         */
        @SerializedName("show_status")
        @Expose
        private String showStatus;
        @SerializedName("view_applicants")
        @Expose
        private String viewApplicants;

        public String getAppointmentId() {
            return appointmentId;
        }

        public void setAppointmentId(String appointmentId) {
            this.appointmentId = appointmentId;
        }

        public String getBookingId() {
            return bookingId;
        }

        public void setBookingId(String bookingId) {
            this.bookingId = bookingId;
        }

        public String getTrainerId() {
            return trainerId;
        }

        public void setTrainerId(String trainerId) {
            this.trainerId = trainerId;
        }

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getMemberImage() {
            return memberImage;
        }

        public void setMemberImage(String memberImage) {
            this.memberImage = memberImage;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAvailableStartTime() {
            return availableStartTime;
        }

        public void setAvailableStartTime(String availableStartTime) {
            this.availableStartTime = availableStartTime;
        }

        public String getSessionType() {
            return sessionType;
        }

        public void setSessionType(String sessionType) {
            this.sessionType = sessionType;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        public String getCommission() {
            return commission;
        }

        public void setCommission(String commission) {
            this.commission = commission;
        }

        public String getRequestImage() {
            return requestImage;
        }

        public void setRequestImage(String requestImage) {
            this.requestImage = requestImage;
        }

        public String getShowStatus() {
            return showStatus;
        }

        public void setShowStatus(String showStatus) {
            this.showStatus = showStatus;
        }

        public String getViewApplicants() {
            return viewApplicants;
        }

        public void setViewApplicants(String viewApplicants) {
            this.viewApplicants = viewApplicants;
        }
    }
}
