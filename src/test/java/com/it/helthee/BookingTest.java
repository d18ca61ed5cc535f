/*
 * End-to-end booking tests drive MainActivity under Robolectric against the stub server, then read
 * what reached the server from server.store (bookings, user wallet balances, payments and queued
 * pushes). Most UI tests follow one path: member() prepares the account, fromMenu() or
 * fromProfile() reaches BookAnAppointment, steps() walks the booking screens, and book() and
 * confirm() pay on CardList. go() taps a view and waits until the fragment in R.id.container
 * carries the expected tag. The later tests skip the UI and call UserDAO directly through
 * book(AppointmentDTO) and promo() to exercise the server's own checks. Billing.paid is a static
 * switch that decides whether card charges succeed.
 */
package com.it.helthee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.AddressDTO;
import com.it.helthee.dto.AppointmentDTO;
import com.it.helthee.dto.CardDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenu;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import pk.wheel.widget.WheelView;
import stubserver.Billing;
import stubserver.StubServer;

/** Booking and paying a session: the booking steps, promo code, wallet, card and split. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@SuppressWarnings("unchecked")
public class BookingTest extends AppTest {

    /**
     * Set by main(), which fromMenu() and fromProfile() call; top(), view() and go() dereference
     * it, so those helpers need main() to have run first.
     */
    private MainActivity a;
    /**
     * Set by member(); id() reads its result, so member() must run before any helper that uses
     * id().
     */
    private UserDTO user;

    /**
     * Billing.paid is static, so a test that sets it to true would otherwise let card charges
     * succeed in every later test.
     */
    @After
    public void unpaid() {
        Billing.paid = false;
    }

    @Test
    public void singleTrainingPaidFromWallet() throws Exception {
        // The wallet of 100 covers the $60.00 single session, so no card charge is needed.
        member("100");
        // The saved address moves to 45.0 km of the radius 50 from the Ferry Building, as the app measures.
        server.store.addresses.get(server.store.addresses.size() - 1).put("latitude", 38.2);
        fromMenu();
        steps(CONST.SESSION_TYPE_SINGLE, R.id.ll_training, R.id.tv_bulid_muscle);
        // Each note screen saves and returns to BookAppointmentTrainer, so both notes are entered
        // from the same summary step.
        go(R.id.ll_parking_direction, "GoalParkingDirectionNote");
        type(R.id.et_message, "Park behind the gym");
        go(R.id.tv_save, "BookAppointmentTrainer");
        go(R.id.ll_health_direction, "HealthMedical");
        type(R.id.et_message, "Bad left knee");
        go(R.id.tv_save, "BookAppointmentTrainer");
        go(R.id.tv_next, "BookNow");
        List<String> summary = texts(top().getView());
        assertTrue(summary.toString(), summary.containsAll(List.of("Build Muscle", "Session type: Single", "Training",
                "Bad left knee", "Park behind the gym", "$60.00")));
        shot("booking-summary");
        // book() lands on CardList; confirm() presses Next and answers Yes in the confirmation
        // dialog.
        book();
        confirm();
        assertTrue(settle(this::myBookingShown));
        Map<String, Object> b = booking();
        assertEquals(CONST.BUILD_MUSCLE, b.get("workout_type"));
        assertEquals(CONST.BUILD_MUSCLE, b.get("workout_type_id"));
        assertEquals("Bad left knee", b.get("medical_history"));
        // The health note is also written onto the member's own record, not only the booking.
        assertEquals("Bad left knee", server.store.user(id()).get("medical_history"));
        assertEquals("Park behind the gym", b.get("parking_notes"));
        // trainer_id is empty because the booking starts from the menu without a trainer.
        // transaction_id is empty because the wallet paid all 60.00, so no card was charged. The
        // latitude is the 38.2 written into the store, showing that the app sends the saved
        // address as the server holds it.
        assertEquals(List.of("open", "", "60.00", "60.00", "", "38.2"), List.of(b.get("_state"), b.get("trainer_id"),
                b.get("total_amount"), b.get("wallet_used_amount"), b.get("transaction_id"), b.get(CONST.PN_ADDRESS_LAT)));
        // 100 - 60 = 40 on the server.
        assertEquals("40", server.store.user(id()).get("wallet_balance"));
        // The app's session copy of the user must show the same 40, so the app refreshed it after
        // booking.
        assertEquals(40, Double.parseDouble(new AppSession(a).getUser().getResult().getWalletBalance()), 0);
    }

    @Test
    public void addressFarOutsideTheServedAreaIsNotAvailable() throws Exception {
        member("100");
        // The saved address moves to 123 km from the Ferry Building, outside the radius 50.
        server.store.addresses.get(server.store.addresses.size() - 1).put("latitude", 38.9);
        fromMenu();
        steps(CONST.SESSION_TYPE_SINGLE, R.id.ll_training, R.id.tv_bulid_muscle);
        go(R.id.tv_next, "BookNow");
        book();
        confirm();
        // The not_available alert comes after confirming, and the app stays on CardList.
        assertTrue(settle(() -> a.getString(R.string.not_available).equals(alert())));
        assertEquals("CardList", top().getTag());
        // Either nothing was booked, or the stored booking belongs to someone else.
        assertTrue(booking().isEmpty() || !id().equals(booking().get("member_id")));
        // A refused booking leaves the wallet untouched.
        assertEquals("100", server.store.user(id()).get("wallet_balance"));
    }

    @Test
    public void singleTrainingHiredFromATrainersProfilePaidByCard() throws Exception {
        // The trainer is registered before the member, so its pin is there when the map loads.
        String trainer = trainer();
        // An empty wallet forces the whole $60.00 onto the card.
        member("0");
        fromProfile();
        steps(CONST.SESSION_TYPE_SINGLE, R.id.ll_training, R.id.tv_burn_fat);
        assertTrue(texts(top().getView()).contains("Ann Lee"));
        // The note is typed, then cleared on a second visit, to check that clearing really removes
        // it.
        for (String notes : new String[]{"Bad left knee", ""}) { // cleared again
            go(R.id.ll_health_direction, "HealthMedical");
            type(R.id.et_message, notes);
            go(R.id.tv_save, "BookAppointmentTrainer");
        }
        go(R.id.tv_next, "BookNow");
        assertFalse(texts(top().getView()).contains("Bad left knee"));
        book();
        confirm();
        // With Billing.paid false, the charge fails with Billing.UNPAID and no booking is stored.
        assertTrue(settle(() -> Billing.UNPAID.equals(alert())));
        assertEquals("CardList", top().getTag());
        assertTrue(booking().isEmpty() || !id().equals(booking().get("member_id")));
        // The same payment screen is confirmed again once billing succeeds.
        Billing.paid = true;
        confirm();
        assertTrue(settle(this::myBookingShown));
        Map<String, Object> b = booking();
        // The "hire" state and trainer fields come from starting at the trainer's profile.
        // medical_history is empty because the note was cleared before booking.
        assertEquals(List.of("hire", trainer, "Ann Lee", CONST.BURN_FAT, CONST.PREFERRED_MALE, ""), List.of(b.get("_state"),
                b.get("trainer_id"), b.get("trainer_name"), b.get("workout_type"), b.get(CONST.PN_TRAINER_PREFERENCE), b.get("medical_history")));
        // A card-paid booking carries the billing transaction id, which starts with "txn_".
        assertTrue(((String) b.get("transaction_id")).startsWith("txn_"));
        assertEquals("60.00", ((List<Map<String, Object>>) b.get("_payments")).get(0).get("card"));
        // Booking with a chosen trainer queues a booking-detail push for that trainer.
        assertTrue(pushes(trainer).contains(CONST.NT_BOOKING_DETAIL_TRAINER));
    }

    @Test
    public void healthNotesAreSavedByRetryOnceTheNetworkIsBack() throws Exception {
        member("100");
        fromMenu();
        steps(CONST.SESSION_TYPE_SINGLE, R.id.ll_training, R.id.tv_tone_up);
        go(R.id.ll_health_direction, "HealthMedical");
        type(R.id.et_message, "Sore right shoulder");
        // The current network info is kept so it can be restored after the offline step.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Clicked directly rather than through go(), because offline the screen does not move on.
        view(R.id.tv_save).performClick();
        assertTrue(settle(() -> texts(top().getView()).containsAll(List.of(a.getString(R.string.network_error), "Retry"))));
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, Retry performs the save and returns to the summary.
        go(R.id.btn_retry, "BookAppointmentTrainer");
        assertEquals("Sore right shoulder", server.store.user(id()).get("medical_history"));
        go(R.id.tv_next, "BookNow");
        assertTrue(texts(top().getView()).contains("Sore right shoulder"));
    }

    @Test
    public void pairYogaSplitWithAFriend() throws Exception {
        // signedIn() stores the user in AppSession, so the friend is signed in first and member()
        // then overwrites the session with the booking member. Its email is distinct because
        // signedIn numbers users by the store's size.
        String friend = signedIn(CONST.PN_MEMBER).getResult().getEmail();
        // A wallet of 50 covers the member's 45.00 share and leaves 5.
        member("50");
        fromMenu();
        steps(CONST.SESSION_TYPE_PAIR, R.id.ll_yoga, R.id.tv_vinyasa);
        go(R.id.tv_next, "BookNow");
        book();
        go(R.id.tv_sp, "AddFriend");
        // The first tap adds one friend email row. The second asks for another row, and the pair
        // limit refuses it with the alert checked next.
        a.findViewById(R.id.tv_option_header).performClick();
        a.findViewById(R.id.tv_option_header).performClick();
        assertTrue(settle(() -> "A pair session is you and one friend.".equals(alert())));
        ((EditText) view(R.id.rv_list).findViewById(R.id.et_email)).setText(friend);
        shot("booking-add-friend");
        // Saving the friend returns to CardList with the split prices shown.
        go(R.id.tv_save, "CardList");
        List<String> shown = texts(top().getView());
        // Total $90.00, each share $45.00, and $0.00 left for the card because the wallet covers
        // the share.
        assertTrue(shown.toString(), shown.containsAll(List.of(friend, "$90.00", "$45.00", "$0.00")));
        shot("booking-split");
        confirm();
        assertTrue(settle(this::myBookingShown));
        Map<String, Object> b = booking();
        assertEquals(List.of(CONST.SESSION_TYPE_PAIR, CONST.SESSION_MODE_YOGA, CONST.VINYASA_FLOW, CONST.YES, "90.00", "45.00", "45.00"),
                List.of(b.get("session_type"), b.get("session_mode"), b.get("workout_type"), b.get("is_split"),
                        b.get("total_amount"), b.get("each_friend_payment"), b.get("wallet_used_amount")));
        // The invited friend is stored by email with status "pending" until they respond.
        Map<String, Object> invited = ((List<Map<String, Object>>) b.get("other_member_info")).get(0);
        assertEquals(List.of(friend, "pending"), List.of(invited.get("email"), invited.get("status")));
        // The friend's stored _id receives the booking-detail push.
        assertTrue(pushes((String) invited.get("_id")).contains(CONST.NT_BOOKING_DETAIL_MEMBER));
        // 50 - 45 = 5.
        assertEquals("5", server.store.user(id()).get("wallet_balance"));
    }

    @Test
    public void splitShareIsPaidFromWalletAfterUseWalletIsUntickedAndTickedAgain() throws Exception {
        String friend = pairYogaSplitWithAFriendAtPayment();
        // Unticking and ticking "use wallet" again must restore wallet payment of the share, so
        // the card amount stays $0.00.
        view(R.id.img_check).performClick();
        view(R.id.img_check).performClick();
        List<String> shown = texts(top().getView());
        assertTrue(shown.toString(), shown.containsAll(List.of(friend, "$90.00", "$45.00", "To pay by card", "$0.00")));
        confirm();
        assertTrue(settle(this::myBookingShown));
        Map<String, Object> b = booking();
        assertEquals(List.of(CONST.YES, "90.00", "45.00", "45.00"), List.of(b.get("is_split"), b.get("total_amount"),
                b.get("each_friend_payment"), b.get("wallet_used_amount")));
        // 100 - 45 = 55: only the member's share leaves the wallet.
        assertEquals("55", server.store.user(id()).get("wallet_balance"));
    }

    @Test
    public void pairBookedAloneAfterSplitIsTurnedOffIsPaidWhollyFromWallet() throws Exception {
        String friend = pairYogaSplitWithAFriendAtPayment();
        // Turning split off drops the friend and prices the pair for one payer at $80.00.
        view(R.id.img_check_sp).performClick();
        List<String> shown = texts(top().getView());
        assertTrue(shown.toString(), shown.containsAll(List.of("$80.00", "To pay by card", "$0.00")) && !shown.contains(friend));
        confirm();
        assertTrue(settle(this::myBookingShown));
        Map<String, Object> b = booking();
        assertEquals(List.of(CONST.NO, "80.00", "80.00"), List.of(b.get("is_split"), b.get("total_amount"), b.get("wallet_used_amount")));
        // 100 - 80 = 20.
        assertEquals("20", server.store.user(id()).get("wallet_balance"));
    }

    @Test
    public void promoCodeTakesOffThePrice() throws Exception {
        member("100");
        fromMenu();
        steps(CONST.SESSION_TYPE_SINGLE, R.id.ll_training, R.id.tv_tone_up);
        go(R.id.tv_next, "BookNow");
        // An unknown code shows an alert and changes no price.
        type(R.id.et_promo_code, "NOPE");
        view(R.id.img_promo_apply).performClick();
        assertTrue(settle(() -> "This promo code is not valid.".equals(alert())));
        // Lower case is accepted; the code comes back as FIT10.
        type(R.id.et_promo_code, "fit10");
        view(R.id.img_promo_apply).performClick();
        // FIT10 takes 10%: 60.00 - 6.00 = 54.00.
        assertTrue(settle(() -> texts(top().getView()).containsAll(List.of("Promo code FIT10: $6.00 off.", "-$6.00", "$54.00"))));
        book();
        confirm();
        assertTrue(settle(this::myBookingShown));
        Map<String, Object> b = booking();
        assertEquals(List.of("FIT10", "6.00", "60.00", "54.00", "54.00"), List.of(b.get("promo_code"), b.get("promo_amount"),
                b.get("amount"), b.get("total_amount"), b.get("wallet_used_amount")));
        // Once booked, the same member cannot use the code again.
        assertEquals("You have already used this promo code.", promo("FIT10", "60.00").getMsg());
    }

    @Test
    public void serverChecksSumsWalletAndBilling() {
        // A wallet of 30 is half of the 60.00 price, which the later steps depend on.
        member("30");
        AppointmentDTO ap = appointment(CONST.SESSION_TYPE_SINGLE, "50.0");
        // The server compares the sent total with its own price and refuses 50.0.
        assertEquals("This session costs $60.00. Please book it again.", book(ap).getMsg());
        ap.setTotalAmount("60.0");
        // The app claims a wallet of 20 while the server holds 30. The server answers SUCCESS_2
        // with its own balance in myWallet so the app can update, rather than booking.
        ap.setWalletUsed(CONST.YES);
        ap.setWalletBalance("20");
        UserDTO changed = book(ap);
        assertEquals(List.of(CONST.SUCCESS_2, "30"), List.of(changed.getSuccess(), changed.getMyWallet()));
        ap.setWalletBalance("30");
        // Using 60.0 from a 30 wallet is refused; the server demands exactly the 30 available.
        ap.setWalletUsedAmount("60.0");
        assertEquals("$30.00 of your wallet goes to this booking. Please book it again.", book(ap).getMsg());
        ap.setWalletUsedAmount("30.0");
        // 60 - 30 leaves 30 for a card, and no card was chosen.
        assertEquals("Please choose a card to pay $30.00.", book(ap).getMsg());
        ap.setCardId(lastCard());
        // An unpaid charge refuses the booking and leaves both the wallet and the stored bookings
        // as they were.
        assertEquals(Billing.UNPAID, book(ap).getMsg());
        assertEquals("30", server.store.user(id()).get("wallet_balance"));
        assertTrue(booking().isEmpty() || !id().equals(booking().get("member_id")));
        Billing.paid = true;
        // Once billing succeeds, 30 comes from the wallet (leaving 0) and 30.00 from the card.
        UserDTO done = book(ap);
        assertEquals(List.of(CONST.SUCCESS_1, "0"), List.of(done.getSuccess(), done.getWalletBalance()));
        assertEquals("30.00", ((List<Map<String, Object>>) booking().get("_payments")).get(0).get("card"));
    }

    @Test
    public void splitNeedsAPairOrGroupWithinItsLimitAndValidFriends() {
        member("0");
        // Billing succeeds for the card-paid group booking at the end.
        Billing.paid = true;
        // The server names the first invalid email in the list.
        assertEquals("This email is not valid: bob@", new UserDAO().addFriend(StubServer.BASE_URL + CONST.METHOD_ADD_FRIEND,
                "[\"ann@x.example\",\"bob@\"]", user.getResult().getEmail()).getMsg());
        assertEquals(CONST.SUCCESS_1, new UserDAO().addFriend(StubServer.BASE_URL + CONST.METHOD_ADD_FRIEND,
                "[\"ann@x.example\"]", user.getResult().getEmail()).getSuccess());
        AppointmentDTO ap = appointment(CONST.SESSION_TYPE_SINGLE, "60.0");
        ap.setIsSplit(CONST.YES);
        ap.setSplitEmail("[\"ann@x.example\"]");
        // Single sessions cannot be split.
        assertEquals("A single session can't be split.", book(ap).getMsg());
        ap = appointment(CONST.SESSION_TYPE_PAIR, "80.0");
        ap.setIsSplit(CONST.YES);
        ap.setSplitEmail("[\"ann@x.example\",\"cy@x.example\"]");
        // A pair allows exactly one friend email.
        assertEquals("A pair session is you and one friend.", book(ap).getMsg());
        ap.setSplitEmail("[\"" + user.getResult().getEmail() + "\"]");
        // The member's own email is refused as a friend.
        assertEquals("You can't split a session with yourself.", book(ap).getMsg());
        ap = appointment(CONST.SESSION_TYPE_GROUP, "100.0");
        ap.setIsSplit(CONST.YES);
        ap.setSplitEmail("[\"ann@x.example\",\"cy@x.example\"]");
        ap.setCardId(lastCard());
        // A group with two friends and a card succeeds.
        assertEquals(CONST.SUCCESS_1, book(ap).getSuccess());
        // The stored total is 110.00, split three ways: 110 / 3 = 36.666..., rounded to 36.67. The
        // tax is 8.15.
        assertEquals(List.of("110.00", "36.67", "8.15"), List.of(booking().get("total_amount"),
                booking().get("each_friend_payment"), booking().get("tax_amount")));
        // The invitation mail last sent goes to the last friend in the list.
        assertEquals("cy@x.example", server.mail.last()[0]);
    }

    @Test
    public void promoCodesAreCheckedAndCalculated() {
        member("0");
        // An expired code is refused when checked.
        assertEquals("This promo code has expired.", promo("SUMMER20", "60.00").getMsg());
        UserDTO flat = promo("yoga15", "80.00");
        // YOGA15 is a flat code: 15.00 off whatever the amount.
        assertEquals(List.of("YOGA15", "flat", "15.00"), List.of(flat.getPromoCode(), flat.getCodeType(), flat.getPromoAmount()));
        // FIT10 is a percentage: 10% of 80.00 is 8.00, as 6.00 was of 60.00.
        assertEquals("8.00", promo("FIT10", "80.00").getPromoAmount());
        AppointmentDTO ap = appointment(CONST.SESSION_TYPE_SINGLE, "54.0");
        ap.setPromoCode("SUMMER20");
        // The expiry is checked again at booking time, not only when the code is applied.
        assertEquals("This promo code has expired.", book(ap).getMsg());
    }

    @Test
    public void bookingNeedsAFutureTimeAServedAddressAndATrainer() {
        member("0");
        AppointmentDTO ap = appointment(CONST.SESSION_TYPE_SINGLE, "60.0");
        // A start time in the past is refused.
        ap.setAvailableStartTime("2020-01-01 10:00:00");
        assertEquals("This start time has passed. Please choose another.", book(ap).getMsg());
        ap = appointment(CONST.SESSION_TYPE_SINGLE, "60.0");
        // These coordinates are far outside the served area.
        ap.setAddressLat("61.2181");
        ap.setAddressLong("-149.9003");
        assertEquals("Sorry, we don't offer sessions at this address yet.", book(ap).getMsg());
        ap = appointment(CONST.SESSION_TYPE_SINGLE, "60.0");
        // The member's own id is not a bookable trainer.
        ap.setTrainerId(id());
        assertEquals("This trainer is not available.", book(ap).getMsg());
        ap.setTrainerId("");
        // The workout must be the constant the app sends, not a display name.
        ap.setWorkoutType("Build Muscle");
        assertEquals("Please choose a workout.", book(ap).getMsg());
    }

    // ---------------------------------------------------------------- helpers

    /** A signed-in member with a card, an address near Union Square and this wallet balance (from earlier credit). */
    private void member(String wallet) {
        // signedIn() also stores this user in AppSession.
        user = signedIn(CONST.PN_MEMBER);
        CardDTO card = new CardDTO();
        card.setCardNumber("4242424242424242");
        card.setCardHolderName("Test Member");
        card.setExpMonth("12");
        card.setExpYear("2040");
        card.setCvv("123");
        // The card's last digits, 4242, are what fromMenu() and book() wait for on screen.
        new UserDAO().addCard(StubServer.BASE_URL + CONST.METHOD_ADD_CARD, id(), card);
        AddressDTO.Result address = new AddressDTO().new Result();
        address.setUserId(id());
        address.setAddress("333 Post Street, San Francisco, CA 94108, USA");
        address.setAddressType("Home");
        address.setZipcode("94108");
        address.setAddressLat(37.7880);
        address.setAddressLong(-122.4075);
        new UserDAO().addAddress(StubServer.BASE_URL + CONST.METHOD_ADD_ADDRESS, address);
        // The balance is set in the store, in the DTO and in the session, so the app and the
        // server agree. The server compares the two when the wallet is used.
        server.store.user(id()).put("wallet_balance", wallet);
        user.getResult().setWalletBalance(wallet);
        new AppSession(RuntimeEnvironment.getApplication()).setUser(user);
        // Both lists are static and outlive a test, so they are emptied to keep an earlier
        // member's cards and addresses off the screens.
        CardList.list.clear();
        AddressList.list.clear();
    }

    /** A member with 100 in the wallet books pair yoga, split with a signed-up friend, up to the payment screen. */
    private String pairYogaSplitWithAFriendAtPayment() {
        // The friend is signed in first so that member() leaves the booking member in the session.
        String friend = signedIn(CONST.PN_MEMBER).getResult().getEmail();
        member("100");
        fromMenu();
        steps(CONST.SESSION_TYPE_PAIR, R.id.ll_yoga, R.id.tv_vinyasa);
        go(R.id.tv_next, "BookNow");
        book();
        go(R.id.tv_sp, "AddFriend");
        // One tap adds a single friend row, staying within the pair limit.
        a.findViewById(R.id.tv_option_header).performClick();
        // Settling lets the new row appear before its email field is looked up.
        settle();
        ((EditText) view(R.id.rv_list).findViewById(R.id.et_email)).setText(friend);
        go(R.id.tv_save, "CardList");
        return friend;
    }

    private String id() {
        return user.getResult().getId();
    }

    /** A listed trainer at the Ferry Building, through the app's calls. */
    private static String trainer() {
        // Unlike signedIn(), the trainer is neither verified nor logged in. It is registered with
        // coordinates and a completed profile, and that is what the map lists.
        UserDTO t = new UserDTO();
        t.getResult().setEmail("ann.lee@test.example");
        t.getResult().setPassword(PASSWORD);
        t.getResult().setUserType(CONST.PN_TRAINER);
        t.getResult().setFirstName("Ann");
        t.getResult().setLastName("Lee");
        t.getResult().setCountryCode("1");
        t.getResult().setPhoneNumber("5559990001");
        t.getResult().setLatitude("37.7955");
        t.getResult().setLongitude("-122.3937");
        String id = new UserDAO().userRegistration(StubServer.BASE_URL + CONST.METHOD_USER_REGISTRATION, t).getResult().getId();
        new UserDAO().completeProfile(StubServer.BASE_URL + CONST.METHOD_COMPLETE_PROFILE, id, "Ann trains people.", CONST.MALE, "01-15-1990", "[]");
        // The id is what the booking's trainer_id must match.
        return id;
    }

    private void main() {
        // setup() takes the activity through create, start and resume.
        a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Waits for a fragment in the container with its view created. The extra settle lets any
        // remaining loading finish.
        assertTrue(settle(() -> top() != null && top().getView() != null));
        settle();
    }

    /** After a look at the saved cards and the address book from the profile, as a user may. */
    private void fromMenu() {
        main();
        menu("View profile");
        // Each visit waits until the server's data is shown, so the lists are loaded before
        // booking.
        go(R.id.tv_saved_cards, "CardListProfile");
        assertTrue(settle(() -> texts(top().getView()).toString().contains("4242")));
        menu("View profile");
        go(R.id.tv_address_book, "AddressListProfile");
        assertTrue(settle(() -> texts(top().getView()).toString().contains("333 Post Street")));
        // The menu reopens for every visit because a menu item replaces the screen.
        menu("Book an appointment");
        assertTrue(settle(() -> "BookAnAppointment".equals(top().getTag())));
    }

    private void menu(String title) {
        // The menu must be open for its item list to be used.
        a.getResideMenu().openMenu(ResideMenu.DIRECTION_LEFT);
        ListView menu = a.getResideMenu().getListViewMenu();
        for (int i = 0; i < menu.getCount(); i++) {
            // Every item with a matching title is clicked; the click passes a null view, which
            // this menu's handler accepts.
            if (title.equals(((ResideMenuItem) menu.getItemAtPosition(i)).getTitle())) menu.performItemClick(null, i, i);
        }
        settle();
    }

    /** The member is at Union Square: the trainer's pin, View profile, Book a workout. */
    private void fromProfile() {
        Application app = RuntimeEnvironment.getApplication();
        // Without these permissions the map cannot use the faked location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.7880);
        fix.setLongitude(-122.4075);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last known GPS fix is the member's address, so the nearby trainer search centres
        // there.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        main();
        NearByTrainer near = (NearByTrainer) top();
        // Only the trainer registered in this test is expected on the map.
        assertTrue(settle(() -> near.mMap.getMarkers().size() == 1));
        near.mMap.clickMarker(near.mMap.getMarkers().get(0));
        a.findViewById(R.id.tv_view_profile).performClick();
        assertTrue(settle(() -> "TrainerProfile".equals(top().getTag()) && texts(a).contains("Ann trains people.")));
        go(R.id.tv_book_a_workout, "BookAnAppointment");
    }

    /** Session type, mode and workout, tomorrow's first start time, the saved address. */
    private void steps(String sessionType, int mode, int workout) {
        // Any type other than single or pair selects the group option.
        go(sessionType.equals(CONST.SESSION_TYPE_SINGLE) ? R.id.ll_single : sessionType.equals(CONST.SESSION_TYPE_PAIR)
                ? R.id.ll_pair : R.id.ll_group, "ChooseSessionType");
        // Training and yoga lead to different workout screens.
        go(mode, mode == R.id.ll_training ? "TrainingWorkout" : "YogaWorkout");
        go(workout, "AppointmentDate");
        ((WheelView) view(R.id.wv_day)).setCurrentItem(1);
        // Moving the day wheel to item 1 before Next picks a later day than the first.
        go(R.id.tv_next, "BookAppointmentTrainer");
        // The address list must show the saved address and its Next button before returning to the
        // summary.
        go(R.id.ll_Address, "AddressList");
        assertTrue(settle(() -> texts(top().getView()).toString().contains("333 Post Street")));
        assertTrue(view(R.id.tv_next).isShown());
        go(R.id.tv_next, "BookAppointmentTrainer");
    }

    /** On the summary: Book now, then the saved cards. */
    private void book() {
        go(R.id.tv_book_now, "CardList");
        // Cards are loaded only when the last digits appear; Next must be visible for confirm().
        assertTrue(settle(() -> texts(top().getView()).toString().contains("4242")));
        assertTrue(view(R.id.tv_next).isShown());
    }

    /** Next on the payment screen and Yes in the confirmation. */
    private void confirm() {
        view(R.id.tv_next).performClick();
        // Waits for the custom confirmation dialog, identified by its Yes view.
        assertTrue(settle(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
    }

    private boolean myBookingShown() {
        // The bookings screen must show the booking id of the first stored booking.
        return "MemberMyBookingMainFragment".equals(top().getTag())
                && texts(top().getView()).toString().contains("Booking id " + booking().get("booking_id"));
    }

    private Map<String, Object> booking() {
        // Returns the first stored booking, or an empty map when none exists.
        return server.store.bookings.isEmpty() ? Map.of() : server.store.bookings.get(0);
    }

    private UserDTO promo(String code, String amount) {
        return new UserDAO().getPromoCode(StubServer.BASE_URL + CONST.METHOD_PROMO_CODE, id(), code, amount);
    }

    /** A booking as CardList sends it, tomorrow near Union Square, paid by card without the wallet. */
    private AppointmentDTO appointment(String sessionType, String total) {
        // The fields match a card payment without the wallet or a split, priced by the caller.
        AppointmentDTO ap = new AppointmentDTO();
        ap.setSessionType(sessionType);
        ap.setSessionMode(CONST.SESSION_MODE_TRAINING);
        ap.setWorkoutType(CONST.BURN_FAT);
        // Tomorrow's start time is written in UTC to match the "UTC" zone that
        // book(AppointmentDTO) sends.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        ap.setAvailableStartTime(utc.format(new Date(System.currentTimeMillis() + 86400000L)));
        ap.setAddress("333 Post Street, San Francisco, CA 94108, USA");
        ap.setAddressLat("37.788");
        ap.setAddressLong("-122.4075");
        ap.setAmount(total);
        ap.setTotalAmount(total);
        ap.setTrainerId("");
        ap.setWalletUsed(CONST.NO);
        ap.setIsSplit(CONST.NO);
        return ap;
    }

    private UserDTO book(AppointmentDTO ap) {
        // Goes straight to the server, bypassing the app's screens.
        return new UserDAO().bookAnAppointment(StubServer.BASE_URL + CONST.METHOD_BOOK_AN_APPOINTMENT, id(), "Test", "", "UTC", ap);
    }

    /** A screenshot without the views of screens gone back from (their exit animation never ends here). */
    private void shot(String name) throws Exception {
        ((ViewGroup) a.findViewById(R.id.container)).clearDisappearingChildren();
        // Requires the class's native graphics mode.
        screenshot(a, name);
    }

    /** The push types queued for a user. */
    private static List<String> pushes(String userId) {
        List<String> types = new java.util.ArrayList<>();
        // Each queued push's "location" value is its type.
        for (Map<String, String> p : server.store.takePushes(userId)) types.add(p.get("location"));
        return types;
    }

    private static String lastCard() {
        // The id of the most recently added card, which is this member's card when member() ran
        // last.
        return (String) server.store.cards.get(server.store.cards.size() - 1).get("id");
    }

    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert exists or the latest one is no longer showing.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    private void go(int id, String next) {
        View v = view(id);
        // The assertion message is the expected tag, so a missing view names the step that failed.
        assertNotNull(next, v);
        v.performClick();
        // On timeout, the message gives the current tag, the expected one and the texts on screen.
        assertTrue(top().getTag() + " -> " + next + " " + texts(a), settle(() -> next.equals(top().getTag()) && top().getView() != null));
    }

    private View view(int id) {
        // Searches only the top fragment's view, not views the activity holds elsewhere.
        return top().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private Fragment top() {
        // The fragment currently in R.id.container; its tag names the screen.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
