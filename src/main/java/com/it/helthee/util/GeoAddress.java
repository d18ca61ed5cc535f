/*
 * Holds the result of one geocoding lookup in plain mutable fields with no checks; strings stay
 * null and coordinates 0 until set.
 */
package com.it.helthee.util;

/**
 * A geocoded address: status "1" when the place was found, with its coordinates and its city,
 * state and country.
 */
public class GeoAddress {

    private String status;
    /**
     * A coordinate of 0 is also a real position, so 0 alone does not show that nothing was set.
     */
    private double latitude;
    private double longitude;
    private String city;
    private String state;
    private String country;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
