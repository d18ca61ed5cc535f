/*
 * Robolectric tests that drive SplashActivity the way a user would, by clicking and typing on
 * whichever fragment sits in R.id.container. They then check what screens and dialogs show and
 * what the stub server's store, SMS and mail records hold. Each step asks settle for a condition,
 * such as a fragment tag, before the next action, so work the app does in the background can
 * finish first. account creates a signed-in user and then clears the stored session. main checks
 * that the splash screen finished by starting MainActivity, then builds that activity. The static
 * seen field makes each dialog call wait for a newer dialog than the one last read.
 */
package com.it.helthee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.fcm.MyFirebaseMessagingService;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Account jobs from the app's start: sign in, register, verify, complete profile, password, Facebook, terms, tutorial, guest. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {

    /**
     * Tests steer Facebook sign-in through system properties; the id and picture are cleared here
     * so the next test does not inherit them.
     */
    @After
    public void signOutOfFacebook() {
        System.clearProperty("facebook.id");
        System.clearProperty("facebook.picture");
    }

    @Test
    public void signInWithEmailAndRememberMe() throws Exception {
        Map<String, Object> user = account(CONST.PN_MEMBER);
        // Passing true makes signIn tap Remember me before logging in.
        SplashActivity a = signIn(welcome(), (String) user.get("email"), PASSWORD, true);
        MainActivity main = main(a);
        assertTrue(texts(main).contains("Near by trainer"));
        AppSession session = new AppSession(main);
        assertTrue(session.isLogin() && session.isRememberMe());
        assertEquals(user.get("email"), session.getLoginId());
        assertEquals(user.get("id"), session.getUser().getResult().getId());
        // The server record keeps the device type that the app sent when signing in.
        assertEquals(CONST.DEVICE_TYPE, user.get("device_type"));
    }

    @Test
    public void signedInStartSignsInAgainUntilASignInElsewhere() throws Exception {
        UserDTO user = signedIn(CONST.PN_MEMBER);
        // Blanked first, so the check after startup proves that a fresh automatic sign-in wrote
        // the notification id again.
        server.store.user(user.getResult().getId()).put("notification_id", "");
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        main(a);
        assertNotEquals("", server.store.user(user.getResult().getId()).get("notification_id"));
        // The saved DTO is reused to sign in as a second device, with the plain password and a
        // different notification id set on it.
        user.getResult().setPassword(PASSWORD);  // another phone signs in to the account
        user.getResult().setNotificationId("other-phone");
        new UserDAO().userLogin(StubServer.BASE_URL + CONST.METHOD_LOGIN, user);
        MyFirebaseMessagingService push = Robolectric.setupService(MyFirebaseMessagingService.class);
        // takePushes returns the messages the server queued for this user, and each is handed to
        // the messaging service the way Firebase would deliver it.
        for (Map<String, String> data : server.store.takePushes(user.getResult().getId())) {
            push.onMessageReceived(new RemoteMessage("helthee", data));  // Firebase's part: to the device left
        }
        // A sign-in from another device ends this device's session: the stored user is gone.
        assertNull(new AppSession(a).getUser());
    }

    @Test
    public void continueAsGuest() throws Exception {
        SplashActivity a = welcome();
        click(a, R.id.ll_continue);
        // peek leaves the intent queued, so main(a) can still take it.
        Intent next = shadowOf(a).peekNextStartedActivity();
        assertEquals(CONST.NT_BOOK_AN_APPOINTMENT, next.getStringExtra(CONST.PN_NOTIFICATION_TYPE));
        assertTrue(texts(main(a)).contains("Book an appointment"));
        assertFalse(new AppSession(a).isLogin());
    }

    @Test
    public void registerMemberWithCameraAndTrainerWithGallery() throws Exception {
        SplashActivity a = signUp(R.id.tv_member, "mia@test.example", "7770000001", true);
        assertTrue(texts(a).contains("+1 7770000001"));
        // The first element of each SMS record is the number it went to; it matches the number
        // shown on the Verification screen.
        assertEquals("+1 7770000001", server.sms.sent.get(server.sms.sent.size() - 1)[0]);
        Map<String, Object> mia = held("mia@test.example");
        assertEquals(CONST.PN_MEMBER, mia.get("user_type"));
        assertEquals("Mia Member", mia.get("full_name"));
        assertTrue(new File(server.uploadDir, (String) mia.get("user_image")).length() > 0);
        // The session is cleared so the second sign-up starts as a new visitor.
        clearSession();
        signUp(R.id.tv_trainer, "tom@test.example", "7770000002", false);
        Map<String, Object> tom = held("tom@test.example");
        assertEquals(CONST.PN_TRAINER, tom.get("user_type"));
        assertTrue(new File(server.uploadDir, (String) tom.get("user_image")).length() > 0);
    }

    @Test
    public void signUpGoesOnAfterPersonalInfoIsRecreated() throws Exception {
        // The controller is kept so the activity can be recreated mid-sign-up, as after a
        // configuration change.
        ActivityController<SplashActivity> screen = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity first = screen.get();
        assertTrue(settle(() -> "SplashWelcome".equals(tag(first))));
        click(first, R.id.tv_member);
        fillSignUp(first, "rae@test.example", "7770000004", PASSWORD, PASSWORD);
        assertTrue(settle(() -> "PersonalInfo".equals(tag(first))));
        // The recreated activity must still be on PersonalInfo and still hold the first screen's
        // email, or the held lookup below would fail.
        SplashActivity a = screen.recreate().get();
        type(a, R.id.et_first_name, "Rae");
        type(a, R.id.et_last_name, "Turner");
        click(a, R.id.tv_sign_up);
        assertTrue(settle(() -> "Verification".equals(tag(a))));
        // The stored full name is the first and last names joined by a space.
        assertEquals("Rae Turner", held("rae@test.example").get("full_name"));
    }

    @Test
    public void verifyPhoneAfterWrongCodeResendAndChange() throws Exception {
        Map<String, Object> user = account(CONST.PN_MEMBER);
        // This map is the stub server's own record, so the change takes effect on the server, as
        // the later assertions on the same map confirm.
        user.put("mobile_verify", "false");
        SplashActivity a = signIn(welcome(), (String) user.get("email"), PASSWORD, false);
        assertTrue(settle(() -> "Verification".equals(tag(a))));
        // A code the server refuses here, as the message that follows shows.
        code(a, "0000");
        assertShown("The verification code is wrong.");
        // The count before the resend, so the wait below needs exactly one new SMS.
        int sent = server.sms.sent.size();
        click(a, R.id.tv_resend);
        assertTrue(settle(() -> server.sms.sent.size() == sent + 1));
        click(a, R.id.tv_change_phone);
        assertTrue(settle(() -> "ChangeMobile".equals(tag(a))));
        type(a, R.id.et_country_code, "44");
        type(a, R.id.et_phone, "7700900123");
        click(a, R.id.tv_submit);
        assertTrue(settle(() -> "Verification".equals(tag(a)) && texts(a).contains("+44 7700900123")));
        assertEquals("+44 7700900123", server.sms.sent.get(server.sms.sent.size() - 1)[0]);
        // The record now holds the new number without its country code.
        assertEquals("7700900123", user.get("phone_no"));
        // lastCode reads the code from the newest SMS, which is the one sent to the changed
        // number.
        code(a, server.sms.lastCode());
        assertShown(a.getString(R.string.message_after_registration_member));
        // Closing the success dialog is what lets the splash screen go on to MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_button).performClick();
        main(a);
        assertEquals("true", user.get("mobile_verify"));
    }

    @Test
    public void completeTrainerProfile() throws Exception {
        Map<String, Object> user = account(CONST.PN_TRAINER);
        // A blank gender and OFF statuses make this trainer's sign-in lead to CompleteProfile
        // instead of the main screen.
        user.put("gender", "");
        user.put("trainer_status", CONST.OFF);
        user.put("trainer_profile_status", CONST.OFF);
        SplashActivity a = signIn(welcome(), (String) user.get("email"), PASSWORD, false);
        assertTrue(settle(() -> "CompleteProfile".equals(tag(a)) && texts(a).contains("NASM Certified Personal Trainer")));
        click(a, R.id.tv_female);
        click(a, R.id.tv_dob);
        // The result is not asserted; the cast below fails if no date picker appeared.
        settle(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 is January; it is stored below as month-day-year,
        // "01-15-1990".
        picker.updateDate(1990, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.et_about_you, "Strength coach.");
        RecyclerView rows = view(a, R.id.rv_list);
        // The second row of the certification list, which the check at the end expects to be the
        // one saved.
        rows.getChildAt(1).findViewById(R.id.ll_item).performClick();
        click(a, R.id.tv_save);
        assertTrue(texts(main(a)).contains("Find booking requests"));
        assertEquals(CONST.FEMALE, user.get("gender"));
        assertEquals("01-15-1990", user.get("dob"));
        assertEquals("Strength coach.", user.get("about"));
        assertEquals("ACE Personal Trainer", ((List<Map<String, Object>>) user.get("certifications")).get(0).get(CONST.PN_NAME));
        // Saving a complete profile switches the trainer's status ON.
        assertEquals(CONST.ON, user.get("trainer_status"));
    }

    @Test
    public void forgotPasswordThenSignInWithTheMailedOne() throws Exception {
        Map<String, Object> user = account(CONST.PN_MEMBER);
        SplashActivity a = welcome();
        click(a, R.id.tv_login);
        click(a, R.id.tv_forgot_password);
        assertTrue(settle(() -> "ForgotPassword".equals(tag(a))));
        type(a, R.id.et_login_id, (String) user.get("email"));
        click(a, R.id.tv_submit);
        assertShown("A new password has been sent to your email address.");
        ShadowDialog.getLatestDialog().dismiss();
        String[] mail = server.mail.last();
        assertEquals(user.get("email"), mail[0]);
        // Takes the first run of non-space characters after "new password is: " in the mail body,
        // element 2. (?s) lets .* cross line breaks, so "...new password is: abc123\nThanks" gives
        // "abc123".
        String password = mail[2].replaceAll("(?s).*new password is: (\\S+).*", "$1");
        assertEquals(password, user.get("password"));
        click(a, R.id.iv_header_back);
        assertTrue(settle(() -> "SignIn".equals(tag(a))));
        type(a, R.id.et_login_id, (String) user.get("email"));
        type(a, R.id.et_password, password);
        click(a, R.id.tv_login);
        main(a);
    }

    @Test
    public void facebookSignUpThenSignIn() throws Exception {
        // The picture is a real 200 x 200 PNG, so the uploaded file's size can be compared with it
        // below.
        System.setProperty("facebook.id", "fb100");
        System.setProperty("facebook.name", "Fay Book");
        System.setProperty("facebook.email", "fay@fb.example");
        File picture = File.createTempFile("fay", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("facebook.picture", picture.getPath());
        SplashActivity a = welcome();
        click(a, R.id.tv_member);
        click(a, R.id.tv_facebook);
        assertTrue(settle(() -> a.getSupportFragmentManager().findFragmentByTag("SignUpFacebook") != null
                && texts(a).contains("Sign up with Facebook")));
        List<String> shown = texts(a);
        // The Facebook email must not appear on the sign-up form; on failure the message lists
        // every text shown.
        assertFalse(shown.toString(), shown.contains("fay@fb.example"));
        type(a, R.id.et_country_code, "1");
        type(a, R.id.et_phone, "7770000003");
        click(a, R.id.tv_sign_up);
        assertTrue(settle(() -> "Verification".equals(tag(a))));
        Map<String, Object> held = held("fay@fb.example");
        assertEquals("fb100", held.get("social_id"));
        assertEquals("Fay Book", held.get("full_name"));
        // The same byte length shows the Facebook picture was uploaded without changes.
        assertEquals(picture.length(), new File(server.uploadDir, (String) held.get("user_image")).length());

        // Marking the account verified on the server sends the later Facebook sign-in straight to
        // the main screen instead of Verification.
        held.put("mobile_verify", "true");
        clearSession();
        SplashActivity b = welcome();
        click(b, R.id.tv_login);
        // The only input for this sign-in is the facebook.id property that is still set.
        click(b, R.id.tv_facebook);
        main(b);
        assertEquals(held.get("id"), new AppSession(b).getUser().getResult().getId());
    }

    @Test
    public void termsAndPrivacyFromSignUp() throws Exception {
        SplashActivity a = welcome();
        click(a, R.id.tv_member);
        TextView links = view(a, R.id.tv_tc_pp);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        // Two links: the first span opens the terms and the second opens the privacy policy.
        assertEquals(2, spans.length);
        spans[0].onClick(links);
        assertTrue(settle(() -> texts(a).contains("Terms and Conditions") && texts(a).toString().contains("By using Helthee you agree")));
        click(a, R.id.iv_option_header);
        assertTrue(settle(() -> "SignUp".equals(tag(a))));
        // Looked up again, because returning shows a new SignUp view.
        TextView links2 = view(a, R.id.tv_tc_pp);
        ((Spanned) links2.getText()).getSpans(0, links2.length(), ClickableSpan.class)[1].onClick(links2);
        assertTrue(settle(() -> "PrivacyPolicy".equals(tag(a)) && texts(a).toString().contains("Helthee keeps the details you give it")));
    }

    @Test
    public void tutorialPagesAndCloses() throws Exception {
        SplashActivity a = welcome();
        click(a, R.id.tv_tutorial);
        assertTrue(settle(() -> "Tutorial".equals(tag(a))));
        ViewPager pager = view(a, R.id.pager);
        assertEquals(9, pager.getAdapter().getCount());
        // Jumps to the last page, index 8 of 9.
        pager.setCurrentItem(8);
        settle();
        assertEquals(8, pager.getCurrentItem());
        click(a, R.id.iv_cross);
        assertTrue(settle(() -> "SplashWelcome".equals(tag(a))));
    }

    // ---------------------------------------------------------------- rules and refusals

    @Test
    public void signInRefusals() throws Exception {
        Map<String, Object> user = account(CONST.PN_MEMBER);
        // Both fields left empty; both error messages must appear in the same dialog.
        SplashActivity a = signIn(welcome(), "", "", false);
        assertShown(a.getString(R.string.login_id_empty), a.getString(R.string.password_empty));
        // Values that fail the format checks rather than the server's.
        signInAgain(a, "ann@", "123");
        assertShown(a.getString(R.string.login_id_invalid), a.getString(R.string.password_valid));
        signInAgain(a, (String) user.get("email"), "wrong-password");
        assertShown("Wrong password.");
        signInAgain(a, "nobody@test.example", PASSWORD);
        assertShown("No account found for this email or mobile number.");
        // A Facebook id that no account on the server uses.
        System.setProperty("facebook.id", "fb-unknown");
        click(a, R.id.tv_facebook);
        assertShown("No Helthee account uses this Facebook login yet. Sign up with it first.");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertTrue(settle(() -> "SplashWelcome".equals(tag(a))));
        // by mobile number, not remembered
        signIn(a, (String) user.get("phone_no"), PASSWORD, false);
        main(a);
        assertEquals("", new AppSession(a).getLoginId());
    }

    @Test
    public void signUpRefusals() throws Exception {
        Map<String, Object> user = account(CONST.PN_MEMBER);
        SplashActivity a = welcome();
        click(a, R.id.tv_member);
        // Cleared so the empty-country-code message is also expected.
        type(a, R.id.et_country_code, "");
        click(a, R.id.tv_sign_up);
        assertShown(a.getString(R.string.email_empty), a.getString(R.string.phone_country_code_empty),
                a.getString(R.string.mobile_number_empty), a.getString(R.string.password_empty), a.getString(R.string.confirm_password_empty));
        fillSignUp(a, "bad-email", "12", "secret1", "secret2");
        assertShown(a.getString(R.string.email_invalid), a.getString(R.string.mobile_number_invalid),
                a.getString(R.string.password_not_match));
        // An email that is already taken passes the first form and is only refused after
        // PersonalInfo, when the account is sent to the server.
        fillSignUp(a, (String) user.get("email"), "7770000009", PASSWORD, PASSWORD);
        assertTrue(settle(() -> "PersonalInfo".equals(tag(a))));
        click(a, R.id.tv_sign_up);
        assertShown(a.getString(R.string.first_name_empty), a.getString(R.string.last_name_empty));
        type(a, R.id.et_first_name, "Ann");
        type(a, R.id.et_last_name, "Again");
        click(a, R.id.tv_sign_up);
        assertShown("This email is already registered.");
    }

    @Test
    public void verificationProfileAndPasswordRefusals() throws Exception {
        // This account only supplies a phone number that is already registered.
        Map<String, Object> other = account(CONST.PN_MEMBER);
        Map<String, Object> user = account(CONST.PN_TRAINER);
        user.put("mobile_verify", "false");
        user.put("gender", "");
        SplashActivity a = signIn(welcome(), (String) user.get("email"), PASSWORD, false);
        assertTrue(settle(() -> "Verification".equals(tag(a))));
        click(a, R.id.tv_verify);
        assertShown(a.getString(R.string.verification_code_empty));
        click(a, R.id.tv_change_phone);
        type(a, R.id.et_phone, "12ab");
        click(a, R.id.tv_submit);
        assertShown(a.getString(R.string.mobile_number_invalid));
        type(a, R.id.et_country_code, "1");
        type(a, R.id.et_phone, (String) other.get("phone_no"));
        click(a, R.id.tv_submit);
        assertShown("This mobile number is already registered.");
        // Goes back from ChangeMobile to Verification, where the original number stays in effect.
        click(a, R.id.iv_header_back);
        // a trainer without a profile goes on to complete it; about is needed
        code(a, server.sms.lastCode());
        // Waits for the success dialog and records it as seen, before its button is pressed.
        dialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_button).performClick();
        assertTrue(settle(() -> "CompleteProfile".equals(tag(a))));
        type(a, R.id.et_about_you, "");
        click(a, R.id.tv_save);
        assertShown(a.getString(R.string.about_you_empty));
        clearSession();
        SplashActivity b = welcome();
        click(b, R.id.tv_login);
        click(b, R.id.tv_forgot_password);
        // Submitted with an empty field first.
        click(b, R.id.tv_submit);
        assertShown(b.getString(R.string.email_empty));
        type(b, R.id.et_login_id, "nobody@test.example");
        click(b, R.id.tv_submit);
        assertShown("No account found for this email or mobile number.");
    }

    // ---------------------------------------------------------------- the user's hands

    /** A verified account (a trainer with a complete profile) on the server, and no session: its record. */
    private static Map<String, Object> account(String type) {
        // signedIn leaves a session behind; clearing it keeps only the server record, which is
        // returned as the live map.
        Map<String, Object> user = server.store.user(signedIn(type).getResult().getId());
        clearSession();
        return user;
    }

    private static void clearSession() {
        // Clearing these preferences signs the app out; commit writes them before returning.
        RuntimeEnvironment.getApplication().getSharedPreferences("helthee_session", 0).edit().clear().commit();
    }

    private static Map<String, Object> held(String email) {
        Map<String, Object> user = stubserver.Store.find(server.store.users, "email", email);
        // Fails with the email as the message when no record has it.
        assertNotNull(email, user);
        return user;
    }

    /** SplashActivity started as the launcher does, once the welcome choices show. */
    private static SplashActivity welcome() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Welcome is ready once the Continue as guest choice is shown.
        assertTrue(settle(() -> "SplashWelcome".equals(tag(a)) && texts(a).contains("Continue as guest")));
        return a;
    }

    private static SplashActivity signIn(SplashActivity a, String loginId, String password, boolean remember) {
        click(a, R.id.tv_login);
        assertTrue(settle(() -> "SignIn".equals(tag(a))));
        if (remember) click(a, R.id.tv_remember_me);
        signInAgain(a, loginId, password);
        return a;
    }

    private static void signInAgain(SplashActivity a, String loginId, String password) {
        type(a, R.id.et_login_id, loginId);
        type(a, R.id.et_password, password);
        click(a, R.id.tv_login);
    }

    /** Through SignUp and PersonalInfo with a photo from the camera or the gallery, to Verification. */
    private static SplashActivity signUp(int button, String email, String phone, boolean camera) throws Exception {
        // Granted up front so photo picking goes ahead without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        // Registers Media under the media store authority for the camera path.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        SplashActivity a = welcome();
        click(a, button);
        fillSignUp(a, email, phone, PASSWORD, PASSWORD);
        assertTrue(settle(() -> "PersonalInfo".equals(tag(a))));
        type(a, R.id.et_first_name, camera ? "Mia" : "Tom");
        type(a, R.id.et_last_name, camera ? "Member" : "Trainer");
        click(a, R.id.iv_profile_edit);
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.iv_camera : R.id.iv_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
            // For the camera, the photo is written to the path the app put in EXTRA_OUTPUT; for
            // the gallery, a cache file is used and returned as the result data.
            photo = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        }
        photo.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera result carries no data, because the image is already in the output file.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, camera ? new Intent() : new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop step hands back the bitmap in the "data" extra.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        click(a, R.id.tv_sign_up);
        assertTrue(settle(() -> "Verification".equals(tag(a))));
        return a;
    }

    private static void fillSignUp(SplashActivity a, String email, String phone, String password, String confirm) {
        type(a, R.id.et_email, email);
        type(a, R.id.et_country_code, "1");
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_password, password);
        type(a, R.id.et_confirm_password, confirm);
        click(a, R.id.tv_sign_up);
    }

    private static void code(SplashActivity a, String code) {
        type(a, R.id.et_code, "");
        type(a, R.id.et_code, code);
        click(a, R.id.tv_verify);
    }

    /** MainActivity, once the splash has started it and finished; started here to show what the user then sees. */
    private static MainActivity main(SplashActivity a) {
        // Waits until the splash screen has started some activity.
        assertTrue(settle(() -> shadowOf(a).peekNextStartedActivity() != null));
        // getNext takes the intent off the queue, unlike peek.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Robolectric records started activities without launching them, so MainActivity is built
        // here from the recorded intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        System.out.println("MainActivity shows: " + texts(main));
        return main;
    }

    private static String tag(SplashActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.container);
        // Tag of the fragment in the container, or null when there is none.
        return f == null ? null : f.getTag();
    }

    /** A view of the screen on top (screens added over others keep theirs below). */
    private static <T extends View> T view(SplashActivity a, int id) {
        Fragment top = a.getSupportFragmentManager().findFragmentById(R.id.container);
        // Null when there is no fragment or its view is not created yet; the cast is to whatever
        // type the caller expects.
        return top == null || top.getView() == null ? null : (T) top.getView().findViewById(id);
    }

    private static void click(SplashActivity a, int id) {
        // Waits until the view exists and is shown, then clicks it once.
        assertTrue(settle(() -> view(a, id) != null && view(a, id).isShown()));
        view(a, id).performClick();
        settle(() -> true);
    }

    private static void type(SplashActivity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /**
     * The dialog last read by dialog(), so the next call waits for a newer one.
     */
    private static Dialog seen;

    /** The texts of the next dialog that shows (not a progress one), one a line. */
    private static String dialog() {
        // Progress dialogs shown while requests run are skipped.
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != seen && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)));
        Dialog d = seen = ShadowDialog.getLatestDialog();
        // Collects the texts in the dialog's window, one per line.
        String shown = String.join("\n", texts(d.getWindow().getDecorView()));
        System.out.println("Dialog: " + shown);
        return shown;
    }

    private static void assertShown(String... messages) {
        String shown = dialog();
        // Every message must appear; on failure the whole dialog text is the message.
        for (String m : messages) assertTrue(shown, shown.contains(m));
    }

    /** The host's media store, as far as a camera with a file to write to needs it: it knows no images. */
    public static class Media extends ContentProvider {
        @Override public Bundle call(String method, String file, Bundle extras) {
            Bundle out = new Bundle();
            // Answers any call with a file Uri for the path passed in, under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * Returns no rows for any query, so the store holds no images.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
