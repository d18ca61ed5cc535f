/*
 * One envelope used for many user replies, so different calls fill different subsets and leave the
 * rest null. Besides success and msg it holds a Result profile, promo, wallet and medical-history
 * strings, a list of FeedbackRemaining entries, and four member review fields. Result is created
 * eagerly, so getResult returns an object unless a reply sets result to null or setResult replaces
 * it. userList carries no JSON annotations and is reached only through its accessors. All nested
 * types are non-static, so each Result, Certification or FeedbackRemaining belongs to an outer
 * instance.
 */
package com.it.helthee.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserDTO {
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * The field initialiser runs in an instance context, so new Result() here gets this DTO as its
     * outer instance. Callers can write into getResult() straight away without creating one.
     */
    @SerializedName("result")
    @Expose
    private Result result = new Result();
    /**
     * The promo fields sit at the top level, beside result rather than inside it. All three are
     * strings, so an amount must be parsed before any arithmetic.
     */
    @SerializedName("promo_amount")
    @Expose
    private String promoAmount;
    @SerializedName("promo_code")
    @Expose
    private String promoCode;
    @SerializedName("code_type")
    @Expose
    private String codeType;
    /**
     * my_wallet and wallet_balance are separate keys, and Result has its own wallet_balance too.
     * Nothing here keeps these three in step, so read whichever one the calling reply fills.
     */
    @SerializedName("my_wallet")
    @Expose
    private String myWallet;
    @SerializedName("wallet_balance")
    @Expose
    private String walletBalance;
    /**
     * The same key is also declared inside Result, and which copy gets a value depends on where
     * the reply nests it.
     */
    @SerializedName("medical_history")
    @Expose
    private String medicalHistory;
    /**
     * Starts empty, but a JSON null or setFeedbackRemaining(null) can still clear it;
     * getFeedbackRemaining handles that case.
     */
    @SerializedName("feedback_remaining")
    @Expose
    private List<FeedbackRemaining> feedbackRemaining = new ArrayList<>();
    /**
     * Filled by UserDAO from a review list reply; not a JSON key.
     */
    private ArrayList<UserDTO> userList;
    /**
     * These four keys match the row fields of ReviewDTO.Result, so one UserDTO can carry a single
     * review's member name, image, review and comment. They are unrelated to result.
     */
    @SerializedName("member_name")
    @Expose
    private String memberName;
    @SerializedName("member_image")
    @Expose
    private String memberImage;
    @SerializedName("member_review")
    @Expose
    private String memberReview;
    @SerializedName("member_comment")
    @Expose
    private String memberComment;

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

    /**
     * Returns the live Result object, not a copy, so edits made through it change this DTO.
     */
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String getPromoAmount() {
        return promoAmount;
    }

    public void setPromoAmount(String promoAmount) {
        this.promoAmount = promoAmount;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getMyWallet() {
        return myWallet;
    }

    public void setMyWallet(String myWallet) {
        this.myWallet = myWallet;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    public String getMedicalHistory() {
        return medicalHistory;
    }

    public void setMedicalHistory(String medicalHistory) {
        this.medicalHistory = medicalHistory;
    }

    /**
     * Returns null until setUserList is called, because the field has no initialiser.
     */
    public ArrayList<UserDTO> getUserList() {
        return userList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setUserList(ArrayList<UserDTO> userList) {
        this.userList = userList;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberImage() {
        return memberImage;
    }

    public void setMemberImage(String memberImage) {
        this.memberImage = memberImage;
    }

    public String getMemberReview() {
        return memberReview;
    }

    public void setMemberReview(String memberReview) {
        this.memberReview = memberReview;
    }

    public String getMemberComment() {
        return memberComment;
    }

    public void setMemberComment(String memberComment) {
        this.memberComment = memberComment;
    }

    /**
     * Never null: a missing or null feedback_remaining reads as an empty list.
     */
    public List<FeedbackRemaining> getFeedbackRemaining() {
        // Replacing null lazily and storing the new list means later calls return that same list,
        // so entries added through it persist.
        if (feedbackRemaining == null) {
            feedbackRemaining = new ArrayList<>();
        }
        return feedbackRemaining;
    }

    /**
     * Accepts null; the next getFeedbackRemaining call then swaps in a new empty list.
     */
    public void setFeedbackRemaining(List<FeedbackRemaining> feedbackRemaining) {
        this.feedbackRemaining = feedbackRemaining;
    }

    /**
     * Profile and booking data for one user. Nearly every value is a string, including ids, flags,
     * coordinates and money, so callers parse and compare as needed. certifications is the only
     * list field.
     */
    public class Result {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("social_id")
        @Expose
        private String socialId;
        @SerializedName("first_name")
        @Expose
        private String firstName;
        @SerializedName("last_name")
        @Expose
        private String lastName;
        /**
         * Sent under its own key; it is not joined from firstName and lastName here, so the three
         * can disagree.
         */
        @SerializedName("full_name")
        @Expose
        private String fullName;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("password")
        @Expose
        private String password;
        @SerializedName("user_type")
        @Expose
        private String userType;
        @SerializedName("user_image")
        @Expose
        private String userImage;
        @SerializedName("license_image")
        @Expose
        private String licenseImage;
        /**
         * The field is named phoneNumber but binds to the key phone_no, so keep the annotation
         * when renaming the field.
         */
        @SerializedName("phone_no")
        @Expose
        private String phoneNumber;
        /**
         * Kept apart from phoneNumber; nothing here joins the two into one dialable string.
         */
        @SerializedName("country_code")
        @Expose
        private String countryCode;
        /**
         * A status string passed through as text; its values are not checked here.
         */
        @SerializedName("mobile_verify")
        @Expose
        private String mobileverify;
        /**
         * The key ssn binds to the field ssnId; the SerializedName value, not the Java name,
         * decides the match.
         */
        @SerializedName("ssn")
        @Expose
        private String ssnId;
        @SerializedName("gender")
        @Expose
        private String gender;
        @SerializedName("dob")
        @Expose
        private String dob;
        @SerializedName("about")
        @Expose
        private String about;
        /**
         * Starts empty, so a profile without certifications iterates as zero items. Each entry is
         * a Result.Certification, a separate type from TrainerDTO's.
         */
        @SerializedName("certifications")
        @Expose
        private List<Certification> certifications = new ArrayList<>();
        /**
         * Uses the same key as the top-level medicalHistory, but the two fields are filled
         * independently.
         */
        @SerializedName("medical_history")
        @Expose
        private String medicalHistory;
        /**
         * Strings here, unlike the doubles in NearByTrainerDTO.Result. Convert them with
         * Double.parseDouble before building a LatLng, and that call fails on null or non-numeric
         * text.
         */
        @SerializedName("latitude")
        @Expose
        private String latitude;
        @SerializedName("longitude")
        @Expose
        private String longitude;
        /**
         * These device registration values are stored as text without validation.
         */
        @SerializedName("notification_id")
        @Expose
        private String notificationId;
        @SerializedName("device_id")
        @Expose
        private String deviceId;
        @SerializedName("device_type")
        @Expose
        private String deviceType;
        @SerializedName("app_version")
        @Expose
        private String appVersion;
        /**
         * Two averages, one per role, both strings; neither is computed here.
         */
        @SerializedName("average_trainer_rating")
        @Expose
        private String averageTrainerRating;
        @SerializedName("average_member_rating")
        @Expose
        private String averageMemberRating;
        @SerializedName("wallet_balance")
        @Expose
        private String walletBalance;
        /**
         * Several status strings follow. Each is an independent value from the reply, and no enum
         * or check limits what they hold.
         */
        @SerializedName("status")
        @Expose
        private String status;
        /**
         * trainer_status and trainer_profile_status are separate keys, and nothing here links one
         * to the other.
         */
        @SerializedName("trainer_status")
        @Expose
        private String trainerStatus;
        @SerializedName("trainer_profile_status")
        @Expose
        private String trainerProfileStatus;
        /**
         * Setting values kept as text; compare them with the reply's own values rather than
         * parsing them as booleans.
         */
        @SerializedName("notification_status")
        @Expose
        private String notificationStatus;
        @SerializedName("sound_status")
        @Expose
        private String soundStatus;
        @SerializedName("vibration_status")
        @Expose
        private String vibrationStatus;
        @SerializedName("email_status")
        @Expose
        private String emailStatus;
        @SerializedName("referral_code")
        @Expose
        private String referralCode;
        /**
         * Six ready-made share texts, one per channel, stored verbatim.
         */
        @SerializedName("facebook_message")
        @Expose
        private String facebookMessage;
        @SerializedName("twitter_message")
        @Expose
        private String twitterMessage;
        @SerializedName("mail_message")
        @Expose
        private String mailMessage;
        @SerializedName("text_message")
        @Expose
        private String textMessage;
        @SerializedName("whatsapp_message")
        @Expose
        private String whatsappMessage;
        @SerializedName("instagram_message")
        @Expose
        private String instagramMessage;
        /**
         * The booking fields live on the same object as the profile, so a reply that omits them
         * leaves them null while the profile fields may be set.
         */
        @SerializedName("booking_id")
        @Expose
        private String bookingId;
        @SerializedName("session_type")
        @Expose
        private String sessionType;
        @SerializedName("workout_type")
        @Expose
        private String workoutType;
        @SerializedName("available_start_time")
        @Expose
        private String availableStartTime;
        /**
         * amount, you_pay and wallet_used_amount are independent strings. The class does not check
         * that they add up; with amount "50" and a wallet part of "20", nothing here derives
         * you_pay "30".
         */
        @SerializedName("amount")
        @Expose
        private String amount;
        @SerializedName("you_pay")
        @Expose
        private String youPay;
        /**
         * isSplit and walletUsed are flag strings. The getter keeps the is prefix in its name, so
         * it reads getIsSplit rather than isSplit().
         */
        @SerializedName("is_split")
        @Expose
        private String isSplit;
        @SerializedName("wallet_used")
        @Expose
        private String walletUsed;
        @SerializedName("wallet_used_amount")
        @Expose
        private String walletUsedAmount;
        /**
         * Set only from the reply or setTransactionId; nothing here generates it.
         */
        @SerializedName("transaction_id")
        @Expose
        private String transactionId;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSocialId() {
            return socialId;
        }

        public void setSocialId(String socialId) {
            this.socialId = socialId;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getUserImage() {
            return userImage;
        }

        public void setUserImage(String userImage) {
            this.userImage = userImage;
        }

        public String getLicenseImage() {
            return licenseImage;
        }

        public void setLicenseImage(String licenseImage) {
            this.licenseImage = licenseImage;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getMobileverify() {
            return mobileverify;
        }

        public void setMobileverify(String mobileverify) {
            this.mobileverify = mobileverify;
        }

        public String getSsnId() {
            return ssnId;
        }

        public void setSsnId(String ssnId) {
            this.ssnId = ssnId;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getDob() {
            return dob;
        }

        public void setDob(String dob) {
            this.dob = dob;
        }

        public String getAbout() {
            return about;
        }

        public void setAbout(String about) {
            this.about = about;
        }

        public List<Certification> getCertifications() {
            return certifications;
        }

        public void setCertifications(List<Certification> certifications) {
            this.certifications = certifications;
        }

        public String getMedicalHistory() {
            return medicalHistory;
        }

        public void setMedicalHistory(String medicalHistory) {
            this.medicalHistory = medicalHistory;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getNotificationId() {
            return notificationId;
        }

        public void setNotificationId(String notificationId) {
            this.notificationId = notificationId;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getAverageTrainerRating() {
            return averageTrainerRating;
        }

        public void setAverageTrainerRating(String averageTrainerRating) {
            this.averageTrainerRating = averageTrainerRating;
        }

        public String getAverageMemberRating() {
            return averageMemberRating;
        }

        public void setAverageMemberRating(String averageMemberRating) {
            this.averageMemberRating = averageMemberRating;
        }

        public String getWalletBalance() {
            return walletBalance;
        }

        public void setWalletBalance(String walletBalance) {
            this.walletBalance = walletBalance;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTrainerStatus() {
            return trainerStatus;
        }

        public void setTrainerStatus(String trainerStatus) {
            this.trainerStatus = trainerStatus;
        }

        public String getTrainerProfileStatus() {
            return trainerProfileStatus;
        }

        public void setTrainerProfileStatus(String trainerProfileStatus) {
            this.trainerProfileStatus = trainerProfileStatus;
        }

        public String getNotificationStatus() {
            return notificationStatus;
        }

        public void setNotificationStatus(String notificationStatus) {
            this.notificationStatus = notificationStatus;
        }

        public String getSoundStatus() {
            return soundStatus;
        }

        public void setSoundStatus(String soundStatus) {
            this.soundStatus = soundStatus;
        }

        public String getVibrationStatus() {
            return vibrationStatus;
        }

        public void setVibrationStatus(String vibrationStatus) {
            this.vibrationStatus = vibrationStatus;
        }

        public String getEmailStatus() {
            return emailStatus;
        }

        public void setEmailStatus(String emailStatus) {
            this.emailStatus = emailStatus;
        }

        public String getReferralCode() {
            return referralCode;
        }

        public void setReferralCode(String referralCode) {
            this.referralCode = referralCode;
        }

        public String getFacebookMessage() {
            return facebookMessage;
        }

        public void setFacebookMessage(String facebookMessage) {
            this.facebookMessage = facebookMessage;
        }

        public String getTwitterMessage() {
            return twitterMessage;
        }

        public void setTwitterMessage(String twitterMessage) {
            this.twitterMessage = twitterMessage;
        }

        public String getMailMessage() {
            return mailMessage;
        }

        public void setMailMessage(String mailMessage) {
            this.mailMessage = mailMessage;
        }

        public String getTextMessage() {
            return textMessage;
        }

        public void setTextMessage(String textMessage) {
            this.textMessage = textMessage;
        }

        public String getWhatsappMessage() {
            return whatsappMessage;
        }

        public void setWhatsappMessage(String whatsappMessage) {
            this.whatsappMessage = whatsappMessage;
        }

        public String getInstagramMessage() {
            return instagramMessage;
        }

        public void setInstagramMessage(String instagramMessage) {
            this.instagramMessage = instagramMessage;
        }

        public String getBookingId() {
            return bookingId;
        }

        public void setBookingId(String bookingId) {
            this.bookingId = bookingId;
        }

        public String getSessionType() {
            return sessionType;
        }

        public void setSessionType(String sessionType) {
            this.sessionType = sessionType;
        }

        public String getWorkoutType() {
            return workoutType;
        }

        public void setWorkoutType(String workoutType) {
            this.workoutType = workoutType;
        }

        public String getAvailableStartTime() {
            return availableStartTime;
        }

        public void setAvailableStartTime(String availableStartTime) {
            this.availableStartTime = availableStartTime;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getYouPay() {
            return youPay;
        }

        public void setYouPay(String youPay) {
            this.youPay = youPay;
        }

        public String getIsSplit() {
            return isSplit;
        }

        public void setIsSplit(String isSplit) {
            this.isSplit = isSplit;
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

        public String getTransactionId() {
            return transactionId;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }

        /**
         * Same shape as TrainerDTO.Result.Certification but a distinct type, so a list of one
         * cannot be assigned to the other. Building one by hand needs result.new Certification().
         */
        public class Certification {
            @SerializedName("id")
            @Expose
            private String id;
            @SerializedName("name")
            @Expose
            private String name;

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
        }
    }

    /**
     * One pending entry holding an appointment id and the trainer's id, name and image. It is a
     * direct inner class of UserDTO, not of Result, so it is created with dto.new
     * FeedbackRemaining().
     */
    public class FeedbackRemaining {
        @SerializedName("appointment_id")
        @Expose
        private String appointmentId;
        @SerializedName("trainer_id")
        @Expose
        private String trainerId;
        @SerializedName("trainer_name")
        @Expose
        private String trainerName;
        @SerializedName("trainer_image")
        @Expose
        private String trainerImage;

        public String getAppointmentId() {
            return appointmentId;
        }

        public void setAppointmentId(String appointmentId) {
            this.appointmentId = appointmentId;
        }

        public String getTrainerId() {
            return trainerId;
        }

        public void setTrainerId(String trainerId) {
            this.trainerId = trainerId;
        }

        public String getTrainerName() {
            return trainerName;
        }

        public void setTrainerName(String trainerName) {
            this.trainerName = trainerName;
        }

        public String getTrainerImage() {
            return trainerImage;
        }

        public void setTrainerImage(String trainerImage) {
            this.trainerImage = trainerImage;
        }
    }
}
