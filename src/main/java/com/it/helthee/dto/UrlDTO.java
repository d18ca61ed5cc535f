/*
 * Holds one server response as Gson maps it: a status string, a message and a radius at the top, a
 * nested Result with prices, booking limits, image paths and a base URL, and lists of coordinates,
 * workout types, certificate types and single and pair durations. @SerializedName ties each field
 * to its JSON key, so Java names can change freely while the key strings must match the server
 * exactly. Every field carries @Expose, so all of them survive a Gson built with
 * excludeFieldsWithoutExposeAnnotation. Amounts, limits, hours and most ids are held as strings,
 * so callers parse them before any arithmetic or comparison.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson creates this class through its implicit no-argument constructor, so the list initializers
 * run and a list whose key is absent from the JSON stays empty instead of null.
 */
public class UrlDTO {

    /**
     * Radius is kept as text, so any numeric use needs parsing first, and a missing key leaves it
     * null.
     */
    @SerializedName("radius")
    @Expose
    private String radius;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * The status flag is a string, not a boolean, so callers must compare its text.
     */
    @Expose
    @SerializedName("success")
    private String success;
    @Expose
    @SerializedName("result")
    private Result result;

    /**
     * The JSON key is radius_lat_long, while the field is latlngs and the accessors are
     * getRadiusLatlng and setRadiusLatlng, so search by the key when tracing the mapping.
     */
    @Expose
    @SerializedName("radius_lat_long")
    private List<Latlng>latlngs = new ArrayList<>();

    @Expose
    @SerializedName("workout_type")
    private List<WorkoutType> workoutType = new ArrayList<>();

    @Expose
    @SerializedName("certificate_type")
    private List<CertificateType> certificateType = new ArrayList<>();

    /**
     * single_duration and pair_duration share the Duration shape but come from separate keys and
     * are kept in separate lists.
     */
    @Expose
    @SerializedName("single_duration")
    private List<Duration> singleDuration = new ArrayList<>();
    @Expose
    @SerializedName("pair_duration")
    private List<Duration> pairDuration = new ArrayList<>();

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

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter this object.
     */
    public List<Latlng> getRadiusLatlng() {
        return latlngs;
    }

    /**
     * Accepts null, which would undo the empty-list default set on the field.
     */
    public void setRadiusLatlng(List<Latlng> latlngs) {
        this.latlngs = latlngs;
    }

    public List<WorkoutType> getWorkoutType() {
        return workoutType;
    }

    public void setWorkoutType(List<WorkoutType> workoutType) {
        this.workoutType = workoutType;
    }

    public List<CertificateType> getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(List<CertificateType> certificateType) {
        this.certificateType = certificateType;
    }

    public List<Duration> getSingleDuration() {
        return singleDuration;
    }

    public void setSingleDuration(List<Duration> singleDuration) {
        this.singleDuration = singleDuration;
    }

    public List<Duration> getPairDuration() {
        return pairDuration;
    }

    public void setPairDuration(List<Duration> pairDuration) {
        this.pairDuration = pairDuration;
    }

    /**
     * Non-static inner class: creating one in code needs an enclosing instance, as in urlDto.new
     * Result().
     */
    public class Result {

        @SerializedName("pair_limit_msg")
        @Expose
        private String pairLimitMsg;
        @SerializedName("group_limit_msg")
        @Expose
        private String groupLimitMsg;
        /**
         * The JSON key is the capitalised Extra_fee; the field is ExtraFees and is reached through
         * getExtraFees and setExtraFees.
         */
        @SerializedName("Extra_fee")
        @Expose
        private String ExtraFees;

        @SerializedName("group_limit")
        @Expose
        private String groupLimit;
        @SerializedName("pair_limit")
        @Expose
        private String pairLimit;
        /**
         * The key UpdateApp starts with a capital letter, unlike most others, and must keep that
         * spelling to match.
         */
        @Expose
        @SerializedName("UpdateApp")
        private String updateApp;
        /**
         * Prices for single, pair and small group sessions are each held as text, so any total or
         * comparison needs them parsed first.
         */
        @Expose
        @SerializedName("single_amount")
        private String singleAmount;
        @Expose
        @SerializedName("pair_amount")
        private String pairAmount;
        @Expose
        @SerializedName("small_group_amount")
        private String smallGroupAmount;


        /**
         * The image fields and baseurl are separate strings; this class never joins them into a
         * full path.
         */
        @Expose
        @SerializedName("user_license_image")
        private String userLicenseImage;
        @Expose
        @SerializedName("user_image")
        private String userImage;
        @Expose
        @SerializedName("userid_image")
        private String useridImage;
        @Expose
        @SerializedName("baseurl")
        private String baseurl;

        @SerializedName("duration")
        @Expose
        private String duration;

        public String getPairLimitMsg() {
            return pairLimitMsg;
        }

        public void setPairLimitMsg(String pairLimitMsg) {
            this.pairLimitMsg = pairLimitMsg;
        }

        public String getGroupLimitMsg() {
            return groupLimitMsg;
        }

