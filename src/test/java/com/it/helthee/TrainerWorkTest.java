/*
 * Robolectric tests of the trainer's side of the app, run against an in-process stub server whose
 * `store` lists hold users, bookings, reviews, notifications, pushes and wallet rows. Each test
 * builds its data through the server first: members book via `UserDAO`, and the trainer's accept,
 * start, complete and review steps go through `TrainerDAO`. Then it opens `MainActivity` from the
 * start screen, from a queued push or from the side menu, and checks both the views shown and the
 * records in `server.store`. The store is shared through the static `server`, so `emptyServer`
 * clears it before every test. Within a test, users must be signed in before they book, and
 * `position` must run before `main()` so the map screen finds a location fix.
 */
package com.it.helthee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;
import com.it.helthee.dao.TrainerDAO;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.AppointmentDTO;
import com.it.helthee.dto.TrainerBookingDetailDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.fcm.MyFirebaseMessagingService;
import com.it.helthee.residemenu.ResideMenuItem;
import com.it.helthee.util.CONST;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Store;
import stubserver.StubServer;

/** A trainer's work: booking requests near, the booking detail and its actions, my bookings, a member's profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NearTest.HostGeocoder.class)
public class TrainerWorkTest extends AppTest {

    /**
     * Prefix for every direct DAO call in the helpers below, so those calls reach the stub
     * server's handler for the method name appended to it.
     */
    private static final String BASE = StubServer.BASE_URL;

    /** Each test starts with no users and no bookings on the server. */
    @Before
    public void emptyServer() {
        // `List.of` only wraps the store's own lists, so clearing through it empties the server's
        // data in place. It throws on a null element, so each of these store lists must exist.
        for (List<?> l : List.of(server.store.users, server.store.bookings, server.store.reviews, server.store.notifications,
                server.store.pushes, server.store.wallet)) l.clear();
    }

    @Test
    public void requestsNearMeOnTheMapAndListAndApplying() throws Exception {
        // Users are signed in before anything is booked, because `book` and `id` read the member's
        // server id from the returned `UserDTO`.
        UserDTO member = signedIn(CONST.PN_MEMBER);
        String near = book(member, "", 37.7955, -122.3937);     // Ferry Building
        book(member, "", 34.0094, -118.4973);                    // Santa Monica: too far
        // The trainer is signed in only after both bookings exist, and the screens opened next run
        // as this trainer.
        String trainer = id(signedIn(CONST.PN_TRAINER));
        position(37.7880, -122.4075);                            // Union Square
        MainActivity a = main();
        FindBookingRequests find = (FindBookingRequests) top(a);
        assertTrue(settle(() -> find.mMap.getMarkers().size() == 1));
        // The fix set just below is 37.7880, but a double prints without its trailing zero ("" +
        // 37.7880 gives "37.788"), so that is the string the server is expected to have stored.
        assertEquals("37.788", server.store.user(trainer).get("latitude"));   // the trainer's position, sent
        find.mMap.clickMarker(find.mMap.getMarkers().get(0));
        settle();
        List<String> slider = texts(a.findViewById(R.id.rl_info));
        // The slider is expected to show only the near booking. The Santa Monica request produced
        // no marker, as the marker count of 1 above already proves.
        assertTrue(slider.toString(), slider.containsAll(List.of("Single", "Booking id: " + near,
                "Status Open request", "Location Place at 37.7955")));
        screenshot(a, "trainer-requests-slider");

        a.findViewById(R.id.ll_list).performClick();
        ListView list = a.findViewById(R.id.lv_request);
        assertTrue(settle(() -> list.isShown() && list.getChildCount() == 1));
        screenshot(a, "trainer-requests-list");
        list.getChildAt(0).performClick();
        assertTrue(settle(() -> shown(a).contains("Apply")));
        // Opening a list row lands on the booking detail, which for an open request offers "Apply"
        // and shows the member and the $60.00 price set by `book`.
        assertTrue(shown(a).containsAll(List.of("Booking id " + near, "Member detail", "Test member 1", "$60.00")));
        screenshot(a, "trainer-detail-open");
        tap(a, "Apply");
        yes();
        // After the confirmation, the app reports the application in a custom dialog that has a
        // `tv_ok` button, not in an `AlertDialog`.
        assertTrue(settle(() -> dialogText().contains("You have applied to this booking request. The member will let you know.")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(settle(() -> "FindBookingRequests".equals(top(a).getTag()) && top(a).getView() != null));
        // The server records each applicant's id in the booking's `_applicants` list and notifies
        // the member. Both are checked against the store, not the screen.
        assertEquals(List.of(trainer), booking(near).get("_applicants"));
        assertEquals("New applicant", notification(member).get("title"));

        String later = book(member, "", 37.7955, -122.3937);    // trainers near it (now this one) are told
        // Because this trainer's position was sent to the server above, the new booking near it
        // queues a push for the trainer. `fromPush` replays that push and opens the app from the
        // resulting notification.
        MainActivity b = fromPush(trainer);
        assertTrue(settle(() -> top(b) != null && "TrainerBookingDetail".equals(top(b).getTag())
                && shown(b).containsAll(List.of("Booking id " + booking(later).get("booking_id"), "Apply"))));
    }

    @Test
    public void searchAroundAPlaceAndSeveralRequestsAtOnePlace() throws Exception {
        // Ann and Bea book the same point so that two markers coincide. Carl's booking stands
        // alone elsewhere in the same city.
        UserDTO ann = signedIn(CONST.PN_MEMBER), carl = signedIn(CONST.PN_MEMBER), bea = signedIn(CONST.PN_MEMBER);
        book(ann, "", 34.0094, -118.4973);                       // Santa Monica Pier
        book(carl, "", 34.1184, -118.3004);                      // Griffith Observatory
        book(bea, "", 34.0094, -118.4973);                       // Santa Monica Pier again
        signedIn(CONST.PN_TRAINER);
        position(37.7880, -122.4075);
        MainActivity a = main();
        FindBookingRequests find = (FindBookingRequests) top(a);
        // The trainer stands in San Francisco and every booking is in Los Angeles, so the first
        // search finds nothing and shows the empty-result dialog. It must be dismissed before the
        // search field can be used.
        assertTrue(settle(() -> dialogText().contains("There are no booking requests near this place yet.")));
        ShadowDialog.getLatestDialog().dismiss();
        EditText search = a.findViewById(R.id.et_search);
        search.setText("Santa Monica Pier");
        // The search runs through the editor action, and the place name is resolved by the
        // `HostGeocoder` shadow set in `@Config`. The assertion below takes its latitude to be
        // 34.0094.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(settle(() -> find.mMap.getMarkers().size() == 3));
        assertEquals(34.0094, find.mMap.getCameraPosition().target.latitude, 0);

        // Two markers sit at 34.0094, and `marker` returns the first one it meets. Either one
        // leads to the same multiple-request dialog.
        find.mMap.clickMarker(marker(find.mMap, 34.0094));
        settle();
        Dialog several = ShadowDialog.getLatestDialog();
        // The title counts the requests that share the tapped point, here Ann's and Bea's, giving
        // 2. Carl's marker is elsewhere.
        assertEquals("Multiple Request(2)", ((TextView) several.findViewById(R.id.tvTitle)).getText().toString());
        screenshot(a, "trainer-requests-several");
        ListView rows = several.findViewById(R.id.lv_more_reqyest);
        rows.getChildAt(1).findViewById(R.id.tv_title).performClick();    // the second pin's member: Ann
        assertTrue(settle(() -> top(a) instanceof MemberProfile && texts(top(a).getView()).contains("Test member 1")));
        // The profile screen is given the member's id as its `PN_USER_ID` argument, which ties the
        // tapped row to Ann rather than Bea.
        assertEquals(id(ann), top(a).getArguments().getString(CONST.PN_USER_ID));
    }

    @Test
    public void twoRequestsAtTheSameSpotNearMeOpenTheirList() throws Exception {
        // Both members book the exact same coordinates, so the two markers coincide.
        book(signedIn(CONST.PN_MEMBER), "", 33.9044, -118.4085);   // here a point's cosine with itself rounds above 1
        book(signedIn(CONST.PN_MEMBER), "", 33.9044, -118.4085);
        signedIn(CONST.PN_TRAINER);
        position(33.9100, -118.4000);
        MainActivity a = main();
        FindBookingRequests find = (FindBookingRequests) top(a);
        assertTrue(settle(() -> find.mMap.getMarkers().size() == 2));
        find.mMap.clickMarker(find.mMap.getMarkers().get(0));
        settle();
        // When markers coincide, the single-booking slider stays hidden and the multiple-request
        // dialog opens instead.
        assertFalse(a.findViewById(R.id.rl_info).isShown());
        assertTrue(dialogText().toString(), dialogText().contains("Multiple Request(2)"));
    }

    @Test
    public void sliderSwipesAndTabsStayOnTheTappedTab() throws Exception {
        book(signedIn(CONST.PN_MEMBER), "", 37.7955, -122.3937);
        signedIn(CONST.PN_TRAINER);
        position(37.7880, -122.4075);
        MainActivity a = main();
        FindBookingRequests find = (FindBookingRequests) top(a);
        assertTrue(settle(() -> find.mMap.getMarkers().size() == 1));
        find.mMap.clickMarker(find.mMap.getMarkers().get(0));
        settle();
        View slider = a.findViewById(R.id.rl_info);
        ViewGroup parent = (ViewGroup) slider.getParent();
        // A sideways drag keeps the gesture from the parent only past 100 px from where it went down.
        // (touches go down on the slider's top edge, where no child takes them)
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 2, 0));
        // This move is 50 px from the down point at x=300, under the 100 px threshold, so the
        // parent may still intercept the gesture.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 250, 2, 0));
        assertFalse(shadowOf(parent).getDisallowInterceptTouchEvent());
        // At x=150 the drag is 150 px from x=300, past the threshold, so the slider now asks its
        // parent not to intercept.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 150, 2, 0));
        assertTrue(shadowOf(parent).getDisallowInterceptTouchEvent());
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 150, 2, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_DOWN, 100, 2, 0));
        // This is a new gesture: it goes down at y=2 and lifts at y=300, a 298 px drop with no
        // sideways movement, and the slider hides.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 300, 0));   // swipe down
        assertFalse(slider.isShown());

        View map = a.findViewById(R.id.view_map), list = a.findViewById(R.id.view_list);
        // Each tab is tapped twice in a row, so the check also covers tapping the tab that is
        // already active, which must leave its view shown.
        for (int tab : new int[]{R.id.ll_map, R.id.ll_list, R.id.ll_list, R.id.ll_map}) {
            a.findViewById(tab).performClick();
            settle();
            assertEquals(tab == R.id.ll_map, map.isShown());
            assertEquals(tab == R.id.ll_list, list.isShown());
        }
    }

    @Test
    public void aHirePushedOpensTheDetailAcceptedStartedAndCompletedWithAReview() throws Exception {
        UserDTO member = signedIn(CONST.PN_MEMBER);
        String trainer = id(signedIn(CONST.PN_TRAINER));
        // A non-empty trainer id makes this a hire addressed to that trainer, not an open request.
        // The member's push to the trainer is what `fromPush` replays.
        String hire = book(member, trainer, 37.7955, -122.3937);
        MainActivity a = fromPush(trainer);
        assertTrue(settle(() -> "TrainerBookingDetail".equals(top(a).getTag()) && shown(a).contains("Accept booking")));
        assertTrue(shown(a).containsAll(List.of("Reject booking", "Status Waiting for the trainer")));
        // Chat appears only once the hire is accepted, as the checks after "Accept booking" show.
        assertFalse(shown(a).contains("Chat"));
        screenshot(a, "trainer-detail-hire");
        tap(a, "Accept booking");
        yes();
        assertTrue(settle(() -> "You have accepted this booking.".equals(alert()) && shown(a).contains("Begin workout")));
        assertTrue(shown(a).containsAll(List.of("Cancel booking", "Chat", "Status Trainer hired")));
        assertEquals("Booking accepted", notification(member).get("title"));
        tap(a, "Chat");
        Intent chat = shadowOf(a).getNextStartedActivity();
        // The Chat button starts `MyChat` with the member's id in the `to` extra. The activity is
        // read from the shadow's queue of started activities instead of being launched.
        assertEquals(List.of(MyChat.class.getName(), id(member)), List.of(chat.getComponent().getClassName(), chat.getStringExtra("to")));

        tap(a, "Begin workout");
        yes();
        assertTrue(settle(() -> shown(a).contains("Complete and review")));
        // The `_state` field in the store is checked directly, so the app's call must have reached
        // the server before `Complete and review` appeared.
        assertEquals(CONST.ON_WORKOUT, booking(hire).get("_state"));
        tap(a, "Complete and review");
        yes();
        Dialog review = ShadowDialog.getLatestDialog();
        ((RatingBar) review.findViewById(R.id.rb_efficiency)).setRating(4);
        ((EditText) review.findViewById(R.id.et_rating)).setText("Strong and punctual");
        // The review dialog sends the rating of 4 and the comment when `ll_button` is clicked.
        review.findViewById(R.id.ll_button).performClick();
        assertTrue(settle(() -> dialogText().contains("Appointment completed successful")));
        // The success dialog's yes leads to a second prompt, which is declined with `tv_not_now`.
        // After that the app returns to My bookings.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_not_now).performClick();
        assertTrue(settle(() -> "MyBookingsMainFragment".equals(top(a).getTag())));
        assertEquals(CONST.COMPLETE, booking(hire).get("_state"));
        // This is the member's only review so far, so the average equals that single 4-star
        // rating.
        assertEquals("4.0", server.store.user(id(member)).get("average_member_rating"));
        // `takePushes` hands over the member's queued pushes. Index 2, the third one, is expected
        // to point the member at the completed booking's history detail for this trainer.
        Map<String, String> push = server.store.takePushes(id(member)).get(2);
        assertEquals(List.of(CONST.NT_MEMBER_HISTORY_DETAIL_, hire, trainer), List.of(push.get("location"), push.get("locationkey"), push.get("id")));
    }

    @Test
    public void rejectingAHireAndCancellingAHiredSession() {
        UserDTO member = signedIn(CONST.PN_MEMBER);
        String trainer = id(signedIn(CONST.PN_TRAINER));
        String rejected = book(member, trainer, 37.7955, -122.3937);
        String cancelled = book(member, trainer, 37.7955, -122.3937);
        // The second booking is accepted on the server before the screens open, so it sits under
        // Current while the first stays under New.
        hire(cancelled, trainer, CONST.ACCEPT);
        MainActivity a = myBookings();
        openRow(a, CONST.PN_TYPE_NEW, rejected);
        tap(a, "Reject booking");
        yes();
        assertTrue(settle(() -> "You have rejected this booking.".equals(alert()) && "MyBookingsMainFragment".equals(top(a).getTag())));
        assertEquals(CONST.REJECT, booking(rejected).get("_state"));
        assertEquals("Booking rejected", notification(member).get("title"));

        tapText(a, "Current");
        openRow(a, CONST.PN_TYPE_CURRENT, cancelled);
        tap(a, "Cancel booking");
        yes();
        assertTrue(settle(() -> "The booking has been cancelled.".equals(alert()) && shown(a).contains("Status Cancelled")));
        assertFalse(shown(a).contains("Begin workout"));
        // `book` resets the wallet to 60 before each booking. This value therefore reflects the
        // state after the last booking and its cancellation.
        assertEquals("60", server.store.user(id(member)).get("wallet_balance"));   // its price, back in the wallet
    }

    @Test
    public void myBookingsArePagedByTabAndARowOpensItsDetail() throws Exception {
        UserDTO member = signedIn(CONST.PN_MEMBER);
        String trainer = id(signedIn(CONST.PN_TRAINER));
        // Twelve hires are two more than the first page holds, so they exercise the second page.
        for (int i = 0; i < 12; i++) book(member, trainer, 37.7955, -122.3937);
        MainActivity a = myBookings();
        assertTrue(texts(a).containsAll(List.of("My booking requests", "New", "Current", "History")));
        // Only the first page of 10 is loaded before any scrolling.
        assertTrue(settle(() -> rows(a, CONST.PN_TYPE_NEW).getAdapter().getItemCount() == 10));
        screenshot(a, "trainer-my-bookings");
        tapText(a, "History");
        assertTrue(settle(() -> texts(page(a, CONST.PN_TYPE_HISTORY).getView()).contains("No bookings here yet.")));
        tapText(a, "New");
        RecyclerView rows = rows(a, CONST.PN_TYPE_NEW);
        assertTrue(settle(() -> rows.getAdapter().getItemCount() == 10));
        // Scrolling to the tenth row, index 9, triggers the next page, which brings in the two
        // remaining bookings.
        rows.scrollToPosition(9);
        assertTrue(settle(() -> rows.getAdapter().getItemCount() == 12));
        // Index 9 refers to the store's list, which `book` assumes keeps the newest booking first.
        // The row must be found in the adapter after both pages are loaded.
        openRow(a, CONST.PN_TYPE_NEW, (String) server.store.bookings.get(9).get("appointment_id"));
    }

    @Test
    public void scrollingToTheEndOfTenBookingsAsksForTheNextPageOnce() {
        UserDTO member = signedIn(CONST.PN_MEMBER);
        String trainer = id(signedIn(CONST.PN_TRAINER));
        for (int i = 0; i < 10; i++) book(member, trainer, 37.7955, -122.3937);
        List<String> pages = new CopyOnWriteArrayList<>();
        StubServer.Handler bookings = server.handlers.get(CONST.METHOD_TRAINER_BOOKING);
        // The wrapper records the page parameter of each request and then passes the request to
        // the original handler, so responses are unchanged.
        server.handlers.put(CONST.METHOD_TRAINER_BOOKING, r -> { pages.add(r.param(CONST.PN_PAGE)); return bookings.handle(r); });
        try {
            MainActivity a = myBookings();
            RecyclerView rows = rows(a, CONST.PN_TYPE_NEW);
            assertTrue(settle(() -> rows.getAdapter().getItemCount() == 10));
            for (int i = 0; i < 3; i++) {
                rows.scrollToPosition(0);
                settle();
                rows.scrollToPosition(9);
                settle();
            }
            // Exactly ten bookings exist, so page 2 comes back empty. Three rounds of scrolling to
            // the end must request it only once, and the list stays at 10 rows.
            assertEquals(1, Collections.frequency(pages, "2"));
            assertEquals(10, rows.getAdapter().getItemCount());
        } finally {
            // `server` is reached from static helpers and lives beyond this test, so the original
            // handler is put back even when an assertion fails.
            server.handlers.put(CONST.METHOD_TRAINER_BOOKING, bookings);
        }
    }

    @Test
    public void theMembersPhotoOpensTheProfileWithPagedReviews() throws Exception {
        UserDTO member = signedIn(CONST.PN_MEMBER);
        String trainer = id(signedIn(CONST.PN_TRAINER));
        // Even-numbered sessions get 5.0 and odd ones 4.0, six of each, so the member's average is
        // (6×5 + 6×4) / 12 = 54 / 12 = 4.5, as checked below.
        for (int i = 1; i <= 12; i++) complete(book(member, trainer, 37.7955, -122.3937), trainer, i % 2 == 0 ? "5.0" : "4.0", "Session " + i);
        MainActivity a = myBookings();
        tapText(a, "Current");
        // Index 0 is the newest booking, "Session 12", whose trainer review is expected on its
        // detail screen. These completed hires are listed under Current.
        openRow(a, CONST.PN_TYPE_CURRENT, (String) server.store.bookings.get(0).get("appointment_id"));
        assertTrue(shown(a).containsAll(List.of("Your review of the member", "Session 12")));
        a.findViewById(R.id.iv_member).performClick();
        assertTrue(settle(() -> top(a) instanceof MemberProfile && texts(top(a).getView()).contains("Session 12")));
        assertTrue(texts(top(a).getView()).containsAll(List.of("Test member 1", "Reviews from trainers", "Test trainer 2")));
        assertEquals(4.5f, ((RatingBar) top(a).getView().findViewById(R.id.ratingBar1)).getRating(), 0);
        screenshot(a, "trainer-member-profile");
        RecyclerView reviews = top(a).getView().findViewById(R.id.rv_list);
        // The profile loads reviews 10 at a time. Scrolling to index 9 fetches the remaining 2 of
        // the 12.
        assertEquals(10, reviews.getAdapter().getItemCount());
        reviews.scrollToPosition(9);
        assertTrue(settle(() -> reviews.getAdapter().getItemCount() == 12));
    }

    @Test
    public void feedbackAfterACompletionWithoutStarsAndThePaymentDetail() throws Exception {
        UserDTO member = signedIn(CONST.PN_MEMBER);
        String trainer = id(signedIn(CONST.PN_TRAINER));
        String done = book(member, trainer, 37.7955, -122.3937);
        // Completing with "0.0" stars and no comment leaves the trainer's review of the member
        // still to be given. That is what makes "Give feedback" appear in History.
        complete(done, trainer, "0.0", "");
        assertEquals(CONST.SUCCESS_1, new TrainerDAO().completePayment(BASE + CONST.METHOD_COMPLETE_PAYMENT, done, id(member), "",
                CONST.COMPLETE_PAYMENT, trainer).getSuccess());                    // the member pays
        MainActivity a = myBookings();
        tapText(a, "History");
        openRow(a, CONST.PN_TYPE_HISTORY, done);
        assertFalse(shown(a).contains("Chat"));
        tap(a, "Give feedback");
        Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.tv_submit).performClick();
        // Submitting without stars is refused locally, and the prompt shows in the latest dialog
        // rather than closing the feedback dialog. The same `feedback` dialog is then filled in
        // and sent again.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please give a rating."));
        ((RatingBar) feedback.findViewById(R.id.rb_rating)).setRating(5);
        ((EditText) feedback.findViewById(R.id.et_comment)).setText("Great energy");
        feedback.findViewById(R.id.tv_submit).performClick();
        assertTrue(settle(() -> "Thank you for your feedback.".equals(alert()) && shown(a).contains("Great energy")));
        assertFalse(shown(a).contains("Give feedback"));
        // This is the only rating the member has received, so the average is exactly 5.0.
        assertEquals("5.0", server.store.user(id(member)).get("average_member_rating"));

        tap(a, "Payment detail");
        // Payment detail can open only after the member has paid through `completePayment` above.
        // It shows the booking's price of $60.00.
        assertTrue(settle(() -> top(a) instanceof PaymentDetail && shown(a).contains("$60.00")));
        assertTrue(texts(a).containsAll(List.of("Payment detail", "Booking id " + booking(done).get("booking_id"))));
        screenshot(a, "trainer-payment-detail");
    }

    /** Who may do what to a booking, as the server decides it. */
    @Test
    public void theServerKeepsEachTrainerToWhatTheBookingAllows() {
        UserDTO member = signedIn(CONST.PN_MEMBER);
        String ann = id(signedIn(CONST.PN_TRAINER)), bob = id(signedIn(CONST.PN_TRAINER));
        // Ann is made female directly in the store so that the ONLY_FEMALE preference set below
        // excludes Bob and admits Ann.
        server.store.user(ann).put("gender", CONST.FEMALE);
        String open = book(member, "", 37.7955, -122.3937), hire = book(member, ann, 37.7955, -122.3937);
        booking(open).put(CONST.PN_TRAINER_PREFERENCE, CONST.ONLY_FEMALE);
        TrainerDAO dao = new TrainerDAO();
        // Bob does not meet the trainer preference. The server answers his application with the
        // "no longer open" message, and his list of requests near the same point comes back empty.
        assertEquals("This booking request is no longer open.", dao.acceptAppointment(BASE + CONST.METHOD_ACCEPT_APPOINTMENT, bob, "", open, "", "").getMsg());
        assertEquals(CONST.SUCCESS_0, new UserDAO().bookingRequests(BASE + CONST.METHOD_BOOKING_REQUEST, bob, "37.7955", "-122.3937").getSuccess());
        assertEquals(CONST.SUCCESS_0, detail(bob, hire).getSuccess());                           // another trainer's hire
        // Ann's detail of the open request offers accepting (SHOW) before she applies and hides it
        // (HIDE) afterwards, while a second application is refused with its own message.
        assertEquals(CONST.SHOW, detail(ann, open).getResult().getAccept());
        assertEquals(CONST.SUCCESS_1, dao.acceptAppointment(BASE + CONST.METHOD_ACCEPT_APPOINTMENT, ann, "", open, "", "").getSuccess());
        assertEquals("You have already applied to this booking request.",
                dao.acceptAppointment(BASE + CONST.METHOD_ACCEPT_APPOINTMENT, ann, "", open, "", "").getMsg());
        assertEquals(CONST.HIDE, detail(ann, open).getResult().getAccept());
        // Moving to ON_WORKOUT needs an accepted hire. Completing needs a started workout, only
        // the hired trainer may change the status, and a hire that has been answered can't be
        // answered again.
        assertEquals("This booking can't be changed that way now.", status(hire, ann, CONST.ON_WORKOUT, "").getMsg());  // not accepted yet
        hire(hire, ann, CONST.ACCEPT);
        assertEquals(CONST.SUCCESS_0, status(hire, ann, CONST.COMPLETE, "4.0").getSuccess());   // not started
        assertEquals(CONST.SUCCESS_0, status(hire, bob, CONST.ON_WORKOUT, "").getSuccess());
        assertEquals(CONST.SUCCESS_0, hire(hire, ann, CONST.REJECT).getSuccess());             // answered already
        assertEquals("You can review the member once the session is complete.", review(hire, ann, "5.0").getMsg());
        status(hire, ann, CONST.ON_WORKOUT, "");
        // Completing with "0.0" stars leaves the review open. A zero-star review is then refused,
        // the first real one is accepted, and a second one is refused.
        status(hire, ann, CONST.COMPLETE, "0.0");
        assertEquals("Please give a rating.", review(hire, ann, "0.0").getMsg());
        assertEquals(CONST.SUCCESS_1, review(hire, ann, "3.0").getSuccess());
        assertEquals("You have already reviewed this member.", review(hire, ann, "5.0").getMsg());
        TrainerBookingDetailDTO.Result done = detail(ann, hire).getResult();
        // After the review, feedback can no longer be given, cancelling is hidden, the feedback
        // section shows, and the trainer's own review reads "3.0".
        assertEquals(List.of(CONST.HIDE, CONST.HIDE, CONST.SHOW, "3.0"), List.of(done.getGiveFeedback(), done.getCancelStatus(), done.getShowFeedback(), done.getYourReview()));
    }

    // ---------------------------------------------------------------- the member's and the server's side

    private static String id(UserDTO user) {
        return user.getResult().getId();
    }

    /** The member's side: a single training session tomorrow at this point, paid from the wallet, with the
     *  trainer asked for by name (a hire) or none (trainerId "": an open request). Its appointment id. */
    private static String book(UserDTO member, String trainerId, double lat, double lon) {
        // Each booking is paid in full from the wallet, which is 60 here and 60 used, so the
        // balance is reset before every call rather than carried over.
        server.store.user(id(member)).put("wallet_balance", "60");
        // Non-letters in a `SimpleDateFormat` pattern are printed literally, so the time is always
        // "10:00:00". Only the date comes from the `Date` passed in.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd 10:00:00", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        AppointmentDTO b = new AppointmentDTO();
        b.setSessionType(CONST.SESSION_TYPE_SINGLE);
        b.setSessionMode(CONST.SESSION_MODE_TRAINING);
        b.setWorkoutType(CONST.BUILD_MUSCLE);
        b.setWorkoutTypeId(CONST.BUILD_MUSCLE);
        b.setTrainerPreference(CONST.EITHER);
        b.setFitness("3");
        // 86400000 ms is 24 hours, so the start is tomorrow's date in UTC at 10:00.
        b.setAvailableStartTime(utc.format(new Date(System.currentTimeMillis() + 86400000L)));
        b.setAddress("Place at " + lat);
        b.setAddressType("Home");
        b.setAddressLat("" + lat);
        b.setAddressLong("" + lon);
        b.setAmount("60");
        b.setTotalAmount("60");
        b.setWalletUsed(CONST.YES);
        b.setWalletBalance("60");
        b.setWalletUsedAmount("60");
        b.setIsSplit(CONST.NO);
        b.setTrainerId(trainerId);
        UserDTO r = new UserDAO().bookAnAppointment(BASE + CONST.METHOD_BOOK_AN_APPOINTMENT, id(member),
                member.getResult().getFullName(), "", "UTC", b);
        assertEquals(r.getMsg(), CONST.SUCCESS_1, r.getSuccess());
        // The id is read from index 0, so this holds only while the store puts each new booking
        // first. Otherwise it would return the oldest booking.
        return (String) server.store.bookings.get(0).get("appointment_id");
    }

    private static Map<String, Object> booking(String appointmentId) {
        return Store.find(server.store.bookings, "appointment_id", appointmentId);
    }

    private static UserDTO hire(String appointmentId, String trainer, String type) {
        // This endpoint answers a hire: ACCEPT or REJECT passed as `type`, with no comment and no
        // stars.
        return new TrainerDAO().changeStatusByTrainer(BASE + CONST.METHOD_CHANGE_STATUS_HIRE_APPOINTMENT, appointmentId, trainer, "", type, "", "", "", "");
    }

    private static UserDTO status(String appointmentId, String trainer, String type, String stars) {
        // This endpoint moves a booking through its session states. It always sends the comment
        // "Session" along with the given stars, which only matter on COMPLETE.
        return new TrainerDAO().changeStatusByTrainer(BASE + CONST.METHOD_CHANGE_STATUS_BY_TRAINER, appointmentId, trainer, "", type, "", "", "Session", stars);
    }

    private static UserDTO review(String appointmentId, String trainer, String stars) {
        // This is the separate review call, used after completing with no stars. Its comment is
        // always "Fine".
        return new TrainerDAO().addReviewTrainer(BASE + CONST.METHOD_ADD_REVIEW_TRAINER, trainer, "Fine", stars, appointmentId, "");
    }

    private static TrainerBookingDetailDTO detail(String trainer, String appointmentId) {
        // The detail as this trainer sees it. A trainer with no right to the booking gets
        // SUCCESS_0, as another trainer's hire shows.
        return new TrainerDAO().bookingDetail(BASE + CONST.METHOD_TRAINER_BOOKING_DETAIL, trainer, "", appointmentId);
    }

    /** The trainer's side through the server: accept the hire, start and complete it with this review. */
    private static void complete(String appointmentId, String trainer, String stars, String comment) {
        hire(appointmentId, trainer, CONST.ACCEPT);
        status(appointmentId, trainer, CONST.ON_WORKOUT, "");
        // The last step sends the caller's comment and stars. "0.0" stars leave the review
        // pending, as the feedback tests rely on.
        new TrainerDAO().changeStatusByTrainer(BASE + CONST.METHOD_CHANGE_STATUS_BY_TRAINER, appointmentId, trainer, "", CONST.COMPLETE, "", "", comment, stars);
    }

    private static Map<String, Object> notification(UserDTO user) {
        // Looks up the notification record stored for this user's id. Tests read its title to see
        // which event reached the member.
        return Store.find(server.store.notifications, "_user_id", id(user));
    }

    // ---------------------------------------------------------------- the host's part and the screens

    /** The host's part: location allowed and a GPS fix at this point. */
    private static void position(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        // Without these permissions the map screen could not read the fix. The provider must be
        // enabled as well as given a last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** MainActivity as SignIn starts it: a trainer with the profile on starts on FindBookingRequests. */
    private static MainActivity main() {
        // Started with an empty intent, as after signing in. The last signed-in user, here a
        // trainer, lands on `FindBookingRequests`.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        assertTrue(settle(() -> top(a) instanceof FindBookingRequests && top(a).getView() != null));
        return a;
    }

    /** Firebase's part: the user's queued pushes handed to the service; the app opened from the last notification. */
    private static MainActivity fromPush(String userId) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Every queued push for the user is delivered in order. Each may post a notification, and
        // the last one posted with id 101 is the one opened.
        for (Map<String, String> data : server.store.takePushes(userId)) service.onMessageReceived(new RemoteMessage("helthee", data));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The activity is built from the saved intent inside the notification's content intent, as
        // if the user had tapped the notification.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(shadowOf(nm).getNotification(101).contentIntent).getSavedIntent()).setup().get();
    }

    /** From the start screen, the menu's "My booking requests". */
    private static MainActivity myBookings() {
        MainActivity a = main();
        settle();
        ListView menu = a.getResideMenu().getListViewMenu();
        for (int i = 0; i < menu.getCount(); i++) {
            // The menu entry is found by its title rather than its position, and clicked through
            // the list view.
            if ("My booking requests".equals(((ResideMenuItem) menu.getAdapter().getItem(i)).getTitle())) menu.performItemClick(null, i, i);
        }
        assertTrue(settle(() -> "MyBookingsMainFragment".equals(top(a).getTag()) && top(a).getView() != null));
        return a;
    }

    /** The page of My bookings showing this tab type. */
    private static TrainerMyBookingFragment page(MainActivity a, String type) {
        for (Fragment f : top(a).getChildFragmentManager().getFragments()) {
            // Pages are told apart by their `type` field, one of the `PN_TYPE_*` constants.
            if (f instanceof TrainerMyBookingFragment && type.equals(((TrainerMyBookingFragment) f).type)) return (TrainerMyBookingFragment) f;
        }
        // Reaching this point means no child fragment of the top screen shows that tab.
        throw new AssertionError("no page " + type);
    }

    private static RecyclerView rows(MainActivity a, String type) {
        return page(a, type).getView().findViewById(R.id.rv_list);
    }

    /** Taps the row of this booking in the tab's list; the detail opens. */
    private static void openRow(MainActivity a, String type, String appointmentId) {
        RecyclerView rows = rows(a, type);
        String text = "Booking id " + booking(appointmentId).get("booking_id");
        // Waits until the row's text appears, since the list fills in asynchronously. Every row
        // that matches is then clicked.
        assertTrue(settle(() -> texts(rows).contains(text)));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) rows.getChildAt(i).performClick();
        }
        // The detail must be on top and must show the same booking id as the row that was tapped.
        assertTrue(settle(() -> "TrainerBookingDetail".equals(top(a).getTag()) && shown(a).contains(text)));
    }

    private static Fragment top(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** What the top screen shows. */
    private static List<String> shown(MainActivity a) {
        // Returns an empty list while the top fragment has no view yet, so `settle` conditions can
        // be checked before the screen is created.
        return top(a).getView() == null ? List.of() : texts(top(a).getView());
    }

    /** Taps the shown view of the top screen with this text. */
    private static void tap(MainActivity a, String text) {
        tapText(top(a).getView(), text);
    }



    /** Yes on the confirmation that opened last. */
    private static void yes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
    }

    private static List<String> dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty list, never null, when there is no dialog or the latest one is closed.
        // `contains` checks can therefore run at any time.
        return d == null || !d.isShowing() ? List.of() : texts(d.getWindow().getDecorView());
    }

    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert is showing. Callers compare with `"…".equals(alert())`, so a null
        // result is simply a mismatch.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    private static Marker marker(GoogleMap map, double lat) {
        // Exact double equality: the latitude passed in must be the same value the marker was
        // placed at.
        for (Marker m : map.getMarkers()) if (m.getPosition().latitude == lat) return m;
        throw new AssertionError("no marker at " + lat);
    }
}
