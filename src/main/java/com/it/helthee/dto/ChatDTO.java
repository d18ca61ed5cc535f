/*
 * Holds one chat message with its date, user type and sender name, all as strings with no Gson
 * annotations.
 */
package com.it.helthee.dto;

public class ChatDTO {
    private String message;
    private String date;
    private String userType;
    private String fromName;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    /**
     * The empty constructor leaves all four fields null. The four-argument one takes message,
     * date, userType and fromName in that order, so swapping two strings still compiles but files
     * them under the wrong fields.
     */
    public ChatDTO() {
    }

    public ChatDTO(String message, String date, String userType, String fromName) {
        this.message = message;
        this.date = date;
        this.userType = userType;
        this.fromName = fromName;
    }
}
