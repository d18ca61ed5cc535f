/*
 * Gson target for one booking's detail reply: an envelope with success and msg text and a Result
 * object holding the booking itself. Result carries the participants, schedule, money, address and
 * action flags as they arrive, plus a list of OtherMemberInfo entries for further members.
 * OtherMemberInfo adds four booleans that no SerializedName maps, so they can be set on each entry
 * after parsing. No method here parses, converts or validates anything; every accessor reads or
 * assigns one field, so all interpretation of status strings and amounts belongs to callers.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Outer envelope. Its fields start null and stay null for any key the reply omits, because Gson
 * leaves unmatched fields untouched and skips unknown keys.
 */
public class TrainerBookingDetailDTO {

    /**
     * Kept as String, so Gson reads a JSON number or boolean here as its text (true becomes
     * "true"), and callers must compare text rather than booleans.
     */
    @SerializedName("success")
    @Expose
    private String success;
    /**
     * msg is stored verbatim; nothing here trims or rewrites it.
     */
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Null when the reply has no result key or sends null, so callers must check getResult()
     * before reading any booking field.
     */
    @SerializedName("result")
    @Expose
    private Result result;

    /**
     * @return The success
     */
    public String getSuccess() {
        // Returns success text unchanged, or null if the reply lacked the key.
        return success;
    }

    /**
     * @param success The success
     */
    public void setSuccess(String success) {
        // Setters in this file assign the argument as given, null included, with no validation.
        this.success = success;
    }

    /**
     * @return The msg
     */
    public String getMsg() {
        return msg;
    }

    /**
     * @param msg The msg
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * @return The result
     */
    public Result getResult() {
        // Returns the same Result instance on each call, so changes made through it persist in
        // this envelope.
        return result;
    }

    /**
     * @param result The result
     */
    public void setResult(Result result) {
        // Replacing result drops the previous Result and, with it, its member list.
        this.result = result;
    }


    /**
     * Inner, not static, class: code that builds one itself needs an enclosing envelope, as in
     * dto.new Result(). Its fields mirror the result object's keys one to one, and Gson fills them
     * by the SerializedName values, not by the Java field names.
     */
    public class Result {

        /**
         * The hire and cancel status values are separate strings; this class derives none of them
         * from status or from each other.
         */
        @SerializedName("accept_hire_status")
        @Expose
        private String acceptHireStatus;

        @SerializedName("reject_hire_status")
        @Expose
        private String rejectHireStatus;

        @SerializedName("cancel_status")
        @Expose
        private String cancelStatus;
            
        /**
         * complete, open_to_all, resend and rebook_status are independent text values; calling one
         * setter does not touch the others.
         */
        @SerializedName("complete")
        @Expose
        private String complete;
        @SerializedName("open_to_all")
        @Expose
        private String openToAll;
        @SerializedName("resend")
        @Expose
        private String resend;
        @SerializedName("rebook_status")
        @Expose
        private String rebookStatus;
        /**
         * Boxed Integer, so an absent key leaves null, and unboxing it into an int, as in int s =
         * r.getAvailableStartTime(), then throws NullPointerException.
         */
        @SerializedName("available_start_time")
        @Expose
        private Integer availableStartTime;
        @SerializedName("available_end_time")
        @Expose
        private Integer availableEndTime;
        /**
         * accept_time is text while the available times are Integers; no conversion between the
         * two forms exists here.
         */
        @SerializedName("accept_time")
        @Expose
        private String acceptTime;

        /**
         * session_mode and session_type are distinct keys with distinct fields; neither is derived
         * from the other.
         */
        @SerializedName("session_mode")
        @Expose
        private String sessionMode;

        /**
         * Money and tax values stay text, and no arithmetic ties them together here. A caller
         * wanting numbers must parse them: Double.parseDouble("10.50") gives 10.5, while empty or
         * non-numeric text throws NumberFormatException.
         */
        @SerializedName("tax_percentage")
        @Expose
        private String taxPercentage;

        @SerializedName("tax_amount")
        @Expose
        private String taxAmount;

        @SerializedName("total_amount")
        @Expose
        private String totalAmount;

