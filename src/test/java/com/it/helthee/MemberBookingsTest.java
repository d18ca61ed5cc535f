/*
 * Tests the member's bookings from the app's side. A test sets up its state directly through the
 * app's DAO calls against the stub server (book, hire, complete, member), then walks the real
 * screens of a Robolectric MainActivity or asserts the buttons the server's detail flags allow.
 * The server-side helpers are static and read the stub's store of bookings, notifications and
 * pushes. The screen helpers work on a, set by myBookings or fromPush, and on the fragment in
 * R.id.container, so one of those two must run before them. Billing.paid starts false, so card
 * charges fail until a test sets it, and unpaid resets it after each test.
 */
package com.it.helthee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.it.helthee.dao.TrainerDAO;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.AppointmentDTO;
import com.it.helthee.dto.CardDTO;
import com.it.helthee.dto.TrainerBookingDetailDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.fcm.MyFirebaseMessagingService;
import com.it.helthee.residemenu.ResideMenuItem;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stubserver.Billing;
import stubserver.Store;
import stubserver.StubServer;

/** A member's bookings: the list by tab, the detail and its actions, split shares, rating the trainer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberBookingsTest extends AppTest {

    private static final String BASE = StubServer.BASE_URL;
    /**
     * The activity under test. It is replaced by each myBookings or fromPush call, and top, shown
     * and tap all read it.
     */
    private MainActivity a;

    @After
    public void unpaid() {
        Billing.paid = false;
    }

    @Test
    public void myBookingsByTabPagedRefreshedAndPlusStartsABooking() throws Exception {
        String trainer = id(signedIn(CONST.PN_TRAINER));
        UserDTO me = signedIn(CONST.PN_MEMBER);
        // Eleven open requests plus a hired one, which lands in Current, and a cancelled one,
        // which lands in History, so New holds 11. Its first page shows 10, and scrolling to
        // position 9 loads the eleventh.
        for (int i = 0; i < 11; i++) book(me, "", CONST.SESSION_TYPE_SINGLE);
        String hired = book(me, trainer, CONST.SESSION_TYPE_SINGLE), cancelled = book(me, "", CONST.SESSION_TYPE_SINGLE);
        hire(hired, trainer, CONST.ACCEPT);
        member(me, cancelled, CONST.METHOD_CHANGE_STATUS_BY_MEMBER, CONST.CANCEL, "");
        myBookings();
        assertTrue(texts(a).containsAll(List.of("My bookings", "New", "Current", "History")));
        RecyclerView rows = rows(CONST.PN_TYPE_NEW);
        assertTrue(settle(() -> rows.getAdapter().getItemCount() == 10));
        screenshot(a, "member-my-bookings");
        rows.scrollToPosition(9);
        assertTrue(settle(() -> rows.getAdapter().getItemCount() == 11));
        String newest = book(me, "", CONST.SESSION_TYPE_SINGLE);
        SwipeRefreshLayout pull = tab(CONST.PN_TYPE_NEW).getView().findViewById(R.id.activity_main_swipe_refresh_layout);
        // The refresh listener is reached through SwipeRefreshLayout's private mListener field so
        // that the pull's callback runs directly. After the refresh the list is back to one page
        // of 10, with the newest booking on it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        assertTrue(settle(() -> rows.getAdapter().getItemCount() == 10 && texts(rows).contains(bookingId(newest))));
        tapText(a.getWindow().getDecorView(), "Current");
        assertTrue(settle(() -> texts(rows(CONST.PN_TYPE_CURRENT)).containsAll(List.of(bookingId(hired), "Status: trainer hired"))));
        tapText(a.getWindow().getDecorView(), "History");
        assertTrue(settle(() -> texts(rows(CONST.PN_TYPE_HISTORY)).containsAll(List.of(bookingId(cancelled), "Status: cancelled"))));
        // The header option opens the booking form.
        a.findViewById(R.id.tv_option_header).performClick();
        assertTrue(settle(() -> top() instanceof BookAnAppointment));
    }

    @Test
    public void theDetailShowsEveryFieldAndCancels() throws Exception {
        UserDTO trainer = signedIn(CONST.PN_TRAINER), me = signedIn(CONST.PN_MEMBER);
        String hire = book(me, id(trainer), CONST.SESSION_TYPE_SINGLE);
        myBookings();
        openRow(CONST.PN_TYPE_NEW, hire);
        // A single session with no friends has a share of 60/1 = 60, so $60.00 is shown.
        assertTrue(shown().toString(), shown().containsAll(List.of(bookingId(hire), "Status Waiting for the trainer", "Build Muscle",
                "Training", "Session type: Single", "Fitness level: 3", "Home", "333 Post Street, San Francisco", "Stairs", "Yes",
                "Park behind the gym", "Bad left knee", "$60.00", trainer.getResult().getFullName(), "Cancel booking")));
        // None of these buttons may appear while the booking is still waiting for the trainer.
        for (String hidden : List.of("Chat with the trainer", "Complete payment", "Receipt", "Rebook", "Resend to the trainer", "You pay")) {
            assertFalse(hidden, shown().contains(hidden));
        }
        screenshot(a, "member-booking-detail");
        tap("Cancel booking");
        yes();
        // book set the wallet to 200 and used 60 of it, so a balance of "200" after cancelling
        // shows the 60 was returned.
        assertTrue(settle(() -> "Your booking has been cancelled. What you paid is back in your wallet.".equals(alert())
                && shown().containsAll(List.of("Status Cancelled", "Rebook"))));
        assertEquals(CONST.CANCEL, booking(hire).get("_state"));
        assertEquals("200", server.store.user(id(me)).get("wallet_balance"));
        assertEquals("Booking cancelled", notification(id(trainer)).get("title"));
    }

    @Test
    public void aRejectedHireIsResentThenOpenedToAll() {
        String trainer = id(signedIn(CONST.PN_TRAINER));
        UserDTO me = signedIn(CONST.PN_MEMBER);
        String hire = book(me, trainer, CONST.SESSION_TYPE_SINGLE);
        hire(hire, trainer, CONST.REJECT);
        myBookings();
        openRow(CONST.PN_TYPE_NEW, hire);
        assertTrue(shown().containsAll(List.of("Status Rejected by the trainer", "Open to all trainers", "Resend to the trainer", "Cancel booking")));
        tap("Resend to the trainer");
        assertEquals(List.of(a.getString(R.string.confirm_resend), "No", "Yes"), dialogText());
        yes();
        assertTrue(settle(() -> alert() != null && alert().endsWith("again.")));
        // Resending puts the booking back in state "hire" and notifies the trainer. The second
        // reject then sets up "Open to all trainers".
        assertEquals("hire", booking(hire).get("_state"));
        assertEquals("Booking request", notification(trainer).get("title"));
        hire(hire, trainer, CONST.REJECT);
        // Going back and reopening the row reloads the detail after the second reject.
        a.onBackPressed();
        openRow(CONST.PN_TYPE_NEW, hire);
        tap("Open to all trainers");
        yes();
        assertTrue(settle(() -> "Your booking request has been sent to trainers near you.".equals(alert())
                && shown().contains("Status Open request")));
        // Opening to all sets the state to PN_OPEN and clears the trainer id.
        assertEquals(List.of(CONST.PN_OPEN, ""), List.of(booking(hire).get("_state"), booking(hire).get("trainer_id")));
        assertFalse(shown().contains("Resend to the trainer"));
    }

    @Test
    public void applicantsAreRejectedOrHired() throws Exception {
        UserDTO ann = signedIn(CONST.PN_TRAINER), bob = signedIn(CONST.PN_TRAINER), me = signedIn(CONST.PN_MEMBER);
        String open = book(me, "", CONST.SESSION_TYPE_SINGLE);
        for (UserDTO t : List.of(ann, bob)) {
            // Each trainer applies to the open request through the trainer-side call.
            new TrainerDAO().acceptAppointment(BASE + CONST.METHOD_ACCEPT_APPOINTMENT, id(t), "", open, "", "");
        }
        myBookings();
        assertTrue(settle(() -> texts(rows(CONST.PN_TYPE_NEW)).contains("View applicants")));
        openRow(CONST.PN_TYPE_NEW, open);
        tap("View applicants");
        // Applicant rows are labelled "name (Male)", the label applicant uses to find a row.
        assertTrue(settle(() -> top() instanceof ViewApplicants && shown().contains(bob.getResult().getFullName() + " (Male)")));
        screenshot(a, "member-view-applicants");
        applicant(bob, "Reject");
        assertTrue(settle(() -> ("You have rejected " + bob.getResult().getFullName() + ".").equals(alert()) && top() instanceof MemberBookingDetail));
        tap("View applicants");
        assertTrue(settle(() -> top() instanceof ViewApplicants && shown().contains("Hire")));
        assertFalse(shown().contains(bob.getResult().getFullName() + " (Male)"));
        applicant(ann, "Hire");
        assertTrue(settle(() -> top() instanceof MemberBookingDetail && shown().contains("Status Trainer hired")));
        assertEquals(List.of(CONST.ACCEPT, id(ann)), List.of(booking(open).get("_state"), booking(open).get("trainer_id")));
        assertEquals("You're hired", notification(id(ann)).get("title"));
        assertEquals("Not chosen", notification(id(bob)).get("title"));
        // accept_time is in seconds, so moving it back 600 makes the hire ten minutes old.
        // Cancelling then asks the after-ten-minutes confirmation.
        booking(open).put("accept_time", "" + (Long.parseLong((String) booking(open).get("accept_time")) - 600));  // ten minutes pass
        myBookings();
        tapText(a.getWindow().getDecorView(), "Current");
        openRow(CONST.PN_TYPE_CURRENT, open);
        tap("Cancel booking");
        assertTrue(dialogText().contains(a.getString(R.string.are_you_sure_you_want_to_cancel_after_10mnt)));
    }

    @Test
    public void chatThenCompletePaymentAndRateTheTrainer() throws Exception {
        UserDTO trainer = signedIn(CONST.PN_TRAINER), me = signedIn(CONST.PN_MEMBER);
        String done = book(me, id(trainer), CONST.SESSION_TYPE_SINGLE);
        // complete leaves the booking accepted, worked and completed, with the trainer's
        // "Punctual" review, so it sits in Current awaiting payment.
        complete(done, id(trainer));
        myBookings();
        tapText(a.getWindow().getDecorView(), "Current");
        openRow(CONST.PN_TYPE_CURRENT, done);
        tap("Chat with the trainer");
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(List.of(MyChat.class.getName(), id(trainer)), List.of(chat.getComponent().getClassName(), chat.getStringExtra("to")));
        tap("Complete payment");
        assertTrue(dialogText().containsAll(List.of("COMPLETE PAYMENT", "Total amount: $60.00")));
        yes();
        assertTrue(settle(() -> dialogText().contains("Rate your experience with the trainer")));
        Dialog feedback = ShadowDialog.getLatestDialog();
        screenshot(a, "member-rate-dialog");
        feedback.findViewById(R.id.tv_submit).performClick();
        // Submitting with no stars shows an error. Its OK is tapped before the rating dialog is
        // filled in and submitted again.
        assertTrue(dialogText().contains("Please give a rating."));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        ((RatingBar) feedback.findViewById(R.id.rb_rating)).setRating(4);
        ((EditText) feedback.findViewById(R.id.et_comment)).setText("Great session");
        feedback.findViewById(R.id.tv_submit).performClick();
        assertTrue(settle(() -> dialogText().contains("Thank you for rating your trainer.") && shown().contains("Great session")));
        assertTrue(shown().containsAll(List.of("Status Paid", "Your review", "Review by the trainer", "Punctual", "Receipt", "Rebook")));
        assertFalse(shown().contains("Complete payment"));
        // The trainer had no rating before, so one 4-star review gives an average of "4.0".
        assertEquals(List.of(CONST.COMPLETE_PAYMENT, "4.0"), List.of(booking(done).get("_state"), server.store.user(id(trainer)).get("average_trainer_rating")));
        assertEquals("New review", notification(id(trainer)).get("title"));
    }

    @Test
    public void aPaidBookingsReceiptRebookAndTrainerProfile() throws Exception {
        String trainer = id(signedIn(CONST.PN_TRAINER));
        UserDTO me = signedIn(CONST.PN_MEMBER);
        String paid = book(me, trainer, CONST.SESSION_TYPE_SINGLE);
        complete(paid, trainer);
        // Paying through the server's call moves the booking into History.
        member(me, paid, CONST.METHOD_COMPLETE_PAYMENT, CONST.COMPLETE_PAYMENT, trainer);
        myBookings();
        tapText(a.getWindow().getDecorView(), "History");
        openRow(CONST.PN_TYPE_HISTORY, paid);
        tap("Receipt");
        assertTrue(settle(() -> top() instanceof PaymentDetail && shown().containsAll(List.of(bookingId(paid), "Build Muscle",
                "Wallet amount $60.00", "$60.00"))));
        screenshot(a, "member-receipt");
        a.onBackPressed();
        assertTrue(settle(() -> top() instanceof MemberBookingDetail));
        tap("Rebook");
        assertTrue(settle(() -> top() instanceof BookAnAppointment));
        // Rebook and the trainer's photo both open their screens with this trainer's id as the
        // argument.
        assertEquals(trainer, top().getArguments().getString(CONST.PN_TRAINER_ID));
        a.onBackPressed();
        assertTrue(settle(() -> top() instanceof MemberBookingDetail));
        top().getView().findViewById(R.id.iv_trainer).performClick();
        assertTrue(settle(() -> top() instanceof TrainerProfile));
        assertEquals(trainer, top().getArguments().getString(CONST.PN_TRAINER_ID));
    }

    @Test
    public void anInvitedFriendPaysTheShareFromACard() throws Exception {
        UserDTO booker = signedIn(CONST.PN_MEMBER), friend = signedIn(CONST.PN_MEMBER);
        card(friend);
        // A pair with one friend: (80 + 10) / 2 = 45 each, so the friend sees "You pay $45.00".
        // The booker's own share came from the wallet.
        String pair = book(booker, "", CONST.SESSION_TYPE_PAIR, friend.getResult().getEmail());
        myBookings();
        openRow(CONST.PN_TYPE_NEW, pair);
        assertTrue(shown().containsAll(List.of("Status Open request, your share pending", "You pay", "$45.00", "Accept and pay my share", "Decline")));
        assertFalse(shown().contains("Cancel booking"));
        screenshot(a, "member-split-invitation");
        tap("Accept and pay my share");
        assertTrue(settle(() -> top() instanceof CardList && shown().toString().contains("4242")));
        top().getView().findViewById(R.id.tv_next).performClick();
        yes();
        // The first charge fails because Billing.paid is still false. The retry below succeeds
        // once it is set.
        assertTrue(settle(() -> "Your card could not be charged. Please try another card.".equals(alert())));
        Billing.paid = true;
        top().getView().findViewById(R.id.tv_next).performClick();
        yes();
        assertTrue(settle(() -> "Thank you, your share of $45.00 is paid.".equals(alert()) && top() instanceof MemberMyBookingMainFragment));
        // The friend's entry in other_member_info is marked paid, and the second payment record
        // holds a transaction id starting with txn_.
        assertEquals("paid", rows(pair, "other_member_info").get(0).get("status"));
        assertTrue(String.valueOf(rows(pair, "_payments").get(1)).contains("transaction_id=txn_"));
        assertEquals("Share paid", notification(id(booker)).get("title"));
    }

    @Test
    public void aFriendDeclinesAndTheBookerRemovesThemPayingTheirShare() throws Exception {
        UserDTO booker = signedIn(CONST.PN_MEMBER), friend = signedIn(CONST.PN_MEMBER);
        // A group with two friends: (100 + 10) / 3 = 36.666…, so each share is shown as $36.67.
        String group = book(booker, "", CONST.SESSION_TYPE_GROUP, friend.getResult().getEmail(), "later@test.example");
        fromPush(id(friend));                                   // the invitation's push opens its detail
        assertTrue(settle(() -> top() instanceof MemberBookingDetail && shown().contains("Decline")));
        assertEquals("Split invitation", notification(id(friend)).get("title"));
        tap("Decline");
        yes();
        assertTrue(settle(() -> "You have declined this session.".equals(alert()) && shown().contains("Status Open request, your share rejected")));
        assertEquals("Share declined", notification(id(booker)).get("title"));

        // The booker's session gets the wallet balance the store holds after booking, and is set
        // as the signed-in user again so that the screens act as the booker.
        booker.getResult().setWalletBalance((String) server.store.user(id(booker)).get("wallet_balance"));
        new AppSession(RuntimeEnvironment.getApplication()).setUser(booker);
        card(booker);
        Billing.paid = true;
        myBookings();
        openRow(CONST.PN_TYPE_NEW, group);
        assertTrue(shown().containsAll(List.of("Friends sharing this session", "Status : rejected", "Status : pending", "Cancel booking")));
        ListView friends = top().getView().findViewById(R.id.lv_list_friend);
        // Taps delete on the first friend row. The test then expects one entry left in
        // other_member_info.
        friends.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        settle();
        screenshot(a, "member-remove-friend");
        tap("Remove them and pay their share");
        assertTrue(settle(() -> top() instanceof CardList && shown().toString().contains("4242")));
        assertTrue(shown().contains("$36.67"));
        top().getView().findViewById(R.id.tv_next).performClick();
        yes();
        assertTrue(settle(() -> "1 removed; you paid their share.".equals(alert())));
        assertEquals(1, rows(group, "other_member_info").size());
        assertEquals("Removed from a session", notification(id(friend)).get("title"));
    }

    @Test
    public void afterSignInTheTrainersOwedFeedbackAreRatedOneAfterAnother() throws Exception {
        // Two paid bookings, one with each trainer, each owe a rating of the trainer. The third,
        // completed but unpaid, does not.
        UserDTO ann = signedIn(CONST.PN_TRAINER), bob = signedIn(CONST.PN_TRAINER), me = signedIn(CONST.PN_MEMBER);
        for (UserDTO t : List.of(ann, bob)) {
            String b = book(me, id(t), CONST.SESSION_TYPE_SINGLE);
            complete(b, id(t));
            member(me, b, CONST.METHOD_COMPLETE_PAYMENT, CONST.COMPLETE_PAYMENT, id(t));
        }
        complete(book(me, id(ann), CONST.SESSION_TYPE_SINGLE), id(ann));     // payment still due: not owed yet
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen asks for Bob first, then Ann, each on RateYourTrainer. Bob's screen is
        // also submitted empty to check its error.
        for (UserDTO t : List.of(bob, ann)) {
            assertTrue(settle(() -> s.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RateYourTrainer
                    && texts(s).contains(t.getResult().getFullName())));
            View screen = s.getSupportFragmentManager().findFragmentById(R.id.container).getView();
            if (t == bob) {
                screenshot(s, "member-rate-your-trainer");
                screen.findViewById(R.id.ll_button).performClick();
                assertTrue(dialogText().contains("Please give a rating and write a comment."));
                ShadowDialog.getLatestDialog().dismiss();
            }
            ((RatingBar) screen.findViewById(R.id.rb_efficiency)).setRating(5);
            ((EditText) screen.findViewById(R.id.et_rating)).setText("Thanks " + t.getResult().getFirstName());
            screen.findViewById(R.id.ll_button).performClick();
            // Each trainer's first rating from the member is 5, so the average becomes "5.0".
            assertTrue(settle(() -> server.store.user(id(t)).get("average_trainer_rating").equals("5.0")));
        }
        // Once nothing is owed, the splash starts MainActivity, finishes itself and leaves the
        // stored user's feedbackRemaining empty.
        assertTrue(settle(() -> shadowOf(s).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
        assertTrue(new AppSession(s).getUser().getFeedbackRemaining().isEmpty());
    }

    /** Which buttons the server shows to the booker and to an invited friend in each state, and what it refuses. */
    @Test
    public void theButtonsFollowTheStateAndWhoAsks() {
        UserDTO trainer = signedIn(CONST.PN_TRAINER), friend = signedIn(CONST.PN_MEMBER), other = signedIn(CONST.PN_MEMBER),
                me = signedIn(CONST.PN_MEMBER);
        // A pair booked with a trainer. flags lists the shown buttons in its fixed order, and the
        // expected lists follow that order.
        String t = id(trainer), b = book(me, t, CONST.SESSION_TYPE_PAIR, friend.getResult().getEmail());
        assertEquals(List.of("cancel"), flags(me, b));
        assertEquals(List.of("split_accept"), flags(friend, b));
        assertEquals("This booking is not yours.", detail(other, b).getMsg());
        hire(b, t, CONST.REJECT);
        assertEquals(List.of("resend", "open_to_all", "cancel"), flags(me, b));
        assertEquals("This booking is not yours.", member(friend, b, CONST.METHOD_CHANGE_STATUS_BY_MEMBER, CONST.CANCEL, "").getMsg());
        member(me, b, CONST.METHOD_RESEND, "resend", t);
        hire(b, t, CONST.ACCEPT);
        assertEquals(List.of("cancel", "chat"), flags(me, b));
        // Accepting stamps accept_time with the current time in seconds. Less than 5 seconds apart
        // is taken as now.
        assertTrue(System.currentTimeMillis() / 1000 - Long.parseLong(detail(me, b).getResult().getAcceptTime()) < 5);
        assertEquals("The payment can be completed once the trainer has completed the session.",
                member(me, b, CONST.METHOD_COMPLETE_PAYMENT, CONST.COMPLETE_PAYMENT, t).getMsg());
        new TrainerDAO().changeStatusByTrainer(BASE + CONST.METHOD_CHANGE_STATUS_BY_TRAINER, b, t, "", CONST.ON_WORKOUT, "", "", "", "");
        assertEquals(List.of("chat"), flags(me, b));
        assertEquals(List.of(), flags(friend, b));
        new TrainerDAO().changeStatusByTrainer(BASE + CONST.METHOD_CHANGE_STATUS_BY_TRAINER, b, t, "", CONST.COMPLETE, "", "", "", "4.0");
        assertEquals(List.of("chat", "complete_payment"), flags(me, b));
        card(me);
        // With a wallet of 0 and billing still failing, paying fails. Per the comment below, what
        // is owed includes the friend's unpaid share.
        server.store.user(id(me)).put("wallet_balance", "0");
        assertEquals("Your card could not be charged. Please try another card.",     // the friend's unpaid share
                member(me, b, CONST.METHOD_COMPLETE_PAYMENT, CONST.COMPLETE_PAYMENT, t).getMsg());
        Billing.paid = true;
        assertEquals(CONST.SUCCESS_1, member(me, b, CONST.METHOD_COMPLETE_PAYMENT, CONST.COMPLETE_PAYMENT, t).getSuccess());
        assertEquals(List.of("receipt", "rebook", "feedback"), flags(me, b));
        assertEquals(List.of(), flags(friend, b));
        // The total is 80 + 10 = 90, and the receipt shows "90.00" to both the booker and the
        // trainer. The friend gets success 0 for the receipt and for paying a share afterwards.
        assertEquals("90.00", new TrainerDAO().getReceipt(BASE + CONST.METHOD_RECEIPT, "", id(me), b).getResult().getAmount());
        assertEquals("90.00", new TrainerDAO().getReceipt(BASE + CONST.METHOD_RECEIPT, "", t, b).getResult().getAmount());  // all paid
        assertEquals(CONST.SUCCESS_0, new TrainerDAO().getReceipt(BASE + CONST.METHOD_RECEIPT, "", id(friend), b).getSuccess());
        assertEquals(CONST.SUCCESS_0, new UserDAO().bookAnAppointmentForOtherMember(BASE + CONST.METHOD_ADD_CARD_FRIEND, id(friend), "", b,
                "0", CONST.NO, "", "", "", "UTC").getSuccess());
    }

    // ---------------------------------------------------------------- the server's side of each step

    private static String id(UserDTO user) {
        return user.getResult().getId();
    }

    /** Booked through the server's call by the member, the member's share paid from a wallet of 200: a session
     *  tomorrow with this trainer ("" for an open request), split with these friends' emails. Its appointment id. */
    private static String book(UserDTO member, String trainerId, String type, String... friends) {
        // Every booking resets the member's wallet to 200 before the share is taken from it.
        server.store.user(id(member)).put("wallet_balance", "200");
        // Prices are 60 for a single session, 80 for a pair and 100 for anything else.
        String price = type.equals(CONST.SESSION_TYPE_SINGLE) ? "60" : type.equals(CONST.SESSION_TYPE_PAIR) ? "80" : "100";
        // Ten is added only when friends split the session, and the total is divided among them
        // and the booker. Single: 60/1 = 60. Pair: 90/2 = 45. Group with two friends: 110/3 =
        // 36.666….
        double share = (Double.parseDouble(price) + (friends.length > 0 ? 10 : 0)) / (friends.length + 1);
        // Digits and ':' are not pattern letters, so 10:00:00 is copied as it is. Only the date is
        // formatted, in UTC.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd 10:00:00", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        AppointmentDTO b = new AppointmentDTO();
        b.setSessionType(type);
        b.setSessionMode(CONST.SESSION_MODE_TRAINING);
        b.setWorkoutType(CONST.BUILD_MUSCLE);
        b.setWorkoutTypeId(CONST.BUILD_MUSCLE);
        b.setTrainerPreference(CONST.EITHER);
        b.setFitness("3");
        b.setStairs(CONST.YES);
        b.setEquipment(CONST.NO);
        b.setPets(CONST.NO);
        b.setParkingNotes("Park behind the gym");
        b.setMedicalHistory("Bad left knee");
        // 86,400,000 ms is 24 hours, so the session is tomorrow at 10:00 UTC.
        b.setAvailableStartTime(utc.format(new Date(System.currentTimeMillis() + 86400000L)));
        b.setAddress("333 Post Street, San Francisco");
        b.setAddressType("home");
        b.setAddressLat("37.788");
        b.setAddressLong("-122.4075");
        b.setAmount(price);
        b.setTotalAmount(price);
        b.setWalletUsed(CONST.YES);
        b.setWalletBalance("200");
        b.setWalletUsedAmount("" + share);
        b.setIsSplit(friends.length > 0 ? CONST.YES : CONST.NO);
        // The friends' emails go in as a JSON array, [] when there are none.
        b.setSplitEmail(new com.google.gson.Gson().toJson(friends));
        b.setTrainerId(trainerId);
        UserDTO r = new UserDAO().bookAnAppointment(BASE + CONST.METHOD_BOOK_AN_APPOINTMENT, id(member),
                member.getResult().getFullName(), "", "UTC", b);
        assertEquals(r.getMsg(), CONST.SUCCESS_1, r.getSuccess());
        // Takes the appointment id of the store's first booking as the one just made.
        return (String) server.store.bookings.get(0).get("appointment_id");
    }

    private static void card(UserDTO user) {
        CardDTO card = new CardDTO();
        card.setCardNumber("4242424242424242");
        card.setCardHolderName("Test Member");
        card.setExpMonth("12");
        card.setExpYear("2040");
        card.setCvv("123");
        new UserDAO().addCard(BASE + CONST.METHOD_ADD_CARD, id(user), card);
        // Empties CardList's static list so that the next card screen starts from an empty list.
        CardList.list.clear();
    }

    private static Map<String, Object> booking(String appointmentId) {
        return Store.find(server.store.bookings, "appointment_id", appointmentId);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(String appointmentId, String key) {
        return (List<Map<String, Object>>) booking(appointmentId).get(key);
    }

    private static String bookingId(String appointmentId) {
        // The row label uses the store's booking_id, which differs from the appointment id the
        // helpers pass around.
        return "Booking id " + booking(appointmentId).get("booking_id");
    }

    private static UserDTO hire(String appointmentId, String trainer, String type) {
        return new TrainerDAO().changeStatusByTrainer(BASE + CONST.METHOD_CHANGE_STATUS_HIRE_APPOINTMENT, appointmentId, trainer, "", type, "", "", "", "");
    }

    /** The trainer's side: accept the hire, start the workout and complete it with a review of the member. */
    private static void complete(String appointmentId, String trainer) {
        hire(appointmentId, trainer, CONST.ACCEPT);
        new TrainerDAO().changeStatusByTrainer(BASE + CONST.METHOD_CHANGE_STATUS_BY_TRAINER, appointmentId, trainer, "", CONST.ON_WORKOUT, "", "", "", "");
        new TrainerDAO().changeStatusByTrainer(BASE + CONST.METHOD_CHANGE_STATUS_BY_TRAINER, appointmentId, trainer, "", CONST.COMPLETE, "", "", "Punctual", "4.0");
    }

    /** A member's step through the server's call (change status, resend, open to all, complete payment). */
    private static UserDTO member(UserDTO member, String appointmentId, String method, String type, String trainer) {
        // Payment goes through completePayment. Every other member step goes through
        // changeStatusByMember.
        return method.equals(CONST.METHOD_COMPLETE_PAYMENT)
                ? new TrainerDAO().completePayment(BASE + method, appointmentId, id(member), "", type, trainer)
                : new TrainerDAO().changeStatusByMember(BASE + method, appointmentId, id(member), "", type, trainer, "", "");
    }

    private static TrainerBookingDetailDTO detail(UserDTO user, String appointmentId) {
        return new TrainerDAO().bookingDetail(BASE + CONST.METHOD_MEMBER_BOOKING_DETAIL, id(user), "", appointmentId);
    }

    /** The buttons the detail shows this user. */
    private static List<String> flags(UserDTO user, String appointmentId) {
        TrainerBookingDetailDTO.Result r = detail(user, appointmentId).getResult();
        List<String> shown = new ArrayList<>();
        // Names and flags are paired by index, and a name is listed only when its flag equals
        // CONST.SHOW.
        String[] names = {"resend", "open_to_all", "cancel", "applicants", "chat", "complete_payment", "receipt", "rebook", "feedback", "split_accept"};
        String[] flags = {r.getResend(), r.getOpenToAll(), r.getCancel(), r.getViewApplicants(), r.getChat(), r.getCompletePayment(),
                r.getPaymentDetail(), r.getRebookStatus(), r.getGiveFeedback(), r.getSplitAcceptBtn()};
        for (int i = 0; i < names.length; i++) if (CONST.SHOW.equals(flags[i])) shown.add(names[i]);
        return shown;
    }

    private static Map<String, Object> notification(String userId) {
        return Store.find(server.store.notifications, "_user_id", userId);
    }

    // ---------------------------------------------------------------- the screens

    /** From the start screen, the menu's "My bookings". */
    private void myBookings() {
        // A new MainActivity is built each time, so calling this again loads the bookings afresh.
        a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        assertTrue(settle(() -> top() != null && top().getView() != null));
        settle();
        // Clicks the menu item titled "My bookings", then waits for that fragment's view.
        ListView menu = a.getResideMenu().getListViewMenu();
        for (int i = 0; i < menu.getCount(); i++) {
            if ("My bookings".equals(((ResideMenuItem) menu.getAdapter().getItem(i)).getTitle())) menu.performItemClick(null, i, i);
        }
        assertTrue(settle(() -> top() instanceof MemberMyBookingMainFragment && top().getView() != null));
    }

    /** Firebase's part: the user's queued pushes handed to the service; the app opened from the last notification. */
    private void fromPush(String userId) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Hands each queued push for the user to the messaging service, then launches MainActivity
        // with the content intent of notification 101.
        for (Map<String, String> data : server.store.takePushes(userId)) service.onMessageReceived(new RemoteMessage("helthee", data));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        a = Robolectric.buildActivity(MainActivity.class, shadowOf(shadowOf(nm).getNotification(101).contentIntent).getSavedIntent()).setup().get();
    }

    private MemberMyBookingFragment tab(String type) {
        // Tabs are matched by their type field among the container fragment's children.
        for (Fragment f : top().getChildFragmentManager().getFragments()) {
            if (f instanceof MemberMyBookingFragment && type.equals(((MemberMyBookingFragment) f).type)) return (MemberMyBookingFragment) f;
        }
        throw new AssertionError("no tab " + type);
    }

    private RecyclerView rows(String type) {
        return tab(type).getView().findViewById(R.id.rv_list);
    }

    /** Taps the row of this booking in the tab; its detail opens. */
    private void openRow(String type, String appointmentId) {
        assertTrue(settle(() -> top() instanceof MemberMyBookingMainFragment && texts(rows(type)).contains(bookingId(appointmentId))));
        RecyclerView rows = rows(type);
        // Clicks each child row whose texts include the booking's label. Only rows laid out as
        // children are checked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(bookingId(appointmentId))) rows.getChildAt(i).performClick();
        }
        assertTrue(settle(() -> top() instanceof MemberBookingDetail && shown().contains(bookingId(appointmentId))));
    }

    /** Taps Hire or Reject in this trainer's row of the applicants, then Yes. */
    private void applicant(UserDTO trainer, String button) {
        RecyclerView rows = top().getView().findViewById(R.id.rv_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows are found by the trainer's "name (Male)" label, and the button is tapped by its
            // text.
            if (texts(rows.getChildAt(i)).contains(trainer.getResult().getFullName() + " (Male)")) tapText(rows.getChildAt(i), button);
        }
        yes();
    }

    private Fragment top() {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private List<String> shown() {
        // Empty while the top fragment has no view yet, so conditions checked by settle can be
        // evaluated early.
        return top().getView() == null ? List.of() : texts(top().getView());
    }

    private void tap(String text) {
        tapText(top().getView(), text);
    }


    private static void yes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
    }

    /** The texts of the dialog on top (not a progress one), once one shows. */
    private static List<String> dialogText() {
        // Waits for a showing dialog that is not a progress dialog, and returns an empty list if
        // none shows.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? List.of() : texts(d.getWindow().getDecorView());
    }

    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The message of the latest alert, or null when there is none or it is no longer showing.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }
}
