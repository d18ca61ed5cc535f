/*
 * Tests the notification screens and the push service against the stub server's store. The list
 * screen shows ten rows per page and can be retried after a network error, and its rows open a
 * detail or are deleted. Pushes are queued by store.notify and handed to
 * MyFirebaseMessagingService by deliver. Whether the app appears to be in front decides between a
 * system notification and a NotificationDialog. The badge, the system notification and the started
 * activities are read back through Robolectric shadows of the application and its services.
 */
package com.it.helthee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.fcm.MyFirebaseInstanceIDService;
import com.it.helthee.fcm.MyFirebaseMessagingService;
import com.it.helthee.residemenu.ResideMenuItem;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/** Notifications: the list (paged, retry, detail, delete), a push handed to the service, the rating it asks for. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsTest extends AppTest {

    /**
     * The Robolectric application backs the system services, the session's shared preferences and
     * the shadow queues of started activities and broadcasts that started and badge read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each test is a new app process: the service's static count starts at 0. */
    @Before
    public void newProcess() {
        // Static fields outlive a test in the same JVM, so without this reset badge() would carry
        // counts over from earlier tests and the exact values 1 and 2 would not hold.
        MyFirebaseMessagingService.notificationCount = 0;
    }

    @Test
    public void listIsPagedAndOpensADetail() throws Exception {
        String me = signedIn(CONST.PN_MEMBER).getResult().getId();
        // Twelve notifications are two more than a first page of ten, so the list has to load a
        // second page before all twelve show.
        for (int i = 1; i <= 12; i++) {
            server.store.notify(me, CONST.NT_BOOKING_DETAIL_MEMBER, "Booking " + i, "Booking <b>" + i + "</b> was accepted.", "" + i);
        }
        MainActivity a = notifications();
        // The first page shows the newest notification, Booking 12.
        assertTrue(settle(() -> rows(a) == 10));
        assertTrue(texts(a).contains("Booking 12"));
        // Moving the selection to row 9, the last of the first page, makes the list load the next
        // page, which brings the count from 10 to 12.
        list(a).setSelection(9);
        assertTrue(settle(() -> rows(a) == 12));
        System.out.println("Screenshot: " + screenshot(a, "notifications"));

        // Row 0 holds the newest notification, so the detail must show Booking 12, with the markup
        // in its body dropped from the text shown.
        list(a).performItemClick(null, 0, 0);
        assertTrue(settle(() -> "NotificationDetail".equals(topTag(a))));
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.containsAll(List.of("Notification detail", "Booking 12", "Booking 12 was accepted.")));
        System.out.println("Screenshot: " + screenshot(a, "notification_detail"));
    }

    @Test
    public void deleteBySwipeMenu() {
        String me = signedIn(CONST.PN_MEMBER).getResult().getId();
        server.store.notify(me, CONST.NT_BOOKING_DETAIL_MEMBER, "Booking cancelled", "Your booking was cancelled.", "5");
        MainActivity a = notifications();
        assertTrue(settle(() -> rows(a) == 1));
        // Picks the first swipe-menu action of the first row, the list's delete.
        list(a).performMenuItemClick(0, 0);
        assertTrue(settle(() -> rows(a) == 0));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Notification deleted."));
        // The store no longer holds any notification for this user, so the row was deleted on the
        // server and not only hidden.
        assertNull(Store.find(server.store.notifications, "_user_id", me));
        assertTrue(texts(a).contains(a.getString(R.string.notification_list_empty)));
    }

    @Test
    public void retryLoadsTheListOnceTheNetworkIsBack() {
        String me = signedIn(CONST.PN_MEMBER).getResult().getId();
        MainActivity a = main();
        // The current network info is kept here so that it can be put back after the test has
        // simulated having no network.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the screen shows the error and a Retry button instead of calling
        // the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        menu(a, "Notifications");
        assertTrue(settle(() -> texts(a).containsAll(List.of(a.getString(R.string.network_error), "Retry"))));

        shadowOf(cm).setActiveNetworkInfo(network);
        a.findViewById(R.id.btn_retry).performClick();
        // Retry with the network back loads the list, which is empty for this user at this point.
        assertTrue(settle(() -> texts(a).contains("You have no notifications.")));
        // A notification added after the first load shows up only because opening the screen again
        // fetches the list anew.
        server.store.notify(me, CONST.NT_FIND_BOOKING_REQUEST, "New request", "A member near you booked a session.", "9");
        menu(a, "Notifications");
        assertTrue(settle(() -> rows(a) == 1 && texts(a).contains("New request")));
    }

    @Test
    public void pushInBackgroundCountsTheBadgeAndItsTapOpensTheBooking() {
        String me = signedIn(CONST.PN_MEMBER).getResult().getId();
        server.store.notify(me, CONST.NT_BOOKING_DETAIL_MEMBER, "Booking accepted", "Your trainer accepted the booking.", "77");
        // appOnTop is not called here, so the service treats the app as in the background and
        // posts a system notification.
        deliver(me);
        assertTrue(settle(() -> badge() == 1));
        // The service posts under notification id 101, and that id is what later pushes are looked
        // up by.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        assertEquals("Booking accepted", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your trainer accepted the booking.", n.extras.getString(Notification.EXTRA_TEXT));

        // Starting MainActivity from the notification's saved tap intent plays the user's tap and
        // must open the booking with the id given to notify, 77.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        assertTrue(settle(() -> "MemberBookingDetail".equals(topTag(a))));
        assertEquals("77", top(a).getArguments().getString(CONST.PN_APPOINTMENT_ID));
    }

    @Test
    public void approvalPushWithTheAppOpenShowsTheDialogAndTurnsTheTrainerOn() {
        String me = signedIn(CONST.PN_TRAINER).getResult().getId();
        AppSession session = new AppSession(app);
        // The copy is turned back to an unapproved trainer, with both statuses off, so the
        // approval push has a state to switch on.
        UserDTO pending = session.getUser();  // as kept by a sign-in before the approval
        pending.getResult().setTrainerStatus(CONST.OFF);
        pending.getResult().setTrainerProfileStatus(CONST.OFF);
        session.setUser(pending);
        main();
        // With MainActivity on top of the running task the service starts NotificationDialog
        // instead of posting a system notification.
        appOnTop();
        deliver(me);  // the approval the server queued when the profile was completed

        NotificationDialog d = Robolectric.buildActivity(NotificationDialog.class, started(NotificationDialog.class)).setup().get();
        assertTrue(texts(d).containsAll(List.of("Profile approved", "Cancel", "OK")));
        // OK starts MainActivity on the Profile screen, and after that View profile opens
        // TrainerProfileMenu, the screen for a trainer whose status is now on.
        d.findViewById(R.id.tv_yes).performClick();
        MainActivity a = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        assertTrue(settle(() -> "Profile".equals(topTag(a))));
        menu(a, "View profile");
        assertTrue(settle(() -> "TrainerProfileMenu".equals(topTag(a))));
    }

    @Test
    public void pushTypesTheServiceTreatsApart() {
        String me = signedIn(CONST.PN_MEMBER).getResult().getId();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An offline-chat push raises the badge to 1 but posts nothing to the notification
        // manager.
        server.store.notify(me, CONST.NT_OFFLINE_CHAT, "New message", "Ann wrote to you.", "");
        deliver(me);
        assertTrue(settle(() -> badge() == 1));
        assertEquals(0, shadowOf(nm).size());

        // Signed in on another phone clears the session, and the tap on its notification leads to
        // SplashActivity.
        server.store.notify(me, CONST.NT_LOGIN_OTHER_PLACE, "Signed out", "You signed in on another phone.", "");
        deliver(me);
        assertNull(new AppSession(app).getUser());
        Intent tap = shadowOf(shadowOf(nm).getNotification(101).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        server.store.notify(me, CONST.NT_BOOKING_DETAIL_MEMBER, "Booking accepted", "Nobody is signed in.", "1");
        deliver(me);
        // Nothing is waited for here, so the bare settle lets the third push's work finish before
        // the badge is read.
        settle();
        // The last badge broadcast after the three pushes carries 2, so the count did not rise on
        // every one of them.
        assertEquals(2, badge());
    }

    @Test
    public void ratingPushSendsTheMembersReviewToTheTrainer() throws Exception {
        // The trainer signs in first only so that a trainer account exists, and the member's
        // sign-in after it is the one the pushes are delivered for.
        UserDTO trainer = signedIn(CONST.PN_TRAINER);
        String trainerId = trainer.getResult().getId();
        String me = signedIn(CONST.PN_MEMBER).getResult().getId();
        // The last argument names the trainer to be rated, and 55 is the appointment the review
        // belongs to.
        server.store.notify(me, CONST.NT_MEMBER_HISTORY_DETAIL_, "Session complete", "Rate your trainer.", "55", trainerId);
        main();
        appOnTop();
        deliver(me);

        NotificationDialog d = Robolectric.buildActivity(NotificationDialog.class, started(NotificationDialog.class)).setup().get();
        assertTrue(texts(d).containsAll(List.of(trainer.getResult().getFullName(), "Submit")));
        System.out.println("Screenshot: " + screenshot(d, "rate_trainer"));
        // Submitting with no rating set must show the prompt and send nothing.
        d.findViewById(R.id.ll_button).performClick();
        assertEquals(List.of("Please give a rating.", "OK"), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

        ((RatingBar) d.findViewById(R.id.rb_efficiency)).setRating(4);
        ((EditText) d.findViewById(R.id.et_rating)).setText("Great session");
        d.findViewById(R.id.ll_button).performClick();
        // The dialog finishes itself once the review is accepted.
        assertTrue(settle(d::isFinishing));
        Map<String, Object> review = server.store.reviews.get(0);
        // The rating of 4 stars reaches the server as the string "4.0".
        assertEquals(List.of(trainerId, me, "4.0", "Great session"), List.of(review.get("_trainer_id"),
                review.get("_member_id"), review.get("member_review"), review.get("member_comment")));
        assertEquals("4.0", server.store.user(trainerId).get("average_trainer_rating"));
        // Index 1 of the trainer's queued pushes is the New review push.
        assertEquals("New review", server.store.takePushes(trainerId).get(1).get("title"));
        // After the review the dialog starts MainActivity with the notification type and the
        // appointment id 55.
        Intent next = started(MainActivity.class);
        assertEquals(CONST.NT_MEMBER_HISTORY_DETAIL_, next.getStringExtra(CONST.PN_NOTIFICATION_TYPE));
        assertEquals("55", next.getStringExtra(CONST.PN_APPOINTMENT_ID));
    }

    @Test
    public void refreshedTokenIsKept() {
        // A refreshed token must be stored under fcm_token in the helthee_session preferences,
        // equal to what FirebaseInstanceId reports.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                app.getSharedPreferences("helthee_session", Context.MODE_PRIVATE).getString("fcm_token", null));
    }

    /** MainActivity as SignIn starts it, on its start screen. */
    private static MainActivity main() {
        // Waits until a fragment fills the container, then settles once more.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(settle(() -> top(a) != null));
        settle();  // the start screen's own messages
        return a;
    }

    /**
     * Opens the list through the side menu, the way a user reaches it.
     */
    private static MainActivity notifications() {
        MainActivity a = main();
        menu(a, "Notifications");
        assertTrue(settle(() -> "Notifications".equals(topTag(a))));
        return a;
    }

    /** Taps the side-menu entry with this title. */
    private static void menu(MainActivity a, String title) {
        // Scans the menu adapter's items for the matching title and clicks that position, so the
        // test fails if the title is missing.
        ListView lv = a.getResideMenu().getListViewMenu();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (title.equals(((ResideMenuItem) lv.getAdapter().getItem(i)).getTitle())) {
                lv.performItemClick(null, i, i);
                return;
            }
        }
        fail("no menu entry " + title);
    }

    /**
     * The notification list, looked up in the activity's view tree.
     */
    private static SwipeMenuListView list(FragmentActivity a) {
        return a.findViewById(R.id.lv_notification);
    }

    private static int rows(FragmentActivity a) {
        // Gives -1 unless the Notifications screen is on top and its list is showing, so a wait
        // for 0 rows is not met by an error screen or by the list still being absent.
        return "Notifications".equals(topTag(a)) && list(a).isShown() ? list(a).getAdapter().getCount() : -1;
    }

    /**
     * The fragment now in the main container, or null before one is added.
     */
    private static Fragment top(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String topTag(FragmentActivity a) {
        return top(a) == null ? null : top(a).getTag();
    }

    /** Firebase's part: what the server queued for the user, handed to the push service. */
    private static void deliver(String userId) {
        // Each data map the store queued for the user is taken from the queue and wrapped in a
        // RemoteMessage, then passed to one service instance in queue order.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        for (Map<String, String> data : server.store.takePushes(userId)) {
            service.onMessageReceived(new RemoteMessage("helthee", data));
        }
    }

    /** The system's part: the app's activity is the top of the running task. */
    private void appOnTop() {
        // Only topActivity is filled in, with MainActivity's component, and the tests that call
        // this expect NotificationDialog to start.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The next activity the app started of this class. */
    private Intent started(Class<?> activity) {
        // Drains the queue of started activities, so intents for other classes before the match
        // are consumed and lost to later calls.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) return i;
        }
        // fail throws, so the null return is never reached.
        fail("not started: " + activity.getSimpleName());
        return null;
    }

    /** The count last sent to the launcher badge. */
    private int badge() {
        // Starts at -1 so that no badge broadcast at all is told apart from a count of 0.
        int count = -1;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Each later broadcast overwrites the count, so the most recent one wins.
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) count = i.getIntExtra("badge_count", -1);
        }
        return count;
    }
}