        /**
         * is_split is text like the other flags; split_accept_btn, you_pay and each_friend_payment
         * are separate fields, none computed from is_split.
         */
        @SerializedName("is_split")
        @Expose
        private String isSplit;

        @SerializedName("split_accept_btn")
        @Expose
        private String splitAcceptBtn;

        @SerializedName("you_pay")
        @Expose
        private String youPay;

        /**
         * Member and trainer details come in matching name, rating, image and id fields. Ratings
         * are text, so ordering by rating needs parsing first.
         */
        @SerializedName("member_name")
        @Expose
        private String memberName;
        @SerializedName("member_rating")
        @Expose
        private String memberRating;
        /**
         * Image fields hold whatever text the reply sends; this class neither builds nor checks a
         * path or address from them.
         */
        @SerializedName("member_image")
        @Expose
        private String memberImage;
        /**
         * member_id is text while booking_id is an Integer, so the two kinds of id cannot be
         * compared directly.
         */
        @SerializedName("member_id")
        @Expose
        private String memberId;
        /**
         * trainer_id is text as well, matching member_id rather than the Integer booking_id.
         */
        @SerializedName("trainer_id")
        @Expose
        private String trainerId;
        @SerializedName("trainer_name")
        @Expose
        private String trainerName;
        @SerializedName("trainer_rating")
        @Expose
        private String trainerRating;
        @SerializedName("trainer_image")
        @Expose
        private String trainerImage;

        @SerializedName("trainer_profile")
        @Expose
        private String trainerProfile;

        /**
         * your_review and your_comment are stored apart from the member and trainer review pairs,
         * and this class picks none of them for display.
         */
        @SerializedName("your_review")
        @Expose
        private String yourReview;
        @SerializedName("your_comment")
        @Expose
        private String yourComment;
        @SerializedName("member_review")
        @Expose
        private String memberReview;
        @SerializedName("member_comment")
        @Expose
        private String memberComment;
        /**
         * trainer_review and trainer_comment pair like the member ones; a review and a comment may
         * each be present without the other.
         */
        @SerializedName("trainer_review")
        @Expose
        private String trainerReview;
        @SerializedName("trainer_comment")
        @Expose
        private String trainerComment;
        /**
         * Each action key from give_feedback through complete_payment is its own string. The class
         * computes none of them from status, so a flag and the status can disagree.
         */
        @SerializedName("give_feedback")
        @Expose
        private String giveFeedback;
        @SerializedName("accept")
        @Expose
        private String accept;
        @SerializedName("view_applicants")
        @Expose
        private String viewApplicants;
        @SerializedName("cancel")
        @Expose
        private String cancel;
        @SerializedName("edit")
        @Expose
        private String edit;
        @SerializedName("chat")
        @Expose
        private String chat;
        @SerializedName("complete_payment")
        @Expose
        private String completePayment;

        /**
         * duration is plain text; no unit is attached or converted here.
         */
        @SerializedName("duration")
        @Expose
        private String duration;
        /**
         * workout_type through parking_notes are free-standing strings copied straight from the
         * reply.
         */
        @SerializedName("workout_type")
        @Expose
        private String workoutType;
        @SerializedName("stairs")
        @Expose
        private String stairs;
        @SerializedName("equipment")
        @Expose
        private String equipment;
        /**
         * stairs, equipment and pets carry text as sent; none is read as a yes or no here.
         */
        @SerializedName("pets")
        @Expose
        private String pets;
        @SerializedName("goals")
        @Expose
        private String goals;
        @SerializedName("parking_notes")
        @Expose
        private String parkingNotes;

