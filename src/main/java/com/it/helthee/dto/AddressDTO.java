/*
 * Maps a reply listing saved addresses: Gson fills the top-level success and msg strings and a
 * list of Result entries. Each Result holds one address with its ids, text parts, coordinates and
 * region names, plus a select flag.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AddressDTO {
    /**
     * success is kept as the raw string from the reply; nothing here turns it into a boolean.
     */
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * The initializer leaves the list empty rather than null when the reply has no result key,
     * because Gson does not touch absent fields; setResult can still store null.
     */
    @SerializedName("result")
    @Expose
    private ArrayList<Result> result = new ArrayList<>();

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

    public ArrayList<Result> getResult() {
        return result;
    }

    public void setResult(ArrayList<Result> result) {
        this.result = result;
    }

    /**
     * Result is a non-static inner class, so code outside AddressDTO that builds one by hand needs
     * an enclosing instance, as in dto.new Result().
     */
    public class Result {
        @SerializedName("address_id")
        @Expose
        private String addressId;
        @SerializedName("user_id")
        @Expose
        private String userId;
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("address_type")
        @Expose
        private String addressType;
        @SerializedName("apt_or_room")
        @Expose
        private String appartmentRoom;
        @SerializedName("zip_code")
        @Expose
        private String zipcode;
        /**
         * latitude and longitude are primitives, so a missing key leaves them at 0.0, which reads
         * as a real point rather than as absent.
         */
        @SerializedName("latitude")
        @Expose
        private double addressLat;
        @SerializedName("longitude")
        @Expose
        private double addressLong;
        @SerializedName("country")
        @Expose
        private String country;
        @SerializedName("state")
        @Expose
        private String state;
        @SerializedName("city")
        @Expose
        private String city;
        private boolean select;

        public String getAddressId() {
            return addressId;
        }

        public void setAddressId(String addressId) {
            this.addressId = addressId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddressType() {
            return addressType;
        }

        public void setAddressType(String addressType) {
            this.addressType = addressType;
        }

        public String getAppartmentRoom() {
            return appartmentRoom;
        }

        public void setAppartmentRoom(String appartmentRoom) {
            this.appartmentRoom = appartmentRoom;
        }

        public String getZipcode() {
            return zipcode;
        }

        public void setZipcode(String zipcode) {
            this.zipcode = zipcode;
        }

        public double getAddressLat() {
            return addressLat;
        }

        public void setAddressLat(double addressLat) {
            this.addressLat = addressLat;
        }

        public double getAddressLong() {
            return addressLong;
        }

        public void setAddressLong(double addressLong) {
            this.addressLong = addressLong;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
