/*
 * Exercises the trainer's profile, the earnings drill-down and the bank information form against
 * the stub server. Each test empties the server's users, bookings, reviews and bank records, signs
 * users in, and builds a history through paid(), which runs a booking through the server's own
 * calls from request to payment. MainActivity is then built and a screen is reached through the
 * slide menu. The helpers read the fragment in R.id.container, its texts, spinners and dialogs,
 * and the test waits with settle after each action because loading runs asynchronously.
 */
package com.it.helthee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.it.helthee.dao.TrainerDAO;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.AppointmentDTO;
import com.it.helthee.dto.MyEarningsListDTO;
import com.it.helthee.dto.MyEarningsNewListDTO;
import com.it.helthee.dto.TrainerBookingDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenuItem;
import com.it.helthee.util.CONST;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

/** The trainer's profile with its reviews, earnings by week, day and booking, and the bank information. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainerProfileEarningsTest extends AppTest {

    private static final String BASE = StubServer.BASE_URL;
    /** A Monday at least a day ahead: bookings start in the future. */
    private static final LocalDate MONDAY = LocalDate.now(ZoneOffset.UTC).plusDays(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));

    @Before
    public void emptyServer() {
        // Cleared before every test so that row counts, sums and the empty bank store checked
        // below see only what the test itself created.
        for (List<?> l : List.of(server.store.users, server.store.bookings, server.store.reviews, server.store.bankInfo)) l.clear();
    }

    @Test
    public void theProfileShowsTheTrainersDetailsRowsAndTheReviewsMembersLeft() throws Exception {
        UserDTO member = signedIn(CONST.PN_MEMBER);
        UserDTO trainer = signedIn(CONST.PN_TRAINER);
        // Books, completes and pays one session so the member may review it; the returned
        // appointment id ties the review to that booking.
        String paid = paid(member, id(trainer), MONDAY, "10:00");
        new TrainerDAO().addReviewMember(BASE + CONST.METHOD_ADD_REVIEW_MEMBER, id(member), "Great coach", "5.0", paid, id(trainer));
        MainActivity a = main();
        menu(a, "View profile");
        // The loading panel hiding marks the profile call as answered.
        assertTrue(settle(() -> top(a) instanceof TrainerProfileMenu && top(a).getView() != null && !loader(a).isShown()));
        assertTrue(texts(a).containsAll(List.of("Profile", "Review", trainer.getResult().getFullName(), trainer.getResult().getEmail(),
                trainer.getResult().getPhoneNumber(), "Address book", "Saved cards", "Change password", "Edit bank account info")));
        // The header rating comes from the single 5.0 review added above; a delta of 0 requires
        // that exact value.
        assertEquals(5f, ((RatingBar) a.findViewById(R.id.ll_parallax_header).findViewById(R.id.rb_rating)).getRating(), 0);   // rated after sign-in
        screenshot(a, "trainer-profile");
        tapText(a, "Review");
        assertTrue(settle(() -> texts(a).containsAll(List.of("Great coach", member.getResult().getFullName()))));

        // from the menu header's name; the profile call failing (no network) shows Retry, which loads it again
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored; setting null makes the connectivity
        // check report no network.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        a.getResideMenu().getMenuHeaderTitle().performClick();
        assertTrue(settle(() -> top(a).getView() != null && loader(a).findViewById(R.id.btn_retry).isShown()));
        assertTrue(texts(loader(a)).contains(a.getString(R.string.network_error)));
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network restored, Retry repeats the profile request, and the panel hiding shows
        // that it succeeded.
        loader(a).findViewById(R.id.btn_retry).performClick();
        assertTrue(settle(() -> !loader(a).isShown()));
    }

    @Test
    public void earningsByWeekThenDayThenTheDaysBookingsWithTheCommissionThenTheMember() throws Exception {
        UserDTO member = signedIn(CONST.PN_MEMBER);
        String trainer = id(signedIn(CONST.PN_TRAINER));
        // Four paid $60 bookings: two on Monday, one on Wednesday of the same week and one the
        // following Monday, which gives two week rows.
        paid(member, trainer, MONDAY, "10:00");
        paid(member, trainer, MONDAY, "12:00");
        paid(member, trainer, MONDAY.plusDays(2), "10:00");
        paid(member, trainer, MONDAY.plusDays(7), "10:00");
        MainActivity a = main();
        menu(a, "My earnings");
        RecyclerView weeks = a.findViewById(R.id.rv_list);
        assertTrue(settle(() -> top(a) instanceof MyEarnings && weeks.getChildCount() == 2));
        // The later week comes first: one booking of $60 less the 20% commission is $48. The
        // earlier week holds three bookings, 3 × $48 = $144.
        assertEquals(List.of(week(MONDAY.plusDays(7)), "$48.00"), texts(weeks.getChildAt(0)));
        assertEquals(List.of(week(MONDAY), "$144.00"), texts(weeks.getChildAt(1)));
        screenshot(a, "trainer-earnings-weeks");

        // Opening the earlier week lists its days: Monday with 2 × $48 = $96, then Wednesday with
        // $48.
        weeks.getChildAt(1).performClick();
        assertTrue(settle(() -> top(a) instanceof MyEarningsNext && rows(a).getChildCount() == 2));
        assertTrue(texts(top(a).getView()).containsAll(List.of(week(MONDAY), "$144.00")));
        assertEquals("$96.00", texts(rows(a).getChildAt(0)).get(1));
        assertEquals("$48.00", texts(rows(a).getChildAt(1)).get(1));
        screenshot(a, "trainer-earnings-days");

        // Monday's row lists its two bookings with the day total $96; each row's text pairs the
        // trainer's $48 with the 20.00% commission and the $60 total.
        rows(a).getChildAt(0).performClick();
        assertTrue(settle(() -> top(a) instanceof MyEarningsRequest && rows(a).getChildCount() == 2));
        List<String> day = texts(top(a).getView());
        assertTrue(day.toString(), day.containsAll(List.of("$96.00", member.getResult().getFullName(), "$48.00 (20.00% of  $60.00)")));
        screenshot(a, "trainer-earnings-bookings");

        // The booking row's image opens the member's profile, whose arguments carry the member's
        // id.
        rows(a).getChildAt(0).findViewById(R.id.iv_trainer).performClick();
        assertTrue(settle(() -> top(a) instanceof MemberProfile && texts(top(a).getView()).contains(member.getResult().getFullName())));
        assertEquals(id(member), top(a).getArguments().getString(CONST.PN_USER_ID));
    }

    /** Only the trainer's completed and paid bookings count, less the commission, by ISO week and day. */
    @Test
    public void weekAndDaySums() {
        UserDTO member = signedIn(CONST.PN_MEMBER);
        // A second trainer lets bob's booking show that sums are kept per trainer.
        String ann = id(signedIn(CONST.PN_TRAINER)), bob = id(signedIn(CONST.PN_TRAINER));
        UserDAO dao = new UserDAO();
        // Before any booking, the list call answers with this message rather than rows.
        assertEquals("You have no earnings yet. Completed, paid sessions show here.",
                dao.myEarningsList(BASE + CONST.METHOD_MY_EARNINGS, ann).getMsg());
        paid(member, ann, MONDAY.plusDays(6), "09:00");                  // Sunday: still the same ISO week
        paid(member, ann, MONDAY.plusDays(6), "18:00");
        paid(member, bob, MONDAY.plusDays(6), "09:00");                  // another trainer's
        String done = paid(member, ann, MONDAY.plusDays(1), "09:00");
        Store.find(server.store.bookings, "appointment_id", done).put("_state", CONST.COMPLETE);   // completed, not paid yet

        // Only ann's two Sunday bookings count: bob's belongs to another trainer, and the Tuesday
        // one was put back to the completed state.
        List<MyEarningsListDTO.Result> weeks = dao.myEarningsList(BASE + CONST.METHOD_MY_EARNINGS, ann).getResult();
        assertEquals(1, weeks.size());
        // Week and year are the ISO week-based fields, so a day near New Year can belong to the
        // neighbouring year's week; the server's pair must match.
        String w = "" + MONDAY.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), y = "" + MONDAY.get(IsoFields.WEEK_BASED_YEAR);
        // Two bookings at $60 less 20% give 2 × $48 = 96.00, written with two decimals.
        assertEquals(List.of(w, y, "96.00"), List.of(weeks.get(0).getWeek(), weeks.get(0).getYear(), weeks.get(0).getAmount()));
        // The week call takes the week and year strings read above and answers with the week total
        // and one row per day that has earnings, here only the Sunday.
        MyEarningsNewListDTO days = dao.myEarningsWeek(BASE + CONST.METHOD_MY_EARNINGS_WEEK, ann, w, y);
        assertEquals("96.00", days.getAllWeekAmount());
        assertEquals(List.of(MONDAY.plusDays(6).toString()), List.of(days.getResult().get(0).getListDate()));
        TrainerBookingDTO bookings = dao.myEarningsRequest(BASE + CONST.METHOD_MY_EARNINGS_REQUEST, ann, MONDAY.plusDays(6).toString());
        assertEquals("96.00", bookings.getAllDayAmount());
        // A booking's amount is the trainer's share: a 60.00 total less a 20 percent commission is
        // 48.00. The commission comes back as a plain number.
        assertEquals(List.of("48.00", "60.00", "20"), List.of(bookings.getResult().get(0).getAmount(),
                bookings.getResult().get(0).getTotalAmount(), bookings.getResult().get(0).getCommission()));
        // A week with no earnings and the Tuesday whose only booking is unpaid both answer success
        // 0; a member's id gets User not found.
        assertEquals(CONST.SUCCESS_0, dao.myEarningsWeek(BASE + CONST.METHOD_MY_EARNINGS_WEEK, ann, w, "1999").getSuccess());
        assertEquals(CONST.SUCCESS_0, dao.myEarningsRequest(BASE + CONST.METHOD_MY_EARNINGS_REQUEST, ann, MONDAY.plusDays(1).toString()).getSuccess());
        assertEquals("User not found.", dao.myEarningsList(BASE + CONST.METHOD_MY_EARNINGS, id(member)).getMsg());
    }

    @Test
    public void bankInformationFromTheProfileWithPickersLicenceFromTheGalleryAndDateOfBirthSaved() throws Exception {
        UserDTO trainer = signedIn(CONST.PN_TRAINER);                   // its profile's date of birth: 01-15-1990
        MainActivity a = bank();
        // The date of birth is filled from the profile, and both spinners start on their hint
        // rows.
        assertEquals("01-15-1990", text(a, R.id.tv_dob));
        assertEquals(List.of("Country", "State"), List.of(shownItem(a, R.id.spn_country), shownItem(a, R.id.spn_state)));
        type(a, R.id.et_bank_name, "First Bank");
        type(a, R.id.et_account_holder_first_name, "Test");
        type(a, R.id.et_account_holder_last_name, "Trainer");
        type(a, R.id.et_account_number, "000123456789");
        type(a, R.id.et_routing_number, "110000000");
        type(a, R.id.et_social_security_no, "6789");
        type(a, R.id.et_city, "New York");
        type(a, R.id.et_zip, "10001");
        type(a, R.id.et_address_line, "1 Main St");
        ((Spinner) a.findViewById(R.id.spn_country)).setSelection(1);
        ((Spinner) a.findViewById(R.id.spn_state)).setSelection(6);
        // Country index 1 is United States and state index 6 is New York, as the stored ids 1 and
        // 6 and the code NY below confirm.
        settle();
        assertEquals(List.of("United States", "New York"), List.of(shownItem(a, R.id.spn_country), shownItem(a, R.id.spn_state)));

        a.findViewById(R.id.tv_dob).performClick();
        settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker p = picker.getDatePicker();
        // DatePicker months count from 0, so 0 is January; updateDate(1988, 4, 20) below is May
        // 20, shown as 05-20-1988.
        assertEquals(List.of(1990, 0, 15), List.of(p.getYear(), p.getMonth(), p.getDayOfMonth()));   // opens on the saved date
        picker.updateDate(1988, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("05-20-1988", text(a, R.id.tv_dob));

        // A licence image is required to save; this time it comes from the gallery.
        licence(a, R.id.iv_gallery);
        a.findViewById(R.id.tv_save).performClick();
        // Saving shows the confirmation and returns to the profile.
        assertTrue(settle(() -> "Your bank information has been saved.".equals(alert()) && top(a) instanceof TrainerProfileMenu));
        // The stored record is looked up by the owner's user id; country and state are kept both
        // as ids and as a name and a short code.
        Map<String, Object> saved = Store.find(server.store.bankInfo, "_user_id", id(trainer));
        assertEquals(List.of("First Bank", "000123456789", "110000000", "6789", "05-20-1988", "1", "United States", "6", "NY"),
                List.of(saved.get("bank_name"), saved.get("account_number"), saved.get("routing_number"), saved.get("ssn_no"),
                        saved.get("dob"), saved.get("country_id"), saved.get("country_name"), saved.get("state_id"), saved.get("state_short_code")));
        // The licence file named in the record exists in the server's upload folder and is not
        // empty, so the cropped image was uploaded.
        assertTrue(new File(server.uploadDir, (String) saved.get("license_image")).length() > 0);

        // The confirmation is dismissed so it is no longer open over the profile when the next tap
        // comes.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        tapText(a, "Edit bank account info");
        // Reopening loads the saved record back; the bank name showing marks that it has loaded.
        assertTrue(settle(() -> top(a) instanceof EditBankInformation && "First Bank".equals(text(a, R.id.et_bank_name))));
        assertEquals(List.of("05-20-1988", "United States", "New York", "1 Main St"),
                List.of(text(a, R.id.tv_dob), shownItem(a, R.id.spn_country), shownItem(a, R.id.spn_state), text(a, R.id.et_address_line)));
        screenshot(a, "trainer-bank-information");
    }

    /** Each field is checked and every problem listed at once; nothing is sent until all pass. A licence from the camera.
     *  No date of birth is stored, so one is asked for. */
    @Test
    public void bankFieldChecksAndALicenceFromTheCamera() throws Exception {
        String trainer = id(signedIn(CONST.PN_TRAINER));
        // An empty stored date of birth leaves the picker field blank, so its check fails too.
        server.store.user(trainer).put("dob", "");
        MainActivity a = bank();
        // Saving the untouched form gives thirteen messages in one dialog, in the order listed
        // here.
        a.findViewById(R.id.tv_save).performClick();
        problems(a, R.string.please_enter_bank_name, R.string.account_holder_first_name_empty, R.string.account_holder_name_last_empty,
                R.string.please_enter_account_number, R.string.please_enter_routing_number, R.string.please_select_dob, R.string.ssn_empty,
                R.string.please_upload_license, R.string.please_select_country, R.string.please_select_state, R.string.please_enter_city,
                R.string.please_enter_zipcode, R.string.please_enter_addressline);
        a.findViewById(R.id.tv_dob).performClick();
        settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is March, so the saved date becomes 03-03-1991.
        picker.updateDate(1991, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.et_bank_name, "First Bank");
        type(a, R.id.et_account_holder_first_name, "Test");
        type(a, R.id.et_account_holder_last_name, "Trainer");
        // In this round four fields fail: a one-digit account number, an eight-digit routing
        // number, a five-digit SSN and a three-digit zip; the others pass.
        type(a, R.id.et_account_number, "1");
        type(a, R.id.et_routing_number, "12345678");
        type(a, R.id.et_social_security_no, "12345");
        type(a, R.id.et_city, "Austin");
        type(a, R.id.et_zip, "787");
        type(a, R.id.et_address_line, "2 Oak Ave");
        ((Spinner) a.findViewById(R.id.spn_country)).setSelection(1);
        ((Spinner) a.findViewById(R.id.spn_state)).setSelection(8);
        settle();
        licence(a, R.id.iv_camera);
        a.findViewById(R.id.tv_save).performClick();
        problems(a, R.string.account_number_invalid, R.string.routing_number_invalid, R.string.ssn_invalid, R.string.please_enter_zipcode);
        // Nothing was stored while any check failed.
        assertTrue(server.store.bankInfo.isEmpty());
        // A two-digit account, a nine-digit routing number, a four-digit SSN and a five-digit zip
        // pass every check.
        type(a, R.id.et_account_number, "12");
        type(a, R.id.et_routing_number, "123456789");
        type(a, R.id.et_social_security_no, "1234");
        type(a, R.id.et_zip, "78701");
        a.findViewById(R.id.tv_save).performClick();
        assertTrue(settle(() -> "Your bank information has been saved.".equals(alert())));
        Map<String, Object> saved = Store.find(server.store.bankInfo, "_user_id", trainer);
        // State index 8 is stored as TX; the date is the one chosen in the picker.
        assertEquals(List.of("TX", "03-03-1991"), List.of(saved.get("state_short_code"), saved.get("dob")));
    }

    /** The bank information's answer comes in after the user has gone back from it. */
    @Test
    public void backWhileTheBankInformationLoadsReturnsToTheProfile() throws Exception {
        signedIn(CONST.PN_TRAINER);
        MainActivity a = main();
        menu(a, "View profile");
        assertTrue(settle(() -> top(a) instanceof TrainerProfileMenu && !loader(a).isShown()));
        List<Runnable> loading = new ArrayList<>();
        // From here each AsyncTask is queued in the list instead of run, so the bank information
        // request stays pending.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        a.findViewById(R.id.tv_edit_bank_account_info).performClick();
        assertTrue(settle(() -> top(a) instanceof EditBankInformation));
        Fragment bank = top(a);
        // The default executor is restored so later tasks run as usual; the queued ones still
        // wait.
        ShadowPausedAsyncTask.overrideExecutor(null);
        a.onBackPressed();
        // The fragment has left its activity before its request completes.
        assertTrue(settle(() -> bank.getActivity() == null));
        // Running the queued request now delivers its answer to the detached fragment; the profile
        // has to remain on top afterwards.
        loading.forEach(Runnable::run);
        settle();
        assertTrue(top(a) instanceof TrainerProfileMenu);
    }

    // ---------------------------------------------------------------- the members' and the server's side

    private static String id(UserDTO user) {
        return user.getResult().getId();
    }

    /** Through the server's calls: the member books a single session with the trainer on this day at this
     *  UTC time (from the wallet), the trainer accepts, starts and completes it, the member pays. */
    private static String paid(UserDTO member, String trainer, LocalDate day, String time) {
        // The wallet is topped up to $60 every time, so the wallet pays the whole $60 session and
        // one member can book again and again.
        server.store.user(id(member)).put("wallet_balance", "60");
        AppointmentDTO b = new AppointmentDTO();
        b.setSessionType(CONST.SESSION_TYPE_SINGLE);
        b.setSessionMode(CONST.SESSION_MODE_TRAINING);
        b.setWorkoutType(CONST.BUILD_MUSCLE);
        b.setWorkoutTypeId(CONST.BUILD_MUSCLE);
        b.setTrainerPreference(CONST.EITHER);
        b.setFitness("3");
        // Day and time with seconds, read in the UTC zone passed to the booking call.
        b.setAvailableStartTime(day + " " + time + ":00");
        b.setAddress("Ferry Building");
        b.setAddressType("Home");
        b.setAddressLat("37.7955");
        b.setAddressLong("-122.3937");
        b.setAmount("60");
        b.setTotalAmount("60");
        b.setWalletUsed(CONST.YES);
        b.setWalletBalance("60");
        b.setWalletUsedAmount("60");
        b.setIsSplit(CONST.NO);
        b.setTrainerId(trainer);
        UserDTO r = new UserDAO().bookAnAppointment(BASE + CONST.METHOD_BOOK_AN_APPOINTMENT, id(member),
                member.getResult().getFullName(), "", "UTC", b);
        assertEquals(r.getMsg(), CONST.SUCCESS_1, r.getSuccess());
        // The appointment id is taken from the first record in the server's bookings list.
        String appointment = (String) server.store.bookings.get(0).get("appointment_id");
        TrainerDAO dao = new TrainerDAO();
        // The trainer accepts through the hire call, then moves the booking to on-workout and then
        // to complete, rating it 4.0.
        dao.changeStatusByTrainer(BASE + CONST.METHOD_CHANGE_STATUS_HIRE_APPOINTMENT, appointment, trainer, "", CONST.ACCEPT, "", "", "", "");
        dao.changeStatusByTrainer(BASE + CONST.METHOD_CHANGE_STATUS_BY_TRAINER, appointment, trainer, "", CONST.ON_WORKOUT, "", "", "", "");
        dao.changeStatusByTrainer(BASE + CONST.METHOD_CHANGE_STATUS_BY_TRAINER, appointment, trainer, "", CONST.COMPLETE, "", "", "Good", "4.0");
        // The member's payment is what makes the booking count as earnings; a booking left
        // completed but unpaid is excluded.
        r = dao.completePayment(BASE + CONST.METHOD_COMPLETE_PAYMENT, appointment, id(member), member.getResult().getFullName(),
                CONST.COMPLETE_PAYMENT, trainer);
        assertEquals(r.getMsg(), CONST.SUCCESS_1, r.getSuccess());
        return appointment;
    }

    /** "Mar 02 - Mar 08, 2026": the week of this day, as the server labels it. */
    private static String week(LocalDate d) {
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("MMM dd", java.util.Locale.US);
        // Monday and Sunday of the day's ISO week, with the year taken from the Sunday, so a week
        // running from December into January carries the new year.
        return f.format(d.with(DayOfWeek.MONDAY)) + " - " + f.format(d.with(DayOfWeek.SUNDAY)) + ", " + d.with(DayOfWeek.SUNDAY).getYear();
    }

    // ---------------------------------------------------------------- the host's part and the screens

    /** MainActivity as SignIn starts it for the signed-in trainer. */
    private static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Waits until the first fragment has a view, so that screens can be read.
        assertTrue(settle(() -> top(a) != null && top(a).getView() != null));
        return a;
    }

    private static void menu(MainActivity a, String title) {
        ListView menu = a.getResideMenu().getListViewMenu();
        for (int i = 0; i < menu.getCount(); i++) {
            // Each item whose title matches is clicked by its position; the view argument is null
            // because the item is found through the adapter.
            if (title.equals(((ResideMenuItem) menu.getAdapter().getItem(i)).getTitle())) menu.performItemClick(null, i, i);
        }
        settle();
    }

    /** The menu's "View profile", then "Edit bank account info": the bank information loaded. */
    private static MainActivity bank() {
        MainActivity a = main();
        menu(a, "View profile");
        assertTrue(settle(() -> top(a) instanceof TrainerProfileMenu));
        tapText(a, "Edit bank account info");
        // More than one state entry means the state list has loaded past its hint row.
        assertTrue(settle(() -> top(a) instanceof EditBankInformation && ((Spinner) a.findViewById(R.id.spn_state)).getCount() > 1));
        return a;
    }

    /** The licence image: the bottom sheet's camera or gallery, the host's camera or picker answering, then its crop. */
    private static void licence(MainActivity a, int source) {
        // Permissions are granted up front so that camera and storage access proceed without
        // prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        // AccountTest.Media is registered for the MediaStore authority so that the gallery URI
        // below resolves.
        Robolectric.setupContentProvider(AccountTest.Media.class, MediaStore.AUTHORITY);
        a.findViewById(R.id.tv_license_edit).performClick();
        // source is the sheet's iv_gallery or iv_camera view.
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent answer = new Intent();
        if (source == R.id.iv_gallery) {
            // The gallery answers with a content URI; the camera's answer carries none, since it
            // was handed an EXTRA_OUTPUT target.
            answer.setData(Uri.parse("content://media/external/images/media/7"));
        } else {
            assertTrue(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
        }
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, answer);
        // Either way the app then asks for a crop, which is answered with a 256×256 bitmap in the
        // data extra.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)));
        settle();
    }

    private static Fragment top(MainActivity a) {
        // Returns null while the container is empty, which the wait in main() relies on.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The trainer profile's loading panel. */
    private static View loader(MainActivity a) {
        return top(a).getView().findViewById(R.id.ll_loading);
    }

    private static RecyclerView rows(MainActivity a) {
        return top(a).getView().findViewById(R.id.rv_list);
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) top(a).getView().findViewById(id)).getText().toString();
    }

    private static void type(MainActivity a, int id, String text) {
        ((EditText) top(a).getView().findViewById(id)).setText(text);
    }

    /** What the closed spinner shows. */
    private static String shownItem(MainActivity a, int id) {
        // The selected view is the spinner's closed face; its first text is what the user sees.
        return texts(((Spinner) top(a).getView().findViewById(id)).getSelectedView()).get(0);
    }

    /** The check dialog lists these problems, one a line; it is then closed. */
    private static void problems(MainActivity a, int... ids) {
        List<String> expected = new ArrayList<>();
        for (int id : ids) expected.add(a.getString(id));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The messages are joined with newlines, so both their content and their order have to
        // match.
        assertEquals(String.join("\n", expected), shadowOf(d).getMessage().toString());
        d.dismiss();
    }

    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null while no dialog exists or the latest one is closed, so a settle on it keeps waiting
        // until the confirmation shows.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

}