        /**
         * on_workout, show_status and show_feedback each map one key; show_status is a separate
         * field from status below.
         */
        @SerializedName("on_workout")
        @Expose
        private String onWorkout;
        @SerializedName("show_status")
        @Expose
        private String showStatus;
        @SerializedName("show_feedback")
        @Expose
        private String showFeedback;
        /**
         * Boxed Integer, so compare ids with equals. == tests identity: Integer.valueOf shares
         * cached objects for -128 to 127, but two boxes of 1000 can be distinct objects, making ==
         * false.
         */
        @SerializedName("booking_id")
        @Expose
        private Integer bookingId;
        /**
         * status is kept exactly as sent; no set of allowed values is enforced.
         */
        @SerializedName("status")
        @Expose
        private String status;
        /**
         * amount is text and separate from total_amount; nothing here keeps them consistent.
         */
        @SerializedName("amount")
        @Expose
        private String amount;
        /**
         * address_type and address are separate strings, and nothing here checks that they agree.
         */
        @SerializedName("address_type")
        @Expose
        private String addressType;
        @SerializedName("address")
        @Expose
        private String address;

        /**
         * medical_history is held as the given text, with no masking.
         */
        @SerializedName("medical_history")
        @Expose
        private String medicalHistory;
        /**
         * guest_name is stored apart from member_name; no fallback between them exists here.
         */
        @SerializedName("guest_name")
        @Expose
        private String guestName;

        /**
         * The JSON key is create_by while the field is createdBy. Renaming the field keeps the
         * mapping, but editing the annotation value breaks it.
         */
        @SerializedName("create_by")
        @Expose
        private String createdBy;

        /**
         * show_trainer_preference and trainer_preference are separate fields; the first is not
         * computed from the second.
         */
        @SerializedName("show_trainer_preference")
        @Expose
        private String showTrainerPreference;

        @SerializedName("session_type")
        @Expose
        private String sessionType;

        @SerializedName("trainer_preference")
        @Expose
        private String trainerPreference;

        @SerializedName("reject")
        @Expose
        private String reject;

        @SerializedName("payment_detail")
        @Expose
        private String paymentDetail;

        /**
         * transaction_id and payment_detail are stored as text only.
         */
        @SerializedName("transaction_id")
        @Expose
        private String transactionId;

        /**
         * A Result created with new starts with an empty list. setOtherMemberInfo(null) leaves
         * null, so loops over the getter should check for it.
         */
        @SerializedName("other_member_info")
        @Expose
        private List<OtherMemberInfo> otherMemberInfo = new ArrayList<>();

        /**
         * delete_friend is one text flag for the whole booking, apart from each entry's is_delete.
         */
        @SerializedName("delete_friend")
        @Expose
        private String deleteFriend;

        /**
         * fitness_level stays text; no scale is checked here.
         */
        @SerializedName("fitness_level")
        @Expose
        private String fitnessLevel;

        /**
         * each_friend_payment is not derived from total_amount or from the size of
         * other_member_info; it is taken as sent.
         */
        @SerializedName("each_friend_payment")
        @Expose
        private String eachFriendPayment;

        /**
         * Returns the stored list itself, not a copy, so adding or removing entries through it
         * changes this Result.
         */
        public List<OtherMemberInfo> getOtherMemberInfo() {
            return otherMemberInfo;
        }

        /**
         * Keeps the caller's list reference, so later edits to that list show up here, and passing
         * null replaces the default empty list.
         */
        public void setOtherMemberInfo(List<OtherMemberInfo> otherMemberInfo) {
            this.otherMemberInfo = otherMemberInfo;
        }

        /**
         * @return The each_friend_payment
         */
        public String getEachFriendPayment() {
            return eachFriendPayment;
        }

        /**
         * @param eachFriendPayment The each_friend_payment
         */
        public void setEachFriendPayment(String eachFriendPayment) {
            this.eachFriendPayment = eachFriendPayment;
        }

        public String getDeleteFriend() {
            return deleteFriend;
        }

        public void setDeleteFriend(String deleteFriend) {
            this.deleteFriend = deleteFriend;
        }

        /**
         * @return The fitnessLevel
         */
        public String getFitnessLevel() {
            return fitnessLevel;
        }

        /**
         * @param fitnessLevel The fitness_level
         */
        public void setFitnessLevel(String fitnessLevel) {
            this.fitnessLevel = fitnessLevel;
        }

        /**
         * @return The sessionMode
         */
        public String getSessionMode() {
            return sessionMode;
        }

        /**
         * @param sessionMode The session_mode
         */
        public void setSessionMode(String sessionMode) {
            this.sessionMode = sessionMode;
        }

