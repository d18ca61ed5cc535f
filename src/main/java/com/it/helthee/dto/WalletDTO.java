/*
 * Models a wallet reply parsed by Gson: a success value, a message, the balance, and a list of
 * Result entries. Each entry is one wallet record with its type, a text type, an amount, a
 * description and a date. Every value, including amounts and dates, is kept as a String, so
 * callers must parse any number or date themselves.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WalletDTO {
    /**
     * Kept as text rather than a boolean, so callers compare it as a string.
     */
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * The balance arrives as text and is shown or parsed by the caller.
     */
    @SerializedName("wallet_balance")
    @Expose
    private String walletBalance;
    /**
     * Starts as an empty list, so a reply with no result key leaves an empty list rather than null
     * when Gson builds the object through its no-argument constructor.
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

    public String getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    public ArrayList<Result> getResult() {
        return result;
    }

    public void setResult(ArrayList<Result> result) {
        this.result = result;
    }

    /**
     * One wallet record. type and textType are separate keys in the JSON, and both are kept as
     * given.
     */
    public class Result {
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("text_type")
        @Expose
        private String textType;
        @SerializedName("wallet_amount")
        @Expose
        private String walletAmount;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("date")
        @Expose
        private String date;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTextType() {
            return textType;
        }

        public void setTextType(String textType) {
            this.textType = textType;
        }

        public String getWalletAmount() {
            return walletAmount;
        }

        public void setWalletAmount(String walletAmount) {
            this.walletAmount = walletAmount;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
