/*
 * Plain holder for one contact's name and email, with no Gson annotations, set and read only
 * through its accessors.
 */
package com.it.helthee.dto;

public class SelectContact {
    private String name;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
