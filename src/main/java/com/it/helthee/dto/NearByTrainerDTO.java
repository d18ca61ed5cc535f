/*
 * Models a reply that lists trainers near a point. Gson fills success, msg and a list of Result
 * rows; each row holds identity, name, photo, rating and gender as text and the position as two
 * doubles. Map code can attach a Marker to a row and read it back later, so a row and its pin stay
 * together, and getLocation turns the stored coordinates into a LatLng.
 */
package com.it.helthee.dto;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NearByTrainerDTO {
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;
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

    public class Result {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("first_name")
        @Expose
        private String firstName;
        @SerializedName("last_name")
        @Expose
        private String lastName;
        @SerializedName("user_image")
        @Expose
        private String userImage;
        @SerializedName("average_rating")
        @Expose
        private String averageRating;
        @SerializedName("gender")
        @Expose
        private String gender;
        /**
         * These coordinates are doubles, unlike the string coordinates in UserDTO.Result. If a
         * reply has no latitude or longitude key, the primitive keeps its default of 0.0 instead
         * of becoming null.
         */
        @SerializedName("latitude")
        @Expose
        private double latitude;
        @SerializedName("longitude")
        @Expose
        private double longitude;
        /**
         * Kept out of Gson: the map's Marker type has no JSON form.
         */
        private transient Marker marker;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getUserImage() {
            return userImage;
        }

        public void setUserImage(String userImage) {
            this.userImage = userImage;
        }

        public String getAverageRating() {
            return averageRating;
        }

        public void setAverageRating(String averageRating) {
            this.averageRating = averageRating;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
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

        /**
         * Returns null until setMarker is called. The row only holds the reference; it neither
         * creates nor removes the pin.
         */
        public Marker getMarker() {
            return marker;
        }

        public void setMarker(Marker marker) {
            this.marker = marker;
        }

        /**
         * Builds a fresh LatLng on each call from the current fields, so a later setLatitude does
         * not change one returned earlier. LatLng clamps latitude into -90..90 and wraps longitude
         * into -180..180; for example, a longitude of 190 becomes -170.
         */
        public LatLng getLocation() {
            return new LatLng(latitude, longitude);
        }
    }
}