        /**
         * @return The isSplit
         */
        public String getIsSplit() {
            // Returns is_split text as stored; a missing key gives null.
            return isSplit;
        }

        /**
         * @param isSplit The is_split
         */
        public void setIsSplit(String isSplit) {
            this.isSplit = isSplit;
        }

        /**
         * @return The splitAcceptBtn
         */
        public String getSplitAcceptBtn() {
            return splitAcceptBtn;
        }

        /**
         * @param splitAcceptBtn The split_accept_btn
         */
        public void setSplitAcceptBtn(String splitAcceptBtn) {
            this.splitAcceptBtn = splitAcceptBtn;
        }

        /**
         * @return The youPay
         */
        public String getYouPay() {
            return youPay;
        }

        /**
         * @param youPay The you_pay
         */
        public void setYouPay(String youPay) {
            this.youPay = youPay;
        }

        /**
         * @return The showTrainerPreference
         */
        public String getShowTrainerPreference() {
            return showTrainerPreference;
        }

        /**
         * @param showTrainerPreference The show_trainer_preference
         */
        public void setShowTrainerPreference(String showTrainerPreference) {
            this.showTrainerPreference = showTrainerPreference;
        }

        /**
         * @return The createdBy
         */
        public String getCreatedBy() {
            // getCreatedBy returns the value of the create_by key.
            return createdBy;
        }

        /**
         * @param createdBy The create_by
         */
        public void setCreatedBy(String createdBy) {
            this.createdBy = createdBy;
        }

        /**
         * @return The guestName
         */
        public String getGuestName() {
            return guestName;
        }

        /**
         * @param guestName The guest_name
         */
        public void setGuestName(String guestName) {
            this.guestName = guestName;
        }

        /**
         * @return The medicalHistory
         */
        public String getMedicalHistory() {
            return medicalHistory;
        }

        /**
         * @param medicalHistory The medical_history
         */
        public void setMedicalHistory(String medicalHistory) {
            this.medicalHistory = medicalHistory;
        }

        /**
         * @return The transactionId
         */
        public String getTransactionId() {
            return transactionId;
        }

        /**
         * @param transactionId The transaction_id
         */
        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }

        /**
         * @return The sessionType
         */
        public String getSessionType() {
            return sessionType;
        }

        /**
         * @param sessionType The session_type
         */
        public void setSessionType(String sessionType) {
            this.sessionType = sessionType;
        }

        /**
         * @return The trainerPreference
         */
        public String getTrainerPreference() {
            return trainerPreference;
        }

        /**
         * @param trainerPreference The trainer_preference
         */
        public void setTrainerPreference(String trainerPreference) {
            this.trainerPreference = trainerPreference;
        }

        /**
         * @return The duration
         */
        public String getDuration() {
            return duration;
        }

        /**
         * @param duration The duration
         */
        public void setDuration(String duration) {
            this.duration = duration;
        }

        /**
         * @return The workoutType
         */
        public String getWorkoutType() {
            return workoutType;
        }

        /**
         * @param workoutType The workout_type
         */
        public void setWorkoutType(String workoutType) {
            this.workoutType = workoutType;
        }

        /**
         * @return The stairs
         */
        public String getStairs() {
            return stairs;
        }

        /**
         * @param stairs The stairs
         */
        public void setStairs(String stairs) {
            this.stairs = stairs;
        }

        /**
         * @return The equipment
         */
        public String getEquipment() {
            return equipment;
        }

        /**
         * @param equipment The equipment
         */
        public void setEquipment(String equipment) {
            this.equipment = equipment;
        }

        /**
         * @return The pets
         */
        public String getPets() {
            return pets;
        }

        /**
         * @param pets The pets
         */
        public void setPets(String pets) {
            this.pets = pets;
        }

        /**
         * @return The goals
         */
        public String getGoals() {
            // goals is one text value, not split into a list here.
            return goals;
        }

        /**
         * @param goals The goals
         */
        public void setGoals(String goals) {
            this.goals = goals;
        }

