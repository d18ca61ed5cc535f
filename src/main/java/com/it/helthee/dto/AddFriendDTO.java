/*
 * Gson model of a friend entry, holding an id and an e-mail and, through friend_list, more entries
 * of the same type nested inside it.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AddFriendDTO {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * Starts as an empty list, so it stays non-null when the reply lacks friend_list.
     */
    @SerializedName("friend_list")
    @Expose
    private ArrayList<AddFriendDTO> friendList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<AddFriendDTO> getFriendList() {
        return friendList;
    }

    /**
     * Replaces the list reference; the list passed in is stored, not copied.
     */
    public void setFriendList(ArrayList<AddFriendDTO> friendList) {
        this.friendList = friendList;
    }
}
