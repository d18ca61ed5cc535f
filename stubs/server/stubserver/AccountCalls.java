/*
 * Part of the REST backend's stand-in (see StubServer): accounts. Sign-in (password or social
 * id), registration, the mobile verification code, password reset, profile, settings, support and
 * the app's texts. Parameters are CONST.PN_*, user replies carry UserDTO's keys.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.it.helthee.util.CONST;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.StubServer.map;
import static stubserver.StubServer.reply;

class AccountCalls {

    private static final Random RANDOM = new Random();
    static final String SUPPORT_EMAIL = "support@helthee.example";

    static void register(StubServer s) {
        s.handlers.put(CONST.METHOD_LOGIN, r -> login(s, r));
        s.handlers.put(CONST.METHOD_SOCIAL_LOGIN, r -> socialLogin(s, r));
        s.handlers.put(CONST.METHOD_USER_REGISTRATION, r -> register(s, r));
        s.handlers.put(CONST.METHOD_MOBILE_VERIFICATION, r -> verifyMobile(s, r));
        s.handlers.put(CONST.METHOD_RESEND_VERIFICATION_CODE, r -> resendCode(s, r));
        s.handlers.put(CONST.METHOD_CHANGE_MOBILE_NO, r -> changeMobile(s, r));
        s.handlers.put(CONST.METHOD_FORGOT_PASSWORD, r -> forgotPassword(s, r));
        s.handlers.put(CONST.METHOD_COMPLETE_PROFILE, r -> completeProfile(s, r));
        s.handlers.put(CONST.METHOD_EDIT_USER, r -> editUser(s, r));
        s.handlers.put(CONST.METHOD_EDIT_TRAINER, r -> editUser(s, r));
        s.handlers.put(CONST.METHOD_CHANGE_PASSWORD, r -> changePassword(s, r));
        s.handlers.put(CONST.METHOD_SETTINGS, r -> settings(s, r));
        s.handlers.put(CONST.METHOD_SUPPORT, r -> support(s, r));
        s.handlers.put(CONST.METHOD_TERMS_AND_CONDITIONS, r -> text(s, "terms.html"));
        s.handlers.put(CONST.METHOD_PRIVACY_POLICY, r -> text(s, "privacy.html"));
        s.handlers.put(CONST.METHOD_FAQ_LIST, r -> text(s, "faq.html"));
        s.handlers.put(CONST.METHOD_ABOUT_APP, r -> aboutApp(s));
        s.handlers.put(CONST.METHOD_REFERAL_CODE, r -> referralCode(s, r));
    }

    /** A reply with the user as "result", without what stays on the server. */
    static Map<String, Object> userReply(String msg, Map<String, Object> user) {
        Map<String, Object> result = new LinkedHashMap<>(user);
        result.remove("password");
        result.keySet().removeIf(k -> k.startsWith("_"));
        Map<String, Object> reply = reply(CONST.SUCCESS_1, msg);
        reply.put("result", result);
        return reply;
    }

    /** The user that logs in with loginId: its email, or its mobile number with or without country code. */
    static Map<String, Object> byLoginId(StubServer s, String loginId) {
        for (Map<String, Object> u : s.store.users) {
            if (loginId.equalsIgnoreCase((String) u.get("email")) || loginId.equals(u.get("phone_no"))
                    || loginId.replace("+", "").equals("" + u.get("country_code") + u.get("phone_no"))) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, Object> login(StubServer s, Req r) {
        Map<String, Object> u = byLoginId(s, r.param(CONST.PN_EMAIL));
        if (u == null) return reply(CONST.SUCCESS_0, "No account found for this email or mobile number.");
        String password = r.param(CONST.PN_PASSWORD);
        if (password.isEmpty() || !password.equals(u.get("password"))) return reply(CONST.SUCCESS_0, "Wrong password.");
        putDevice(s, u, r);
        return MemberBookingCalls.withFeedback(s, u, userReply("Login successful.", u));
    }

    private static Map<String, Object> socialLogin(StubServer s, Req r) {
        String socialId = r.param(CONST.PN_SOCIAL_ID);
        Map<String, Object> u = socialId.isEmpty() ? null : Store.find(s.store.users, "social_id", socialId);
        if (u == null) return reply(CONST.SUCCESS_2, "No Helthee account uses this Facebook login yet. Sign up with it first.");
        putDevice(s, u, r);
        return MemberBookingCalls.withFeedback(s, u, userReply("Login successful.", u));
    }

    /** The device signing in. The device the account leaves (it had another notification token) is signed out. */
    private static void putDevice(StubServer s, Map<String, Object> u, Req r) {
        Object left = u.get("notification_id");
        if (left != null && !"".equals(left) && !left.equals(r.param(CONST.PN_NOTIFICATION_ID))) {
            s.store.notify((String) u.get("id"), CONST.NT_LOGIN_OTHER_PLACE, "Signed out", "Your account was signed in on another device.", "");
        }
        u.put("notification_id", r.param(CONST.PN_NOTIFICATION_ID));
        u.put("device_id", r.param(CONST.PN_DEVICE_ID));
        u.put("device_type", r.param(CONST.PN_DEVICE_TYPE));
        u.put("app_version", r.param(CONST.PN_APP_VERSION));
    }

    private static Map<String, Object> register(StubServer s, Req r) {
        String email = r.param(CONST.PN_EMAIL);
        String phone = r.param(CONST.PN_PHONE_NO);
        if (email.isEmpty() || phone.isEmpty()) return reply(CONST.SUCCESS_0, "Email and mobile number are required.");
        if (byLoginId(s, email) != null) return reply(CONST.SUCCESS_0, "This email is already registered.");
        if (Store.find(s.store.users, "phone_no", phone) != null) return reply(CONST.SUCCESS_0, "This mobile number is already registered.");
        Map<String, Object> u = map("id", s.store.nextId(), "social_id", r.param(CONST.PN_SOCIAL_ID),
                "email", email, "password", r.param(CONST.PN_PASSWORD), "user_type", r.param(CONST.PN_USER_TYPE),
                "phone_no", phone, "country_code", r.param(CONST.PN_COUNTRY_CODE), "mobile_verify", "false",
                "user_image", "", "license_image", "", "gender", "", "dob", "", "about", "",
                "certifications", List.of(), "medical_history", "",
                "average_trainer_rating", "0", "average_member_rating", "0", "wallet_balance", "0",
                "trainer_status", CONST.OFF, "trainer_profile_status", CONST.OFF,
                "notification_status", CONST.ON, "sound_status", CONST.ON, "vibration_status", CONST.ON,
                "email_status", CONST.ON);
        u.put("referral_code", ""); // made when the user first opens Share (referralCode)
        putProfile(u, r);
        putDevice(s, u, r);
        s.store.users.add(u);
        sendCode(s, u);
        return userReply("Registration successful. A verification code has been sent to your mobile number.", u);
    }

    /** Names, SSN, place and uploaded images from a registration or profile edit. */
    private static void putProfile(Map<String, Object> u, Req r) {
        for (String[] keys : new String[][]{{CONST.PN_FIRST_NAME, "first_name"}, {CONST.PN_LAST_NAME, "last_name"},
                {CONST.PN_SSN, "ssn"}, {CONST.PN_LATITUDE, "latitude"}, {CONST.PN_LONGITUDE, "longitude"},
                {CONST.PN_USER_TYPE, "user_type"}}) {
            if (r.params.containsKey(keys[0])) u.put(keys[1], r.param(keys[0]));
        }
        u.put("full_name", (u.getOrDefault("first_name", "") + " " + u.getOrDefault("last_name", "")).trim());
        if (r.files.containsKey(CONST.PN_USER_IMAGE)) u.put("user_image", r.files.get(CONST.PN_USER_IMAGE));
        if (r.files.containsKey(CONST.PN_LICENSE_IMAGE)) u.put("license_image", r.files.get(CONST.PN_LICENSE_IMAGE));
    }

    /** A new code for the user's mobile number, sent by SMS. */
    private static void sendCode(StubServer s, Map<String, Object> u) {
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        u.put("_verify_code", code);
        s.sms.send("+" + u.get("country_code") + " " + u.get("phone_no"), "Your Helthee verification code is: " + code);
    }

    private static Map<String, Object> verifyMobile(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_ID));
        if (u == null) return reply(CONST.SUCCESS_0, "User not found.");
        if (!r.param(CONST.PN_MOBILE_VERIFY_CODE).equals(u.get("_verify_code"))) {
            return reply(CONST.SUCCESS_0, "The verification code is wrong.");
        }
        u.put("mobile_verify", "true");
        return userReply("Your mobile number is verified.", u);
    }

    private static Map<String, Object> resendCode(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_ID));
        if (u == null) return reply(CONST.SUCCESS_0, "User not found.");
        sendCode(s, u);
        return userReply("A new verification code has been sent to your mobile number.", u);
    }

    private static Map<String, Object> changeMobile(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_ID));
        if (u == null) return reply(CONST.SUCCESS_0, "User not found.");
        Map<String, Object> other = Store.find(s.store.users, "phone_no", r.param(CONST.PN_PHONE_NO));
        if (other != null && other != u) return reply(CONST.SUCCESS_0, "This mobile number is already registered.");
        u.put("phone_no", r.param(CONST.PN_PHONE_NO));
        u.put("country_code", r.param(CONST.PN_COUNTRY_CODE));
        u.put("mobile_verify", "false");
        sendCode(s, u);
        return userReply("Your mobile number has been changed. A verification code has been sent to it.", u);
    }

    private static Map<String, Object> forgotPassword(StubServer s, Req r) {
        Map<String, Object> u = byLoginId(s, r.param(CONST.PN_EMAIL));
        if (u == null) return reply(CONST.SUCCESS_0, "No account found for this email or mobile number.");
        String password = Long.toString(100000000L + RANDOM.nextInt(900000000), 36);
        u.put("password", password);
        s.mail.send((String) u.get("email"), "Your new Helthee password",
                "Hello " + u.get("full_name") + ",\nyour new password is: " + password + "\nYou can change it in the app.");
        return reply(CONST.SUCCESS_1, "A new password has been sent to your email address.");
    }

    private static Map<String, Object> completeProfile(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID));
        if (u == null) return reply(CONST.SUCCESS_0, "User not found.");
        u.put("about", r.param(CONST.PN_ABOUT));
        u.put("gender", r.param(CONST.PN_GENDER));
        u.put("dob", r.param(CONST.PN_DOB));
        // CompleteProfile sends the certifications, a JSON array of {id, name}, under PN_NAME.
        if (!r.param(CONST.PN_NAME).isEmpty()) {
            u.put("certifications", new Gson().fromJson(r.param(CONST.PN_NAME),
                    new TypeToken<List<Map<String, Object>>>() {}.getType()));
        }
        if (CONST.PN_TRAINER.equals(u.get("user_type"))) {
            // A trainer with a complete profile is approved and listed at once: approving
            // trainers is the real backend's admin's work, which this stand-in has not.
            u.put("trainer_status", CONST.ON);
            u.put("trainer_profile_status", CONST.ON);
            s.store.notify((String) u.get("id"), CONST.NT_UPDATE_PROFILE, "Profile approved",
                    "Your trainer profile has been approved. You can now take booking requests.", "");
        }
        return userReply("Your profile has been saved.", u);
    }

    /** Edit user / edit trainer: names, SSN and images; from PersonalInfo also the new user type. */
    private static Map<String, Object> editUser(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID));
        if (u == null) return reply(CONST.SUCCESS_0, "User not found.");
        putProfile(u, r);
        return userReply("Your profile has been updated.", u);
    }

    private static Map<String, Object> changePassword(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID));
        if (u == null) return reply(CONST.SUCCESS_0, "User not found.");
        if (!r.param(CONST.PN_OLD_PASSWORD).equals(u.get("password"))) return reply(CONST.SUCCESS_0, "The old password is wrong.");
        u.put("password", r.param(CONST.PN_NEW_PASSWORD));
        return reply(CONST.SUCCESS_1, "Your password has been changed.");
    }

    /** PN_TYPE names the setting; CONST's setting names are UserDTO's keys. */
    private static Map<String, Object> settings(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID));
        if (u == null) return reply(CONST.SUCCESS_0, "User not found.");
        String type = r.param(CONST.PN_TYPE);
        if (!List.of(CONST.NOTIFICATION_STATUS, CONST.SOUND_STATUS, CONST.VIBRATION_STATUS, CONST.EMAIL_STATUS,
                CONST.TRAINER_PROFILE).contains(type)) {
            return reply(CONST.SUCCESS_0, "Unknown setting " + type + ".");
        }
        u.put(type, r.param(CONST.PN_STATUS));
        return reply(CONST.SUCCESS_1, "Your settings have been saved.");
    }

    private static Map<String, Object> support(StubServer s, Req r) {
        s.mail.send(SUPPORT_EMAIL, "Support request from " + r.param(CONST.PN_TITLE),
                "User id: " + r.param(CONST.PN_USER_ID) + "\nReply to: " + r.param(CONST.PN_EMAIL) + "\n\n" + r.param(CONST.PN_QUERY));
        return reply(CONST.SUCCESS_1, "Thank you. We will answer you by email soon.");
    }

    /** Terms, privacy policy and FAQ: an HTML text from the data dir as "result". */
    private static Map<String, Object> text(StubServer s, String file) throws Exception {
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "");
        reply.put("result", s.data(file));
        return reply;
    }

    private static Map<String, Object> aboutApp(StubServer s) throws Exception {
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "");
        reply.put("result", new Gson().fromJson(s.data("about.json"), Map.class));
        return reply;
    }

    private static Map<String, Object> referralCode(StubServer s, Req r) {
        Map<String, Object> u = s.store.user(r.param(CONST.PN_USER_ID));
        if (u == null) return reply(CONST.SUCCESS_0, "User not found.");
        String code = String.format("HT%04d", Integer.parseInt((String) u.get("id")));
        String text = "Train with a Helthee personal trainer. Sign up with my code " + code + ".";
        Map<String, Object> messages = map("facebook_message", text, "whatsapp_message", text, "twitter_message", text,
                "mail_message", text, "instagram_message", text, "text_message", text);
        u.put("referral_code", code);
        u.putAll(messages); // later sign-ins bring the code and its messages with the user
        Map<String, Object> reply = reply(CONST.SUCCESS_1, "");
        reply.put("result", code);
        reply.put("code_message", messages);
        return reply;
    }
}
