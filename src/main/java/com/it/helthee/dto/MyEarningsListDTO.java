/*
 * Holds one parsed earnings-list reply. Gson binds the success and msg strings and the result
 * array, and each array entry becomes a Result row carrying week, year, a date label and an
 * amount, all kept as text. Nothing is computed here, so callers read values through the getters
 * and parse any number themselves.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyEarningsListDTO {
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Starts as an empty list, so code that reads it before any parse or set sees no rows rather
     * than null. getResult returns this same list, so callers who add or remove rows change the
     * DTO itself.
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
     * Result is a non-static inner class, so code without an enclosing instance must create rows
     * as dto.new Result(), which ties each row to an outer object.
     */
    public class Result {
        @SerializedName("week")
        @Expose
        private String week;
        @SerializedName("year")
        @Expose
        private String year;
        /**
         * Display fields for the row: its date label and its amount.
         */
        @SerializedName("datestring")
        @Expose
        private String datestring;
        @SerializedName("amount")
        @Expose
        private String amount;

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getDatestring() {
            return datestring;
        }

        public void setDatestring(String datestring) {
            this.datestring = datestring;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }
}