        /**
         * @return The parkingNotes
         */
        public String getParkingNotes() {
            return parkingNotes;
        }

        /**
         * @param parkingNotes The parking_notes
         */
        public void setParkingNotes(String parkingNotes) {
            this.parkingNotes = parkingNotes;
        }
        /**
         * @return The amount
         */
        public String getAmount() {
            return amount;
        }

        /**
         * @param amount The amount
         */
        public void setAmount(String amount) {
            this.amount = amount;
        }
        /**
         * @return The addressType
         */
        public String getAddressType() {
            // getAddressType returns address_type text; pairing it with getAddress is left to the
            // caller.
            return addressType;
        }

        /**
         * @param addressType The address_type
         */
        public void setAddressType(String addressType) {
            this.addressType = addressType;
        }

        /**
         * @return The address
         */
        public String getAddress() {
            return address;
        }

        /**
         * @param address The address
         */
        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * @return The availableStartTime
         */
        public Integer getAvailableStartTime() {
            // Returns the boxed value; null means the reply omitted the key or sent null.
            return availableStartTime;
        }

        /**
         * @param availableStartTime The available_start_time
         */
        public void setAvailableStartTime(Integer availableStartTime) {
            this.availableStartTime = availableStartTime;
        }

        /**
         * @return The availableEndTime
         */
        public Integer getAvailableEndTime() {
            return availableEndTime;
        }

        /**
         * @param availableEndTime The available_end_time
         */
        public void setAvailableEndTime(Integer availableEndTime) {
            this.availableEndTime = availableEndTime;
        }
        /**
         * @return The status
         */
        public String getStatus() {
            return status;
        }

        /**
         * @param status The status
         */
        public void setStatus(String status) {
            this.status = status;
        }
        /**
         * showStatus has one plain read and one plain write, and show_status is never computed
         * from status here.
         */
        public String getShowStatus() {
            return showStatus;
        }

        public void setShowStatus(String showStatus) {
            this.showStatus = showStatus;
        }
        /**
         * Returns the boxed booking id, possibly null; see the field note on comparing with
         * equals.
         */
        public Integer getBookingId() {
            return bookingId;
        }

        public void setBookingId(Integer bookingId) {
            this.bookingId = bookingId;
        }
        /**
         * @return The onWorkout
         */
        public String getOnWorkout() {
            return onWorkout;
        }

        /**
         * @param onWorkout The on_workout
         */
        public void setOnWorkout(String onWorkout) {
            this.onWorkout = onWorkout;
        }

        /**
         * @return The reject
         */
        public String getReject() {
            // reject is a text flag separate from reject_hire_status.
            return reject;
        }

        /**
         * @param reject The reject
         */
        public void setReject(String reject) {
            this.reject = reject;
        }

        /**
         * @return The complete
         */
        public String getComplete() {
            // complete is separate from complete_payment; each returns its own key.
            return complete;
        }

        /**
         * @param complete The complete
         */
        public void setComplete(String complete) {
            this.complete = complete;
        }

        /**
         * @return The paymentDetail
         */
        public String getPaymentDetail() {
            return paymentDetail;
        }

        /**
         * @param paymentDetail The payment_detail
         */
        public void setPaymentDetail(String paymentDetail) {
            this.paymentDetail = paymentDetail;
        }

        /**
         * @return The memberName
         */
        public String getMemberName() {
            return memberName;
        }

        /**
         * @param memberName The member_name
         */
        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        /**
         * @return The memberRating
         */
        public String getMemberRating() {
            return memberRating;
        }

        /**
         * @param memberRating The member_rating
         */
        public void setMemberRating(String memberRating) {
            this.memberRating = memberRating;
        }

        /**
         * @return The memberImage
         */
        public String getMemberImage() {
            return memberImage;
        }

        /**
         * @param memberImage The member_image
         */
        public void setMemberImage(String memberImage) {
            this.memberImage = memberImage;
        }

        /**
         * @return The memberId
         */
        public String getMemberId() {
            // getMemberId returns text; an id sent as a JSON number arrives here as its text.
            return memberId;
        }

