/*
 * Maps a reply holding a bank profile: Gson fills success and msg plus a single Result object, not
 * a list. Result nests one BankInfo with account and identity details and two lists, country_info
 * and state_info, whose entries each pair an id with a name and a short code. BankInfo refers to a
 * country and a state only through countryId and stateId strings, which use the same reply keys as
 * the ids in those lists. Every value arrives as a string, and none is checked or converted here.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BankDTO {
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * result has no initializer, so it is null when the reply omits it, and
     * getResult().getBankInfo() then throws NullPointerException.
     */
    @SerializedName("result")
    @Expose
    private Result result;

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

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Result, BankInfo, CountryInfo and StateInfo are all non-static inner classes, so building a
     * BankInfo by hand takes dto.new Result() and then result.new BankInfo().
     */
    public class Result {
        /**
         * bankInfo stays null when its key is absent, while the two lists below start empty.
         */
        @SerializedName("bank_info")
        @Expose
        private BankInfo bankInfo;
        /**
         * These fields keep the underscore form of their keys, so the getters are getCountry_info
         * and getState_info.
         */
        @SerializedName("country_info")
        @Expose
        private ArrayList<CountryInfo> country_info = new ArrayList<>();
        @SerializedName("state_info")
        @Expose
        private ArrayList<StateInfo> state_info = new ArrayList<>();

        public BankInfo getBankInfo() {
            return bankInfo;
        }

        public void setBankInfo(BankInfo bankInfo) {
            this.bankInfo = bankInfo;
        }

        public ArrayList<CountryInfo> getCountry_info() {
            return country_info;
        }

        public void setCountry_info(ArrayList<CountryInfo> country_info) {
            this.country_info = country_info;
        }

        public ArrayList<StateInfo> getState_info() {
            return state_info;
        }

        public void setState_info(ArrayList<StateInfo> state_info) {
            this.state_info = state_info;
        }

        public class BankInfo {
            @SerializedName("bank_name")
            @Expose
            private String bankName;
            @SerializedName("account_holder_first_name")
            @Expose
            private String bankHolderFirstName;
            @SerializedName("account_holder_last_name")
            @Expose
            private String bankHolderLastName;
            /**
             * accountNumber and routingNumber are Strings rather than numbers, so this class does
             * not alter a value with leading zeros.
             */
            @SerializedName("account_number")
            @Expose
            private String accountNumber;
            @SerializedName("routing_number")
            @Expose
            private String routingNumber;
            @SerializedName("ssn_no")
            @Expose
            private String ssnId;
            /**
             * dob is a raw string; no date parsing or format check happens in this class.
             */
            @SerializedName("dob")
            @Expose
            private String dob;
            /**
             * These hold only ids; the matching name strings exist only in the CountryInfo and
             * StateInfo entries.
             */
            @SerializedName("country_id")
            @Expose
            private String countryId;
            @SerializedName("state_id")
            @Expose
            private String stateId;
            @SerializedName("city_name")
            @Expose
            private String cityName;
            @SerializedName("zip_code")
            @Expose
            private String zipCode;
            @SerializedName("address_line1")
            @Expose
            private String addressLine1;
            @SerializedName("license_image")
            @Expose
            private String licenseImage;

            public String getBankName() {
                return bankName;
            }

            public void setBankName(String bankName) {
                this.bankName = bankName;
            }

            public String getBankHolderFirstName() {
                return bankHolderFirstName;
            }

            public void setBankHolderFirstName(String bankHolderFirstName) {
                this.bankHolderFirstName = bankHolderFirstName;
            }

            public String getBankHolderLastName() {
                return bankHolderLastName;
            }

            public void setBankHolderLastName(String bankHolderLastName) {
                this.bankHolderLastName = bankHolderLastName;
            }

            public String getAccountNumber() {
                return accountNumber;
            }

            public void setAccountNumber(String accountNumber) {
                this.accountNumber = accountNumber;
            }

            public String getRoutingNumber() {
                return routingNumber;
            }

            public void setRoutingNumber(String routingNumber) {
                this.routingNumber = routingNumber;
            }

            public String getSsnId() {
                return ssnId;
            }

            public void setSsnId(String ssnId) {
                this.ssnId = ssnId;
            }

            public String getDob() {
                return dob;
            }

            public void setDob(String dob) {
                this.dob = dob;
            }

            public String getCountryId() {
                return countryId;
            }

            public void setCountryId(String countryId) {
                this.countryId = countryId;
            }

            public String getStateId() {
                return stateId;
            }

            public void setStateId(String stateId) {
                this.stateId = stateId;
            }

            public String getCityName() {
                return cityName;
            }

            public void setCityName(String cityName) {
                this.cityName = cityName;
            }

            public String getZipCode() {
                return zipCode;
            }

            public void setZipCode(String zipCode) {
                this.zipCode = zipCode;
            }

            public String getAddressLine1() {
                return addressLine1;
            }

            public void setAddressLine1(String addressLine1) {
                this.addressLine1 = addressLine1;
            }

            public String getLicenseImage() {
                return licenseImage;
            }

            public void setLicenseImage(String licenseImage) {
                this.licenseImage = licenseImage;
            }
        }

        /**
         * Each entry pairs country_id with country_name and short_code; list order is whatever the
         * reply sends, since nothing here sorts it.
         */
        public class CountryInfo {
            @SerializedName("country_id")
            @Expose
            private String countryId;
            @SerializedName("country_name")
            @Expose
            private String countryName;
            @SerializedName("short_code")
            @Expose
            private String shortCode;

            public String getCountryId() {
                return countryId;
            }

            public void setCountryId(String countryId) {
                this.countryId = countryId;
            }

            public String getCountryName() {
                return countryName;
            }

            public void setCountryName(String countryName) {
                this.countryName = countryName;
            }

            public String getShortCode() {
                return shortCode;
            }

            public void setShortCode(String shortCode) {
                this.shortCode = shortCode;
            }
        }

        /**
         * StateInfo entries carry no country id, so this class alone cannot tell which country a
         * state belongs to.
         */
        public class StateInfo {
            @SerializedName("state_id")
            @Expose
            private String stateId;
            @SerializedName("state_name")
            @Expose
            private String stateName;
            @SerializedName("short_code")
            @Expose
            private String shortCode;

            public String getStateId() {
                return stateId;
            }

            public void setStateId(String stateId) {
                this.stateId = stateId;
            }

            public String getStateName() {
                return stateName;
            }

            public void setStateName(String stateName) {
                this.stateName = stateName;
            }

            public String getShortCode() {
                return shortCode;
            }

            public void setShortCode(String shortCode) {
                this.shortCode = shortCode;
            }
        }
    }
}
