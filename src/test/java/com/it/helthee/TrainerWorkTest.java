package com.it.helthee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.AppointmentDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.util.CONST;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stubserver.Store;
import stubserver.StubServer;

/** Issue 12: a trainer's work: booking requests near, the booking detail and its actions, my bookings, a member's profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NearTest.HostGeocoder.class)
public class TrainerWorkTest extends AppTest {

    @Test
    public void requestsNearMeOnTheMapAndListAndApplying() throws Exception {
        UserDTO member = signedIn(CONST.PN_MEMBER);
        String near = book(member, "", 37.7955, -122.3937);     // Ferry Building
        book(member, "", 34.0094, -118.4973);                    // Santa Monica: too far
        String trainer = id(signedIn(CONST.PN_TRAINER));
        position(37.7880, -122.4075);                            // Union Square
        MainActivity a = main();
        FindBookingRequests find = (FindBookingRequests) top(a);
        assertTrue(settle(() -> find.mMap.getMarkers().size() == 1));
        assertEquals("37.788", server.store.user(trainer).get("latitude"));
        screenshot(a, "trainer-requests-map");
        find.mMap.clickMarker(find.mMap.getMarkers().get(0));
        View slider = a.findViewById(R.id.rl_info);
        assertTrue(slider.isShown());
        System.out.println(texts(slider));
        screenshot(a, "trainer-requests-slider");
        a.findViewById(R.id.ll_list).performClick();
        settle();
        ListView list = a.findViewById(R.id.lv_request);
        assertTrue(list.isShown());
        screenshot(a, "trainer-requests-list");
        list.getChildAt(0).findViewById(R.id.ll_item).performClick();
        assertTrue(settle(() -> "TrainerBookingDetail".equals(top(a).getTag()) && texts(a).contains("Apply")));
        screenshot(a, "trainer-detail-open");
        System.out.println(texts(a));
    }

    // ---------------------------------------------------------------- helpers

    private static String id(UserDTO user) {
        return user.getResult().getId();
    }

    /** The member's side: a single training session tomorrow at this point, paid from the wallet, with the
     *  trainer asked for by name (a hire) or none (trainerId "": an open request). Its appointment id. */
    private static String book(UserDTO member, String trainerId, double lat, double lon) {
        server.store.user(id(member)).put("wallet_balance", "60");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd 10:00:00", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        AppointmentDTO b = new AppointmentDTO();
        b.setSessionType(CONST.SESSION_TYPE_SINGLE);
        b.setSessionMode(CONST.SESSION_MODE_TRAINING);
        b.setWorkoutType(CONST.BUILD_MUSCLE);
        b.setWorkoutTypeId(CONST.BUILD_MUSCLE);
        b.setTrainerPreference(CONST.EITHER);
        b.setFitness("3");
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
        UserDTO r = new UserDAO().bookAnAppointment(StubServer.BASE_URL + CONST.METHOD_BOOK_AN_APPOINTMENT, id(member),
                member.getResult().getFullName(), "", "UTC", b);
        assertEquals(r.getMsg(), CONST.SUCCESS_1, r.getSuccess());
        return (String) server.store.bookings.get(0).get("appointment_id");
    }

    /** The host's part: location allowed and a GPS fix at this point. */
    private static void position(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** MainActivity as SignIn starts it: a trainer with the profile on starts on FindBookingRequests. */
    private static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        assertTrue(settle(() -> top(a) instanceof FindBookingRequests && top(a).getView() != null));
        return a;
    }

    private static Fragment top(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
