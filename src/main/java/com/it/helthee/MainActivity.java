/*
 * Hosts the app's single main screen: it builds a side menu whose items depend on the session
 * user, swaps screens into one container, and routes notification launches to the right screen.
 * onCreate reads the launch extras and either opens the screen for that notification type or a
 * default one chosen by the user's trainer status. Menu taps pass an item id to displayView, which
 * shows a login prompt to guests for most ids and otherwise replaces the container's screen. The
 * class also moves a shared header as the current pager page scrolls, and forwards activity
 * results to one registered listener.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.it.helthee.badge.ShortcutBadger;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.fcm.MyFirebaseMessagingService;
import com.it.helthee.parallaxheader.ScrollTabHolder;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.residemenu.ResideMenuItem;
import com.it.helthee.residemenu.ResideMenuListAdapter;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;

/**
 * The activity acts as the side menu's item click listener, the toolbar button's click listener,
 * and the scroll callback target that drives the header offset for paged lists.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ScrollTabHolder {
    /**
     * Holds at most one receiver for onActivityResult; setting a new one replaces the old one.
     */
    private FragmentRefreshListener fragmentRefreshListener;
    /**
     * Created in setUpMenu and then used by every screen change, by the back and header handlers,
     * and by dispatchTouchEvent, so setUpMenu must run before any of those.
     */
    private ResideMenu resideMenu;
    Context context;
    TextView tvTitleHeader;
    LinearLayout llMainActivity;
    ImageView ivOptionHeader;
    TextView tvOptionHeader;
    AppSession appSession;
    Fragment fragment;
    Utilities utilities;
    UserDTO user;
    /**
     * Kept in step by menuListener and read by onBackPressNew, so that Back closes an open menu
     * before it touches the fragment back stack.
     */
    boolean isMenuOpen = false;
    /**
     * Filled by getMenu and handed to the adapter. onItemClick reads an item id from this list by
     * its row position, so the list order must match the rows the adapter shows.
     */
    ArrayList<ResideMenuItem> menuList = new ArrayList<>();
    /**
     * Static handle to the live instance. It is set in onCreate and reset to null in onDestroy, so
     * other code reading it sees null once this activity is destroyed.
     */
    public static Activity mainActivity = null;
    ListView lvList;
    ResideMenuListAdapter adapter;
    /**
     * Set when a login or splash flow is started from loginConfirm. On return, onRestart sees the
     * flag, clears it and rebuilds the menu once.
     */
    boolean isMenuRefresh = false;
    /**
     * Read once from the launch extras in onCreate. It selects which screen opens first; if it is
     * empty or unknown, the default screen opens.
     */
    String notificationType;
    /**
     * Tracks the menu's open state. Opening the menu also hides the soft keyboard for whichever
     * view has focus, so the keyboard does not stay over the menu.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
            isMenuOpen = true;
            // With no focused view there is no window token to hand to the input manager, so the
            // hide call is skipped.
            if (getCurrentFocus()!=null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }

        @Override
        public void closeMenu() {
            isMenuOpen = false;
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(getClass().getName(), "onCreate.............................................");
        setContentView(R.layout.main_activity);
        context = this;
        mainActivity = this;
        FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp(this);
        AppEventsLogger logger = AppEventsLogger.newLogger(this);

        // Logs a fixed purchase event of 69.0 in USD each time this activity is created, using the
        // logger made just above.
        logger.logPurchase(BigDecimal.valueOf(69.0),
                Currency.getInstance("USD"));

        appSession = new AppSession(context);
        // setUpMenu must run before the setMenuSelection calls below. setMenuSelection does
        // nothing while the adapter is still null, so the highlight would be lost.
        utilities = Utilities.getInstance(context);
        setUpMenu();
        // Extras come from the launching intent. This includes a restart from onNewIntent, which
        // copies the new intent's extras into a fresh launch.
        Bundle bundle=getIntent().getExtras();
        if (bundle != null) {
            notificationType=bundle.getString(CONST.PN_NOTIFICATION_TYPE);
        }
        // Each notification type picks a menu highlight id and a screen. For three of the types
        // the launch bundle is passed as the screen's arguments, so it can open the referenced
        // detail. For example, with the booking-detail trainer type, id 9 is highlighted and
        // MyBookingsMainFragment receives the bundle.
        if (!TextUtils.isEmpty(notificationType) && notificationType.equals(CONST.NT_BOOK_AN_APPOINTMENT)){
            setMenuSelection(11);
            displayView(11);
        }else if (!TextUtils.isEmpty(notificationType) && (notificationType.equals(CONST.NT_BOOKING_DETAIL_MEMBER) || notificationType.equals(CONST.NT_MEMBER_HISTORY_DETAIL_))){
            fragment=new MemberMyBookingMainFragment();
            fragment.setArguments(bundle);
            setMenuSelection(10);
            changeFragment(fragment, "MemberMyBookingMainFragment");
        }else if (!TextUtils.isEmpty(notificationType) && notificationType.equals(CONST.NT_BOOKING_DETAIL_TRAINER)){
            fragment=new MyBookingsMainFragment();
            fragment.setArguments(bundle);
            setMenuSelection(9);
            changeFragment(fragment, "MyBookingsMainFragment");
        }else if (!TextUtils.isEmpty(notificationType) && notificationType.equals(CONST.NT_FIND_BOOKING_REQUEST)){
            fragment=new FindBookingRequests();
            fragment.setArguments(bundle);
            setMenuSelection(8);
            changeFragmentDelay(fragment, "FindBookingRequests");
        }else if (!TextUtils.isEmpty(notificationType) && notificationType.equals(CONST.NT_UPDATE_PROFILE)){
            fragment=new Profile();
            fragment.setArguments(bundle);
            setMenuSelection(7);
            changeFragment(fragment, "Profile");
        }else if (!TextUtils.isEmpty(notificationType) && notificationType.equals(CONST.NT_LOGIN_OTHER_PLACE)){
            Log.i(getClass().getName(), "..........NT_LOGIN_OTHER_PLACE,..............." + notificationType);
            logout();
        }else {
            // With no notification type, a user whose type is the trainer constant
            // (case-insensitive) and whose trainer profile status is on starts on Find Booking
            // Requests (id 8). Anyone else, guests included, starts on Near By Trainer (id 12).
            if (appSession.getUser()!=null && appSession.getUser().getResult()!=null && appSession.getUser().getResult().getUserType()!=null && appSession.getUser().getResult().getUserType().equalsIgnoreCase(CONST.TRAINER) && appSession.getUser().getResult().getTrainerProfileStatus()!=null && appSession.getUser().getResult().getTrainerProfileStatus().equalsIgnoreCase(CONST.ON)) {
                setMenuSelection(8);
                changeFragmentDelay(new FindBookingRequests(), "FindBookingRequests");
            }else {
                setMenuSelection(12);
                changeFragmentDelay(new NearByTrainer(), "NearByTrainer");
            }
        }
        // Runs after screen selection on every creation. It starts the chat service, resets both
        // the in-memory and the stored notification counters to zero, and then removes the
        // launcher badge.
        utilities.startChatService(true);
        MyFirebaseMessagingService.notificationCount=0;
        appSession.setNotificationCount(0);
        ShortcutBadger.with(this).remove();
        Log.i(getClass().getName(), "" + appSession.getNotificationCount());
        // The stored count was set to 0 two lines earlier, so this sets the badge count to zero.
        ShortcutBadger.with(this).count(appSession.getNotificationCount());
    }

    /**
     * Does not update the running instance. It starts a new MainActivity carrying the new intent's
     * extras and finishes this one, so onCreate runs the notification routing again from scratch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(getClass().getName(), "onNewIntent......................................................");
        Bundle bundle=null;
        if (intent!=null){
            bundle=intent.getExtras();
        }
        Intent restartIntent = new Intent(this, MainActivity.class);
        if (bundle != null) {
            restartIntent.putExtras(bundle);
        }
        startActivity(restartIntent);
        finish();
    }
    /**
     * Builds the side menu and wires the toolbar views. The menu is attached to this activity with
     * this class's open/close listener, and it is filled from getMenu through a new adapter. It
     * runs once from onCreate, and it clears menuList first so repeated calls do not duplicate
     * items.
     */
    @SuppressWarnings("deprecation")
    public void setUpMenu() {
        if (menuList!=null){
            menuList.clear();
        }

        resideMenu = new ResideMenu(this);
        resideMenu.setUse3D(true);
        resideMenu.setBackgroundColor(ContextCompat.getColor(context, R.color.menu_bg));
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int deviceWidth = metrics.widthPixels;
        // The scale value depends on screen width in pixels. For example, a 600 px wide screen
        // falls in the second band and gets 0.70, while 720 px or more gets 0.77.
        if (deviceWidth >= 720) {
            resideMenu.setScaleValue(0.77f);
        } else if (deviceWidth >= 540) {
            resideMenu.setScaleValue(0.70f);
        } else {
            resideMenu.setScaleValue(0.60f);
        }
        resideMenu.setSwipeDirectionDisable(1);
        // Guest defaults are set first. setMenuHeaderValue at the end replaces them with the
        // session user's name, photo and wallet credits when a user is stored.
        resideMenu.setMenuHeaderImage(R.drawable.icon_user,0);
        resideMenu.setMenuHeaderTitle(getResources().getString(R.string.guest_user),0);
        resideMenu.setMenuWalletCredits(getResources().getString(R.string.credits),0);
        // Header clicks reach onClick, whose branch for this view does nothing. The header's
        // title, image and credits views get their own listeners in setMenuHeaderValue.
        resideMenu.getMenuHeaderView().setOnClickListener(this);

        llMainActivity = (LinearLayout) findViewById(R.id.ll_main_activity);
        tvTitleHeader = (TextView) findViewById(R.id.tv_title_header);

        tvOptionHeader = (TextView) findViewById(R.id.tv_option_header);
        tvOptionHeader.setVisibility(View.INVISIBLE);

        ivOptionHeader = (ImageView) findViewById(R.id.iv_option_header);
        ivOptionHeader.setOnClickListener(this);

        // The list is filled before the adapter is created, so the first layout already shows the
        // full menu.
        menuList.addAll(getMenu());
        lvList=resideMenu.getListViewMenu();
        adapter = new ResideMenuListAdapter(this, menuList);
        lvList.setAdapter(adapter);
        lvList.setOnItemClickListener(this);

        setMenuHeaderValue();
    }

    /**
     * Every touch on the activity goes to the side menu's dispatch, and its return value is passed
     * back unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return resideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar option button does anything here. Its action depends on the drawable id
        // stored in its tag; see onHeaderPressNew.
        if (view == resideMenu.getMenuHeaderView()) {

        } else {
            switch (view.getId()) {
                case R.id.iv_option_header:
                    onHeaderPressNew(view);
                    break;
            }
        }
    }

    /**
     * Replaces the container's fragment at once, without adding to the back stack, so Back will
     * not return to the replaced screen. The menu is closed first, and the list of views the menu
     * ignores is cleared.
     */
    private void changeFragment(Fragment targetFragment, String fragmentName) {
        resideMenu.closeMenu();
        resideMenu.clearIgnoredViewList();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, targetFragment,fragmentName).commit();
    }

    /**
     * Does the same as changeFragment, but commits 250 ms later on the main thread, giving the
     * menu time to close first. The menu close and the clearing of ignored views still happen
     * right away.
     */
    private void changeFragmentDelay(final Fragment targetFragment, final String fragmentName) {
        resideMenu.closeMenu();
        resideMenu.clearIgnoredViewList();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, targetFragment,fragmentName).commit();
            }
        }, 250);
    }

    /**
     * Lets hosted fragments reach the side menu, for example to change its ignored views.
     */
    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    @Override
    public void onBackPressed() {
        onBackPressNew();
    }

    /**
     * Back is handled in three steps: it closes an open menu; otherwise it pops one back stack
     * entry; only when the stack is empty does it ask, through a yes/no dialog, whether to exit.
     */
    private void onBackPressNew() {
        FragmentManager fm = getSupportFragmentManager();
        if (isMenuOpen) {
            resideMenu.closeMenu();
        } else {
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();

            } else {
                utilities.dialogYesNo(MainActivity.this, getResources().getString(R.string.exit_app),true);
            }
        }
    }
    /**
     * The button's tag is expected to hold a drawable resource id as an Integer. A tag of another
     * type would fail the cast.
     */
    private void onHeaderPressNew(View v) {
        FragmentManager fm = getSupportFragmentManager();
        ImageView iv = (ImageView) v;
        Integer drawableId = (Integer) iv.getTag();
        // With the back icon, the keyboard is hidden and one back stack entry is popped, or the
        // menu opens if the stack is empty. Any other icon, or no tag at all, always opens the
        // menu on the left.
        if (drawableId != null && drawableId == R.drawable.ic_action_back) {

            if (getCurrentFocus()!=null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        } else {
            resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);

        }
    }

    /**
     * Builds a fresh list of menu rows. Section headers use id -1 and menu type 1; selectable
     * items use menu type 2 and the ids that displayView switches on. As a side effect the user
     * field is set to the current session user.
     */
    ArrayList<ResideMenuItem> getMenu(){
        ArrayList<ResideMenuItem> menuList=new ArrayList<>();
        /** :::::::::::::::::::::::::::::::::: MEMBER ::::::::::::::::::::::::::::::::::::::::: */
        ResideMenuItem itemMember = new ResideMenuItem();
        itemMember.setTitle(getResources().getString(R.string.menu_member));
        itemMember.setIcon(0);
        // Header rows use id -1. A tap on one reaches displayView with -1: guests get the login
        // prompt, while signed-in users only get the highlight change, since the switch has no
        // case for -1.
        itemMember.setId(-1);
        itemMember.setMenuType(1);
        menuList.add(itemMember);
        /** Book An Appointment */
        ResideMenuItem itemBookAnAppointment = new ResideMenuItem();
        itemBookAnAppointment.setTitle(getResources().getString(R.string.menu_book_an_appointment));
        itemBookAnAppointment.setIcon(R.drawable.ic_menu_book_appointment);
        itemBookAnAppointment.setId(11);
        itemBookAnAppointment.setMenuType(2);
        menuList.add(itemBookAnAppointment);
        /** Find Near By Trainers */
        ResideMenuItem itemNearByTrainer = new ResideMenuItem();
        itemNearByTrainer.setTitle(getResources().getString(R.string.menu_find_near_by_trainers));
        itemNearByTrainer.setIcon(R.drawable.ic_menu_find_nearby_trainer);
        itemNearByTrainer.setId(12);
        itemNearByTrainer.setMenuType(2);
        menuList.add(itemNearByTrainer);
        /** My Bookings MEMBER */
        ResideMenuItem itemMyBookingsMember = new ResideMenuItem();
        itemMyBookingsMember.setTitle(getResources().getString(R.string.menu_my_bookings));
        itemMyBookingsMember.setIcon(R.drawable.ic_menu_my_bookings);
        itemMyBookingsMember.setId(10);
        itemMyBookingsMember.setMenuType(2);
        menuList.add(itemMyBookingsMember);
        user = appSession.getUser();
        // The trainer section (ids 8, 9 and 13) is added only for a user whose trainer profile
        // status equals the on constant exactly and whose type matches the trainer constant
        // ignoring case. Otherwise the Account header comes right after My Bookings.
        if (user != null && user.getResult()!=null && user.getResult().getUserType()!=null && user.getResult().getTrainerProfileStatus() != null && user.getResult().getTrainerProfileStatus().equals(CONST.ON) && user.getResult().getUserType().equalsIgnoreCase(CONST.PN_TRAINER)){

            /** :::::::::::::::::::::::::::::::::: TRAINER ::::::::::::::::::::::::::::::::::::::::: */
            ResideMenuItem itemTrainer = new ResideMenuItem();
            itemTrainer.setTitle(getResources().getString(R.string.menu_trainer));
            itemTrainer.setIcon(0);
            itemTrainer.setId(-1);
            itemTrainer.setMenuType(1);
            menuList.add(itemTrainer);
            /** Find Booking Requests */
            ResideMenuItem itemFindBookingRequests = new ResideMenuItem();
            itemFindBookingRequests.setTitle(getResources().getString(R.string.menu_find_booking_requests));
            itemFindBookingRequests.setIcon(R.drawable.ic_menu_find_booking_requests);
            itemFindBookingRequests.setId(8);
            itemFindBookingRequests.setMenuType(2);
            menuList.add(itemFindBookingRequests);
            /** My Booking Requests */
            ResideMenuItem itemMyBookingRequests = new ResideMenuItem();
            itemMyBookingRequests.setTitle(getResources().getString(R.string.menu_my_booking_requests));
            itemMyBookingRequests.setIcon(R.drawable.ic_menu_my_booking_requests);
            itemMyBookingRequests.setId(9);
            itemMyBookingRequests.setMenuType(2);
            menuList.add(itemMyBookingRequests);
            /** My Earnings */
            ResideMenuItem itemMyEarnings = new ResideMenuItem();
            itemMyEarnings.setTitle(getResources().getString(R.string.my_earnings));
            itemMyEarnings.setIcon(R.drawable.ic_menu_my_earnings);
            itemMyEarnings.setId(13);
            itemMyEarnings.setMenuType(2);
            menuList.add(itemMyEarnings);
        }

        /** ::::::::::::::::::::::::::::::::::::ACCOUNT :::::::::::::::::::::::::::::::::::::::::::::::: */
        ResideMenuItem itemAccount = new ResideMenuItem();
        itemAccount.setTitle(getResources().getString(R.string.menu_account));
        itemAccount.setIcon(0);
        itemAccount.setId(-1);
        itemAccount.setMenuType(1);
        menuList.add(itemAccount);
        /** View Profile */
        ResideMenuItem itemViewProfile = new ResideMenuItem();
        itemViewProfile.setTitle(getResources().getString(R.string.menu_view_profile));
        itemViewProfile.setIcon(R.drawable.ic_menu_view_profile);
        itemViewProfile.setId(7);
        itemViewProfile.setMenuType(2);
        menuList.add(itemViewProfile);
        /** Share With Friends */
        ResideMenuItem itemShareFriends = new ResideMenuItem();
        itemShareFriends.setTitle(getResources().getString(R.string.menu_share));
        itemShareFriends.setIcon(R.drawable.ic_menu_invite_friend);
        itemShareFriends.setId(6);
        itemShareFriends.setMenuType(2);
        menuList.add(itemShareFriends);
        /** FAQ */
        ResideMenuItem itemFaq = new ResideMenuItem();
        itemFaq.setTitle(getResources().getString(R.string.faq));
        itemFaq.setIcon(R.drawable.ic_menu_support);
        itemFaq.setId(5);
        itemFaq.setMenuType(2);
        menuList.add(itemFaq);
        /** Notifications */
        ResideMenuItem itemNotifications = new ResideMenuItem();
        itemNotifications.setTitle(getResources().getString(R.string.menu_notifications));
        itemNotifications.setIcon(R.drawable.ic_menu_notification);
        itemNotifications.setId(4);
        itemNotifications.setMenuType(2);
        menuList.add(itemNotifications);
        /** View Help Support */
        ResideMenuItem itemSupport = new ResideMenuItem();
        itemSupport.setTitle(getResources().getString(R.string.menu_support));
        itemSupport.setIcon(R.drawable.ic_menu_support);
        itemSupport.setId(3);
        itemSupport.setMenuType(2);
        menuList.add(itemSupport);
        /** View Tutorials */
        ResideMenuItem itemTutorial = new ResideMenuItem();
        itemTutorial.setTitle(getResources().getString(R.string.view_tutorial_));
        itemTutorial.setIcon(R.drawable.ic_menu_view_tutorial);
        itemTutorial.setId(2);
        itemTutorial.setMenuType(2);
        menuList.add(itemTutorial);
        /** Settings */
        ResideMenuItem itemSettings = new ResideMenuItem();
        itemSettings.setTitle(getResources().getString(R.string.menu_settings));
        itemSettings.setIcon(R.drawable.ic_menu_setting);
        itemSettings.setId(1);
        itemSettings.setMenuType(2);
        menuList.add(itemSettings);
        /** Logout */
        ResideMenuItem itemLogout = new ResideMenuItem();
        // Id 0 is shown as Login for guests and Logout for signed-in users, and both go through
        // the same id to displayView.
        if (appSession.getUser() == null) {
            itemLogout.setTitle(getResources().getString(R.string.menu_login));
            itemLogout.setIcon(R.drawable.ic_menu_logout);
        } else {
            itemLogout.setTitle(getResources().getString(R.string.menu_logout));
            itemLogout.setIcon(R.drawable.ic_menu_logout);
        }
        itemLogout.setId(0);
        itemLogout.setMenuType(2);
        menuList.add(itemLogout);
        return menuList;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is checked against the list size before use; a position at or past the end
        // is ignored.
        if (menuList!=null && menuList.size()>position) {
            Log.i(getClass().getName(), menuList.size() + "  " + position);
            displayView(menuList.get(position).getId());
        }
    }

    /**
     * Turns a menu id into a screen. Guests may open only ids 0, 2, 11 and 12. Any other id,
     * including header id -1, shows the login prompt with isFinish true instead. For example, a
     * guest tapping Settings (id 1) gets the prompt, and answering Yes runs logout.
     */
    void displayView(int selectedItem) {
        if (selectedItem != 11 &&  selectedItem != 12 && selectedItem != 0 && selectedItem != 2 && appSession.getUser() == null) {
            loginConfirm(this, getResources().getString(R.string.login_message), true, "");
        } else {
            // The highlight is set before the screen changes, even for ids the switch does not
            // handle.
            setMenuSelection(selectedItem);

            switch (selectedItem) {
                case 0:
                    tvTitleHeader.setText(getResources().getString(R.string.menu_logout));
                    logout();
                    break;
                case 1:
                    tvTitleHeader.setText(getResources().getString(R.string.settings));
                    changeFragment(new Settings(),"Settings");
                    break;
                case 2:
                    tvTitleHeader.setText(getResources().getString(R.string.tutorial));
                    changeFragment(new TutorialNew(),"TutorialNew");
                    break;
                case 3:
                    tvTitleHeader.setText(getResources().getString(R.string.support));
                    changeFragment(new Support(),"Support");
                    break;
                case 4:
                    tvTitleHeader.setText(getResources().getString(R.string.notifications));
                    changeFragment(new Notifications(),"Notifications");
                    break;
                case 5:
                    tvTitleHeader.setText(getResources().getString(R.string.faq));
                    changeFragment(new Faq(),"Faq");
                    break;
                case 6:
                    tvTitleHeader.setText(getResources().getString(R.string.menu_share));
                    changeFragment(new ShareFriends(),"ShareFriends");
                    break;
                case 7:
                    tvTitleHeader.setText(getResources().getString(R.string.profile));
                    // For a signed-in user, trainers whose type equals the trainer constant and
                    // whose trainer status and trainer profile status are both on get the trainer
                    // profile menu; everyone else gets the plain profile. Ids 8 through 12 leave
                    // the header title as it is.
                    if (appSession.getUser().getResult().getUserType().equals(CONST.PN_TRAINER) && appSession.getUser().getResult().getTrainerStatus().equals(CONST.ON) && appSession.getUser().getResult().getTrainerProfileStatus().equals(CONST.ON)) {
                        changeFragment(new TrainerProfileMenu(), "TrainerProfileMenu");
                    }else {
                        changeFragment(new Profile(),"Profile");
                    }
                    break;
                case 8:
                    changeFragment(new FindBookingRequests(),"FindBookingRequests");
                    break;
                case 9:
                    changeFragment(new MyBookingsMainFragment(),"MyBookingsMainFragment");
                    break;
                case 10:
                    changeFragment(new MemberMyBookingMainFragment(),"MemberMyBookingMainFragment");
                    break;
                case 11:
                    changeFragment(new BookAnAppointment(),"BookAnAppointment");
                    break;
                case 12:
                    changeFragment(new NearByTrainer(),"NearByTrainer");
                    break;
                case 13:
                    tvTitleHeader.setText(getResources().getString(R.string.my_earnings));
                    // My Earnings is the only menu screen that uses the animated replace.
                    changeFragmentWithTransaction(new MyEarnings(),"MyEarnings");
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Clears the two static lists, stops the chat service, drops the XMPP connection, cancels
     * every notification from this app and wipes the login state. Then it starts the splash
     * screen. The activity does not call finish; on API 11 and later the clear-task flag removes
     * it with the rest of the task.
     */
    public void logout() {
        AddressList.list = null;
        CardList.list = null;
        utilities.stopChatService();
        if (xmppConnection != null) {
            xmppConnection.disconnect();
            xmppConnection = null;
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        appSession.setLogin(false);
        appSession.setUser(null);
        Intent mainIntent = new Intent(context, SplashActivity.class);
        if (Build.VERSION.SDK_INT >= 11) {
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(mainIntent);
    }
    /**
     * Refreshes the side menu header from the session and attaches its click listeners. Any
     * exception while reading the session is caught and printed, and it stops the method wherever
     * it happened, so listeners not yet attached stay unset.
     */
    public  void setMenuHeaderValue(){
        try{
            TextView tvMenuHeaderTitle=resideMenu.getMenuHeaderTitle();
            TextView tvMenuHeaderSubtitle=resideMenu.getMenuWalletCredits();
            // After this line the field refers to the menu header's image view, not the toolbar
            // button. The profile listener below is attached to that image, while the toolbar
            // button keeps the listener set in setUpMenu.
            ivOptionHeader=resideMenu.getMenuHeaderImage();

            if (appSession.getUser()!=null) {
                resideMenu.setMenuHeaderTitle(appSession.getUser().getResult().getFullName(), 0);
            }

            // The photo loads only when the stored image name is present, not empty and not the
            // literal text "null". The URL is the image base taken from the session's URL result
            // followed by that name. The icon_user drawable is shown while loading and on error.
            if (appSession.getUser()!=null && appSession.getUser().getResult() != null && appSession.getUser().getResult().getUserImage() != null && !appSession.getUser().getResult().getUserImage().equals("") && !appSession.getUser().getResult().getUserImage().equalsIgnoreCase("null")) {

                Picasso.with(context)
                        .load(appSession.getUrls().getResult().getUserImage() + appSession.getUser().getResult().getUserImage())
                        .error(R.drawable.icon_user)
                        .placeholder(R.drawable.icon_user)
                        .resize(100, 100)
                        .into(resideMenu.getMenuHeaderImage());
            }

            if (appSession.getUser()!=null) {
                // Shows the credits label, a space, the price unit and the wallet balance. For
                // example, a balance of 20 is shown with the unit right before the 20.
                resideMenu.setMenuWalletCredits(getResources().getString(R.string.credits) + " " + getResources().getString(R.string.price_unit) + appSession.getUser().getResult().getWalletBalance(),0);
            }

            // Tapping the credits line opens Settings with type "1" in its arguments for signed-in
            // users, and shows the login prompt for guests.
            tvMenuHeaderSubtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (appSession.getUser()==null){
                        loginConfirm(context,getResources().getString(R.string.login_message),true,"");
                    }else {
                        Settings fragment = new Settings();
                        Bundle bundle = new Bundle();
                        bundle.putString(CONST.PN_TYPE, "1");
                        fragment.setArguments(bundle);
                        changeFragment(fragment, "Settings");
                    }
                }
            });

            //Go To Profile On Click Of Profile Image
            ivOptionHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (appSession.getUser()==null){
                        loginConfirm(context,getResources().getString(R.string.login_message),true,"");
                    }else {
                        // Unlike menu id 7, this check does not look at the trainer profile
                        // status. A trainer type with trainer status on is enough to open the
                        // trainer profile menu. The name listener below uses the same rule.
                        if (appSession.getUser().getResult().getUserType().equals(CONST.PN_TRAINER) && appSession.getUser().getResult().getTrainerStatus().equals(CONST.ON)) {
                            changeFragment(new TrainerProfileMenu(), "TrainerProfileMenu");
                        } else {
                            changeFragment(new Profile(), "Profile");
                        }
                    }
                }
            });



            //Go To Profile On Click Of Name
            tvMenuHeaderTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (appSession.getUser()==null){
                        loginConfirm(context,getResources().getString(R.string.login_message),true,"");
                    }else {
                        if (appSession.getUser().getResult().getUserType().equals(CONST.PN_TRAINER) && appSession.getUser().getResult().getTrainerStatus().equals(CONST.ON)) {
                            changeFragment(new TrainerProfileMenu(), "TrainerProfileMenu");
                        } else {
                            changeFragment(new Profile(), "Profile");
                        }
                    }
                }
            });


        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Shows a yes/no prompt with the message rendered as HTML. With isFinish true, Yes logs out
     * and goes to the splash screen. With isFinish false, Yes sets isMenuRefresh and opens the
     * splash screen with isFinish and id as extras, so the menu is rebuilt when the user comes
     * back. No only closes the dialog.
     */
    public void loginConfirm(final Context context, String message, final boolean isFinish, final String id) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_yes_no);
        // The window is set as an application panel with wrap-content size and a transparent
        // background, so only the layout's own box is visible.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
        // The scrolling movement method lets a message longer than the text view scroll inside it.
        tvMessage.setText(Html.fromHtml("" + message));
        tvMessage.setMovementMethod(new ScrollingMovementMethod());

        TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
        TextView tvNo = (TextView) window.findViewById(R.id.tv_no);
        tvYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (isFinish) {
                    logout();
                } else {
                    isMenuRefresh = true;
                    Intent i = new Intent(context, SplashActivity.class);
                    i.putExtra("isFinish", isFinish);
                    i.putExtra("id", id);
                    startActivity(i);
                }
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // The dialog is shown 200 ms later instead of at once, so a menu close or screen change
        // started at the same tap can run first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, 200);
    }

   /**
    * Refreshes the header, then clears and refills the same list object the adapter was built with
    * before notifying it. This changes the rows in place, for example adding or removing the
    * trainer section after a login.
    */
   public void refreshMenu(){
       setMenuHeaderValue();
       if (menuList!=null) {
           menuList.clear();
           menuList.addAll(getMenu());
       }
       if (adapter!=null){
           adapter.notifyDataSetChanged();
       }
   }
    public void refreshMenuHeader(){
        setMenuHeaderValue();
    }
    /**
     * Passes the chosen id to the adapter for highlighting and redraws the list. Before setUpMenu
     * has made the adapter, this does nothing.
     */
    public void setMenuSelection(int id){
        if (adapter!=null){
            adapter.setMenuSelected(id);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(getClass().getName(), "onDestroy....................................................");
        mainActivity=null;
        super.onDestroy();
    }

    /**
     * Rebuilds the menu only when loginConfirm started the splash flow, and clears the flag first
     * so the rebuild happens once per return.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isMenuRefresh) {
            isMenuRefresh = false;
            refreshMenu();
        }
    }
    /**
     * This call and the deactivate call in onPause bracket the time this screen is in the
     * foreground for the Facebook app events logger.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

//Method to clear backstack
    public void clearBackStack(){
        // Pops back to before the oldest entry, inclusive, which empties the whole back stack in
        // one call. With an empty stack it does nothing.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
            fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Implemented by a fragment that needs results delivered to this activity; it registers
     * through setFragmentRefreshListener.
     */
    public  interface FragmentRefreshListener{
        public void onRefresh(int requestCode, int resultCode, Intent arg2);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        super.onActivityResult(requestCode, resultCode, arg2);
        Log.i("requestCode","requestCode "+requestCode);
        // Forwards every result, whatever its request code, to the listener if one is registered.
        // Without one the result is only logged.
        if (getFragmentRefreshListener()!=null) {
            getFragmentRefreshListener().onRefresh(requestCode, resultCode, arg2);
        }
    }
    public FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }
    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }
    /**
     * Shared header state for the paged scroll callbacks. Hosted screens set it through the
     * setters below; scrollHeader skips views that are still null.
     */
    public View mHeader;
    public View mTopImage;
    public ViewPager mViewPager;
    /**
     * Added to the computed scroll once the first list row has scrolled out of view; see
     * getScrollYOfListView.
     */
    public int mHeaderHeight = 0;
    /**
     * The lowest (most negative) Y offset the header may reach. scrollHeader never moves the
     * header above it.
     */
    public int mMinHeaderTranslation = 0;
    /**
     * Works out how far a list has scrolled from the first visible row's position and offset. It
     * assumes all rows share that row's height, and it adds mHeaderHeight once row 0 is out of
     * view. For example, first visible position 3, top -20, row height 100 and header height 300
     * give 20 + 300 + 300 = 620.
     */
    protected int getScrollYOfListView(AbsListView view) {
        View firstChild = view.getChildAt(0);
        // A list with no children has nothing scrolled, so 0 is returned.
        if (firstChild == null) {
            return 0;
        }
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = firstChild.getTop();

        int headerHeight = 0;
        // At position 0 only the partial scroll counts. For example, top -40 returns 40.
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }

        return -top + firstVisiblePosition * firstChild.getHeight() + headerHeight;
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {

    }

    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // Only the pager's current page may move the header, so scrolls on pages that are not
        // shown are ignored. The scroll-view and recycler callbacks below use the same check.
        if (mViewPager != null && mViewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollYOfListView(view);
            scrollHeader(scrollY);
        }
    }

    @Override
    public void onScrollViewScroll(ScrollView view, int x, int y, int oldx, int oldy, int pagePosition) {
        if (mViewPager != null && mViewPager.getCurrentItem() == pagePosition) {
            int scrollY = view.getScrollY();
            scrollHeader(scrollY);
        }
    }

    @Override
    public void onRecyclerViewScroll(RecyclerView view, int dx, int dy, int scrollY, int pagePosition) {
        if (mViewPager != null && mViewPager.getCurrentItem() == pagePosition) {
            scrollHeader(scrollY);
        }
    }
    /**
     * Moves the header up by the scroll amount, clamped at mMinHeaderTranslation, and moves the
     * top image down by a third of that offset. For example, with a minimum of -400, scrollY 90
     * gives -90 and the image moves 30; scrollY 500 gives -400, and the image moves about 133.
     */
    public void scrollHeader(int scrollY) {
        float headerTranslationY = Math.max(-scrollY, mMinHeaderTranslation);
        if (mHeader != null) {
            mHeader.setTranslationY(headerTranslationY);
        }
        if (mTopImage != null) {
            mTopImage.setTranslationY(-headerTranslationY / 3);
        }
    }

    public void setVHeader(View mHeader) {
        this.mHeader = mHeader;
    }

    public void setVTopImage(View vTopImage) {
        this.mTopImage = vTopImage;
    }

    public void setViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }

    public void setHeaderHeight(int mHeaderHeight) {
        this.mHeaderHeight = mHeaderHeight;
    }

    public void setMinHeaderTranslation(int mMinHeaderTranslation) {
        this.mMinHeaderTranslation = mMinHeaderTranslation;
    }

    /**
     * Replaces the container's fragment without adding to the back stack, sliding the new screen
     * in from below. The last animation argument, slide_out_down, is the pop-exit animation. The
     * menu is closed first, and its ignored views are cleared.
     */
    public void changeFragmentWithTransaction(Fragment targetFragment, String fragmentName) {
        resideMenu.closeMenu();
        resideMenu.clearIgnoredViewList();
        // This looks up the fragment now in the container. The tag read on the next line is not
        // used.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        currentFragment.getTag();
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.setCustomAnimations(R.anim.slide_from_below_to_top,0,0, R.anim.slide_out_down);
        fragTransaction.replace(R.id.container, targetFragment, fragmentName);
        fragTransaction.commit();
    }
}
