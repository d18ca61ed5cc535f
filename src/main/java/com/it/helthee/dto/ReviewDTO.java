/*
 * Maps a reply that carries a list of reviews. Each Result row holds the reviewing member's name,
 * image, review value and comment as strings. The fields and accessors keep the snake-case JSON
 * names, so the getters read getMember_name and so on. The same four keys also appear as
 * camel-case fields on UserDTO.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReviewDTO {
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Typed as List and initialised to an empty ArrayList, so reading it before a parse yields no
     * rows. setResult accepts any List implementation, including null.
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
     * A non-static inner class, so a row built by hand needs an outer instance, as dto.new
     * Result().
     */
    public class Result {
        @SerializedName("member_name")
        @Expose
        private String member_name;
        @SerializedName("member_image")
        @Expose
        private String member_image;
        /**
         * Held as text, so callers that need a number must parse it themselves.
         */
        @SerializedName("member_review")
        @Expose
        private String member_review;
        @SerializedName("member_comment")
        @Expose
        private String member_comment;

        public String getMember_name() {
            return member_name;
        }

        public void setMember_name(String member_name) {
            this.member_name = member_name;
        }

        public String getMember_image() {
            return member_image;
        }

        public void setMember_image(String member_image) {
            this.member_image = member_image;
        }

        public String getMember_review() {
            return member_review;
        }

        public void setMember_review(String member_review) {
            this.member_review = member_review;
        }

        public String getMember_comment() {
            return member_comment;
        }

        public void setMember_comment(String member_comment) {
            this.member_comment = member_comment;
        }
    }
}
