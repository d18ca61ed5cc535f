/*
 * Holds one parsed earnings reply in a newer shape. Besides success and msg, the top level carries
 * its own date label and an all-week total, and result is a list of Result rows, each with a list
 * date, a date label and an amount. Every value stays a string, and nothing here sums the rows or
 * checks them against the total.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyEarningsNewListDTO {
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * This top-level label uses the same datestring key name as each row's field but sits at a
     * different nesting level, so the two are filled independently.
     */
    @SerializedName("datestring")
    @Expose
    private String datestring;
    /**
     * The all-week total comes from the reply as text and is not derived from the rows here; a
     * caller that needs it to match must parse and check both.
     */
    @SerializedName("all_week_amount")
    @Expose
    private String allWeekAmount;
    /**
     * Empty until it is set or parsed, and getResult hands back this very list rather than a copy.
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

    public String getDatestring() {
        return datestring;
    }

    public void setDatestring(String datestring) {
        this.datestring = datestring;
    }

    public String getAllWeekAmount() {
        return allWeekAmount;
    }

    public void setAllWeekAmount(String allWeekAmount) {
        this.allWeekAmount = allWeekAmount;
    }

    public ArrayList<Result> getResult() {
        return result;
    }

    public void setResult(ArrayList<Result> result) {
        this.result = result;
    }

    public class Result {
        @SerializedName("list_date")
        @Expose
        private String listDate;
        /**
         * Display fields for the row: its date label and its amount.
         */
        @SerializedName("datestring")
        @Expose
        private String datestring;
        @SerializedName("amount")
        @Expose
        private String amount;

        public String getListDate() {
            return listDate;
        }

        public void setListDate(String listDate) {
            this.listDate = listDate;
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
