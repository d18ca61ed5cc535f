package com.it.helthee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.AddressDTO;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import pk.wheel.widget.WheelView;
import stubserver.Billing;

/** Booking and paying a session: the booking steps, promo code, wallet, card and split. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookingTest extends AppTest {

    private MainActivity a;
    int shot;
    private UserDTO user;

    @After
    public void unpaid() {
        Billing.paid = false;
    }

    @Test
    public void singleTrainingPaidFromWallet() throws Exception {
        member("100");
        start(CONST.SESSION_TYPE_SINGLE, R.id.ll_training, R.id.tv_bulid_muscle);
        go(R.id.ll_parking_direction, "GoalParkingDirectionNote");
        type(R.id.et_message, "Park behind the gym");
        go(R.id.tv_save, "BookAppointmentTrainer");
        go(R.id.ll_health_direction, "HealthMedical");
        type(R.id.et_message, "Bad left knee");
        go(R.id.tv_save, "BookAppointmentTrainer");
        go(R.id.tv_next, "BookNow");
        List<String> summary = texts(top().getView());
        assertTrue(summary.toString(), summary.contains("Build Muscle") && summary.contains("Bad left knee")
                && summary.contains("Park behind the gym") && summary.contains("$60.00"));
        screenshot(a, "booking-summary");
        pay();
        Map<String, Object> b = booking();
        assertEquals(CONST.BUILD_MUSCLE, b.get("workout_type"));
        assertEquals("Bad left knee", b.get("medical_history"));
        assertEquals("Bad left knee", server.store.user(id()).get("medical_history"));
        assertEquals("60.00", b.get("wallet_used_amount"));
        assertEquals("", b.get("transaction_id"));
        assertEquals("open", b.get("_state"));
        assertEquals("40", server.store.user(id()).get("wallet_balance"));
        assertEquals(40, Double.parseDouble(new AppSession(a).getUser().getResult().getWalletBalance()), 0);
    }

    // ---------------------------------------------------------------- helpers

    /** A signed-in member with a card, an address in San Francisco and this wallet balance. */
    private void member(String wallet) {
        user = signedIn(CONST.PN_MEMBER);
        AppSession session = new AppSession(RuntimeEnvironment.getApplication());
        String base = session.getUrls().getResult().getBaseurl();
        CardDTO card = new CardDTO();
        card.setCardNumber("4242424242424242");
        card.setCardHolderName("Test Member");
        card.setExpMonth("12");
        card.setExpYear("2040");
        card.setCvv("123");
        new UserDAO().addCard(base + CONST.METHOD_ADD_CARD, id(), card);
        AddressDTO.Result address = new AddressDTO().new Result();
        address.setUserId(id());
        address.setAddress("333 Post Street, San Francisco, CA 94108, USA");
        address.setAddressType("Home");
        address.setAppartmentRoom("");
        address.setZipcode("94108");
        address.setAddressLat(37.7880);
        address.setAddressLong(-122.4075);
        new UserDAO().addAddress(base + CONST.METHOD_ADD_ADDRESS, address);
        server.store.user(id()).put("wallet_balance", wallet);
        user.getResult().setWalletBalance(wallet);
        session.setUser(user);
        CardList.list.clear();
        AddressList.list.clear();
    }

    private String id() {
        return user.getResult().getId();
    }

    /** From the menu: session type, mode and workout, tomorrow's first slot, the saved address. */
    private void start(String sessionType, int mode, int workout) {
        a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        assertTrue(settle(() -> top() != null && top().getView() != null));
        settle();
        a.getResideMenu().openMenu(ResideMenu.DIRECTION_LEFT);
        for (int i = 0; i < a.getResideMenu().getListViewMenu().getCount(); i++) {
            if ("Book an appointment".equals(((ResideMenuItem) a.getResideMenu().getListViewMenu().getItemAtPosition(i)).getTitle())) {
                a.getResideMenu().getListViewMenu().performItemClick(null, i, i);
            }
        }
        assertTrue(settle(() -> "BookAnAppointment".equals(top().getTag())));
        go(sessionType.equals(CONST.SESSION_TYPE_SINGLE) ? R.id.ll_single : sessionType.equals(CONST.SESSION_TYPE_PAIR)
                ? R.id.ll_pair : R.id.ll_group, "ChooseSessionType");
        go(mode, mode == R.id.ll_training ? "TrainingWorkout" : "YogaWorkout");
        go(workout, "AppointmentDate");
        ((WheelView) view(R.id.wv_day)).setCurrentItem(1);
        go(R.id.tv_next, "BookAppointmentTrainer");
        go(R.id.ll_Address, "AddressList");
        assertTrue(settle(() -> texts(top().getView()).toString().contains("333 Post Street")));
        go(R.id.tv_next, "BookAppointmentTrainer");
    }

    /** On the summary: book now, wait for the cards, pay, confirm; then My bookings shows the booking. */
    private void pay() {
        go(R.id.tv_book_now, "CardList");
        assertTrue(settle(() -> texts(top().getView()).toString().contains("4242")));
        view(R.id.tv_next).performClick();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_yes).performClick();
        assertTrue(settle(() -> "MemberMyBookingMainFragment".equals(top().getTag())
                && texts(top().getView()).toString().contains("Booking id " + booking().get("booking_id"))));
    }

    private Map<String, Object> booking() {
        return server.store.bookings.isEmpty() ? Map.of() : server.store.bookings.get(0);
    }

    private void go(int id, String next) {
        View v = view(id);
        assertNotNull(next, v);
        v.performClick();
        assertTrue(top().getTag() + " -> " + next + " " + texts(a), settle(() -> next.equals(top().getTag()) && top().getView() != null));
        settle();
        ((android.view.ViewGroup) a.findViewById(R.id.container)).clearDisappearingChildren();
        try { screenshot(a, "bk-" + (++shot) + "-" + next); } catch (Exception e) { throw new RuntimeException(e); }
        android.view.ViewGroup c = a.findViewById(R.id.container);
        for (int i = 0; i < c.getChildCount(); i++) System.out.println("CHILD " + shot + " " + i + " " + c.getChildAt(i) + " " + c.getChildAt(i).getVisibility());
        try { java.lang.reflect.Field f = android.view.ViewGroup.class.getDeclaredField("mDisappearingChildren"); f.setAccessible(true); System.out.println("DISAPPEARING " + shot + " " + f.get(c));
         f = android.view.ViewGroup.class.getDeclaredField("mTransitioningViews"); f.setAccessible(true); System.out.println("TRANSITIONING " + shot + " " + f.get(c)); } catch (Exception e) { e.printStackTrace(); }
    }

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private Fragment top() {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
