/*
 * Maps a reply of appointments for a map view: Gson fills success, msg and a List of Result
 * entries. Each entry has ids, address text, coordinates, start time, session type, image and
 * status. Each Result can also hold a Google Maps Marker, declared transient so Gson skips it, and
 * getLocation wraps the stored coordinates in a LatLng.
 */
package com.it.helthee.dto;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeliveryMapDTO {
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * This is declared as List rather than ArrayList, unlike the other replies here; it starts
     * empty, so a missing result key gives an empty list.
     */
    @SerializedName("result")
    @Expose
    private List<Result> result = new ArrayList<>();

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

    public List<Result> getResult() {
        return result;
    }

    public void setResult(List<Result> result) {
        this.result = result;
    }

    /**
     * status and sessionType are kept as raw strings; no set of values is enforced here.
     */
    public class Result {
        @SerializedName("appointment_id")
        @Expose
        private String appointmentId;
        @SerializedName("booking_id")
        @Expose
        private String bookingId;
        @SerializedName("member_id")
        @Expose
        private String memberId;
        @SerializedName("address")
        @Expose
        private String address;
        /**
         * These are primitive doubles, so a missing or null latitude or longitude leaves 0.0, and
         * getLocation then returns the point 0,0 rather than failing.
         */
        @SerializedName("latitude")
        @Expose
        private double latitude;
        @SerializedName("longitude")
        @Expose
        private double longitude;
        @SerializedName("available_start_time")
        @Expose
        private String availableStartTime;
        @SerializedName("session_type")
        @Expose
        private String sessionType;
        @SerializedName("request_image")
        @Expose
        private String requestImage;
        @SerializedName("status")
        @Expose
        private String status;
        /**
         * transient keeps Gson from reading or writing the Marker, so after parsing it is null
         * until setMarker is called.
         */
        private transient Marker marker;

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

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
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

        public String getRequestImage() {
            return requestImage;
        }

        public void setRequestImage(String requestImage) {
            this.requestImage = requestImage;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Marker getMarker() {
            return marker;
        }

        public void setMarker(Marker marker) {
            this.marker = marker;
        }

        /**
         * Builds a new LatLng on each call from the current fields, so a later setLatitude or
         * setLongitude shows up in the next result, but an existing marker does not move. LatLng
         * clamps latitude to -90..90 and wraps longitude into -180..180. For example, latitude
         * 40.0 and longitude 190.0 give LatLng(40.0, -170.0).
         */
        public LatLng getLocation() {
            return new LatLng(latitude, longitude);
        }
    }
}
