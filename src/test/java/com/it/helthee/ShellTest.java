/*
 * Tests MainActivity's shell: the start screen chosen by user type or notification type, the side
 * menu's entries, and logout. It also covers the screens reached from the menu, namely settings,
 * change password, support, share, FAQ, tutorial and about, along with guest prompts and back
 * handling. Each test signs in as a member, a trainer or no one, builds MainActivity with main,
 * and opens entries with tap, which opens the menu and clicks a title. Checks read the top
 * fragment's tag, the header text, the menu adapter's selection and the stub server's stored user,
 * queued pushes or mail.
 */
package com.it.helthee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.residemenu.ResideMenuItem;
import com.it.helthee.residemenu.ResideMenuListAdapter;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.ChatService;
import com.it.helthee.util.CONST;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Main screen, side menu, log out, settings, change password, support, about, share, tutorial, FAQ. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellTest extends AppTest {

    @Test
    public void memberMenuOpensItsScreens() throws Exception {
        signedIn(CONST.PN_MEMBER);
        MainActivity a = main(new Intent());
        // A member starts on the nearby-trainer screen.
        assertEquals("NearByTrainer", top(a).getTag());
        a.findViewById(R.id.iv_option_header).performClick();
        settle();
        assertTrue(a.getResideMenu().getListViewMenu().isShown());
        // The member menu lists thirteen entries, with Member and Account as the section headers.
        assertEquals(Arrays.asList("Member", "Book an appointment", "Find near by trainers", "My bookings", "Account",
                "View profile", "Share", "FAQ", "Notifications", "Support", "View tutorial", "Settings", "Logout"), menu(a));
        screenshot(a, "shell-menu");
        tap(a, "Support");
        assertEquals("Support", top(a).getTag());
        assertEquals("Support", header(a));
        // The adapter's own selection number for Support is 3, not the row's position in the list,
        // 9.
        assertEquals(3, adapterSelection(a));
        // Choosing an entry also closes the menu.
        assertFalse(a.getResideMenu().getListViewMenu().isShown());
    }

    @Test
    public void trainerStartsOnBookingRequestsWithTrainerMenu() throws Exception {
        UserDTO user = signedIn(CONST.PN_TRAINER);
        MainActivity a = main(new Intent());
        assertEquals("FindBookingRequests", top(a).getTag());
        // A trainer's menu adds the Trainer section with its three entries, seventeen in all.
        assertEquals(Arrays.asList("Member", "Book an appointment", "Find near by trainers", "My bookings", "Trainer",
                "Find booking requests", "My booking requests", "My earnings", "Account", "View profile", "Share", "FAQ",
                "Notifications", "Support", "View tutorial", "Settings", "Logout"), menu(a));
        tap(a, "View tutorial");
        // The trainer's tutorial has 7 pages, while the guest's in the guest test has 9.
        assertEquals(7, ((ViewPager) top(a).getView().findViewById(R.id.pager)).getAdapter().getCount());
        tap(a, "Settings");
        assertEquals("Trainer profile", text(a, R.id.tv_become_a_trainer));
        a.findViewById(R.id.iv_btn_trainer_profile).performClick();
        // Switching the trainer profile off drops the Trainer section from the menu and stores off
        // on the server.
        assertTrue(settle(() -> !menu(a).contains("Trainer")));
        assertEquals(CONST.OFF, server.store.user(user.getResult().getId()).get("trainer_profile_status"));
    }

    @Test
    public void guestContinuesToBookingAndIsAskedToSignIn() throws Exception {
        // No session user makes the splash offer to continue as a guest.
        new AppSession(RuntimeEnvironment.getApplication()).setUser(null);
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(settle(() -> s.findViewById(R.id.ll_continue) != null && s.findViewById(R.id.ll_continue).isShown()));
        s.findViewById(R.id.ll_continue).performClick();
        Intent next = shadowOf(s).getNextStartedActivity();
        MainActivity a = main(next);
        assertEquals("BookAnAppointment", top(a).getTag());
        // A guest's last entry is Login instead of Logout.
        assertEquals("Login", menu(a).get(menu(a).size() - 1));
        assertEquals("Guest user", a.getResideMenu().getMenuHeaderTitle().getText().toString());
        tap(a, "Support");
        // For a guest, Support does not change the screen and asks to sign in instead.
        assertEquals("BookAnAppointment", top(a).getTag());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("Please sign in to continue."));
        // No only closes the prompt, and the tutorial is still open to a guest.
        prompt.findViewById(R.id.tv_no).performClick();
        tap(a, "View tutorial");
        assertEquals(9, ((ViewPager) top(a).getView().findViewById(R.id.pager)).getAdapter().getCount());
        a.getResideMenu().getMenuWalletCredits().performClick();
        settle();
        prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Yes on the wallet prompt sends the guest to SplashActivity to sign in.
        prompt.findViewById(R.id.tv_yes).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsSessionStopsChatAndShowsWelcome() throws Exception {
        signedIn(CONST.PN_MEMBER);
        MainActivity a = main(new Intent());
        tap(a, "Logout");
        AppSession session = new AppSession(a);
        assertNull(session.getUser());
        assertFalse(session.isLogin());
        // Logout stops ChatService besides clearing the session.
        assertEquals(ChatService.class.getName(), shadowOf(a.getApplication()).getNextStoppedService().getComponent().getClassName());
        Intent next = shadowOf(a).getNextStartedActivity();
        // CLEAR_TASK on the splash intent removes MainActivity from the back stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        assertTrue(settle(() -> texts(s).contains("Continue as guest")));
    }

    @Test
    public void settingsSwitchesAreKeptAndShownAgain() throws Exception {
        UserDTO user = signedIn(CONST.PN_MEMBER);
        MainActivity a = main(new Intent());
        tap(a, "Settings");
        screenshot(a, "shell-settings");
        Map<String, Object> held = server.store.user(user.getResult().getId());
        // Each switch stores its new state on the server, and its icon changes to the off
        // drawable.
        a.findViewById(R.id.iv_btn_sound).performClick();
        assertTrue(settle(() -> icon(a, R.id.iv_btn_sound) == R.drawable.gray_switch_btn_off));
        a.findViewById(R.id.iv_btn_email).performClick();
        assertTrue(settle(() -> icon(a, R.id.iv_btn_email) == R.drawable.gray_switch_btn_off));
        assertEquals(CONST.OFF, held.get("sound_status"));
        assertEquals(CONST.OFF, held.get("email_status"));
        a.findViewById(R.id.iv_btn_notification).performClick();
        assertTrue(settle(() -> CONST.OFF.equals(held.get("notification_status"))));
        // With notifications off, a new notification queues no push for the user.
        server.store.notify(user.getResult().getId(), CONST.NT_BOOKING_DETAIL_MEMBER, "Booking accepted", "Ann accepted.", "1");
        assertTrue(server.store.takePushes(user.getResult().getId()).isEmpty());
        tap(a, "Support");
        // Leaving Settings and coming back rebuilds the screen from the kept values: sound stays
        // off, and vibration, which was never touched, is on.
        tap(a, "Settings");
        assertEquals(R.drawable.gray_switch_btn_off, icon(a, R.id.iv_btn_sound));
        assertEquals(R.drawable.red_switch_btn_on, icon(a, R.id.iv_btn_vibration));
        a.findViewById(R.id.tv_delete_account).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        // Delete account only shows a message with a single OK button.
        assertEquals(List.of(a.getString(R.string.delete_message), "OK"), texts(message.getWindow().getDecorView()));
        message.findViewById(R.id.ll_button).performClick();
        a.findViewById(R.id.tv_become_a_trainer).performClick();
        // For a member, become a trainer opens the fragment tagged PersonalInfoTrainer.
        assertTrue(settle(() -> "PersonalInfoTrainer".equals(top(a).getTag())));
    }

    @Test
    public void settingsLinksOpenAboutAndTerms() throws Exception {
        signedIn(CONST.PN_MEMBER);
        MainActivity a = main(new Intent());
        tap(a, "Settings");
        a.findViewById(R.id.tv_about_helthee).performClick();
        assertTrue(settle(() -> texts(a).contains("+1 415 555 0100")));
        assertEquals("About Helthee", header(a));
        a.findViewById(R.id.iv_option_header).performClick(); // the back arrow
        assertTrue(settle(() -> "Settings".equals(top(a).getTag())));
        a.findViewById(R.id.tv_terms_of_services).performClick();
        // The terms are loaded after the screen opens, so the wait also requires more than 100
        // characters of text.
        assertTrue(settle(() -> "TermsAndConditions".equals(top(a).getTag())
                && ((TextView) a.findViewById(R.id.tv_terms_and_conditions)).getText().length() > 100));
        a.onBackPressed();
        assertTrue(settle(() -> "Settings".equals(top(a).getTag())));
        a.findViewById(R.id.tv_view_wallet).performClick();
        assertTrue(settle(() -> "WalletList".equals(top(a).getTag())));
    }

    @Test
    public void changePasswordIsUsedAtNextSignIn() throws Exception {
        UserDTO user = signedIn(CONST.PN_MEMBER);
        MainActivity a = main(new Intent());
        tap(a, "View profile");
        assertTrue(settle(() -> a.findViewById(R.id.tv_change_password) != null));
        a.findViewById(R.id.tv_change_password).performClick();
        assertTrue(settle(() -> "ChangePassword".equals(top(a).getTag())));
        // Validation runs before any call, so all three messages appear at once: an empty current
        // password, "abc" shorter than six characters, and two new passwords that differ.
        savePassword(a, "", "abc", "abd");
        assertEquals("Please enter current password.\nThe password must have at least six characters.\n"
                + "Please enter password same as new password.", alert());
        savePassword(a, "wrong12", "newpass1", "newpass1");
        // A wrong current password is refused by the server, so this message comes after the call
        // and is waited for.
        assertTrue(settle(() -> "The old password is wrong.".equals(alert())));
        savePassword(a, PASSWORD, "newpass1", "newpass1");
        assertTrue(settle(() -> "Your password has been changed.".equals(alert())));
        assertTrue(settle(() -> "Profile".equals(top(a).getTag())));
        assertEquals("newpass1", server.store.user(user.getResult().getId()).get("password"));
        // A fresh SplashActivity signs in again with the stored credentials, so reaching
        // MainActivity shows that the new password was used.
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get(); // signs in again
        assertTrue(settle(() -> {
            // Drains all started activities and succeeds as soon as any of them is MainActivity.
            for (Intent i; (i = shadowOf(next).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && MainActivity.class.getName().equals(i.getComponent().getClassName())) return true;
            }
            return false;
        }));
    }

    @Test
    public void supportMessageReachesTheServer() throws Exception {
        UserDTO user = signedIn(CONST.PN_MEMBER);
        MainActivity a = main(new Intent());
        tap(a, "Support");
        // The email field is filled in from the signed-in user.
        assertEquals(user.getResult().getEmail(), text(a, R.id.et_email));
        a.findViewById(R.id.btn_submit).performClick();
        // An empty message is refused before anything is sent.
        assertEquals("Please enter message.", alert());
        ((EditText) a.findViewById(R.id.et_message)).setText("The map does not load.");
        a.findViewById(R.id.btn_submit).performClick();
        assertTrue(settle(() -> "Thank you. We will answer you by email soon.".equals(alert())));
        // The mail's field 1 ends with the sender's full name, and field 2 holds the email and
        // ends with the message.
        String[] mail = server.mail.last();
        assertTrue(mail[1].endsWith(user.getResult().getFullName()));
        assertTrue(mail[2].contains(user.getResult().getEmail()) && mail[2].endsWith("The map does not load."));
        // After sending, the message field is cleared.
        assertEquals("", text(a, R.id.et_message));
    }

    @Test
    public void shareFetchesReferralCodeAndSharesIt() throws Exception {
        UserDTO user = signedIn(CONST.PN_MEMBER);
        MainActivity a = main(new Intent());
        tap(a, "Share");
        // The code is HT followed by the user id padded to four digits, so id 7 gives HT0007.
        String code = String.format("HT%04d", Integer.parseInt(user.getResult().getId()));
        assertTrue(settle(() -> a.findViewById(R.id.tv_share_code) != null && code.equals(text(a, R.id.tv_share_code))));
        // The fetched code is also kept in the session's user.
        assertEquals(code, new AppSession(a).getUser().getResult().getReferralCode());
        a.findViewById(R.id.img_whatsapp).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The WhatsApp share is an ACTION_SEND aimed at the com.whatsapp package.
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
        a.findViewById(R.id.img_msz).performClick();
        // The SMS share carries the code in sms_body.
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("sms_body").contains(code));
    }

    @Test
    public void faqShowsTheServersText() throws Exception {
        signedIn(CONST.PN_MEMBER);
        MainActivity a = main(new Intent());
        tap(a, "FAQ");
        assertTrue(settle(() -> text(a, R.id.tv_faq).startsWith("Frequently Asked Questions")));
        assertEquals("FAQ", header(a));
        // FAQ's selection number is 5, although its row is at position 7.
        assertEquals(5, adapterSelection(a));
    }

    @Test
    public void backClosesMenuThenPopsThenAsksToExit() throws Exception {
        signedIn(CONST.PN_MEMBER);
        MainActivity a = main(new Intent());
        tap(a, "Settings");
        a.findViewById(R.id.tv_about_helthee).performClick();
        settle();
        // Back with the menu open closes the menu and leaves the screen unchanged.
        a.getResideMenu().openMenu(0);
        a.onBackPressed();
        assertFalse(a.getResideMenu().getListViewMenu().isShown());
        assertEquals("AboutApp", top(a).getTag());
        // The second back pops About and returns to Settings.
        a.onBackPressed();
        settle();
        assertEquals("Settings", top(a).getTag());
        // On the first screen under the menu, back asks before exiting, and yes finishes the
        // activity.
        a.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit the app?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(settle(a::isFinishing));
    }

    @Test
    public void startRoutesByNotificationTypeAndHeaderOpensProfileAndWallet() throws Exception {
        signedIn(CONST.PN_MEMBER);
        // The notification-type extra picks the start screen, Profile here, with selection number
        // 7.
        MainActivity a = main(new Intent().putExtra(CONST.PN_NOTIFICATION_TYPE, CONST.NT_UPDATE_PROFILE));
        assertEquals("Profile", top(a).getTag());
        assertEquals(7, adapterSelection(a));
        a.getResideMenu().getMenuWalletCredits().performClick();
        assertTrue(settle(() -> "WalletList".equals(top(a).getTag())));
        a.getResideMenu().getMenuHeaderTitle().performClick();
        assertTrue(settle(() -> "Profile".equals(top(a).getTag())));
        MainActivity b = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(CONST.PN_NOTIFICATION_TYPE, CONST.NT_LOGIN_OTHER_PLACE)).setup().get();
        assertNull(new AppSession(b).getUser());
        assertEquals(SplashActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    private static MainActivity main(Intent intent) {
        // Waits until the top fragment has its view, because tests read views right after.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(settle(() -> top(a) != null && top(a).getView() != null));
        // The extra settle lets the start screen's pending work finish first.
        settle(); // the user looks at the start screen first
        return a;
    }

    private static Fragment top(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Reads the titles from the menu list's adapter, in row order, headers included.
     */
    private static List<String> menu(MainActivity a) {
        List<String> titles = new ArrayList<>();
        ListView lv = a.getResideMenu().getListViewMenu();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) titles.add(((ResideMenuItem) lv.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    /** Opens the menu (as a swipe does) and taps the entry with this title. */
    private static void tap(MainActivity a, String title) {
        // Opening the menu first matters because shown-state checks and the menu-closing behaviour
        // depend on it.
        a.getResideMenu().openMenu(ResideMenu.DIRECTION_LEFT);
        ListView lv = a.getResideMenu().getListViewMenu();
        // A missing title gives the position -1.
        int pos = menu(a).indexOf(title);
        lv.performItemClick(null, pos, pos);
        settle();
    }

    private static int adapterSelection(MainActivity a) {
        // Reads the adapter's mMenuSelected field, the entry the adapter marks as chosen.
        return ((ResideMenuListAdapter) a.getResideMenu().getListViewMenu().getAdapter()).mMenuSelected;
    }

    private static String header(MainActivity a) {
        return text(a, R.id.tv_title_header);
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(MainActivity a, int id) {
        // Gives the drawable's source resource id, so switches are compared against the on and off
        // drawables.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert exists or the latest one is closed, so a wait for a given message is
        // met only while that alert is showing.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    private static void savePassword(MainActivity a, String current, String next, String again) {
        ((EditText) a.findViewById(R.id.et_current_password)).setText(current);
        ((EditText) a.findViewById(R.id.et_new_password)).setText(next);
        ((EditText) a.findViewById(R.id.et_re_enter_new_password)).setText(again);
        // Does not settle, so checks of messages that come from the server have to wait for them
        // themselves.
        a.findViewById(R.id.tv_save).performClick();
    }
}
