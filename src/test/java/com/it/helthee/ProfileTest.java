/*
 * Tests a user's own profile in MainActivity: viewing it, editing names and photo, editing about
 * me, and turning a member into a trainer. Each test signs in, builds MainActivity with start, and
 * moves through the side menu with menu. Each step is checked both on screen and in the stub
 * server's stored user map. A photo is chosen with pickPhoto, and each activity it starts is
 * answered with answer, first the gallery or camera, then the crop. The camera path uses
 * MediaHost, registered under the media store's authority, to record which file the picture is
 * written to.
 */
package com.it.helthee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenuItem;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A member's own profile: view it, edit names and photo, about me, become a trainer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    /**
     * A member's Profile shows name, email and phone but neither of the trainer-only rows.
     */
    @Test
    public void memberViewsProfileAndOpensItsRows() throws Exception {
        UserDTO.Result u = signedIn(CONST.PN_MEMBER).getResult();
        MainActivity a = start();
        menu(a, "View profile");
        assertTrue(settle(() -> top(a) instanceof Profile));
        List<String> shown = texts(a);
        System.out.println("Profile: " + shown + " " + screenshot(a, "profile"));
        assertTrue(shown.toString(), shown.containsAll(List.of(u.getFullName(), u.getEmail(), u.getPhoneNumber())));
        assertFalse(shown.contains("About me and certifications"));
        assertFalse(shown.contains("Edit bank account info"));
        // Each pair holds a row's view id and the fragment class that row must open, and back from
        // each must return to Profile.
        for (Object[] row : new Object[][]{{R.id.tv_address_book, AddressList.class},
                {R.id.tv_saved_cards, CardList.class}, {R.id.tv_change_password, ChangePassword.class}}) {
            a.findViewById((Integer) row[0]).performClick();
            assertTrue(settle(() -> ((Class<?>) row[1]).isInstance(top(a))));
            a.onBackPressed();
            assertTrue(settle(() -> top(a) instanceof Profile));
        }
        // Profile can also be reached from the menu's header title and from the Settings
        // view-profile row, and each of these must show the same email.
        a.getResideMenu().getMenuHeaderTitle().performClick();
        assertTrue(settle(() -> top(a) instanceof Profile && texts(a).contains(u.getEmail())));
        menu(a, "Settings");
        assertTrue(settle(() -> top(a) instanceof Settings));
        a.findViewById(R.id.tv_view_profile).performClick();
        assertTrue(settle(() -> top(a) instanceof Profile && texts(a).contains(u.getEmail())));
        a.findViewById(R.id.iv_option_header).performClick();   // the back icon here
        assertTrue(settle(() -> top(a) instanceof Settings));
    }

    @Test
    public void memberEditsNameAndPhoto() throws Exception {
        UserDTO.Result u = signedIn(CONST.PN_MEMBER).getResult();
        MainActivity a = start();
        menu(a, "View profile");
        assertTrue(settle(() -> top(a) instanceof Profile));
        a.findViewById(R.id.tv_option_header).performClick();
        assertTrue(settle(() -> top(a) instanceof EditProfile));
        System.out.println("EditProfile: " + texts(a) + " " + screenshot(a, "edit_profile"));

        // The photo: the gallery hands back a picture, the crop activity a 256x256 bitmap.
        pickPhoto(a, R.id.iv_gallery);
        // The gallery's started intent is answered with a content uri, after which the app starts
        // a crop for that same uri.
        answer(a, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // peek leaves the crop intent queued, so the answer after the checks still finds it.
        Intent crop = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://media/external/images/media/7", crop.getData().toString());
        // The crop hands back its result as a 256x256 bitmap in the data extra.
        answer(a, new Intent().putExtra("data", Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)));

        save(a, R.id.tv_save, "Ann", "Lee");
        // Profile shows the two names joined as the full name.
        assertTrue(settle(() -> top(a) instanceof Profile && texts(a).contains("Ann Lee")));

        Map<String, Object> held = server.store.user(u.getId());
        assertEquals("Ann Lee", held.get("full_name"));
        // Editing names must not change the member's user type.
        assertEquals(CONST.PN_MEMBER, held.get("user_type"));
        assertEquals("Ann Lee", a.getResideMenu().getMenuHeaderTitle().getText().toString());
        AppSession session = new AppSession(a);
        // The photo's address is the image base from the session's URLs followed by the stored
        // file name, and fetching it must give the 256-pixel-wide picture, proof that it was
        // uploaded.
        String url = session.getUrls().getResult().getUserImage() + session.getUser().getResult().getUserImage();
        assertEquals(held.get("user_image"), session.getUser().getResult().getUserImage());
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(256, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void memberBecomesATrainer() throws Exception {
        UserDTO.Result u = signedIn(CONST.PN_MEMBER).getResult();
        MainActivity a = start();
        menu(a, "Settings");
        assertTrue(settle(() -> top(a) instanceof Settings));
        a.findViewById(R.id.tv_become_a_trainer).performClick();
        assertTrue(settle(() -> top(a) instanceof PersonalInfo));
        System.out.println("PersonalInfo: " + texts(a) + " " + screenshot(a, "become_trainer"));
        // PersonalInfo comes filled in with the member's current first name.
        assertEquals(u.getFirstName(), ((EditText) a.findViewById(R.id.et_first_name)).getText().toString());
        a.findViewById(R.id.tv_sign_up).performClick();
        assertTrue(settle(() -> top(a) instanceof CompleteProfile && texts(a).contains("ACE Personal Trainer")));
        // The server already holds the user as a trainer after sign up, before the profile has
        // been completed.
        assertEquals(CONST.PN_TRAINER, server.store.user(u.getId()).get("user_type"));

        click(a, "ACE Personal Trainer");
        ((EditText) a.findViewById(R.id.et_about_you)).setText("Yoga for beginners.");
        a.findViewById(R.id.tv_dob).performClick();
        // The result is not asserted, and the cast on the next line fails if the latest dialog is
        // not the date picker.
        settle(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 2 is March, and the date is stored as 03-09-1991, month
        // first.
        picker.updateDate(1991, 2, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        System.out.println("CompleteProfile: " + texts(a) + " " + screenshot(a, "complete_profile"));
        a.findViewById(R.id.tv_save).performClick();
        assertTrue(settle(() -> top(a) instanceof Settings));
        Map<String, Object> held = server.store.user(u.getId());
        assertEquals("Yoga for beginners.", held.get("about"));
        assertEquals("03-09-1991", held.get("dob"));
        // The certification chosen by its name is stored with id 2.
        assertEquals("[{id=2, name=ACE Personal Trainer}]", held.get("certifications").toString());
        assertEquals(CONST.ON, held.get("trainer_profile_status"));
        assertTrue(texts(a).contains("Trainer profile"));

        // The next start: the trainer's menu.
        assertTrue(titles(start()).contains("Find booking requests"));
    }

    @Test
    public void trainerEditsAboutMeAndNameAndStaysATrainer() throws Exception {
        // The trainer is unapproved, and this user still gets the plain Profile with the bank and
        // about-me rows.
        UserDTO.Result u = awaitingApproval();
        MainActivity a = start();
        menu(a, "View profile");
        assertTrue(settle(() -> top(a) instanceof Profile));
        assertTrue(texts(a).contains("Edit bank account info"));
        a.findViewById(R.id.tv_edit_bank_account_info).performClick();
        assertTrue(settle(() -> top(a) instanceof EditBankInformation));
        a.onBackPressed();
        assertTrue(settle(() -> top(a) instanceof Profile));

        a.findViewById(R.id.tv_about_me_and_certification).performClick();
        assertTrue(settle(() -> top(a) instanceof CompleteProfile && texts(a).contains("Personal trainer.")));
        // On this screen certifications can't be changed, and tapping one shows a message instead.
        click(a, "NASM Certified Personal Trainer");   // certifications are read-only here
        assertEquals(a.getString(R.string.certification_message), message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) a.findViewById(R.id.et_about_you)).setText("Strength and mobility.");
        a.findViewById(R.id.tv_save).performClick();
        assertTrue(settle(() -> top(a) instanceof Profile));
        assertEquals("Strength and mobility.", server.store.user(u.getId()).get("about"));

        // The user-type switch: a trainer's edit goes to the trainer's call and keeps the type.
        a.findViewById(R.id.tv_option_header).performClick();
        assertTrue(settle(() -> top(a) instanceof EditProfile));
        // Registers MediaHost under MediaStore.AUTHORITY, so the camera path's media store call is
        // answered by it.
        Robolectric.setupContentProvider(MediaHost.class, MediaStore.AUTHORITY);
        pickPhoto(a, R.id.iv_camera);   // the camera writes its picture where it is told
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).peekNextStartedActivityForResult().intent.getAction());
        // The camera returns an empty intent, and the app then starts a crop on the file whose
        // path it passed to the media store.
        answer(a, new Intent());
        assertEquals(Uri.fromFile(new File(MediaHost.scanned)), shadowOf(a).peekNextStartedActivityForResult().intent.getData());
        answer(a, new Intent().putExtra("data", Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)));
        ((EditText) a.findViewById(R.id.et_last_name)).setText("Coach");
        a.findViewById(R.id.tv_save).performClick();
        // Only the last name was changed, and the full name shows the new last name Coach.
        assertTrue(settle(() -> top(a) instanceof Profile && texts(a).contains("Test Coach")));
        Map<String, Object> held = server.store.user(u.getId());
        assertEquals(CONST.PN_TRAINER, held.get("user_type"));
        // The uploaded image is stored under the server's upload directory with the name kept in
        // user_image.
        assertTrue(new File(server.uploadDir, (String) held.get("user_image")).isFile());
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        UserDTO.Result u = signedIn(CONST.PN_MEMBER).getResult();
        MainActivity a = start();
        menu(a, "View profile");
        assertTrue(settle(() -> top(a) instanceof Profile));
        a.findViewById(R.id.tv_option_header).performClick();
        assertTrue(settle(() -> top(a) instanceof EditProfile));
        // Both empty names are reported together in a single dialog, one message per line.
        save(a, R.id.tv_save, "", "");
        assertEquals(a.getString(R.string.first_name_empty) + "\n" + a.getString(R.string.last_name_empty), message(ShadowDialog.getLatestDialog()));
        // The failed save stays on EditProfile.
        assertTrue(top(a) instanceof EditProfile);

        menu(a, "Settings");
        assertTrue(settle(() -> top(a) instanceof Settings));
        a.findViewById(R.id.tv_become_a_trainer).performClick();
        assertTrue(settle(() -> top(a) instanceof PersonalInfo));
        // A first name of spaces only counts as empty, and nothing is sent, so the server keeps
        // the old name and the member type.
        save(a, R.id.tv_sign_up, "  ", "Lee");   // here names are trimmed
        assertEquals(a.getString(R.string.first_name_empty), message(ShadowDialog.getLatestDialog()));
        assertEquals(u.getFullName(), server.store.user(u.getId()).get("full_name"));
        assertEquals(CONST.PN_MEMBER, server.store.user(u.getId()).get("user_type"));

        save(a, R.id.tv_sign_up, "Ann", "Lee");
        assertTrue(settle(() -> top(a) instanceof CompleteProfile));
        ((EditText) a.findViewById(R.id.et_about_you)).setText("  ");
        a.findViewById(R.id.tv_save).performClick();
        settle();
        assertEquals(a.getString(R.string.please_select_dob) + "\n" + a.getString(R.string.about_you_empty),
                message(ShadowDialog.getLatestDialog()));
        assertEquals(CONST.OFF, server.store.user(u.getId()).get("trainer_profile_status"));
    }

    /** A trainer whose profile is complete but whom the admin has not approved (trainer status off):
     *  the program shows such a trainer the plain Profile, with the trainer's rows. */
    private static UserDTO.Result awaitingApproval() {
        // The trainer status is set off both in the server's stored user and in the session, so
        // the screens and the server agree on the unapproved state.
        UserDTO user = signedIn(CONST.PN_TRAINER);
        server.store.user(user.getResult().getId()).put("trainer_status", CONST.OFF);
        user.getResult().setTrainerStatus(CONST.OFF);
        new AppSession(RuntimeEnvironment.getApplication()).setUser(user);
        return user.getResult();
    }

    private static MainActivity start() {
        // Builds a fresh MainActivity and lets its start work settle, with no particular screen
        // waited for.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return a;
    }

    private static List<String> titles(MainActivity a) {
        List<String> out = new ArrayList<>();
        // Reads the activity's menuList directly, so it also works when the menu is closed.
        for (ResideMenuItem item : a.menuList) out.add(item.getTitle());
        return out;
    }

    private static void menu(MainActivity a, String title) {
        int position = titles(a).indexOf(title);
        // A missing title fails, and the failure message lists the titles present.
        assertTrue(titles(a).toString(), position >= 0);
        // Clicks the activity's lvList at the title's position in menuList.
        a.lvList.performItemClick(null, position, position);
    }

    private static Fragment top(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the clickable view around the text shown. */
    private static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // found.get(0) throws if no view shows the text.
        View v = found.get(0);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** Types the names and taps the button (EditProfile's save, PersonalInfo's sign up). */
    private static void save(Activity a, int button, String first, String last) {
        ((EditText) a.findViewById(R.id.et_first_name)).setText(first);
        ((EditText) a.findViewById(R.id.et_last_name)).setText(last);
        a.findViewById(button).performClick();
        settle();
    }

    /** The user allows the camera and storage, taps the photo and chooses camera or gallery in the sheet. */
    private static void pickPhoto(Activity a, int choice) {
        // Grants the permissions first so the app goes on to the photo sheet instead of asking for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        a.findViewById(R.id.iv_profile_edit).performClick();
        // The choice is tapped in the sheet the photo tap opened, which is the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    /** The host plays the started activity's part: it returns RESULT_OK with data. */
    private static void answer(MainActivity a, Intent data) {
        // Takes the oldest started-for-result intent off the queue, so each call answers the next
        // activity the app started, in order.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
        settle();
    }

    /** The host's media store, as far as the camera's intent meets it: it scans the file the picture goes to. */
    public static class MediaHost extends ContentProvider {
        /**
         * Static so the test can read the path after the provider instance has handled the call.
         */
        static String scanned;

        @Override public Bundle call(String method, String arg, Bundle extras) {
            // Keeps the file path passed in and answers with a fixed media content uri.
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }
        /**
         * The remaining provider operations do nothing and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String message(Dialog d) {
        // An AlertDialog holds its text in android.R.id.message, and the app's own dialog layout
        // uses tv_message, which is the fallback.
        View v = d.findViewById(android.R.id.message);
        return ((TextView) (v != null ? v : d.findViewById(R.id.tv_message))).getText().toString();
    }
}
