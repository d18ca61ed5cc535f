/*
 * Finds booking requests near the user's current location, or near a searched address, and shows
 * them both as map pins and as a list, with the two views flipped between by tabs. onViewCreated
 * runs initHeader and initView, then setUpMapAndLoad, which reads a GPS fix and starts
 * TaskForDeliveryMap. That task's onPostExecute replaces deliveryMapDTO, rebuilds the list through
 * setList and adds one marker per result. A search is geocoded first by the Android Geocoder and,
 * when that yields no usable point, by GeoLocationTask; either path then starts TaskForDeliveryMap
 * at the found point. Tapping a marker goes through checkMoreRequest, which opens either the
 * slide-up info panel or a dialog listing nearby requests, and rows there open
 * TrainerBookingDetail or MemberProfile; deliveryMapDTO, morePins, the dialog field and type are
 * the state these paths share.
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
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.it.helthee.adapter.FindBookingRequestAdapter;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dao.UtilDAO;
import com.it.helthee.dto.DeliveryMapDTO;
import com.it.helthee.dto.DeliveryMapDTO.Result;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.task.UpdateUserLocation;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.FlipAnimation;
import com.it.helthee.util.GPSTracker;
import com.it.helthee.util.GeoAddress;
import com.it.helthee.util.OnItemClickListener.OnItemClickCallback;
import com.it.helthee.util.OnSwipeTouchListener;
import com.it.helthee.util.Utilities;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FindBookingRequests extends BaseFragment implements OnClickListener {

    public View view;
    public GoogleMap mMap;
    /**
     * Holds only the multiple-request dialog, so the click callbacks can test dialog.isShowing()
     * to decide whether a position indexes morePins or the full result list; dialogOkMessage uses
     * its own local dialog instead.
     */
    Dialog dialog;
    /**
     * mProgressDialog covers a load started by TaskForDeliveryMap, and pdLocation covers a search
     * from geocoding until the load that follows it ends; TaskForDeliveryMap.onPostExecute
     * dismisses both.
     */
    ProgressDialog mProgressDialog, pdLocation;
    LinearLayout ll_list, ll_map, llMessage, llInfo, ll_main_activity;
    View view_list, view_map;
    private ResideMenu resideMenu;
    RelativeLayout rl_root, rlMap, rlInfo;
    TextView tv_error_request, tv_address, tv_title, tv_date, tvStatus, tv_booking_id, tvMessage;
    Utilities utilities;
    Context context;
    Handler handler = new Handler();
    ImageView iv_search, iv_search_list;
    EditText et_search_list, etSearch;
    ImageView ivOptionHeader, btnCurrent;
    TextView tvTitleHeader, tvOptionHeader;
    Button btnRetry;
    /**
     * latitude and longitude hold the last GPS fix used for a load, and 0.0 for both means no fix
     * yet; markerLat and markerLong hold the position of the last tapped marker, which
     * checkMoreRequest measures every result against.
     */
    public Double latitude = 0.0, longitude = 0.0, markerLat = 0.0, markerLong = 0.0;
    /**
     * Touch x positions used by the info panel's swipe handling to decide whether the parent may
     * intercept the gesture.
     */
    private float downX, upX;
    InputMethodManager mgr;
    /**
     * Each task handle is kept so that starting a new one can cancel the old one first, and so
     * onDestroyView and onDestroy can cancel whatever is still running.
     */
    GetLatitudeAndLongitudeThroughAddressTask addressTask;
    GeoLocationTask geoLocationTask;
    TaskForDeliveryMap taskForDeliveryMap;
    /**
     * isFromNotification makes the next TaskForDeliveryMap skip its progress dialog once; isSearch
     * is true after a search moved the results, so clearing the search text reloads around the GPS
     * fix.
     */
    boolean isFromNotification = false, isSearch = false;
    ImageView ivProfileImg;
    final String MAP_VIEW = "map_view", LIST_VIEW = "list_view";
    /**
     * type records which tab is shown and decides which search field's watcher copies text to the
     * other; requestId holds the booking id of the request last shown in the info panel.
     */
    String type = MAP_VIEW, requestId = "";
    /**
     * Horizontal distance in pixels a touch on the info panel must move before the parent is asked
     * to stop intercepting it.
     */
    private static final int MIN_DISTANCE = 100;
    Bundle bundle;
    /**
     * Results within the distance threshold of the last tapped marker, the tapped one included;
     * rebuilt on every marker tap and used as rows of the multiple-request dialog.
     */
    List<DeliveryMapDTO.Result> morePins;
    FindBookingRequestAdapter moreRequestAdapter;
    /**
     * Set only when onCreate redirects straight to TrainerBookingDetail for a notification.
     */
    Fragment fragment;
    /**
     * Opens MemberProfile for the member at this position: in morePins while the
     * multiple-request dialog shows it, else in deliveryMapDTO's result list. The same id is
     * passed as both trainer id and user id, and request code 9090 routes the result to
     * onActivityResult.
     */
    private OnItemClickCallback onTitleClickCallback = new OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            if (deliveryMapDTO.getResult() != null && !deliveryMapDTO.getResult().equals("")) {
                List<Result> rows = dialog != null && dialog.isShowing() ? morePins : deliveryMapDTO.getResult();
                if (dialog != null) {
                    // The multiple-request dialog is closed before navigating so it does not stay
                    // over the profile screen.
                    dialog.dismiss();
                }
                Bundle data = new Bundle();
                data.putString(CONST.PN_TRAINER_ID, rows.get(position).getMemberId());
                data.putString(CONST.PN_USER_ID, rows.get(position).getMemberId());
                Fragment memberProfileFragment = new MemberProfile();
                memberProfileFragment.setTargetFragment(FindBookingRequests.this, 9090);
                memberProfileFragment.setArguments(data);
                addFragmentWithBack(memberProfileFragment, "MemberProfile");
            }
        }
    };
    /**
     * Same handling as onTitleClickCallback, passed as the image-click callback to both the main
     * list adapter and the multiple-request adapter.
     */
    private OnItemClickCallback onImageClickCallbackMore = new OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            if (deliveryMapDTO.getResult() != null && !deliveryMapDTO.getResult().equals("")) {
                List<Result> rows = dialog != null && dialog.isShowing() ? morePins : deliveryMapDTO.getResult();
                if (dialog != null) {
                    dialog.dismiss();
                }
                Bundle data = new Bundle();
                data.putString(CONST.PN_TRAINER_ID, rows.get(position).getMemberId());
                data.putString(CONST.PN_USER_ID, rows.get(position).getMemberId());
                Fragment memberProfileFragment = new MemberProfile();
                memberProfileFragment.setTargetFragment(FindBookingRequests.this, 9090);
                memberProfileFragment.setArguments(data);
                addFragmentWithBack(memberProfileFragment, "MemberProfile");
            }
        }
    };
    /**
     * Starts as an empty object so the callbacks and marker listener have something to read before
     * the first load; TaskForDeliveryMap replaces it with the loaded result, which can be null.
     */
    DeliveryMapDTO deliveryMapDTO = new DeliveryMapDTO();
    /**
     * Adapter of the main list; setList clears it before building a new one for each load.
     */
    FindBookingRequestAdapter adapter = null;
    /**
     * Used by the main list adapter, so position indexes deliveryMapDTO's full result list.
     */
    private OnItemClickCallback onItemClickCallback = new OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            next(deliveryMapDTO.getResult().get(position));
        }
    };


    /**
     * Used by the multiple-request dialog's adapter, so position indexes morePins; the dialog is
     * dismissed before opening the booking detail.
     */
    private OnItemClickCallback onItemClickCallbackMore = new OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            next(morePins.get(position));
        }
    };
    /**
     * Created in onViewCreated; supplies the base URL, the user id and the image URL prefix used
     * by the load, the location update and the info panel image.
     */
    AppSession appSession = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        // Only on first creation, not when restored from saved state, a notification of the
        // find-booking-request type skips this screen and opens TrainerBookingDetail with the same
        // arguments, and isFromNotification is set so the first load here runs without a progress
        // dialog.
        if (savedInstanceState == null && bundle != null) {
            String notificationType = bundle.getString(CONST.PN_NOTIFICATION_TYPE);
            if (!TextUtils.isEmpty(notificationType))
            {
                if (notificationType.equals(CONST.NT_FIND_BOOKING_REQUEST)) {
                    fragment = new TrainerBookingDetail();
                    fragment.setArguments(bundle);
                    changeFragment(fragment, "TrainerBookingDetail");
                    isFromNotification = true;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier pass is detached from its old parent; if inflation then
        // throws InflateException, that earlier view, or null, is returned.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.find_booking_requests, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Context, utilities and the input manager are set here rather than in onCreate, and the
        // views and map set up below depend on them.
        appSession = new AppSession(getActivity());
        context = getActivity();
        utilities = Utilities.getInstance(context);
        mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        utilities.checkAndRequestPermissions();
        // Tests the view passed in, which is the one onCreateView returned, not the field.
        if (view != null) {
            initHeader();
            // initView must run before setUpMapAndLoad, which uses mMap and the message views that
            // initView looks up.
            initView();
            setUpMapAndLoad();
            if (mMap != null) {
                // Enable current location
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(true);
                    // Unlike the same setup in initView, this also turns off zoom gestures; it
                    // runs only when a map exists and a location permission is already granted.
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                    mMap.getUiSettings().setZoomGesturesEnabled(false);
                }
            }
        }
    }

    private void initHeader() {
        // The header views belong to the activity layout, so the activity is cast to MainActivity
        // to reach them and its ResideMenu.
        MainActivity mainActivity = (MainActivity) getActivity();
        resideMenu = mainActivity.getResideMenu();
        // Clears views ignored by the menu that an earlier screen registered; initView then
        // registers the map container again.
        resideMenu.clearIgnoredViewList();
        ll_main_activity = (LinearLayout) getActivity().findViewById(R.id.ll_main_activity);

        /**
         * --- Intialize header section --- *
         */
        ivOptionHeader = (ImageView) mainActivity
                .findViewById(R.id.iv_option_header);
        tvTitleHeader = (TextView) mainActivity.findViewById(R.id.tv_title_header);
        tvOptionHeader = (TextView) mainActivity.findViewById(R.id.tv_option_header);
        tvOptionHeader.setVisibility(View.INVISIBLE);
        ivOptionHeader.setImageResource(R.drawable.ic_action_menu);
        // The tag stores the drawable id that was set, so the current icon can be read back from
        // the view.
        ivOptionHeader.setTag(R.drawable.ic_action_menu);
        tvTitleHeader.setText(getResources().getString(R.string.menu_find_booking_requests));
        tvOptionHeader.setOnClickListener(this);
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvOptionHeader.setText("");

    }

    /**
     * Initialize views
     */
    void initView() {
        try {
            rlMap = (RelativeLayout) view.findViewById(R.id.rl_map);
            // The map container is registered as ignored by resideMenu while the map tab is shown;
            // onClick adds it again on the map tab and clears the list on the list tab.
            resideMenu.addIgnoredView(rlMap);

            view_list = view.findViewById(R.id.view_list);
            view_map = view.findViewById(R.id.view_map);
            ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
            ll_map = (LinearLayout) view.findViewById(R.id.ll_map);
            // Both tab containers route to onClick, which flips the view and updates type.
            ll_list.setOnClickListener(this);
            ll_map.setOnClickListener(this);

            lv_request = (ListView) view.findViewById(R.id.lv_request);
            tv_error_request = (TextView) view.findViewById(R.id.tv_error_request);
            rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);

            iv_search = (ImageView) view.findViewById(R.id.iv_search);
            tv_booking_id = (TextView) view.findViewById(R.id.tv_booking_id_slid);
            tv_title = (TextView) view.findViewById(R.id.tv_title_slid);
            tv_date = (TextView) view.findViewById(R.id.tv_date_slid);
            tvStatus = (TextView) view.findViewById(R.id.tv_status_slid);
            tv_address = (TextView) view.findViewById(R.id.tv_address_slid);
            ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh);
            ivRefresh.setOnClickListener(this);

            btnCurrent = (ImageView) view.findViewById(R.id.btnCurrent);
            btnCurrent.setOnClickListener(this);

            iv_search.setOnClickListener(this);
            iv_search_list = (ImageView) view.findViewById(R.id.iv_search_list);
            iv_search_list.setOnClickListener(this);

            llInfo = (LinearLayout) view.findViewById(R.id.ll_info);
            rlInfo = (RelativeLayout) view.findViewById(R.id.rl_info);
            rlInfo.setVisibility(View.GONE);


            ivProfileImg = (ImageView) view.findViewById(R.id.iv_trainer);
            llMessage = (LinearLayout) view.findViewById(R.id.ll_message);
            tvMessage = (TextView) view.findViewById(R.id.tv_message);

            btnRetry = (Button) view.findViewById(R.id.btn_retry);
            // Retry runs the full GPS-and-load sequence again.
            btnRetry.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setUpMapAndLoad();
                }
            });
            if (rlInfo.getVisibility() == View.VISIBLE) {
                closeSlider();
            }
            rlInfo.setOnTouchListener(new OnSwipeTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_DOWN records downX. When the horizontal distance from downX exceeds
                    // MIN_DISTANCE pixels, the parent is asked not to intercept touches;
                    // otherwise it may.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        default:
                            return super.onTouch(v, event);
                    }
                    upX = event.getX();
                    float deltaX = downX - upX;
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        v.getParent()
                                .requestDisallowInterceptTouchEvent(true);
                    } else {
                        v.getParent()
                                .requestDisallowInterceptTouchEvent(false);
                    }
                    return super.onTouch(v, event);
                }

                @Override
                public void onSwipeTop() {

                }

                // A downward swipe on the info panel hides it; an upward swipe does nothing.
                @Override
                public void onSwipeBottom() {
                    closeSlider();
                }
            });
            etSearch = (EditText) view.findViewById(R.id.et_search);
            // The search key on the map tab's field geocodes the trimmed text; blank or
            // whitespace-only input only hides the keyboard and the panel, and the action is still
            // reported as handled.
            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        mgr.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                        closeSlider();

                        if (etSearch.getText().toString().trim().length() > 0) {
                            pdLocation = ProgressDialog.show(getActivity(), null, null);
                            pdLocation
                                    .setContentView(R.layout.progress_loader);
                            pdLocation.getWindow().setBackgroundDrawableResource(
                                    android.R.color.transparent);

                            // A geocoding task still running for an earlier search is cancelled so
                            // only the latest search drives the map.
                            if (addressTask != null && !addressTask.isCancelled()) {
                                addressTask.cancel(true);
                            }
                            addressTask = new GetLatitudeAndLongitudeThroughAddressTask();
                            addressTask.execute(etSearch.getText().toString().trim());
                            // Copies the text into the list tab's field so both tabs show the same
                            // query.
                            et_search_list.setText(etSearch.getText().toString());
                        }
                        return true;
                    }
                    return false;
                }
            });

            etSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Mirroring only on the shown tab keeps the two watchers from feeding each
                    // other: setting et_search_list here fires its watcher, which does nothing
                    // because type is not LIST_VIEW.
                    if (type.equalsIgnoreCase(MAP_VIEW)) {
                        et_search_list.setText(s.toString());

                        // Clearing the field after a search went through reloads requests around
                        // the GPS fix; isSearch is reset first so later empty edits do not reload
                        // again.
                        if (isSearch && s.length() == 0) {
                            isSearch = false;
                            setUpMapAndLoad();
                        }
                    }

                }
            });

            et_search_list = (EditText) view.findViewById(R.id.et_search_list);
            // Same search handling as etSearch, started from the list tab's field, and copying its
            // text back to etSearch.
            et_search_list.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        mgr.hideSoftInputFromWindow(et_search_list.getWindowToken(), 0);
                        closeSlider();
                        if (et_search_list.getText().toString().trim().length() > 0) {
                            pdLocation = ProgressDialog.show(getActivity(), null, null);
                            pdLocation
                                    .setContentView(R.layout.progress_loader);
                            pdLocation.getWindow().setBackgroundDrawableResource(
                                    android.R.color.transparent);
                            if (addressTask != null && !addressTask.isCancelled()) {
                                addressTask.cancel(true);
                            }
                            addressTask = new GetLatitudeAndLongitudeThroughAddressTask();
                            addressTask.execute(et_search_list.getText().toString().trim());
                            etSearch.setText(et_search_list.getText().toString());
                        }
                        return true;
                    }
                    return false;
                }
            });
            et_search_list.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Mirror of the map tab's watcher: acts only while the list tab is shown.
                    if (type.equalsIgnoreCase(LIST_VIEW)) {
                        etSearch.setText(s.toString());
                        if (isSearch && s.length() == 0) {
                            isSearch = false;
                            setUpMapAndLoad();
                        }
                    }

                }
            });

            // The map comes from the child SupportMapFragment with id map; every later map call
            // depends on this assignment.
            mMap = ((SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map)).getMap();


            if (mMap != null) {
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ListView lv_request;
    private ImageView ivRefresh;

    /**
     * This function will call whenever required update location or changed
     * location
     */
    protected void setUpMapAndLoad() {
        try {
            gpsTracker = GPSTracker.getInstance(getActivity());
            gpsTracker.initLocation();
            // A fix with either coordinate exactly 0 skips this early camera move.
            if (gpsTracker.getLatitude() != 0 && gpsTracker.getLongitude() != 0) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(gpsTracker.getLatitude(),
                                gpsTracker.getLongitude()), 10));
            }
            // The listeners are installed again on every call, each replacing the previous one.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    markerLat = marker.getPosition().latitude;
                    markerLong = marker.getPosition().longitude;
                    Log.i(getClass().getName(), "Marker tapped, lat  " + marker.getPosition().latitude + " long  " + marker.getPosition().longitude);
                    // Finds the result whose stored marker has the tapped marker's id; markers are
                    // stored on results by TaskForDeliveryMap, so a marker is matched only against
                    // the current load.
                    for (int i = 0; i < deliveryMapDTO.getResult().size(); i++) {
                        if (deliveryMapDTO.getResult().get(i).getMarker().getId().equals(marker.getId())) {
                            Log.i(getClass().getName(), "Count ");
                            checkMoreRequest(deliveryMapDTO.getResult().get(i));
                            break;
                        }
                    }
                    // Returning false lets the map also run its default marker behaviour after
                    // this handler.
                    return false;
                }
            });
            // Tapping the map outside a marker hides the info panel.
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng arg0) {
                    closeSlider();
                }
            });
            if (gpsTracker.canGetLocation()) {
                //  get the Current Latitude and Longitude.
                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();

                Log.i(getActivity().getClass().getName(), "----currentLatitude-------" + latitude);
                Log.i(getActivity().getClass().getName(), "----currentLongitude-------" + longitude);

                // Both coordinates being exactly 0 is treated as no fix: the message is shown and
                // no load starts.
                if (latitude == 0.0 && longitude == 0.0) {
                    llMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(getResources().getString(R.string.latlon_msg));
                } else if (isNetworkAvailable()) {
                    // An earlier load still running is cancelled so its result cannot replace this
                    // one.
                    if (taskForDeliveryMap != null && !taskForDeliveryMap.isCancelled()) {
                        taskForDeliveryMap.cancel(true);
                    }
                    taskForDeliveryMap = new TaskForDeliveryMap();
                    taskForDeliveryMap.execute(latitude, longitude);

                    // Sends the same coordinates, as strings, with the user id to the location
                    // update endpoint, alongside the request load.
                    new UpdateUserLocation().execute(appSession.getUrls().getResult().getBaseurl()
                            + CONST.METHOD_UPDATE_USER_LOCATION, appSession.getUser().getResult().getId(), "" + latitude,
                            "" + longitude);

                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(latitude,
                                    longitude), 10));
                } else {
                    llMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(getResources().getString(R.string.network_error));
                }
            } else {
                // can't get the Location or GPS or Network.
                llMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(getResources().getString(R.string.v_gps_enable));
                // Shows the dialog that opens location settings with request code 999, after which
                // onActivityResult reloads.
                showSettingsAlertCurrent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects every result within distance 1 of the tapped marker, the tapped result included
     * since its own distance is 0. With two or more matches the info panel closes and the
     * multiple-request dialog lists them; otherwise the tapped result opens in the panel.
     */
    private void checkMoreRequest(DeliveryMapDTO.Result result) {
        double distance;
        int count = 0;
        morePins = new ArrayList<>();
        for (int i = 0; i < deliveryMapDTO.getResult().size(); i++) {
            distance = distance(markerLat, markerLong, deliveryMapDTO.getResult().get(i).getLatitude(),
                    deliveryMapDTO.getResult().get(i).getLongitude());

            // Example: the tapped pin plus one other pin 0.01 degrees of latitude away gives a
            // distance near 0.43, so both are added, count is 2 and the dialog opens.
            if (distance <= 1) {
                Log.i(getClass().getName(), "Count distance " + distance);
                morePins.add(deliveryMapDTO.getResult().get(i));
                count = count + 1;
            }
        }
        if (count > 1) {
            closeSlider();
            dialogMultipleRequest(getActivity());
        } else {
            openSlider(result);
        }
    }

    /**
     * Great-circle distance from the spherical law of cosines: the cosine of the central angle
     * comes from the sines and cosines of both latitudes and the longitude difference.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Rounding can push the cosine slightly outside minus one to one, for example for
        // identical points, where acos would return NaN; clamping keeps the result 0 for identical
        // points.
        dist = Math.acos(Math.max(-1.0, Math.min(1.0, dist)));
        dist = rad2deg(dist);
        // The angle in degrees is multiplied by 60, by 1.1515 and by 0.621371, about 42.93
        // overall: a one-degree arc gives roughly 42.93, so the threshold of 1 in checkMoreRequest
        // is an arc of about 0.023 degrees.
        dist = dist * 60 * 1.1515;
        dist = dist * 0.621371;

        return dist;
    }

    /**
     * Example: 180 degrees returns Math.PI; rad2deg reverses it.
     */
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps on the tab containers, both search icons, the current-location button
        // and the refresh icon.
        switch (v.getId()) {

            case R.id.ll_map:
                mgr.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                setTab(1);
                // type is updated after the flip so the map tab's search watcher mirrors text from
                // now on.
                type = MAP_VIEW;
                resideMenu.addIgnoredView(rlMap);
                break;
            case R.id.ll_list:
                mgr.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                setTab(2);
                type = LIST_VIEW;
                resideMenu.clearIgnoredViewList();
                break;
            case R.id.iv_search_list:
                mgr.hideSoftInputFromWindow(et_search_list.getWindowToken(), 0);
                closeSlider();
                // The icon searches like the keyboard's search action but does not copy the text
                // into the other field.
                if (et_search_list.getText().toString().trim().length() > 0) {
                    pdLocation = ProgressDialog.show(getActivity(), null, null);
                    pdLocation
                            .setContentView(R.layout.progress_loader);
                    if (addressTask != null && !addressTask.isCancelled()) {
                        addressTask.cancel(true);
                    }
                    addressTask = new GetLatitudeAndLongitudeThroughAddressTask();
                    addressTask.execute(et_search_list.getText().toString().trim());
                }
                break;
            case R.id.iv_search:
                mgr.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                closeSlider();
                if (etSearch.getText().toString().trim().length() > 0) {
                    pdLocation = ProgressDialog.show(getActivity(), null, null);
                    pdLocation
                            .setContentView(R.layout.progress_loader);
                    if (addressTask != null && !addressTask.isCancelled()) {
                        addressTask.cancel(true);
                    }
                    addressTask = new GetLatitudeAndLongitudeThroughAddressTask();
                    addressTask.execute(etSearch.getText().toString().trim());
                }
                break;
            case R.id.btnCurrent:
                currentLocation();
                break;
            case R.id.iv_refresh:
                setUpMapAndLoad();
                break;
            default:
                break;
        }
    }

    /**
     * Moves the camera to the tracker's position. Does nothing until setUpMapAndLoad has set
     * gpsTracker.
     */
    private void currentLocation() {
        if (gpsTracker != null) {
            if (gpsTracker.canGetLocation()) {
                Double currentLatitudeMove = gpsTracker.getLatitude();
                Double currentLongtitudeMove = gpsTracker.getLongitude();

                LatLng myLatLng = new LatLng(currentLatitudeMove, currentLongtitudeMove);
                setMyLocation(myLatLng);
            } else {
                showSettingsAlertCurrent();
            }
        }
    }

    /**
     * Moves the camera to the point at zoom 10, facing north with a 30 degree tilt; any exception
     * is printed and the camera stays put.
     */
    public void setMyLocation(LatLng myLatLng) {
        try {
            if (mMap != null) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(myLatLng).zoom(10).bearing(0).tilt(30)
                        .build();
                CameraUpdate cameraUpdate = CameraUpdateFactory
                        .newCameraPosition(cameraPosition);
                mMap.animateCamera(cameraUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTab(int type) {
        // type 1 is the map, 2 the list; the tab already shown stays. The flip direction comes
        // from view_map's current visibility and is reversed when it is GONE.
        if ((type == 1) == (view_map.getVisibility() != View.GONE)) {
            return;
        }
        // The animation is built from view_map and view_list and run on their common root rl_root.
        FlipAnimation flipAnimation = new FlipAnimation(view_map, view_list);
        if (view_map.getVisibility() == View.GONE) {
            flipAnimation.reverse();
        }
        rl_root.startAnimation(flipAnimation);
    }

    private void openSlider(final Result result) {
        // Kept so the booking id of the request shown in the panel can be read after the panel is
        // filled.
        requestId = result.getBookingId();
        tv_title.setText(utilities.getFirstUpperCase(result.getSessionType()));
        tv_address.setText(getResources().getString(R.string.location_) + " " + utilities.getFirstUpperCase(result.getAddress()));
        tvStatus.setText(getResources().getString(R.string.status_) + " " + utilities.getFirstUpperCase(result.getStatus()));
        // The start time is passed as a string to utilities.getBookingTime for display.
        tv_date.setText(utilities.getBookingTime("" + result.getAvailableStartTime()));
        tv_booking_id.setText(getResources().getString(R.string.booking_id) + ": " + result.getBookingId().trim());
        // The image URL is the server's user image prefix plus the request's image name, resized
        // to 100 by 100 and center-cropped, with the default icon while loading.
        if (result.getRequestImage() != null && !result.getRequestImage().equals("")) {
            Picasso.with(getActivity())
                    .load(appSession.getUrls().getResult().getUserImage()
                            + result.getRequestImage())
                    .placeholder(R.drawable.icon_user).resize(100, 100)
                    .centerCrop().into(ivProfileImg);
        } else {
            // Any pending load into this view is cancelled so an image from a request shown
            // earlier cannot replace the default icon.
            Picasso.with(getActivity()).cancelRequest(ivProfileImg);
            ivProfileImg.setImageResource(R.drawable.icon_user);
        }
        // Listeners are replaced on each open so they capture the request now shown; title and
        // image open MemberProfile through changeFragmentWithTransaction, not addFragmentWithBack
        // as the list callbacks do.
        tv_title.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString(CONST.PN_TRAINER_ID, result.getMemberId());
                data.putString(CONST.PN_USER_ID, result.getMemberId());
                Fragment memberProfileFragment = new MemberProfile();
                memberProfileFragment.setTargetFragment(FindBookingRequests.this, 9090);
                memberProfileFragment.setArguments(data);
                changeFragmentWithTransaction(memberProfileFragment, "MemberProfile");
            }
        });

        ivProfileImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString(CONST.PN_TRAINER_ID, result.getMemberId());
                data.putString(CONST.PN_USER_ID, result.getMemberId());
                Fragment memberProfileFragment = new MemberProfile();
                memberProfileFragment.setTargetFragment(FindBookingRequests.this, 9090);
                memberProfileFragment.setArguments(data);
                changeFragmentWithTransaction(memberProfileFragment, "MemberProfile");
            }
        });

        // Slides the panel in only when it is hidden; opening another request while it shows just
        // refills its views.
        if (rlInfo.getVisibility() == View.GONE) {
            Animation aniSlide = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_up_dialog);
            rlInfo.startAnimation(aniSlide);
            rlInfo.setVisibility(View.VISIBLE);
        }

        // Tapping the panel body hides it and opens the booking detail for the request shown.
        llInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeSlider();
                next(result);
            }
        });
    }

    /**
     * Only animates and hides a visible panel; calling it while hidden does nothing.
     */
    private void closeSlider() {
        if (rlInfo.getVisibility() == View.VISIBLE) {
            Animation aniSlide = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_out_down);
            rlInfo.startAnimation(aniSlide);
            rlInfo.setVisibility(View.GONE);
        }
    }

    public void dialogOkMessage(final Context context, String message, boolean isFinish) {
        // A local dialog, separate from the dialog field, so showing a message does not change
        // which list the click callbacks use.
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // isFinish only blocks dismissal with the back key; outside touches are blocked either way
        // and the OK button dismisses.
        if (isFinish) {
            dialog.setCancelable(false);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ok_message);
        // Shown as an application panel window at its content's size over a transparent
        // background, with the given message and one button that dismisses it.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
        tv_message.setText(message);
        TextView tv_yes = (TextView) window.findViewById(R.id.tv_yes);
        tv_yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showSettingsAlertCurrent() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                getActivity());

        alertDialog.setTitle("Warning");

        alertDialog
                .setMessage(getResources().getString(R.string.v_gps_enable));

        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 999 makes onActivityResult reload once the user returns
                        // from settings.
                        startActivityForResult(intent, 999);
                        dialog.cancel();
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(getClass().getName(), "onActivityResult requestCode : "
                + requestCode);
        Log.i(getClass().getName(), "onActivityResult resultCode : "
                + resultCode);
        // 9090 is the request code set on MemberProfile and TrainerBookingDetail; an OK result
        // rebuilds this screen's header, which those screens share through the activity.
        if (requestCode == 9090 && resultCode == Activity.RESULT_OK) {
            initHeader();
        }
        // After returning from location settings the reload waits 3000 ms; onDestroyView removes
        // this pending runnable.
        if (requestCode == 999)
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setUpMapAndLoad();
                }
            }, 3000);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the delayed setUpMapAndLoad posted from onActivityResult, so it cannot run after
        // the view is gone.
        handler.removeCallbacksAndMessages(null);
        // Running tasks are cancelled and progress dialogs dismissed so their callbacks do not
        // touch views that are gone.
        if (addressTask != null && !addressTask.isCancelled()) {
            addressTask.cancel(true);
        }
        if (geoLocationTask != null && !geoLocationTask.isCancelled()) {
            geoLocationTask.cancel(true);
        }
        if (taskForDeliveryMap != null && !taskForDeliveryMap.isCancelled()) {
            taskForDeliveryMap.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (pdLocation != null && pdLocation.isShowing()) {
            pdLocation.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the task cancellation and dismisses mProgressDialog when the fragment itself is
        // destroyed.
        if (addressTask != null && !addressTask.isCancelled()) {
            addressTask.cancel(true);
        }
        if (geoLocationTask != null && !geoLocationTask.isCancelled()) {
            geoLocationTask.cancel(true);
        }
        if (taskForDeliveryMap != null && !taskForDeliveryMap.isCancelled()) {
            taskForDeliveryMap.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Second geocoding step, used when the Android Geocoder gives no usable point:
     * UtilDAO.getFullAddress resolves the same search text in the background.
     */
    private class GeoLocationTask extends AsyncTask<String, Void, GeoAddress> {
        @Override
        protected GeoAddress doInBackground(String... params) {
            return new UtilDAO().getFullAddress(params[0]);
        }

        @Override
        protected void onPostExecute(GeoAddress result) {
            super.onPostExecute(result);
            Double latitude = 0.0, longitude = 0.0;
            // The point counts only when status is "1" and both coordinates are non-zero; anything
            // else leaves both at 0.0.
            if (result != null && result.getStatus().equals("1")) {
                if (result.getLongitude() != 0 && result.getLatitude() != 0) {
                    longitude = result.getLongitude();
                    latitude = result.getLatitude();
                }
            }
            // With no point, the user gets the location message and the search progress dialog is
            // closed here, since no load will run to close it.
            if (latitude == 0.0 && longitude == 0.0) {
                utilities.dialogOK(context, getResources().getString(R.string.location_msg), false);
                if (pdLocation != null && pdLocation.isShowing()) {
                    pdLocation.dismiss();
                }
            } else {
                if (taskForDeliveryMap != null && !taskForDeliveryMap.isCancelled()) {
                    taskForDeliveryMap.cancel(true);
                }
                taskForDeliveryMap = new TaskForDeliveryMap();
                taskForDeliveryMap.execute(latitude, longitude);

                // isSearch is set so that clearing the search text later reloads around the GPS
                // fix instead.
                isSearch = true;
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(latitude,
                                longitude), 10));
            }
            // The task calls cancel on itself once its result is handled; the !isCancelled()
            // guards elsewhere test that flag.
            cancel(true);
        }
    }

    /**
     * First geocoding step for a search: asks the Android Geocoder for the text and loads requests
     * at the first match, or hands the same text to GeoLocationTask when there is none.
     */
    private class GetLatitudeAndLongitudeThroughAddressTask extends
            AsyncTask<String, Void, ArrayList<Address>> {

        String address = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Address> doInBackground(String... params) {
            // The search text is kept in the field so onPostExecute can pass it on to
            // GeoLocationTask.
            address = params[0];
            Geocoder coder = new Geocoder(getActivity());
            List<Address> addresses = null;

            try {
                // Asks for at most two matches; an IOException leaves addresses null, which
                // onPostExecute handles like an empty result.
                addresses = coder.getFromLocationName(address, 2);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return (ArrayList<Address>) addresses;
        }

        @Override
        protected void onPostExecute(ArrayList<Address> adresses) {
            super.onPostExecute(adresses);
            Double latitude = 0.0, longitude = 0.0;
            // Only the first match is used, and only when both of its coordinates are non-zero.
            if (adresses != null && adresses.size() > 0) {
                Address adress = adresses.get(0);
                if (adress.getLatitude() != 0 && adress.getLongitude() != 0) {
                    latitude = adress.getLatitude();
                    longitude = adress.getLongitude();
                }
            }

            // Example: a search with no match returns an empty list, latitude and longitude stay
            // 0.0, and GeoLocationTask retries with the same text.
            if (latitude == 0.0 && longitude == 0.0) {
                if (geoLocationTask != null && !geoLocationTask.isCancelled()) {
                    geoLocationTask.cancel(true);
                }
                geoLocationTask = new GeoLocationTask();
                geoLocationTask.execute(address);
            } else {
                if (taskForDeliveryMap != null && !taskForDeliveryMap.isCancelled()) {
                    taskForDeliveryMap.cancel(true);
                }
                taskForDeliveryMap = new TaskForDeliveryMap();
                taskForDeliveryMap.execute(latitude, longitude);
                isSearch = true;
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(latitude,
                                longitude), 10));
            }
            // Same self-cancel as in GeoLocationTask, so this task is treated as finished by the
            // guards elsewhere.
            cancel(true);
        }
    }

    /**
     * Lists morePins in a dialog titled with their count, for example "Multiple Request(3)" for
     * three pins; the rows use the More callbacks, so positions index morePins.
     */
    private void dialogMultipleRequest(Context context){
        // Stored in the field rather than a local so the click callbacks can see that this dialog
        // is showing and dismiss it.
        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // Back dismisses the dialog, but touches outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_more_requeast);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ListView lvMoreRequest = (ListView) window.findViewById(R.id.lv_more_reqyest);
        TextView tvBack = (TextView) window.findViewById(R.id.tv_back);
        TextView tvTitle = (TextView) window.findViewById(R.id.tvTitle);
        tvTitle.setText("Multiple Request" + "(" + morePins.size() + ")");

        moreRequestAdapter = new FindBookingRequestAdapter(getActivity(), R.layout.list_item_find_booking_requests,
                morePins, onItemClickCallbackMore, onImageClickCallbackMore,
                onTitleClickCallback);
        lvMoreRequest.setAdapter(moreRequestAdapter);
        // A plain row click only closes the dialog; navigation goes through the callbacks handed
        // to the adapter.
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
     * Sets the loaded requests to the list
     */
    private void setList() {
        // Rebuilds the list after each load: a success result fills a new adapter, a failure
        // result shows its message, and a null result or any exception shows the server error
        // text.
        try {
            // Emptying the previous adapter first means a failed load does not leave the last
            // results in the list.
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            if (deliveryMapDTO != null) {
                // A missing success code throws here and is caught below, showing the server error
                // text.
                if (deliveryMapDTO.getSuccess().equals(CONST.SUCCESS_1)) {
                    // The adapter gets onItemClickCallback, whose positions index deliveryMapDTO's
                    // result list, the same list set here.
                    adapter = new FindBookingRequestAdapter(getActivity(), R.layout.list_item_find_booking_requests,
                            deliveryMapDTO.getResult(), onItemClickCallback, onImageClickCallbackMore,
                            onTitleClickCallback);
                    lv_request.setAdapter(adapter);
                    lv_request.setVisibility(View.VISIBLE);
                    tv_error_request.setVisibility(View.GONE);
                } else {
                    lv_request.setVisibility(View.GONE);
                    tv_error_request.setVisibility(View.VISIBLE);
                    tv_error_request.setText(deliveryMapDTO.getMsg());
                }
            } else {
                lv_request.setVisibility(View.GONE);
                tv_error_request.setVisibility(View.VISIBLE);
                tv_error_request.setText(getResources().getString(R.string.server_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
            lv_request.setVisibility(View.GONE);
            tv_error_request.setVisibility(View.VISIBLE);
            tv_error_request.setText(getResources().getString(R.string.server_error));
        }
    }

    /**
     * Opens TrainerBookingDetail for the result's appointment id, with request code 9090 so
     * onActivityResult hears back.
     */
    private void next(Result result) {
        Fragment bookingDetail = new TrainerBookingDetail();
        Bundle data = new Bundle();
        data.putString(CONST.PN_APPOINTMENT_ID, result.getAppointmentId());
        bookingDetail.setArguments(data);
        bookingDetail.setTargetFragment(FindBookingRequests.this, 9090);
        addFragmentWithBack(bookingDetail, "TrainerBookingDetail");
    }

    /**
     * Async task for calling api
     */
    class TaskForDeliveryMap extends AsyncTask<Double, Void, Void> {
        /**
         * webLatitude and webLongitude keep the coordinates passed to execute; loaded holds the
         * result from the background thread until onPostExecute publishes it as deliveryMapDTO.
         */
        Double webLatitude = 0.0, webLongitude = 0.0;
        DeliveryMapDTO loaded;

        @Override
        protected void onPreExecute() {
            // Clears any earlier location or network message before a new load.
            llMessage.setVisibility(View.GONE);
            // The first load after a notification redirect runs with no progress dialog; the flag
            // is cleared so later loads show one.
            if (isFromNotification) {
                isFromNotification = false;
            } else {
                // A dialog left from an earlier load is closed before a new one is shown.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = ProgressDialog.show(getActivity(), null, null);
                mProgressDialog.setContentView(R.layout.progress_loader);
                // The progress dialog can be closed with back but not by touching outside it.
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            }
        }

        @Override
        protected Void doInBackground(Double... params) {
            // The first argument is latitude and the second longitude, matching every execute call
            // in this class.
            webLatitude = params[0];
            webLongitude = params[1];
            try {
                loaded = new UserDAO().bookingRequests(appSession.getUrls().getResult().getBaseurl()
                        + CONST.METHOD_BOOKING_REQUEST,
                        appSession.getUser().getResult().getId(), "" + params[0], "" + params[1]);
            } catch (Exception e) {
                // bookingRequests threw, so a new object is marked failed with the exception
                // message, and onPostExecute and setList show that message.
                e.printStackTrace();
                loaded = new DeliveryMapDTO();
                loaded.setSuccess(CONST.SUCCESS_0);
                loaded.setMsg("\n" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // pdLocation is also closed here because every successful geocoding search ends by
            // starting this load.
            if (pdLocation != null && pdLocation.isShowing()) {
                pdLocation.dismiss();
            }
            // The new result replaces the old one before markers are cleared and the list rebuilt,
            // so list, map and marker taps all read the same data.
            deliveryMapDTO = loaded;
            mMap.clear();
            // setList runs before the null check below and handles a null result itself.
            setList();
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            try {
                if (deliveryMapDTO == null) {
                    utilities.dialogOK(context,
                            getResources().getString(R.string.server_error),
                            false);
                    llMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(getResources().getString(R.string.server_error));
                } else if (deliveryMapDTO.getSuccess().equals(CONST.SUCCESS_0)) {
                    // A failure code shows the server's message, which after a request exception
                    // is the newline-prefixed message set in doInBackground.
                    dialogOkMessage(context, deliveryMapDTO.getMsg(), false);
                } else if (deliveryMapDTO.getSuccess().equals(CONST.SUCCESS_1) && (deliveryMapDTO.getResult() != null)) {
                    for (int i = 0; i < deliveryMapDTO.getResult().size(); i++) {
                        // Each result gets a pin at its location, and the marker is stored on the
                        // result so the marker click listener can find the result by marker id.
                        Marker marker = mMap.addMarker(new MarkerOptions().position(deliveryMapDTO.getResult().get(i).getLocation())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin)));
                        deliveryMapDTO.getResult().get(i).setMarker(marker);
                        bounds.include(deliveryMapDTO.getResult().get(i).getLocation());
                    }
                }
                // Same self-cancel as the geocoding tasks, so the next load sees this task as
                // finished.
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