        /**
         * @param memberId The member_id
         */
        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        /**
         * @return The trainerId
         */
        public String getTrainerId() {
            return trainerId;
        }

        /**
         * @param trainerId The trainer_id
         */
        public void setTrainerId(String trainerId) {
            this.trainerId = trainerId;
        }

        /**
         * @return The yourReview
         */
        public String getYourReview() {
            return yourReview;
        }

        /**
         * @param yourReview The your_review
         */
        public void setYourReview(String yourReview) {
            this.yourReview = yourReview;
        }

        /**
         * @return The yourComment
         */
        public String getYourComment() {
            return yourComment;
        }

        /**
         * @param yourComment The your_comment
         */
        public void setYourComment(String yourComment) {
            this.yourComment = yourComment;
        }

        /**
         * @return The memberReview
         */
        public String getMemberReview() {
            return memberReview;
        }

        /**
         * @param memberReview The member_review
         */
        public void setMemberReview(String memberReview) {
            this.memberReview = memberReview;
        }

        /**
         * @return The memberComment
         */
        public String getMemberComment() {
            return memberComment;
        }

        /**
         * @param memberComment The member_comment
         */
        public void setMemberComment(String memberComment) {
            this.memberComment = memberComment;
        }

        /**
         * @return The giveFeedback
         */
        public String getGiveFeedback() {
            return giveFeedback;
        }

        /**
         * @param giveFeedback The give_feedback
         */
        public void setGiveFeedback(String giveFeedback) {
            this.giveFeedback = giveFeedback;
        }

        /**
         * @return The accept
         */
        public String getAccept() {
            return accept;
        }

        /**
         * @param accept The accept
         */
        public void setAccept(String accept) {
            this.accept = accept;
        }

        /**
         * @return The viewApplicants
         */
        public String getViewApplicants() {
            return viewApplicants;
        }

        /**
         * @param viewApplicants The view_applicants
         */
        public void setViewApplicants(String viewApplicants) {
            this.viewApplicants = viewApplicants;
        }

        /**
         * @return The cancel
         */
        public String getCancel() {
            // cancel and cancel_status are two keys with two fields, so reading one says nothing
            // about the other.
            return cancel;
        }

        /**
         * @param cancel The cancel
         */
        public void setCancel(String cancel) {
            this.cancel = cancel;
        }

        /**
         * @return The edit
         */
        public String getEdit() {
            return edit;
        }

        /**
         * @param edit The edit
         */
        public void setEdit(String edit) {
            this.edit = edit;
        }

        /**
         * @return The chat
         */
        public String getChat() {
            // chat, like each action key, is returned as text without interpretation.
            return chat;
        }

        /**
         * @param chat The chat
         */
        public void setChat(String chat) {
            this.chat = chat;
        }

        /**
         * @return The completePayment
         */
        public String getCompletePayment() {
            return completePayment;
        }

        /**
         * @param completePayment The complete_payment
         */
        public void setCompletePayment(String completePayment) {
            this.completePayment = completePayment;
        }

        /**
         * @return The trainerProfile
         */
        public String getTrainerProfile() {
            return trainerProfile;
        }

        /**
         * @param trainerProfile The trainer_profile
         */
        public void setTrainerProfile(String trainerProfile) {
            this.trainerProfile = trainerProfile;
        }

        /**
         * @return The trainerName
         */
        public String getTrainerName() {
            return trainerName;
        }

        /**
         * @param trainerName The trainer_name
         */
        public void setTrainerName(String trainerName) {
            this.trainerName = trainerName;
        }

        /**
         * @return The trainerRating
         */
        public String getTrainerRating() {
            // getTrainerRating returns text unchanged: Double.parseDouble turns "4.5" into 4.5,
            // while empty text throws.
            return trainerRating;
        }

        /**
         * @param trainerRating The trainer_rating
         */
        public void setTrainerRating(String trainerRating) {
            this.trainerRating = trainerRating;
        }

        /**
         * @return The trainerImage
         */
        public String getTrainerImage() {
            return trainerImage;
        }

        /**
         * @param trainerImage The trainer_image
         */
        public void setTrainerImage(String trainerImage) {
            this.trainerImage = trainerImage;
        }

