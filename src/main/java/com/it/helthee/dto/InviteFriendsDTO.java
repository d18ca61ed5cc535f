package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Invite reply with a separate app link, message and title for Android and for iPhone; this class
 * does not choose between them.
 */
public class InviteFriendsDTO {

    /**
     * success is text, not a boolean, so compare it as a string. Every field stays null until it
     * is set or filled from its JSON key.
     */
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Keys are snake_case in JSON and camelCase here; only the SerializedName string has to match
     * the reply, so renaming a Java field is harmless.
     */
    @SerializedName("android_app")
    @Expose
    private String androidApp;
    @SerializedName("iphone_app")
    @Expose
    private String iphoneApp;
    @SerializedName("android_message")
    @Expose
    private String androidMessage;
    @SerializedName("iphone_message")
    @Expose
    private String iphoneMessage;
    @SerializedName("android_title")
    @Expose
    private String androidTitle;
    @SerializedName("iphone_title")
    @Expose
    private String iphoneTitle;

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
     * @return The androidApp
     */
    public String getAndroidApp() {
        return androidApp;
    }

    /**
     * @param androidApp The android_app
     */
    public void setAndroidApp(String androidApp) {
        this.androidApp = androidApp;
    }

    /**
     * @return The iphoneApp
     */
    public String getIphoneApp() {
        return iphoneApp;
    }

    /**
     * @param iphoneApp The iphone_app
     */
    public void setIphoneApp(String iphoneApp) {
        this.iphoneApp = iphoneApp;
    }

    /**
     * @return The androidMessage
     */
    public String getAndroidMessage() {
        return androidMessage;
    }

    /**
     * @param androidMessage The android_message
     */
    public void setAndroidMessage(String androidMessage) {
        this.androidMessage = androidMessage;
    }

    /**
     * @return The iphoneMessage
     */
    public String getIphoneMessage() {
        return iphoneMessage;
    }

    /**
     * @param iphoneMessage The iphone_message
     */
    public void setIphoneMessage(String iphoneMessage) {
        this.iphoneMessage = iphoneMessage;
    }

    /**
     * @return The androidTitle
     */
    public String getAndroidTitle() {
        return androidTitle;
    }

    /**
     * @param androidTitle The android_title
     */
    public void setAndroidTitle(String androidTitle) {
        this.androidTitle = androidTitle;
    }

    /**
     * @return The iphoneTitle
     */
    public String getIphoneTitle() {
        return iphoneTitle;
    }

    /**
     * @param iphoneTitle The iphone_title
     */
    public void setIphoneTitle(String iphoneTitle) {
        this.iphoneTitle = iphoneTitle;
    }

}
