/*
 * Holds every choice made while booking a session as plain fields with no Gson annotations:
 * session details, schedule times, card, address, pricing, trainer, promo, wallet and split
 * settings. Nearly every value is a String, including money amounts, coordinates and flags, so any
 * arithmetic or comparison needs parsing by the caller. Only getSessionType changes what it
 * returns; every other accessor passes its field through unchanged. The two Calendar fields are
 * handed out as the same mutable objects.
 */
package com.it.helthee.dto;

import java.util.Calendar;

/**
 * A booking being built across the booking screens; kept in AppSession, never parsed from a reply.
 */
public class AppointmentDTO {
    /**
     * This is the only field whose getter substitutes a value; every other field reads back as
     * null until it is set.
     */
    private String sessionType;
    /**
     * duration is free text; nothing here checks it against the start and end times below.
     */
    private String duration;
    private String workoutTypeId;
    /**
     * workoutTypeId and workoutType are held side by side; nothing here keeps the name matching
     * the id.
     */
    private String workoutType;
    private String trainerPreference;
    private String stairs;
    private String equipment;
    private String pets;
    private String goals;
    private String parkingNotes;
    private String medicalHistory;
    /**
     * The start and end times are strings with no format enforced here, and sCalendar and
     * lCalendar are stored separately; nothing in this class keeps the string and Calendar forms
     * in step.
     */
    private String availableStartTime;
    private String availableEndTime;
    /**
     * cardId, last4 and brand are three separate fields; choosing another card means updating all
     * three, since nothing derives one from another.
     */
    private String cardId;
    private String last4;
    private String brand;
    /**
     * The address group uses the same names as the fields of AddressDTO.Result, but addressLat and
     * addressLong are Strings here while that class holds doubles. Copying between them needs
     * String.valueOf or Double.parseDouble.
     */
    private String address;
    private String addressLat;
    private String addressLong;
    private String addressId;
    private String zipcode;
    private String addressType;
    private String appartmentRoom;
    private String country;
    private String state;
    private String city;
    /**
     * amount, tax, taxAmount and totalAmount are independent strings; no method recomputes the
     * total, so changing one leaves totalAmount as it was.
     */
    private String amount;
    private String tax;
    private String taxAmount;
    private String totalAmount;
    /**
     * trainerId, trainerImage and trainerName are independent, so switching trainer by setting
     * only the id leaves the old image and name in place.
     */
    private String trainerId;
    private String trainerImage;
    private String trainerName;
    /**
     * promoCode, promoAmount and codeType are set separately; clearing the code leaves the amount
     * in place unless it is cleared too.
     */
    private String promoCode;
    private String promoAmount;
    private String codeType;
    /**
     * walletUsed is a String, not a boolean, and is separate from walletUsedAmount and
     * walletBalance; nothing here ties the used amount to the balance.
     */
    private String walletBalance;
    private String walletUsed;
    private String walletUsedAmount;
    /**
     * deviceType, sessionMode and fitness are plain strings with no allowed values enforced here.
     */
    private String deviceType;
    private String sessionMode;
    private String fitness;
    /**
     * isSplit is also a String, which is why its getter is getIsSplit rather than the
     * boolean-style isSplit.
     */
    private String isSplit;
    private String splitEmail;
    /**
     * Both Calendar fields are stored by reference, and the getters return that same object, so
     * calling add or set on a returned Calendar changes the booking too.
     */
    private Calendar sCalendar;
    private Calendar lCalendar;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getWorkoutTypeId() {
        return workoutTypeId;
    }

    public void setWorkoutTypeId(String workoutTypeId) {
        this.workoutTypeId = workoutTypeId;
    }

    public String getWorkoutType() {
        return workoutType;
    }

    public void setWorkoutType(String workoutType) {
        this.workoutType = workoutType;
    }

    public String getTrainerPreference() {
        return trainerPreference;
    }

    public void setTrainerPreference(String trainerPreference) {
        this.trainerPreference = trainerPreference;
    }

    public String getStairs() {
        return stairs;
    }

    public void setStairs(String stairs) {
        this.stairs = stairs;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getPets() {
        return pets;
    }

    public void setPets(String pets) {
        this.pets = pets;
    }

    public String getGoals() {
        return goals;
    }

    public void setGoals(String goals) {
        this.goals = goals;
    }

    public String getParkingNotes() {
        return parkingNotes;
    }

    public void setParkingNotes(String parkingNotes) {
        this.parkingNotes = parkingNotes;
    }

    public String getMedicalHistory() {
        return medicalHistory;
    }

    public void setMedicalHistory(String medicalHistory) {
        this.medicalHistory = medicalHistory;
    }

    public String getAvailableStartTime() {
        return availableStartTime;
    }

    public void setAvailableStartTime(String availableStartTime) {
        this.availableStartTime = availableStartTime;
    }

    public String getAvailableEndTime() {
        return availableEndTime;
    }

    public void setAvailableEndTime(String availableEndTime) {
        this.availableEndTime = availableEndTime;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressLat() {
        return addressLat;
    }

    public void setAddressLat(String addressLat) {
        this.addressLat = addressLat;
    }

    public String getAddressLong() {
        return addressLong;
    }

    public void setAddressLong(String addressLong) {
        this.addressLong = addressLong;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTrainerId() {
        return trainerId;
    }

    public void setTrainerId(String trainerId) {
        this.trainerId = trainerId;
    }

    public String getTrainerImage() {
        return trainerImage;
    }

    public void setTrainerImage(String trainerImage) {
        this.trainerImage = trainerImage;
    }

    public String getTrainerName() {
        return trainerName;
    }

    public void setTrainerName(String trainerName) {
        this.trainerName = trainerName;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getPromoAmount() {
        return promoAmount;
    }

    public void setPromoAmount(String promoAmount) {
        this.promoAmount = promoAmount;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    public String getWalletUsed() {
        return walletUsed;
    }

    public void setWalletUsed(String walletUsed) {
        this.walletUsed = walletUsed;
    }

    public String getWalletUsedAmount() {
        return walletUsedAmount;
    }

    public void setWalletUsedAmount(String walletUsedAmount) {
        this.walletUsedAmount = walletUsedAmount;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSessionMode() {
        return sessionMode;
    }

    public void setSessionMode(String sessionMode) {
        this.sessionMode = sessionMode;
    }

    public String getFitness() {
        return fitness;
    }

    public void setFitness(String fitness) {
        this.fitness = fitness;
    }

    public String getIsSplit() {
        return isSplit;
    }

    public void setIsSplit(String isSplit) {
        this.isSplit = isSplit;
    }

    public String getSplitEmail() {
        return splitEmail;
    }

    public void setSplitEmail(String splitEmail) {
        this.splitEmail = splitEmail;
    }

    /**
     * Never null: an unset session type reads as "".
     */
    public String getSessionType() {
        return sessionType == null ? "" : sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public Calendar getsCalendar() {
        return sCalendar;
    }

    /**
     * The setter keeps the caller's Calendar object, so later edits the caller makes to it show up
     * here as well.
     */
    public void setsCalendar(Calendar sCalendar) {
        this.sCalendar = sCalendar;
    }

    public Calendar getlCalendar() {
        return lCalendar;
    }

    public void setlCalendar(Calendar lCalendar) {
        this.lCalendar = lCalendar;
    }
}