        /**
         * @return The trainerReview
         */
        public String getTrainerReview() {
            return trainerReview;
        }

        /**
         * @param trainerReview The trainer_review
         */
        public void setTrainerReview(String trainerReview) {
            this.trainerReview = trainerReview;
        }

        /**
         * @return The trainerComment
         */
        public String getTrainerComment() {
            return trainerComment;
        }

        /**
         * @param trainerComment The trainer_comment
         */
        public void setTrainerComment(String trainerComment) {
            this.trainerComment = trainerComment;
        }

        /**
         * @return The showFeedback
         */
        public String getShowFeedback() {
            // show_feedback and give_feedback are distinct keys with distinct getters.
            return showFeedback;
        }

        /**
         * @param showFeedback The show_feedback
         */
        public void setShowFeedback(String showFeedback) {
            this.showFeedback = showFeedback;
        }
        /**
         * @return The taxPercentage
         */
        public String getTaxPercentage() {
            // Tax percentage text is returned as sent. A caller holding "10" and an amount of "50"
            // must parse both and compute 50 * 10 / 100 = 5 itself.
            return taxPercentage;
        }

        /**
         * @param taxPercentage The tax_percentage
         */
        public void setTaxPercentage(String taxPercentage) {
            this.taxPercentage = taxPercentage;
        }

        /**
         * @return The taxAmount
         */
        public String getTaxAmount() {
            return taxAmount;
        }

        /**
         * @param taxAmount The tax_amount
         */
        public void setTaxAmount(String taxAmount) {
            this.taxAmount = taxAmount;
        }

        /**
         * @return The totalAmount
         */
        public String getTotalAmount() {
            // Returns total_amount text; it is not recomputed from amount and tax_amount.
            return totalAmount;
        }

        /**
         * @param totalAmount The total_amount
         */
        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        /**
         * @return The acceptHireStatus
         */
        public String getAcceptHireStatus() {
            // Hire-status getters return raw text with no mapping to an enum or boolean.
            return acceptHireStatus;
        }

        /**
         * @param acceptHireStatus The accept_hire_status
         */
        public void setAcceptHireStatus(String acceptHireStatus) {
            this.acceptHireStatus = acceptHireStatus;
        }

        /**
         * @return The rejectHireStatus
         */
        public String getRejectHireStatus() {
            return rejectHireStatus;
        }

        /**
         * @param rejectHireStatus The reject_hire_status
         */
        public void setRejectHireStatus(String rejectHireStatus) {
            this.rejectHireStatus = rejectHireStatus;
        }

        /**
         * @return The cancelStatus
         */
        public String getCancelStatus() {
            return cancelStatus;
        }

        /**
         * @param cancelStatus The cancel_status
         */
        public void setCancelStatus(String cancelStatus) {
            this.cancelStatus = cancelStatus;
        }

        /**
         * @return The openToAll
         */
        public String getOpenToAll() {
            // open_to_all is returned as text, so any check for a flag value must compare strings.
            return openToAll;
        }
        /**
         * @param openToAll The open_to_all
         */
        public void setOpenToAll(String openToAll) {
            this.openToAll = openToAll;
        }

        /**
         * @return The resend
         */
        public String getResend() {
            return resend;
        }
        /**
         * @param resend The resend
         */
        public void setResend(String resend) {
            this.resend = resend;
        }

        /**
         * @return The rebookStatus
         */
        public String getRebookStatus() {
            // rebook_status is read as sent; no relation to status is enforced.
            return rebookStatus;
        }
        /**
         * @param rebookStatus The rebook_status
         */
        public void setRebookStatus(String rebookStatus) {
            this.rebookStatus = rebookStatus;
        }

