/*
 * Drives the nearby-trainer map from start to finish under Robolectric. Each test seeds trainers
 * through the app's own DAO calls against the stub server, sets up a GPS fix with location
 * permission, then starts MainActivity and waits until the NearByTrainer fragment's map shows the
 * expected pins. It then works the UI through marker and map taps, touch events on the info card,
 * the search box, the refresh button, the profile tabs and the guest menu. It checks pins, camera,
 * dialogs and which fragment sits in the container. The tests seed trainers and set the position
 * before the activity starts, and a trainer added later appears only after a refresh.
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
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.it.helthee.dao.TrainerDAO;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenuItem;
import com.it.helthee.util.CONST;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Trainers near me on the map, search around a place, a trainer's profile with its reviews. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NearTest.HostGeocoder.class)
public class NearTest extends AppTest {

    /** The host has no geocoding service: a look-up fails at once (Robolectric's would wait 15 s for none). */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Replaces only the listener form of Geocoder's name look-up, so every such look-up ends
         * in the listener's onError and never returns an address; the search test depends on what
         * the app does after that error.
         */
        @Implementation
        protected void getFromLocationName(String name, int max, double lowerLat, double lowerLon, double upperLat,
                                           double upperLon, Geocoder.GeocodeListener listener) {
            listener.onError("Service not Available");
        }
    }

    @Test
    public void memberSeesNearbyTrainersAndTheirCard() throws Exception {
        trainer("Ann", "Lee", CONST.FEMALE, 37.7955, -122.3937);    // Ferry Building
        trainer("Bob", "Stone", CONST.MALE, 37.7694, -122.4862);    // Golden Gate Park
        trainer("Carl", "Far", CONST.MALE, 36.7378, -119.7871);     // Fresno: 260 km, outside the radius 50
        signedIn(CONST.PN_TRAINER);                                  // listed, but has no location
        signedIn(CONST.PN_MEMBER);
        position(37.7880, -122.4075);                               // Union Square
        MainActivity a = main();
        NearByTrainer near = (NearByTrainer) top(a);
        // settle with a condition reports whether it became true. Exactly two pins means the
        // distant trainer and the trainer with no stored location both get no marker.
        assertTrue(settle(() -> near.mMap.getMarkers().size() == 2));
        assertCamera(near.mMap, 37.7880, -122.4075);

        // The pin is found by exact latitude, which works because the map places it at the same
        // double the trainer was seeded with.
        near.mMap.clickMarker(marker(near.mMap, 37.7694));
        settle();
        View card = a.findViewById(R.id.rl_info);
        assertTrue(card.isShown());
        assertTrue(texts(card).contains("Bob Stone (Male)"));
        screenshot(a, "near-card");
        // A horizontal drag on the card keeps the gesture from the parent only past 100 px from the down point.
        ViewGroup parent = (ViewGroup) card.getParent();
        // The down point is at x=300. The move to 250 is only 50 px away, so the parent may still
        // intercept. The move to 150 is 150 px away, past the 100 px limit, so the flag turns on.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 2, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 250, 2, 0));
        assertFalse(shadowOf(parent).getDisallowInterceptTouchEvent());
        card.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 150, 2, 0));
        assertTrue(shadowOf(parent).getDisallowInterceptTouchEvent());
        // A tap on an empty part of the map hides the card again.
        near.mMap.clickMap(new LatLng(37.78, -122.40));
        assertFalse(card.isShown());

        trainer("Dan", "New", CONST.MALE, 37.8080, -122.4177);      // Fisherman's Wharf, joins later
        // The trainer seeded after the map loaded shows only once refresh fetches again, so the
        // count goes from 2 to 3.
        a.findViewById(R.id.iv_refresh).performClick();
        assertTrue(settle(() -> near.mMap.getMarkers().size() == 3));
    }

    /**
     * Taps a pin during the gap between the refreshed answer arriving and the pins being redrawn;
     * the card must still name the tapped trainer.
     */
    @Test
    public void aPinTappedWhileTheMapRefreshesShowsItsTrainer() throws Exception {
        trainer("Lou", "Common", CONST.MALE, 42.3550, -71.0656);   // Boston Common
        trainer("Mia", "Yard", CONST.FEMALE, 42.3770, -71.1167);   // Harvard Yard
        signedIn(CONST.PN_MEMBER);
        position(42.3601, -71.0589);
        MainActivity a = main();
        NearByTrainer near = (NearByTrainer) top(a);
        assertTrue(settle(() -> near.mMap.getMarkers().size() == 2));
        a.findViewById(R.id.iv_refresh).performClick();
        Thread.sleep(3000);                                         // the answer is in, the pins not yet redrawn
        near.mMap.clickMarker(marker(near.mMap, 42.3770));
        assertTrue(texts(a.findViewById(R.id.rl_info)).contains("Mia Yard (Female)"));
        // After the redraw the map holds the same two pins, with none doubled.
        assertTrue(settle(() -> near.mMap.getMarkers().size() == 2));
    }

    @Test
    public void searchAroundATypedPlace() throws Exception {
        trainer("Eve", "Shore", CONST.FEMALE, 34.0094, -118.4973);  // Santa Monica Pier
        trainer("Finn", "Hill", CONST.MALE, 34.1184, -118.3004);    // Griffith Observatory
        signedIn(CONST.PN_MEMBER);
        position(37.7880, -122.4075);
        MainActivity a = main();
        NearByTrainer near = (NearByTrainer) top(a);
        settle();
        EditText search = a.findViewById(R.id.et_search);
        search.setText("Santa Monica Pier");
        // The keyboard's search action starts the same search as the search icon used below.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both seeded trainers lie below latitude 35, so the latitude check makes sure these are
        // the pins around the searched place and not leftovers from the start position.
        assertTrue(settle(() -> near.mMap.getMarkers().size() == 2 && near.mMap.getMarkers().get(0).getPosition().latitude < 35));
        // The camera target must equal the pier trainer's seeded coordinates with zero tolerance,
        // at zoom 10.
        assertCamera(near.mMap, 34.0094, -118.4973);

        search.setText("Central Park");
        a.findViewById(R.id.iv_search).performClick();
        // A place that is found but has no trainers brings up this alert, and the old pins are
        // cleared.
        assertTrue(settle(() -> "No trainers are available near this place yet.".equals(alert())));
        assertTrue(near.mMap.getMarkers().isEmpty());
        search.setText("Atlantis");
        a.findViewById(R.id.iv_search).performClick();
        // A name that cannot be resolved brings up a different alert.
        assertTrue(settle(() -> "Could not find that place.".equals(alert())));
    }

    @Test
    public void profileShowsAboutCertificationsPagedReviewsAndBooks() throws Exception {
        String id = trainer("Gina", "Park", CONST.FEMALE, 41.8781, -87.6298); // Chicago
        UserDTO member = signedIn(CONST.PN_MEMBER);
        // Twelve reviews whose ratings alternate: odd i gives "4" and even i gives "5", so six of
        // each average 4.5, which is what the header's rating bar must show.
        for (int i = 1; i <= 12; i++) {
            new TrainerDAO().addReviewMember(StubServer.BASE_URL + CONST.METHOD_ADD_REVIEW_MEMBER,
                    member.getResult().getId(), "Session " + i, i % 2 == 0 ? "5" : "4", "a" + i, id);
        }
        position(41.88, -87.63);
        MainActivity a = main();
        NearByTrainer near = (NearByTrainer) top(a);
        assertTrue(settle(() -> near.mMap.getMarkers().size() == 1));
        near.mMap.clickMarker(near.mMap.getMarkers().get(0));
        a.findViewById(R.id.tv_view_profile).performClick();
        // Waits until the certification names, taken from the JSON given to completeProfile,
        // appear on screen.
        assertTrue(settle(() -> texts(a).contains("NASM Certified Personal Trainer")));
        assertEquals("TrainerProfile", top(a).getTag());
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.containsAll(List.of("Trainer profile", "Gina Park", "Female",
                "Gina trains people.", "Yoga Alliance RYT 200", "Profile", "Review", "Book a workout")));
        // The rating bar is looked up inside the parallax header view only, which is the one whose
        // average is checked.
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.ll_parallax_header).findViewById(R.id.rb_rating)).getRating(), 0);
        screenshot(a, "near-profile");

        tapText(a, "Review");
        ListView reviews = a.findViewById(R.id.lv_list);
        // The first page holds 10 review rows, not counting the list's header views.
        assertTrue(settle(() -> reviews.getCount() - reviews.getHeaderViewsCount() == 10));
        assertTrue(texts(a).contains("Session 12"));                // newest first
        screenshot(a, "near-reviews");
        // Selecting the last row loads the next page, which holds the other 2 reviews and brings
        // the total to 12.
        reviews.setSelection(reviews.getCount() - 1);               // scrolls to the end: the next page
        assertTrue(settle(() -> reviews.getCount() - reviews.getHeaderViewsCount() == 12));

        tapText(a, "Book a workout");
        assertTrue(settle(() -> "BookAnAppointment".equals(top(a).getTag())));
        // The booking fragment must receive the trainer's id as an argument.
        assertEquals(id, top(a).getArguments().getString(CONST.PN_TRAINER_ID));
    }

    /**
     * Runs as a guest: entry is through the splash screen's continue button with no sign-in.
     */
    @Test
    public void guestSeesSeveralTrainersAtOnePlaceInAList() throws Exception {
        // At this latitude the cosine of a point with itself rounds above 1, where acos gives NaN.
        trainer("Hal", "One", CONST.MALE, 47.6154, -122.3321);
        trainer("Ivy", "Two", CONST.FEMALE, 47.6154, -122.3321);
        trainer("Jon", "Near", CONST.MALE, 47.6254, -122.3321);     // ~1 km off: grouped
        trainer("Kim", "Apart", CONST.FEMALE, 47.6654, -122.3321);  // ~5.5 km off: a pin of its own
        position(47.62, -122.33);
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(settle(() -> s.findViewById(R.id.ll_continue) != null && s.findViewById(R.id.ll_continue).isShown()));
        s.findViewById(R.id.ll_continue).performClick();
        // MainActivity is built from the intent the splash screen started, so it gets the same
        // extras as the app flow.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        settle();
        a.getResideMenu().openMenu(0);
        ListView menu = a.getResideMenu().getListViewMenu();
        // The menu entry is found by its title, not by its position.
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Find near by trainers".equals(((ResideMenuItem) menu.getAdapter().getItem(i)).getTitle())) menu.performItemClick(null, i, i);
        }
        // There are four pins, one for each trainer. Grouping happens only when a pin is tapped.
        assertTrue(settle(() -> top(a) instanceof NearByTrainer && ((NearByTrainer) top(a)).mMap.getMarkers().size() == 4));
        GoogleMap map = ((NearByTrainer) top(a)).mMap;

        // Either of the two pins at the same point may be found first; both stand for the same
        // spot.
        map.clickMarker(marker(map, 47.6154));
        settle();
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        assertEquals("Multiple trainers(3)", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(3, ((ListView) list.findViewById(R.id.lv_more_reqyest)).getCount());
        // While the list dialog shows, the single-trainer card stays hidden.
        assertFalse(a.findViewById(R.id.rl_info).isShown());
        tapText(list.getWindow().getDecorView(), "View profile");
        settle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Opening a profile as a guest asks for sign-in; "no" closes the prompt and leaves the
        // list open.
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("Please sign in to continue."));
        prompt.findViewById(R.id.tv_no).performClick();
        tapText(list.getWindow().getDecorView(), "Book a workout");   // booking asks no login yet
        assertTrue(settle(() -> "BookAnAppointment".equals(top(a).getTag())));

        // Back returns to the map. The far trainer has no one within grouping range, so its pin
        // opens the normal card.
        a.onBackPressed();
        settle();
        map.clickMarker(marker(map, 47.6654));
        assertTrue(texts(a.findViewById(R.id.rl_info)).contains("Kim Apart (Female)"));
    }

    // ---------------------------------------------------------------- helpers

    /** A trainer registered at a place and with a complete profile, through the app's DAO calls. */
    private static String trainer(String first, String last, String gender, double lat, double lon) {
        // n is one more than the number of stored users, so each seeded email and phone is unique.
        // For example, with 3 users, n=4 gives the phone "6660000004" (666 followed by 4 padded to
        // 7 digits).
        int n = server.store.users.size() + 1;
        UserDTO user = new UserDTO();
        UserDTO.Result r = user.getResult();
        r.setEmail("near" + n + "@test.example");
        r.setPassword(PASSWORD);
        r.setUserType(CONST.PN_TRAINER);
        r.setFirstName(first);
        r.setLastName(last);
        r.setCountryCode("1");
        r.setPhoneNumber(String.format("666%07d", n));
        // The coordinates are stored as strings through string concatenation, so they read back as
        // the same doubles.
        r.setLatitude("" + lat);
        r.setLongitude("" + lon);
        UserDAO dao = new UserDAO();
        // The id from registration is used to complete the profile and is returned so tests can
        // seed reviews or check booking arguments.
        String id = dao.userRegistration(StubServer.BASE_URL + CONST.METHOD_USER_REGISTRATION, user).getResult().getId();
        dao.completeProfile(StubServer.BASE_URL + CONST.METHOD_COMPLETE_PROFILE, id, first + " trains people.", gender, "01-15-1990",
                "[{\"id\":\"1\",\"name\":\"NASM Certified Personal Trainer\"},{\"id\":\"5\",\"name\":\"Yoga Alliance RYT 200\"}]");
        return id;
    }

    /** The host's part: location allowed and a GPS fix at this point. */
    private static void position(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front, so the app's permission check passes
        // with no prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Gives the fix the current time instead of leaving its time at zero.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is stored as the GPS provider's last known location, with that provider turned
        // on.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Waits until the container's top fragment is NearByTrainer and its view exists, so
        // callers can cast it and read its map.
        assertTrue(settle(() -> top(a) instanceof NearByTrainer && top(a).getView() != null));
        return a;
    }

    private static Fragment top(MainActivity a) {
        // Returns the fragment currently in the main container, or null if it holds none.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Marker marker(GoogleMap map, double lat) {
        // Latitudes are compared exactly. A miss throws an AssertionError that names the latitude
        // asked for.
        for (Marker m : map.getMarkers()) if (m.getPosition().latitude == lat) return m;
        throw new AssertionError("no marker at " + lat);
    }

    /**
     * All three checks use zero tolerance, and the zoom must be exactly 10.
     */
    private static void assertCamera(GoogleMap map, double lat, double lon) {
        assertEquals(lat, map.getCameraPosition().target.latitude, 0);
        assertEquals(lon, map.getCameraPosition().target.longitude, 0);
        assertEquals(10f, map.getCameraPosition().zoom, 0);
    }



    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no alert or the latest one is closed. Callers compare as
        // literal.equals(alert()), so a null result just counts as no match.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }
}
