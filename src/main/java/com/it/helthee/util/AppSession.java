/*
 * Keeps login flags, saved credentials, the push token, a notification count and cached DTOs in
 * one private SharedPreferences file, so they survive restarts. Plain values use typed getters
 * with fixed defaults: false, an empty string or 0. DTOs go through putObject and getObject. Every
 * write uses apply, so later reads see the new value at once while the write to disk happens in
 * the background.
 */
package com.it.helthee.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.it.helthee.dto.AddFriendDTO;
import com.it.helthee.dto.AppointmentDTO;
import com.it.helthee.dto.UrlDTO;
import com.it.helthee.dto.UserDTO;

/**
 * The app's saved state, kept in SharedPreferences. DTOs are stored as Gson JSON; a null DTO
 * removes the entry, and a missing entry reads back as null.
 */
public class AppSession {

    /**
     * The file name and the keys below are what find stored data. Renaming any of them leaves
     * earlier saved values unread.
     */
    private static final String PREF_NAME = "helthee_session";
    private static final String USER = "user";
    private static final String URLS = "urls";
    private static final String APPOINTMENT = "appointment";
    private static final String ADD_FRIEND = "add_friend";
    private static final String IS_LOGIN = "is_login";
    private static final String REMEMBER_ME = "remember_me";
    private static final String LOGIN_ID = "login_id";
    private static final String PASSWORD = "password";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String NOTIFICATION_COUNT = "notification_count";

    private SharedPreferences preferences;
    private Gson gson = new Gson();

    public AppSession(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call opens its own editor, so every put or remove is applied on its own.
     */
    private void putObject(String key, Object value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, gson.toJson(value)).apply();
        }
    }

    /**
     * The stored JSON is read back into whatever type is passed in. A key must always be read with
     * the same class it was saved from, or fields may be lost.
     */
    private <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    public UserDTO getUser() {
        return getObject(USER, UserDTO.class);
    }

    public void setUser(UserDTO user) {
        putObject(USER, user);
    }

    public UrlDTO getUrls() {
        return getObject(URLS, UrlDTO.class);
    }

    public void setUrl(UrlDTO urls) {
        putObject(URLS, urls);
    }

    public AppointmentDTO getAppointmentDTO() {
        return getObject(APPOINTMENT, AppointmentDTO.class);
    }

    public void setAppointmentDTO(AppointmentDTO appointmentDTO) {
        putObject(APPOINTMENT, appointmentDTO);
    }

    public AddFriendDTO getAddFriend() {
        return getObject(ADD_FRIEND, AddFriendDTO.class);
    }

    public void setAddFriend(AddFriendDTO addFriend) {
        putObject(ADD_FRIEND, addFriend);
    }

    /**
     * Reads false until setLogin has been called.
     */
    public boolean isLogin() {
        return preferences.getBoolean(IS_LOGIN, false);
    }

    public void setLogin(boolean login) {
        preferences.edit().putBoolean(IS_LOGIN, login).apply();
    }

    public boolean isRememberMe() {
        return preferences.getBoolean(REMEMBER_ME, false);
    }

    public void setRememberMe(boolean rememberMe) {
        preferences.edit().putBoolean(REMEMBER_ME, rememberMe).apply();
    }

    /**
     * Returns an empty string, not null, when nothing has been saved.
     */
    public String getLoginId() {
        return preferences.getString(LOGIN_ID, "");
    }

    public void setLoginId(String loginId) {
        preferences.edit().putString(LOGIN_ID, loginId).apply();
    }

    public String getPassword() {
        return preferences.getString(PASSWORD, "");
    }

    public void setPassword(String password) {
        preferences.edit().putString(PASSWORD, password).apply();
    }

    public void setFCMToken(String fcmToken) {
        preferences.edit().putString(FCM_TOKEN, fcmToken).apply();
    }

    /**
     * Reads 0 until a count has been stored.
     */
    public int getNotificationCount() {
        return preferences.getInt(NOTIFICATION_COUNT, 0);
    }

    public void setNotificationCount(int count) {
        preferences.edit().putInt(NOTIFICATION_COUNT, count).apply();
    }
}
