/*
 * Gson target for a share reply: three top-level strings plus a nested code_message object whose
 * fields hold one message text per sharing channel. Gson fills the outer fields by their
 * SerializedName keys and builds a CodeMessage for the nested object, and callers then read the
 * texts through getCodeMessage(). Setters only assign, so nothing here checks success or any
 * message.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShareDTO {

    /**
     * success is kept as text, not a boolean, so any test of its value happens in the caller.
     */
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("result")
    @Expose
    private String result;
    /**
     * The field and its type share the name CodeMessage. In expressions the name means this field,
     * or the setter's parameter, while in declarations it still names the nested type. The field
     * is null when the reply lacks code_message or sends it as JSON null.
     */
    @SerializedName("code_message")
    @Expose
    private CodeMessage CodeMessage;

    /**
     * @return The success
     */
    public String getSuccess() {
        return success;
    }

    /**
     * @param success The success
     */
    public void setSuccess(String success) {
        this.success = success;
    }

    /**
     * @return The msg
     */
    public String getMsg() {
        return msg;
    }

    /**
     * @param msg The msg
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * @return The result
     */
    public String getResult() {
        return result;
    }

    /**
     * @param result The result
     */
    public void setResult(String result) {
        this.result = result;
    }

    /**
     * @return The CodeMessage
     */
    public CodeMessage getCodeMessage() {
        return CodeMessage;
    }

    /**
     * @param CodeMessage The code_message
     */
    public void setCodeMessage(CodeMessage CodeMessage) {
        // The parameter shadows the field, so this. is required; without it the assignment would
        // write the parameter to itself.
        this.CodeMessage = CodeMessage;
    }

    /**
     * Non-static inner class: building one in code needs an enclosing ShareDTO, as in share.new
     * CodeMessage().
     */
    public class CodeMessage {

        /**
         * On an instance created with new, each message starts as an empty string, so its getter
         * returns "" rather than null until a setter runs.
         */
        @SerializedName("facebook_message")
        @Expose
        private String facebookMessage = "";
        @SerializedName("whatsapp_message")
        @Expose
        private String whatsappMessage = "";
        @SerializedName("twitter_message")
        @Expose
        private String twitterMessage = "";
        @SerializedName("mail_message")
        @Expose
        private String mailMessage = "";
        @SerializedName("instagram_message")
        @Expose
        private String instagramMessage = "";
        @SerializedName("text_message")
        @Expose
        private String textMessage = "";

        /**
         * @return The facebookMessage
         */
        public String getFacebookMessage() {
            return facebookMessage;
        }

        /**
         * @param facebookMessage The facebook_message
         */
        public void setFacebookMessage(String facebookMessage) {
            this.facebookMessage = facebookMessage;
        }

        /**
         * @return The textMessage
         */
        public String getTextMessage() {
            return textMessage;
        }

        /**
         * @param textMessage The text_message
         */
        public void setTextMessage(String textMessage) {
            // Setters accept null and overwrite the empty default with it.
            this.textMessage = textMessage;
        }

        /**
         * @return The instagramMessage
         */
        public String getInstagramMessage() {
            return instagramMessage;
        }

        /**
         * @param instagramMessage The instagram_message
         */
        public void setInstagramMessage(String instagramMessage) {
            this.instagramMessage = instagramMessage;
        }

        /**
         * @return The mailMessage
         */
        public String getMailMessage() {
            return mailMessage;
        }

        /**
         * @param mailMessage The mail_message
         */
        public void setMailMessage(String mailMessage) {
            this.mailMessage = mailMessage;
        }

        /**
         * @return The twitterMessage
         */
        public String getTwitterMessage() {
            return twitterMessage;
        }

        /**
         * @param twitterMessage The twitter_message
         */
        public void setTwitterMessage(String twitterMessage) {
            this.twitterMessage = twitterMessage;
        }

        /**
         * @return The whatsappMessage
         */
        public String getWhatsappMessage() {
            return whatsappMessage;
        }

        /**
         * @param whatsappMessage The whatsapp_message
         */
        public void setWhatsappMessage(String whatsappMessage) {
            this.whatsappMessage = whatsappMessage;
        }

    }

}