        /**
         * @return The acceptTime
         */
        public String getAcceptTime() {
            // accept_time is returned as text, unlike the Integer available times.
            return acceptTime;
        }
        /**
         * @param acceptTime The accept_time
         */
        public void setAcceptTime(String acceptTime) {
            this.acceptTime = acceptTime;
        }
    }

    /**
     * Inner class for one entry of other_member_info: JSON-mapped identity and status fields plus
     * four booleans for list display state. Building one in code needs an enclosing instance, as
     * in dto.new OtherMemberInfo().
     */
    public class OtherMemberInfo {

        /**
         * The reply key is _id while the field is id; getId and setId use the field name.
         */
        @SerializedName("_id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("image")
        @Expose
        private String image;
        /**
         * This status belongs to the entry and is separate from Result.status.
         */
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("rating")
        @Expose
        private String rating;
        /**
         * is_delete is text, unlike the boolean fields below, and is not linked to them.
         */
        @SerializedName("is_delete")
        @Expose
        private String isDelete;

        /**
         * These four booleans have no SerializedName or Expose. A plain new Gson() still reads and
         * writes them under their field names, such as isChecked, while a Gson set to require
         * Expose skips them.
         */
        private boolean isChecked = false;
        private boolean visibleAnimation = false;
        private boolean inVisibleAnimation = false;
        /**
         * animation starts true and the other three start false, for instances created with new.
         */
        private boolean animation = true;

        public String getIsDelete() {
            // getIsDelete returns the is_delete text; it does not read any of the boolean fields.
            return isDelete;
        }

        public void setIsDelete(String isDelete) {
            this.isDelete = isDelete;
        }

        /**
         * @return The email
         */
        public String getEmail() {
            return email;
        }

        /**
         * @param email The email
         */
        public void setEmail(String email) {
            this.email = email;
        }

        /**
         * @return The isChecked
         */
        public boolean isChecked() {
            // The getter is named isChecked() but the setter is setIsChecked(boolean); search for
            // both spellings when renaming.
            return isChecked;
        }

        /**
         * @param isChecked The isChecked
         */
        public void setIsChecked(boolean isChecked) {
            // setIsChecked stores only this entry's flag; other entries in the list are untouched.
            this.isChecked = isChecked;
        }

        /**
         * @return The visibleAnimation
         */
        public boolean isVisibleAnimation() {
            // visibleAnimation and inVisibleAnimation are stored independently, so setting one
            // does not clear the other.
            return visibleAnimation;
        }

        /**
         * @param visibleAnimation The visibleAnimation
         */
        public void setVisibleAnimation(boolean visibleAnimation) {
            // Setting visibleAnimation does not change animation or inVisibleAnimation.
            this.visibleAnimation = visibleAnimation;
        }

        /**
         * @return The inVisibleAnimation
         */
        public boolean isInVisibleAnimation() {
            return inVisibleAnimation;
        }

        /**
         * @param inVisibleAnimation The inVisibleAnimation
         */
        public void setInVisibleAnimation(boolean inVisibleAnimation) {
            this.inVisibleAnimation = inVisibleAnimation;
        }

        /**
         * @return The animation
         */
        public boolean isAnimation() {
            // Plain read of animation; nothing here resets it after use.
            return animation;
        }

        /**
         * @param animation The animation
         */
        public void setAnimation(boolean animation) {
            // animation can be set to false and stays false until set again; nothing here toggles
            // it.
            this.animation = animation;
        }

        /**
         * @return The id
         */
        public String getId() {
            // Returns the value Gson read from _id.
            return id;
        }

        /**
         * @param id The _id
         */
        public void setId(String id) {
            // setId writes the field serialized as _id.
            this.id = id;
        }

        /**
         * @return The name
         */
        public String getName() {
            // An entry's name, email and image are separate from the Result member and trainer
            // fields.
            return name;
        }

        /**
         * @param name The name
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * @return The image
         */
        public String getImage() {
            return image;
        }

        /**
         * @param image The image
         */
        public void setImage(String image) {
            this.image = image;
        }

        /**
         * @return The status
         */
        public String getStatus() {
            return status;
        }

        /**
         * @param status The status
         */
        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * @return The rating
         */
        public String getRating() {
            // rating is text, so parse it before any numeric comparison.
            return rating;
        }

        /**
         * @param rating The rating
         */
        public void setRating(String rating) {
            // Setters here, like all in this file, assign without checks, so null or empty text is
            // stored as given.
            this.rating = rating;
        }

    }
}
