/*
 * Maps a single trainer's profile reply: success and msg, then one Result object rather than a
 * list. That object holds name, gender, a favourite value, average rating, image, about text and a
 * list of Certification entries. Certification is nested inside Result, so its type is
 * TrainerDTO.Result.Certification, a separate type from the same-shaped one inside UserDTO.Result.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrainerDTO {
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Not initialised, so getResult returns null until a reply with a result key is parsed or
     * setResult is called; check for null before reading fields.
     */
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
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("gender")
        @Expose
        private String gender;
        /**
         * Kept as the raw string from the reply; this class does not turn it into a boolean.
         */
        @SerializedName("favourite")
        @Expose
        private String favourite;
        /**
         * Text, not a number, so parse it before comparing or formatting it numerically.
         */
        @SerializedName("average_rating")
        @Expose
        private String averageRating;
        @SerializedName("user_image")
        @Expose
        private String userImage;
        @SerializedName("about")
        @Expose
        private String about;
        /**
         * Starts as an empty list, so a profile without certifications still iterates as zero
         * items. setCertifications may replace it, even with null.
         */
        @SerializedName("certifications")
        @Expose
        private List<Certification> certifications = new ArrayList<>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getFavourite() {
            return favourite;
        }

        public void setFavourite(String favourite) {
            this.favourite = favourite;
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

        public String getAbout() {
            return about;
        }

        public void setAbout(String about) {
            this.about = about;
        }

        public List<Certification> getCertifications() {
            return certifications;
        }

        public void setCertifications(List<Certification> certifications) {
            this.certifications = certifications;
        }

        /**
         * An inner class of an inner class, so building one by hand takes an existing Result, as
         * result.new Certification().
         */
        public class Certification {
            @SerializedName("id")
            @Expose
            private String id;
            @SerializedName("name")
            @Expose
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
    }
}
