/*
 * Shows trainers near a point on a Google map, and lets the user open a trainer's card, book a
 * session or open a profile. After onViewCreated sets up the helpers, header and views,
 * setUpMapAndLoad takes the GPS fix and starts TaskForNearByTrainers. That task replaces the
 * shared dto, redraws the pins and stores each pin's Marker on its result, so a tap can be traced
 * back to its trainer. A typed address is first geocoded with the platform Geocoder, then with
 * GeoLocationTask if that finds nothing, and the coordinates found feed the same near-by request.
 * Each kind of AsyncTask is held in a field and cancelled before it is replaced, and onDestroy
 * cancels them all.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.it.helthee.adapter.MoreNearByTrainerAdapter;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dao.UtilDAO;
import com.it.helthee.dto.NearByTrainerDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.GPSTracker;
import com.it.helthee.util.GeoAddress;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.OnSwipeTouchListener;
import com.it.helthee.util.TaskForBaseURL;
import com.it.helthee.util.Utilities;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NearByTrainer extends BaseFragment implements OnClickListener {

    /**
     * Horizontal finger travel, in the pixel units of MotionEvent.getX, beyond which the info
     * panel asks its parent to stop intercepting the gesture.
     */
    private static final int MIN_DISTANCE = 100;
    /**
     * Kept across onCreateView calls so an earlier instance can be detached from its old parent
     * before a new one is inflated.
     */
    public View view;
    Context context;
    EditText etSearch;
    TextView tv_name, tvOptionHeader, tvTitleHeader;
    TextView tv_book_a_workout;
    TextView tv_view_profile;
    RatingBar ratingBar1;
    AppSession appSession = null;
    ArrayList<LatLng> listLatLng = new ArrayList<>();
    Handler handler = new Handler();
    Utilities utilities;
    GPSTracker gpsTracker;
    /**
     * Each of these task fields holds at most one live instance, because every launch site cancels
     * the one still running first. Once cancelled, an AsyncTask skips onPostExecute, so only the
     * newest request changes the map.
     */
    TaskForNearByTrainers taskForNearByTrainers;
    /**
     * mProgressDialog is shown for each near-by request. pdLocation is shown while a typed address
     * is geocoded, and it is dismissed either on a geocoding failure or when the trainer results
     * arrive.
     */
    ProgressDialog mProgressDialog, pdLocation;
    Dialog dialog;
    /**
     * Latest near-by response. TaskForNearByTrainers.onPostExecute replaces it, and marker taps
     * and checkMoreRequest search its result list.
     */
    NearByTrainerDTO dto = new NearByTrainerDTO();
    ImageView iv_search;
    RelativeLayout rlMain;
    InputMethodManager mgr;
    RelativeLayout llInfo;
    MoreNearByTrainerAdapter moreRequestAdapter;
    /**
     * Rebuilt on every marker tap with the results that lie within the distance threshold of the
     * tapped pin.
     */
    List<NearByTrainerDTO.Result> morePins;
    Fragment fragment;
    ImageView ivProfileImg;
    /**
     * latitude and longitude hold the device fix saved by setUpMapAndLoad, and clearing the search
     * reloads around them. markerLat and markerLong hold the last tapped pin and are the reference
     * point in checkMoreRequest. A value of 0.0 means unset.
     */
    public Double latitude = 0.0, longitude = 0.0, markerLat = 0.0, markerLong = 0.0;
    public GoogleMap mMap;
    /**
     * True only until the first onViewCreated, so the automatic load runs once per fragment
     * instance even if its view is created again. The refresh icon is the way to load again.
     */
    boolean isLoading = true;
    private ImageView ivRefresh, ivCurrentLocation;
    private ResideMenu resideMenu;
    ImageView ivOptionHeader;
    LinearLayout llMainActivity;
    GeoLocationTask geoLocationTask;
    GetLatitudeAndLongitudeThroughAddressTask addressTask;
    /**
     * Touch positions used by the info panel's touch listener to measure horizontal travel between
     * the down and move events.
     */
    private float downX;
    private float upX;
    /**
     * Set by openSlider to the id of the trainer shown in the panel.
     */
    String requestId = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // A view kept from an earlier call is detached here. The field is then overwritten by the
        // fresh inflation below.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // If inflation throws, the field keeps its previous value (null on the first call),
            // and that value is returned.
            view = inflater.inflate(R.layout.near_by_trainer,
                    container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These fields must be set before initView and setUpMapAndLoad run, because both read
        // them.
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(context);
        gpsTracker = GPSTracker.getInstance(getActivity());
        gpsTracker.initLocation();
        utilities.checkAndRequestPermissions();
        mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        initHeader();
        initView();
        // When the view is created again after the first time, this block is skipped, and the map
        // keeps whatever the listeners and tasks left.
        if (isLoading) {
            isLoading = false;
            setUpMapAndLoad();
        }
    }

    private void initHeader() {
        // The host must be MainActivity, or the cast throws. The header views belong to the
        // activity and are shared, so this screen resets its title and menu icon each time it
        // comes into view.
        MainActivity parentActivity = (MainActivity) getActivity();
        if (parentActivity != null) {
            resideMenu = parentActivity.getResideMenu();
            // Without a reside menu the header is left untouched.
            if (resideMenu != null) {

                resideMenu = parentActivity.getResideMenu();
                resideMenu.clearIgnoredViewList();
                llMainActivity = getActivity().findViewById(R.id.ll_main_activity);
                ivOptionHeader = parentActivity.findViewById(R.id.iv_option_header);
                tvTitleHeader = parentActivity.findViewById(R.id.tv_title_header);
                tvOptionHeader = parentActivity.findViewById(R.id.tv_option_header);
                tvOptionHeader.setVisibility(View.INVISIBLE);
                ivOptionHeader.setImageResource(R.drawable.ic_action_menu);
                // The tag repeats the drawable id because an ImageView cannot report which
                // resource it shows. Code holding the view can read the id back with getTag.
                ivOptionHeader.setTag(R.drawable.ic_action_menu);
                tvTitleHeader.setText(getResources().getString(R.string.near_by_trainer));
                tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvOptionHeader.setText("");
            }
        }
    }

    void initView() {
        try {
            rlMain = view.findViewById(R.id.rl_main);
            // Adds the main area to the reside menu's ignored views, so swipes over the map are
            // not taken as menu gestures.
            resideMenu.addIgnoredView(rlMain);
            ratingBar1 = view.findViewById(R.id.ratingBar1);
            tv_name = view.findViewById(R.id.tv_name);
            tv_book_a_workout = view.findViewById(R.id.tv_book_a_workout);
            tv_view_profile = view.findViewById(R.id.tv_view_profile);
            ivProfileImg = view.findViewById(R.id.iv_profile_img);
            ivRefresh = view.findViewById(R.id.iv_refresh);
            ivRefresh.setOnClickListener(this);
            ivCurrentLocation = view.findViewById(R.id.iv_current_location);
            ivCurrentLocation.setOnClickListener(this);

            llInfo = view.findViewById(R.id.rl_info);
            llInfo.setVisibility(View.GONE);

            if (llInfo.getVisibility() == View.VISIBLE) {
                Log.i(getClass().getName(), "======================CLOSE SLIDER iF VISIBLE=====================");
                closeSlider();
            }
            // Only down and move events take the measuring path. On down, deltaX is 0 and the
            // parent may intercept. On a move, for example from x=300 to x=150, deltaX is 150,
            // which is over MIN_DISTANCE, so interception is refused. Every event still reaches
            // the swipe detector through super.onTouch.
            llInfo.setOnTouchListener(new OnSwipeTouchListener() {


                @Override
                public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            downX = event.getX();
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                            break;
                        default:
                            return super.onTouch(v, event);
                    }
                    upX = event.getX();
                    float deltaX = downX - upX;

                    // swipe horizontal?
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return super.onTouch(v, event);
                }

                public void onSwipeTop() {
                }

                // A downward swipe on the panel hides it.
                public void onSwipeBottom() {
                    closeSlider();
                }

            });
            iv_search = view.findViewById(R.id.iv_search);
            etSearch = view.findViewById(R.id.et_search);
            iv_search.setOnClickListener(this);
            // Only the keyboard's search action is handled, and it is then consumed by returning
            // true. Non-blank text goes to geocoding behind the pdLocation loader. Blank text
            // reloads around the stored device coordinates.
            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        mgr.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                        closeSlider();
                        if (etSearch.getText().toString().trim().length() > 0) {
                            if (pdLocation != null && pdLocation.isShowing()) {
                                pdLocation.dismiss();
                            }
                            // Any loader still showing from an earlier search is dismissed just
                            // above, so only one pdLocation is visible at a time.
                            pdLocation = ProgressDialog.show(getActivity(), null, null);
                            pdLocation.setContentView(R.layout.progress_loader);
                            // Cancelling the earlier geocoding keeps an older address from
                            // overriding this one when it finishes later.
                            if (addressTask != null && !addressTask.isCancelled()) {
                                addressTask.cancel(true);
                            }
                            addressTask = new GetLatitudeAndLongitudeThroughAddressTask();
                            addressTask.execute(etSearch.getText().toString().trim());
                        } else {
                            callTask(latitude, longitude);
                        }
                        handled = true;
                    }
                    return handled;
                }
            });

            etSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The search icon appears once the text has content. Text that becomes blank,
                    // for example when the last character is deleted or only spaces are left,
                    // starts a new near-by request around the device fix on that keystroke.
                    if (s != null && s.toString().trim().length() > 0 && iv_search.getVisibility() == View.GONE) {
                        iv_search.setVisibility(View.VISIBLE);
                    } else if (s != null && s.toString().trim().length() == 0) {
                        callTask(latitude, longitude);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            //map
            mMap = ((SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map_near)).getMap();
            // The my-location layer is enabled only when fine or coarse location permission is
            // granted. The built-in button is hidden because iv_current_location moves the camera
            // instead, and pinch zoom is turned off.
            if (mMap != null) {
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                    mMap.getUiSettings().setZoomGesturesEnabled(false);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the network, cancels any running near-by request, and starts a new one with the given
     * coordinates. When offline it shows a dialog and leaves the map as it is.
     */
    private void callTask(Double latitude, Double longitude) {
        if (utilities.isNetworkAvailable()) {
            if (taskForNearByTrainers != null && !taskForNearByTrainers.isCancelled()) {
                taskForNearByTrainers.cancel(true);
            }
            taskForNearByTrainers = new TaskForNearByTrainers();
            taskForNearByTrainers.execute(latitude, longitude);
        } else {
            utilities.dialogOK(getActivity(), getResources().getString(R.string.network_error), false);
        }
    }

    /**
     * Decides what to load from the current state. Without location access it shows the settings
     * alert. A 0,0 fix gives a location message, no network gives a network message, and missing
     * base URLs start TaskForBaseURL. Otherwise it fetches trainers around the fix. The dialogs go
     * through the handler, so onDestroyView can drop them.
     */
    protected void setUpMapAndLoad() {
        try {

            gpsTracker = GPSTracker.getInstance(getActivity());
            gpsTracker.initLocation();
            // Both coordinates must be non-zero for the camera to move, so a fix of exactly 0.0 on
            // either axis leaves the camera where it is.
            if (gpsTracker.getLatitude() != 0.0 && gpsTracker.getLongitude() != 0.0)
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()), 10));

            // Listeners set here replace those from any earlier call, so refreshing does not stack
            // them.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    markerLat = marker.getPosition().latitude;
                    markerLong = marker.getPosition().longitude;
                    Log.i(getClass().getName(), "Marker tapped, lat  " + marker.getPosition().latitude + " long  " + marker.getPosition().longitude);

                    // Maps the tapped Marker back to its result by id. This depends on
                    // TaskForNearByTrainers having stored each marker with setMarker. dto is
                    // replaced by every request, so only markers from the latest response match.
                    for (int i = 0; i < dto.getResult().size(); i++) {
                        if (dto.getResult().get(i).getMarker() != null && dto.getResult().get(i).getMarker().getId().equals(marker.getId())) {
                            Log.i(getClass().getName(), "Count ");
                            checkMoreRequest(dto.getResult().get(i));
                            break;
                        }
                    }
                    // Returning false keeps the map's default marker behaviour of centering on the
                    // pin, in addition to the panel or list opened above.
                    return false;
                }
            });

            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng point) {
                    Log.i(getClass().getName(), "======================CLOSE SLIDER Map- Click=====================");
                    closeSlider();
                }
            });
            if (gpsTracker.canGetLocation()) {

                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();
                Log.i(getClass().getName(), "----currentLatitude-------" + latitude);
                Log.i(getClass().getName(), "----currentLongitude-------" + longitude);
                // Both coordinates at 0.0 are taken to mean no fix yet, and no request is made.
                if (latitude == 0.0 && longitude == 0.0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            utilities.dialogOK(getActivity(), getResources().getString(R.string.latlon_msg), false);
                        }
                    }, 200);
                } else if (!isNetworkAvailable()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            utilities.dialogOK(getActivity(), getResources().getString(R.string.network_error), false);
                        }
                    }, 200);
                } else {

                    // Without base URLs no request can be built. This pass only starts loading
                    // them and shows a connection message, and no near-by fetch happens until
                    // setUpMapAndLoad runs again.
                    if (appSession.getUrls() == null) {
                        new TaskForBaseURL(getActivity()).execute();
                        // get base urls
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                utilities.dialogOK(getActivity(), getResources().getString(R.string.check_connection), false);
                            }
                        }, 200);
                    } else {
                        // The network was already checked above, so this repeats callTask's
                        // cancel-and-launch without its offline dialog.
                        if (taskForNearByTrainers != null && !taskForNearByTrainers.isCancelled()) {
                            taskForNearByTrainers.cancel(true);
                        }
                        taskForNearByTrainers = new TaskForNearByTrainers();
                        taskForNearByTrainers.execute(latitude, longitude);
                    }
                }
            } else {
                showSettingsAlertCurrent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loaders are dismissed and tasks cancelled here, so no callback touches the map or
        // dialogs after the fragment is gone.
        if (pdLocation != null && pdLocation.isShowing()) {
            pdLocation.dismiss();
        }
        if (addressTask != null && !addressTask.isCancelled()) {
            addressTask.cancel(true);
        }
        if (geoLocationTask != null && !geoLocationTask.isCancelled()) {
            geoLocationTask.cancel(true);
        }
        if (taskForNearByTrainers != null && !taskForNearByTrainers.isCancelled()) {
            taskForNearByTrainers.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:

                mgr.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                closeSlider();
                // Same flow as the keyboard search action. Non-blank text is geocoded behind the
                // pdLocation loader, and blank text reloads around the device fix.
                if (etSearch.getText().toString().trim().length() > 0) {
                    if (pdLocation != null && pdLocation.isShowing()) {
                        pdLocation.dismiss();
                    }
                    pdLocation = ProgressDialog.show(getActivity(), null, null);
                    pdLocation.setContentView(R.layout.progress_loader);

                    if (addressTask != null && !addressTask.isCancelled()) {
                        addressTask.cancel(true);
                    }
                    addressTask = new GetLatitudeAndLongitudeThroughAddressTask();
                    addressTask.execute(etSearch.getText().toString().trim());
                } else {
                    callTask(latitude, longitude);
                }
                break;
            case R.id.iv_refresh:
                // Runs the whole location, network and URL check again and reloads the pins.
                setUpMapAndLoad();
                break;
            case R.id.iv_current_location:
                currentLocation();
                break;
        }
    }

    private void currentLocation() {

        // No 0.0 check is made here, unlike setUpMapAndLoad.
        if (gpsTracker != null) {
            if (gpsTracker.canGetLocation()) {
                // Reads the tracker's latest fix and animates to it at zoom 10, the same level the
                // near-by results use.
                Double currentLatitudeMove = gpsTracker.getLatitude();
                Double currentLongtitudeMove = gpsTracker.getLongitude();

                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLatitudeMove, currentLongtitudeMove), 10.0f));
            } else {
                showSettingsAlertCurrent();
            }
        }
    }


    /**
     * Collects every result within distance 1 of the tapped pin. The tapped trainer is itself in
     * dto at distance 0, so count is at least 1, and a count of 2 or more means another trainer is
     * close by. In that case the list dialog opens in place of the single-trainer panel.
     */
    private void checkMoreRequest(NearByTrainerDTO.Result result) {
        int count = 0;
        morePins = new ArrayList<NearByTrainerDTO.Result>();
        for (int i = 0; i < dto.getResult().size(); i++) {
            Double doubleDistance = distance(markerLat, markerLong, dto.getResult().get(i).getLatitude(), dto.getResult().get(i).getLongitude());

            // With the scaling in distance(), a value of 1 matches about 0.0233 degrees of arc,
            // roughly 2.6 km on the ground.
            if (doubleDistance <= 1) {
                Log.i(getClass().getName(), "Count distance " + doubleDistance);
                morePins.add(dto.getResult().get(i));
                count++;
            }
        }
        if (count > 1) {
            closeSlider();
            dialogMultipleRequest(getActivity(), morePins);
        } else {
            openSlider(result);
        }
    }


    // great-circle distance between two coordinates
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        // Uses the spherical law of cosines, cos c = sin φ1 sin φ2 + cos φ1 cos φ2 cos Δλ, with
        // both latitudes and the longitude difference converted to radians.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Rounding can put the cosine of identical points a hair above 1, where acos gives NaN.
        dist = Math.acos(Math.min(dist, 1));
        dist = rad2deg(dist);
        // Degrees of arc times 60 gives nautical miles, and times 1.1515 gives statute miles. For
        // example, one degree of latitude gives 69.09, and the return line then multiplies that by
        // 0.621371, giving about 42.93.
        dist = dist * 60 * 1.1515;
        return (dist * 0.621371);
    }

    // converters
    // :: 	This function converts decimal degrees to radians						 :://
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    // :: 	This function converts radians to decimal degrees						 :://
    private double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

    /**
     * Fills the bottom info panel with this trainer's name, gender label, photo and rating, and
     * sets its click targets. It slides the panel up only if the panel is hidden.
     */
    private void openSlider(NearByTrainerDTO.Result result) {
        requestId = result.getId();
        String trainerName = Utilities.getFirstUpperCase(result.getFirstName()) + " " + Utilities.getFirstUpperCase(result.getLastName());
        String gender;
        // A null gender, or any value other than CONST.FEMALE (compared without case), shows the
        // male label.
        if (result.getGender() != null && result.getGender().equalsIgnoreCase(CONST.FEMALE)) {
            gender = "(" + getResources().getString(R.string.female) + ")";
        } else {
            gender = "(" + getResources().getString(R.string.male) + ")";
        }
        // The gender suffix is coloured black, and the rest of the name keeps the view's own
        // colour.
        setSpannable(tv_name, trainerName + " " + gender, gender, Color.BLACK);

        try {
            if (result.getUserImage() != null && !result.getUserImage().equals("")) {
                // The image URL is the user-image base from the session URLs followed by the
                // trainer's file name, resized to 110 by 110 pixels, with the default icon shown
                // while it loads.
                Picasso.with(getActivity()).load(result.getUserImage() != null && !result.getUserImage().equals("") ? appSession.getUrls().getResult().getUserImage() + result.getUserImage() : "").placeholder(R.drawable.icon_user).resize(110, 110).into(ivProfileImg);
            } else {
                Picasso.with(getActivity()).load(R.drawable.icon_user).placeholder(R.drawable.icon_user).resize(110, 110).into(ivProfileImg);
            }
            // The rating is reset first, so a missing or non-numeric rating shows 0 and not the
            // previous trainer's value.
            ratingBar1.setRating(0);
            try {
                if (result.getAverageRating() != null && !result.getAverageRating().equals("")) {
                    ratingBar1.setRating(Float.parseFloat(result.getAverageRating()));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Each listener captures this result and is replaced on every open, so taps always act on
        // the trainer currently shown.
        tv_book_a_workout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSlider();
                openBooking(result);
            }
        });
        tv_view_profile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored, non-empty user id counts as logged in. Otherwise
                // MainActivity.loginConfirm is called with this trainer's id.
                if (appSession.getUser() != null && appSession.getUser().getResult() != null && appSession.getUser().getResult().getId() != null && !appSession.getUser().getResult().getId().equals("")) {
                    closeSlider();
                    openTrainerProfile(result);
                } else {
                    MainActivity parentActivity = (MainActivity) getActivity();
                    parentActivity.loginConfirm(getActivity(), getResources().getString(R.string.login_message), false, result.getId());
                }
            }
        });
        tv_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appSession.getUser() != null && appSession.getUser().getResult() != null && appSession.getUser().getResult().getId() != null && !appSession.getUser().getResult().getId().equals("")) {
                    closeSlider();
                    openTrainerProfile(result);
                } else {
                    MainActivity parentActivity = (MainActivity) getActivity();
                    parentActivity.loginConfirm(getActivity(), getResources().getString(R.string.login_message), false, result.getId());
                }
            }
        });

        ivProfileImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appSession.getUser() != null && appSession.getUser().getResult() != null && appSession.getUser().getResult().getId() != null && !appSession.getUser().getResult().getId().equals("")) {
                    closeSlider();
                    openTrainerProfile(result);
                } else {
                    MainActivity parentActivity = (MainActivity) getActivity();
                    parentActivity.loginConfirm(getActivity(), getResources().getString(R.string.login_message), false, result.getId());
                }
            }
        });


        // If the panel is already visible, its content changes in place with no animation.
        if (llInfo.getVisibility() == View.GONE) {
            // Slide up animation
            Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_dialog);
            llInfo.startAnimation(slideUp);
            llInfo.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Does nothing while the panel is hidden, so callers can call it without checking.
     */
    private void closeSlider() {
        Log.i(getClass().getName(), "======================CLOSE SLIDER -1=====================");
        if (llInfo.getVisibility() == View.VISIBLE) {
            // Slide down animation
            Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
            llInfo.startAnimation(slideDown);
            llInfo.setVisibility(View.GONE);
        }
    }

    public void showSettingsAlertCurrent() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Warning");
        alertDialog.setMessage("App is unable to get your location, Please turn on your GPS.");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 999 lets onActivityResult reload the map when the user returns from
                // the location settings screen.
                startActivityForResult(intent, 999);
                dialog.cancel();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(getClass().getName(), "onActivityResult requestCode : " + requestCode);
        Log.i(getClass().getName(), "onActivityResult resultCode : " + resultCode);
        // 9090 is the target request code set in openBooking and openTrainerProfile. A RESULT_OK
        // from those screens restores this screen's title and menu in the shared activity header.
        if (requestCode == 9090 && resultCode == Activity.RESULT_OK) {
            initHeader();
        }
        // Any result code from the settings screen leads to a reload 3000 ms later. The handler
        // callback is dropped if the view is destroyed first.
        if (requestCode == 999) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpMapAndLoad();
                }
            }, 3000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears pending callbacks, such as the delayed setUpMapAndLoad from onActivityResult and
        // the delayed dialogs of setUpMapAndLoad, so they cannot run against a destroyed view.
        handler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (pdLocation != null && pdLocation.isShowing()) {
            pdLocation.dismiss();
        }
    }

    /**
     * Lists the nearby trainers in a dialog. It is kept in the dialog field so the row callbacks
     * can dismiss it. Back cancels it, but a touch outside does not.
     */
    private void dialogMultipleRequest(Context context, final List<NearByTrainerDTO.Result> morePins) {
        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_more_requeast);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        ListView lvMoreRequest = (ListView) window.findViewById(R.id.lv_more_reqyest);
        TextView tvBack = (TextView) window.findViewById(R.id.tv_back);
        TextView tvTitle = (TextView) window.findViewById(R.id.tvTitle);
        // The count is appended to the title, for example three close trainers give "(3)" after
        // the label.
        tvTitle.setText(getResources().getString(R.string.multiple_trainers) + "(" + morePins.size() + ")");

        // item click
        OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {

            @Override
            public void onItemClicked(View view, int position) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                openBooking(morePins.get(position));
            }
        };
        // item title click
        OnItemClickListener.OnItemClickCallback onTitleClickCallBack = new OnItemClickListener.OnItemClickCallback() {

            @Override
            public void onItemClicked(View view, int position) {
                if (appSession.getUser() != null && appSession.getUser().getResult() != null && appSession.getUser().getResult().getId() != null && !appSession.getUser().getResult().getId().equals("")) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    openTrainerProfile(morePins.get(position));
                } else {
                    MainActivity parentActivity = (MainActivity) getActivity();
                    parentActivity.loginConfirm(getActivity(), getResources().getString(R.string.login_message), false, "");
                }
            }
        };
        // tv view profile click
        OnItemClickListener.OnItemClickCallback onViewProfileClickCallback = new OnItemClickListener.OnItemClickCallback() {

            @Override
            public void onItemClicked(View view, int position) {
                if (appSession.getUser() != null && appSession.getUser().getResult() != null && appSession.getUser().getResult().getId() != null && !appSession.getUser().getResult().getId().equals("")) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    openTrainerProfile(morePins.get(position));
                } else {
                    MainActivity parentActivity = (MainActivity) getActivity();
                    parentActivity.loginConfirm(getActivity(), getResources().getString(R.string.login_message), false, "");
                }
            }
        };
        // profile image click
        OnItemClickListener.OnItemClickCallback onViewImageClickCallback = new OnItemClickListener.OnItemClickCallback() {

            @Override
            public void onItemClicked(View view, int position) {
                if (appSession.getUser() != null && appSession.getUser().getResult() != null && appSession.getUser().getResult().getId() != null && !appSession.getUser().getResult().getId().equals("")) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    openTrainerProfile(morePins.get(position));
                } else {
                    MainActivity parentActivity = (MainActivity) getActivity();
                    parentActivity.loginConfirm(getActivity(), getResources().getString(R.string.login_message), false, "");
                }
            }
        };

        // The adapter takes the callbacks in this order: item, view profile, image, title.
        moreRequestAdapter = new MoreNearByTrainerAdapter(getActivity(), R.layout.list_item_more_near_by_trainer, morePins, onItemClickCallback, onViewProfileClickCallback, onViewImageClickCallback, onTitleClickCallBack);
        lvMoreRequest.setAdapter(moreRequestAdapter);

        // A tap on the ListView row itself only closes the dialog.
        lvMoreRequest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
            }
        });

        tvBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Colours the last occurrence of subtext inside fulltext. For example, "Jane Doe (Female)"
     * with subtext "(Female)" gives i = 9 and a span from 9 to 17. The subtext must occur in the
     * text, or i is -1 and setSpan throws.
     */
    private void setSpannable(TextView view, String fulltext, String subtext, int color) {
        view.setText(fulltext, TextView.BufferType.SPANNABLE);
        Spannable str = (Spannable) view.getText();
        int i = fulltext.lastIndexOf(subtext);
        str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Passes the trainer's id, image, raw first and last name, rating and gender as arguments,
     * with this screen's title as the type.
     */
    private void openBooking(NearByTrainerDTO.Result result) {
        fragment = new BookAnAppointment();
        Bundle bundle = new Bundle();
        bundle.putString(CONST.PN_TYPE, getResources().getString(R.string.near_by_trainer));
        bundle.putString(CONST.PN_TRAINER_ID, result.getId());
        bundle.putString(CONST.PN_TRAINER_IMAGE, result.getUserImage());
        bundle.putString(CONST.PN_TRAINER_NAME, result.getFirstName() + " " + result.getLastName());
        bundle.putString(CONST.PN_TRAINER_RATING, result.getAverageRating());
        bundle.putString(CONST.PN_GENDER, result.getGender());
        fragment.setArguments(bundle);
        // The target fragment with code 9090 lets the opened screen report back through
        // onActivityResult.
        fragment.setTargetFragment(this, 9090);
        changeFragmentWithTransaction(fragment, "BookAnAppointment");

    }

    /**
     * Builds the same argument set as openBooking but opens TrainerProfile, with the same target
     * request code 9090.
     */
    private void openTrainerProfile(NearByTrainerDTO.Result result) {
        fragment = new TrainerProfile();
        Bundle bundle = new Bundle();
        bundle.putString(CONST.PN_TYPE, getResources().getString(R.string.near_by_trainer));
        bundle.putString(CONST.PN_TRAINER_ID, result.getId());
        bundle.putString(CONST.PN_TRAINER_IMAGE, result.getUserImage());
        bundle.putString(CONST.PN_TRAINER_NAME, result.getFirstName() + " " + result.getLastName());
        bundle.putString(CONST.PN_TRAINER_RATING, result.getAverageRating());
        bundle.putString(CONST.PN_GENDER, result.getGender());

        fragment.setArguments(bundle);
        fragment.setTargetFragment(this, 9090);
        changeFragmentWithTransaction(fragment, "TrainerProfile");

    }

    /**
     * Fallback geocoder used only when the platform Geocoder finds no usable coordinates for the
     * typed address. It calls UtilDAO.getFullAddress in the background.
     */
    private class GeoLocationTask extends AsyncTask<String, Void, GeoAddress> {

        @Override
        protected GeoAddress doInBackground(String... params) {
            UtilDAO d = new UtilDAO();
            return d.getFullAddress(params[0]);
        }

        @Override
        protected void onPostExecute(GeoAddress result) {
            super.onPostExecute(result);
            Double lattitude = 0.0, longitude = 0.0;
            // A result is accepted only with status "1" and both coordinates non-zero. Anything
            // else, including a null result, counts as "location not found".
            if (result != null && result.getStatus().equals("1") && result.getLongitude() != 0.0 && result.getLatitude() != 0.0) {
                longitude = result.getLongitude();
                lattitude = result.getLatitude();
            }
            // On failure the loader is dismissed here. On success it stays until
            // TaskForNearByTrainers finishes.
            if (lattitude == 0.0 && longitude == 0.0) {
                utilities.dialogOK(getActivity(), getResources().getString(R.string.location_msg), false);
                if (pdLocation != null && pdLocation.isShowing()) {
                    pdLocation.dismiss();
                }
            } else {
                if (taskForNearByTrainers != null && !taskForNearByTrainers.isCancelled()) {
                    taskForNearByTrainers.cancel(true);
                }
                taskForNearByTrainers = new TaskForNearByTrainers();
                taskForNearByTrainers.execute(lattitude, longitude);
            }
            // Marks the finished task as cancelled, so the !isCancelled() checks before the next
            // launch skip it instead of cancelling it.
            this.cancel(true);
        }
    }

    /**
     * Geocodes the typed text with the platform Geocoder, asking for at most two matches and using
     * the first. On an I/O failure or no usable match it hands the same text to GeoLocationTask.
     */
    private class GetLatitudeAndLongitudeThroughAddressTask extends AsyncTask<String, Void, ArrayList<Address>> {
        String address = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Address> doInBackground(String... params) {
            // The text is saved in a field so onPostExecute can pass it on to the fallback task.
            address = params[0];
            Geocoder coder = new Geocoder(getActivity());

            ArrayList<Address> adresses = null;
            try {
                adresses = (ArrayList<Address>) coder.getFromLocationName(address, 2);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return adresses;
        }

        @Override
        protected void onPostExecute(ArrayList<Address> adresses) {
            super.onPostExecute(adresses);
            Double lattitude = 0.0, longitude = 0.0;
            if (adresses != null && adresses.size() > 0) {
                Address adress = adresses.get(0);
                // A match with either coordinate at 0.0 is treated as unusable, the same as no
                // match.
                if (adress.getLatitude() != 0.0 && adress.getLongitude() != 0.0) {
                    lattitude = adress.getLatitude();
                    longitude = adress.getLongitude();
                }
            }
            // No coordinates from the Geocoder sends the same text to GeoLocationTask. Otherwise
            // trainers are fetched around the address found.
            if (lattitude == 0.0 && longitude == 0.0) {

                if (geoLocationTask != null && !geoLocationTask.isCancelled()) {
                    geoLocationTask.cancel(true);
                }
                Log.i(getClass().getName(), "GeoLocationTask.............");
                geoLocationTask = new GeoLocationTask();
                geoLocationTask.execute(address);
            } else {
                if (taskForNearByTrainers != null && !taskForNearByTrainers.isCancelled()) {
                    taskForNearByTrainers.cancel(true);
                }
                Log.i(getClass().getName(), "TaskForNearByTrainers..............");
                taskForNearByTrainers = new TaskForNearByTrainers();
                taskForNearByTrainers.execute(lattitude, longitude);
            }
            // As in GeoLocationTask, the finished task is marked cancelled so later launches do
            // not try to cancel it.
            this.cancel(true);
        }
    }


    /**
     * Fetches trainers around the coordinates given as params[0] (latitude) and params[1]
     * (longitude), so exactly two values must be passed. It then redraws all pins from the
     * response.
     */
    class TaskForNearByTrainers extends AsyncTask<Double, Void, Void> {
        Double webLatitude = 0.0, webLongitude = 0.0;
        NearByTrainerDTO response;

        @Override
        protected void onPreExecute() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Any loader left by an earlier run is dismissed first, so only one is showing. Back
            // can cancel it, but an outside tap cannot.
            mProgressDialog = ProgressDialog.show(getActivity(), null, null);
            mProgressDialog.setContentView(R.layout.progress_loader);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        @Override
        protected Void doInBackground(Double... params) {
            webLatitude = params[0];
            webLongitude = params[1];
            try {
                String userId = "";
                // Guests send an empty user id, and logged-in users send their stored id.
                if (appSession.getUser() != null && appSession.getUser().getResult() != null && appSession.getUser().getResult().getId() != null && !appSession.getUser().getResult().getId().equals("")) {
                    userId = appSession.getUser().getResult().getId();
                }
                UserDAO d = new UserDAO();
                // The response replaces the shared dto that marker clicks and the slider read,
                // on the main thread in onPostExecute.
                response = d.nearTrainer(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_NEAR_TRAINER, params[0] + "", params[1] + "", userId);
            } catch (Exception e) {
                e.printStackTrace();
                // Network or parsing failures become a failure response, so onPostExecute shows
                // the exception message.
                response = new NearByTrainerDTO();
                response.setSuccess(CONST.SUCCESS_0);
                response.setMsg("\n" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // dto is replaced even when the response is a failure, so taps from then on only match
            // the pins drawn below.
            dto = response;
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (pdLocation != null && pdLocation.isShowing()) {
                pdLocation.dismiss();
            }
            // Clearing the map removes the older pins. The camera centers on the queried point at
            // zoom 10 and is not fitted to the results.
            mMap.clear();
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(webLatitude, webLongitude), 10.0f));
            try {
                if (dto == null) {
                    utilities.dialogOK(getActivity(), getResources().getString(R.string.server_error), false);
                } else if (dto.getSuccess().equals(CONST.SUCCESS_0)) {
                    utilities.dialogOK(getActivity(), dto.getMsg(), false);
                } else if (dto.getSuccess().equals(CONST.SUCCESS_1)) {
                    LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                    if (dto.getResult() != null) {
                        Marker marker;
                        for (int i = 0; i < dto.getResult().size(); i++) {
                            // Each new Marker is stored on its result, which is what the marker
                            // click listener compares by id to find the trainer.
                            marker = mMap.addMarker(new MarkerOptions().position(dto.getResult().get(i).getLocation()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin)));
                            listLatLng.add(dto.getResult().get(i).getLocation());
                            dto.getResult().get(i).setMarker(marker);
                            bounds.include(dto.getResult().get(i).getLocation());

                        }

                    }

                }
                // Marks the task cancelled after it has drawn, for the same launch checks as the
                // geocoding tasks.
                this.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
