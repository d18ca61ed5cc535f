/*
 * Plain holder for one title string, with no JSON mapping.
 */
package com.it.helthee.dto;

public class SpinnerDTO {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
