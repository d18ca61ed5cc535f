/*
 * Maps card replies: Gson fills success, msg and a list of saved-card Result entries, each with an
 * id, name, brand, last4 and a select flag that code sets after parsing. The same top-level class
 * also declares full card fields beside the list: number, holder name, expiry month and year, cvv
 * and type. This lets one class carry either a list shape or a single-card shape.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CardDTO {
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * The list starts empty, so a reply without result leaves getResult() non-null with size zero.
     */
    @SerializedName("result")
    @Expose
    private ArrayList<Result> result = new ArrayList<>();
    /**
     * These card fields sit beside result at the top level rather than inside Result. All are
     * strings, so expiry month and year are not range-checked here.
     */
    @SerializedName("card_number")
    @Expose
    private String cardNumber;
    @SerializedName("card_holder_name")
    @Expose
    private String cardHolderName;
    @SerializedName("exp_month")
    @Expose
    private String expMonth;
    @SerializedName("exp_year")
    @Expose
    private String expYear;
    @SerializedName("cvv")
    @Expose
    private String cvv;
    @SerializedName("card_type")
    @Expose
    private String cardType;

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

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Result is a non-static inner class, so building one by hand needs an enclosing CardDTO, as
     * in dto.new Result().
     */
    public class Result {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("brand")
        @Expose
        private String brand;
        @SerializedName("last4")
        @Expose
        private String last4;
        /**
         * select has no Gson annotations and starts false; nothing here keeps only one entry
         * selected, so the other entries must be cleared by the caller.
         */
        private boolean select;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getLast4() {
            return last4;
        }

        public void setLast4(String last4) {
            this.last4 = last4;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