        public void setGroupLimitMsg(String groupLimitMsg) {
            this.groupLimitMsg = groupLimitMsg;
        }

        public String getUserLicenseImage() {
            return userLicenseImage;
        }

        public void setUserLicenseImage(String userLicenseImage) {
            this.userLicenseImage = userLicenseImage;
        }

        public String getBaseurl() {
            return baseurl;
        }

        public void setBaseurl(String baseurl) {
            this.baseurl = baseurl;
        }

        public String getUserImage() {
            return userImage;
        }

        public void setUserImage(String userImage) {
            this.userImage = userImage;
        }

        public String getUseridImage() {
            return useridImage;
        }

        public void setUseridImage(String useridImage) {
            this.useridImage = useridImage;
        }

        public String getUpdateApp() {
            return updateApp;
        }

        public void setUpdateApp(String updateApp) {
            this.updateApp = updateApp;
        }


        public String getPairLimit() {
            return pairLimit;
        }

        public void setPairLimit(String pairLimit) {
            this.pairLimit = pairLimit;
        }

        public String getGroupLimit() {
            return groupLimit;
        }

        public void setGroupLimit(String groupLimit) {
            this.groupLimit = groupLimit;
        }

        public String getExtraFees() {
            return ExtraFees;
        }

        /**
         * Assigns the field directly; because its name differs from the parameter, no this. prefix
         * is needed.
         */
        public void setExtraFees(String extraFees) {
            ExtraFees = extraFees;
        }


        public String getSingleAmount() {
            return singleAmount;
        }

        public void setSingleAmount(String singleAmount) {
            this.singleAmount = singleAmount;
        }

        public String getPairAmount() {
            return pairAmount;
        }

        public void setPairAmount(String pairAmount) {
            this.pairAmount = pairAmount;
        }

        public String getSmallGroupAmount() {
            return smallGroupAmount;
        }

        public void setSmallGroupAmount(String smallGroupAmount) {
            this.smallGroupAmount = smallGroupAmount;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

    }

    /**
     * One coordinate pair from radius_lat_long. Boxed Double lets a missing value stay null, and
     * unboxing that null to double throws NullPointerException.
     */
    public class Latlng {
        @Expose
        @SerializedName("lat")
        private Double latitude;
        /**
         * The JSON key long maps here because long is a Java keyword and cannot serve as a field
         * name.
         */
        @Expose
        @SerializedName("long")
        private Double longitude;

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }
    }

    /**
     * An id and title pair for one workout type, with the id kept as a string.
     */
    public class WorkoutType {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("title")
        @Expose
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

    /**
     * Same id shape as WorkoutType, but the label comes from the key name instead of title.
     */
    public class CertificateType {

        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("name")
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * One duration option: a start and end time split into separate hour and minute strings, an
     * interval, tax text and percentage, an amount, a time duration and a minute value, all held
     * as text.
     */
    public class Duration {

        @Expose
        @SerializedName("start_hour")
        private String startHour;
        @Expose
        @SerializedName("start_minute")
        private String startMinute;
        @Expose
        @SerializedName("end_hour")
        private String endHour;
        @Expose
        @SerializedName("end_minute")
        private String endMinute;
        @Expose
        @SerializedName("interval")
        private String interval;

        @Expose
        @SerializedName("tax_text")
        private String taxText;
        @Expose
        @SerializedName("tax_percentage")
        private String taxPercentage;
        @Expose
        @SerializedName("amount")
        private String amount;
        @Expose
        @SerializedName("time_duration")
        private String timeDuration;
        /**
         * The key mintute is matched literally, and the field, getter and setter share that
         * spelling; renaming them is fine only if the annotation value stays.
         */
        @Expose
        @SerializedName("mintute")
        private String mintute;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getTimeDuration() {
            return timeDuration;
        }

        public void setTimeDuration(String timeDuration) {
            this.timeDuration = timeDuration;
        }

        public String getMintute() {
            return mintute;
        }

        public void setMintute(String mintute) {
            this.mintute = mintute;
        }

        public String getTaxText() {
            return taxText;
        }

        public void setTaxText(String taxText) {
            this.taxText = taxText;
        }

        public String getTaxPercentage() {
            return taxPercentage;
        }

        public void setTaxPercentage(String taxPercentage) {
            this.taxPercentage = taxPercentage;
        }

        public String getInterval() {
            return interval;
        }

        public void setInterval(String interval) {
            this.interval = interval;
        }

        public String getStartHour() {
            return startHour;
        }

        public void setStartHour(String startHour) {
            this.startHour = startHour;
        }

        public String getStartMinute() {
            return startMinute;
        }

        public void setStartMinute(String startMinute) {
            this.startMinute = startMinute;
        }

        public String getEndHour() {
            return endHour;
        }

        public void setEndHour(String endHour) {
            this.endHour = endHour;
        }

        public String getEndMinute() {
            return endMinute;
        }

        public void setEndMinute(String endMinute) {
            this.endMinute = endMinute;
        }

    }

}
