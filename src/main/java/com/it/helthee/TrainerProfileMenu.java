/*
 * Builds the trainer profile screen for the signed-in user: a parallax header with name, photo and
 * rating above a two-tab pager for profile and reviews. onViewCreated finds the header views in
 * the host MainActivity and this fragment's views, hands the parallax pieces to MainActivity,
 * fills the header from AppSession, builds the tabs, then starts an AsyncTask that fetches the
 * trainer profile. That task drives a loading overlay through loading, error, not-found and
 * success states, and on success stores the profile in trainerDTO. The profile tab gets trainerDTO
 * as JSON, but only if it is already loaded when that page is created. The header and image
 * offsets are saved and restored across state saves.
 */
package com.it.helthee;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.it.helthee.adapter.ReviewAdapter;
import com.it.helthee.dao.TrainerDAO;
import com.it.helthee.dto.TabItemDTO;
import com.it.helthee.dto.TrainerDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.parallaxheader.ParallaxFragmentPagerAdapter;
import com.it.helthee.parallaxheader.ParallaxViewPagerBaseFragment;
import com.it.helthee.parallaxheader.ScrollTabHolderFragment;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;
import com.it.helthee.view.SlidingTabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TrainerProfileMenu extends ParallaxViewPagerBaseFragment implements View.OnClickListener {

    View view;
    Context context;
    Utilities utilities;

    MainActivity mainActivity;
    private ResideMenu resideMenu;
    TextView tvTitleHeader, tvOptionHeader;
    ImageView ivOptionHeader, ivImage, ivImageBg;
    TextView tvName, tvBookWorkout, tvProfile, tvReview, tvGender, tvFavoriteStatus;
    TextView tvAboutYou;
    RatingBar rbRating;
    LinearLayout llMainActivity;
    LinearLayout llProfile, llLoader;
    RelativeLayout rlList;
    View rlParallaxImage;
    public SlidingTabLayout slidingTabLayout;

    LinearLayout llCertifications;
    Fragment fragment;
    /**
     * Paging fields and the list are declared here; the code in this class never reads them.
     */
    int pageNo = 1, pageSize = 10;
    boolean bLoadMore = false;
    ListView mListView;
    public ReviewAdapter adapter;

    AppSession appSession;
    /**
     * userId stays "" when no user is signed in, and that empty id is still sent with the profile
     * request; type comes from the arguments and decides the header and button setup.
     */
    String trainerId = "", userId = "", type = "", status = "";
    boolean isLoading = true;


    TextView tv_message;
    Button btn_retry;
    LinearLayout ll_loading;
    ProgressBar pb_loading;
    TrainerDTO trainerDTO = null;

    ArrayList<UserDTO> list = new ArrayList<>();
    Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is kept whole so onClick can hand the same arguments on to BookAnAppointment.
        bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString(CONST.PN_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.trainer_profile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();

        appSession = new AppSession(context);

        mainActivity = (MainActivity) getActivity();

        // Each link in the session chain is checked because any of them may be null before sign-in
        // finishes.
        if (appSession.isLogin() && appSession.getUser() != null && appSession.getUser().getResult() != null)
            userId = appSession.getUser().getResult().getId();


        utilities = Utilities.getInstance(context);
        // The order matters: initView must find the pager, tabs and overlay views before setValues
        // builds the adapter, setView toggles buttons and callTask shows the overlay.
        initHeader();
        initView();
        initValues();

        setValues();

        setView();
        callTask();

        // Offsets are restored after initView has found both views; the keys must match those
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            rlParallaxImage.setTranslationY(savedInstanceState.getFloat("image_translation_y"));
            mHeader.setTranslationY(savedInstanceState.getFloat("header_translation_y"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putFloat("image_translation_y", rlParallaxImage.getTranslationY());
        outState.putFloat("header_translation_y", mHeader.getTranslationY());
        super.onSaveInstanceState(outState);
    }

    private void initHeader() {
        MainActivity parentActivity = (MainActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
        // Ignored views left by the previous screen are cleared before the main layout is
        // registered for this one.
        resideMenu.clearIgnoredViewList();
        llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
        resideMenu.addIgnoredView(llMainActivity);

        ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
        tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
        tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);

        // The option slot is reduced to the back icon: its text is hidden, emptied and stripped of
        // drawables.
        tvOptionHeader.setVisibility(View.INVISIBLE);

        ivOptionHeader.setImageResource(R.drawable.ic_action_back);
        ivOptionHeader.setTag(R.drawable.ic_action_back);
        tvTitleHeader.setText(getResources().getString(R.string.trainer_profile));
        tvOptionHeader.setText("");
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if (type.equals(getResources().getString(R.string.settings))) {
            ivOptionHeader.setImageResource(R.drawable.ic_action_back);
            ivOptionHeader.setTag(R.drawable.ic_action_back);
            resideMenu.addIgnoredView(llMainActivity);
        }
    }

    protected void initValues() {

        int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);

        // For example, a minimum header of 200px and a 48px tab strip give a translation of -152,
        // so the header can slide up until only a 48px band, the tab strip's height, stays
        // visible.
        mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.parallax_header_height_min_2);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.parallax_header_height_2);
        mainActivity.setHeaderHeight(mHeaderHeight);
        mMinHeaderTranslation = -mMinHeaderHeight + tabHeight;
        mainActivity.setMinHeaderTranslation(mMinHeaderTranslation);
    }

    private void initView() {

        ivImageBg = (ImageView) view.findViewById(R.id.iv_image_bg);
        ivImage = (ImageView) view.findViewById(R.id.iv_image);

        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvGender = (TextView) view.findViewById(R.id.tv_gender);
        tvGender.setVisibility(View.GONE);

        tvBookWorkout = (TextView) view.findViewById(R.id.tv_book_a_workout);
        tvBookWorkout.setOnClickListener(this);
        tvBookWorkout.setVisibility(View.GONE);


        rbRating = (RatingBar) view.findViewById(R.id.rb_rating);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        btn_retry = (Button) view.findViewById(R.id.btn_retry);
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);


        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callTask();
            }
        });

        // The image, pager and header are registered on MainActivity, which each tab page uses as
        // its scroll holder, so it can move these views as the pages scroll.
        rlParallaxImage = view.findViewById(R.id.rl_parallax_image);
        mainActivity.setVTopImage(rlParallaxImage);

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mainActivity.setViewPager(mViewPager);

        slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

        mHeader = view.findViewById(R.id.ll_parallax_header);
        mainActivity.setVHeader(mHeader);
    }

    protected void setupAdapter() {

        // getTabs builds a fresh two-item list on each call; setting the offscreen limit to that
        // size keeps both pages alive while switching.
        mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), getTabs());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(getTabs().size());

        slidingTabLayout.setCustomTabView(R.layout.custom_tab_white, 0);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(mViewPager);

        // Colorize
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // The indicator is black for every tab, whatever the position.
                return ContextCompat.getColor(context, R.color.black);
            }
        });

        slidingTabLayout.setOnPageChangeListener(getViewPagerChangeListener());
        slidingTabLayout.setViewPager(mViewPager);
    }

    /**
     * Maps pager positions to tab pages; positions 0 and 1 must stay in the same order as getTabs.
     */
    private class MyFragmentPagerAdapter extends ParallaxFragmentPagerAdapter {

        ArrayList<TabItemDTO> tabItems = new ArrayList<TabItemDTO>();

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<TabItemDTO> tabItems) {
            super(fm, tabItems.size());
            this.tabItems = tabItems;
        }

        @Override
        public int getCount() {
            return tabItems.size();
        }


        @Override
        public Fragment getItem(int position) {

            Bundle bundle = new Bundle();
            ScrollTabHolderFragment fragment = new ScrollTabHolderFragment();
            // Position 0 gets the profile JSON plus type; position 1 gets the signed-in user's id
            // as the trainer id; any other position would fall through to a plain
            // ScrollTabHolderFragment.
            if (position == 0) {

                if (trainerDTO != null) {
                    String jsonData = new Gson().toJson(trainerDTO);
                    bundle.putString(CONST.PN_JSON_DATA, jsonData);
                }

                bundle.putString(CONST.PN_TYPE, type);
                fragment = (ScrollTabHolderFragment) ProfileTrainerMenu.newInstance(position, bundle);

            } else if (position == 1) {

                bundle.putString(CONST.PN_TRAINER_ID, appSession.getUser().getResult().getId());

                fragment = (ScrollTabHolderFragment) ReviewList.newInstance(position, bundle);
            }

            // Every page reports its scrolling to MainActivity so the shared header moves with it.
            fragment.setScrollTabHolder(((MainActivity) getActivity()));

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            CharSequence title = tabItems.get(position).getName();

            return title;
        }

    }

    private void setView() {

        // With an empty type nothing changes here, so the Book button and gender stay GONE as
        // initView left them.
        if (!TextUtils.isEmpty(type)) {

            if (type.equals(getResources().getString(R.string.near_by_trainer))) {
                // Only the near-by-trainer entry shows the Book a workout button; any other type
                // hides it and gender with INVISIBLE, which keeps their layout space.
                tvBookWorkout.setVisibility(View.VISIBLE);
            } else {
                tvBookWorkout.setVisibility(View.INVISIBLE);
                tvGender.setVisibility(View.INVISIBLE);
            }

        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_book_a_workout:
                fragment = new BookAnAppointment();
                fragment.setArguments(bundle);
                replaceFragment(fragment, "BookAnAppointment");
                break;

        }
    }

    /**
     * Id and name use the same string resource; the profile tab is added first, then reviews,
     * matching getItem's positions.
     */
    ArrayList<TabItemDTO> getTabs() {

        ArrayList<TabItemDTO> tabItems = new ArrayList<TabItemDTO>();

        TabItemDTO tabItem = new TabItemDTO();
        tabItem.setId(getResources().getString(R.string.profile));
        tabItem.setName(getResources().getString(R.string.profile));
        tabItems.add(tabItem);

        tabItem = new TabItemDTO();
        tabItem.setId(getResources().getString(R.string.review));
        tabItem.setName(getResources().getString(R.string.review));
        tabItems.add(tabItem);

        return tabItems;

    }


    /**
     * A task still running is cancelled before a new one starts, so a retry tap never leaves two
     * requests updating the overlay; without a network the error state offers retry instead.
     */
    private void callTask() {
        if (isNetworkAvailable()) {
            if (taskForTrainerProfile != null && taskForTrainerProfile.isCancelled() == false) {
                taskForTrainerProfile.cancel(true);
            }
            taskForTrainerProfile = new TaskForTrainerProfile();
            // The task receives the full endpoint URL as params[0] and the user id as params[1].
            taskForTrainerProfile.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_TRAINER_PROFILE, userId);
        } else {
            loadingError(getResources().getString(R.string.network_error));
        }
    }

    TaskForTrainerProfile taskForTrainerProfile;

    /**
     * Loading state: the overlay shows only the spinner.
     */
    private void showLoading() {
        ll_loading.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.GONE);
        pb_loading.setVisibility(View.VISIBLE);
        tv_message.setVisibility(View.GONE);
    }

    /**
     * Error state: message plus retry button, spinner hidden.
     */
    private void loadingError(String msg) {
        tv_message.setText(msg);
        ll_loading.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.VISIBLE);
        pb_loading.setVisibility(View.GONE);
        tv_message.setVisibility(View.VISIBLE);
    }

    /**
     * Not-found state: message only, with no retry button.
     */
    private void recordNotFound(String msg) {
        tv_message.setText(msg);
        ll_loading.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.GONE);
        pb_loading.setVisibility(View.GONE);
        tv_message.setVisibility(View.VISIBLE);

    }

    /**
     * Success hides the whole overlay so the profile shows through.
     */
    private void loadingSuccess() {


        ll_loading.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling here means AsyncTask skips onPostExecute, so a late result never touches the
        // views of a destroyed fragment.
        if (taskForTrainerProfile != null && taskForTrainerProfile.isCancelled() == false) {
            taskForTrainerProfile.cancel(true);
        }
    }

    class TaskForTrainerProfile extends AsyncTask<String, Void, TrainerDTO> {

        /**
         * Shows the loading view before the request starts
         */
        @Override
        protected void onPreExecute() {
            showLoading();
        }

        /**
         * Loads the trainer profile from the given url
         */
        protected TrainerDTO doInBackground(String... params) {

            // The result is created up front so that a thrown exception still yields a DTO: it
            // gets SUCCESS_0 and the exception text, which onPostExecute shows through
            // recordNotFound, without a retry button.
            TrainerDTO result = new TrainerDTO();
            try {
                // The user id is passed both as the request parameter and as the DAO's third
                // argument.
                result = new TrainerDAO().trainerProfile(params[0], params[1], userId);

            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(CONST.SUCCESS_0);
                result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            }
            return result;
        }

        /**
         * Updates the loading view according to the result
         **/
        protected void onPostExecute(TrainerDTO result) {
            try {
                // A missing result or success code is shown as a server error.
                if (result == null || result.getSuccess() == null) {
                    loadingError(getResources().getString(R.string.server_error));
                } else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
                    recordNotFound(result.getMsg());
                } else if (result.getSuccess().equals(CONST.SHOW_ERROR)) {
                    loadingError(result.getMsg());
                } else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
                    loadingSuccess();
                    // The loaded profile is kept for getItem, and its rating, which the server
                    // updates as members review, replaces the one stored at sign-in.
                    trainerDTO = result;
                    // A rating that is not a number throws here; the exception is caught below
                    // after the overlay is already hidden and trainerDTO is stored.
                    rbRating.setRating(Float.parseFloat(result.getResult().getAverageRating()));

                } else {
                    loadingError(CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess());
                }
                // Calling cancel on a finished task sets isCancelled to true, so later checks in
                // callTask and onDestroy skip cancelling it.
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    void setValues() {

        try {
            if (appSession.getUser() != null) {
                setupAdapter();
                tvName.setText(appSession.getUser().getResult().getFullName());

                // The stored rating is applied only when it is not null, "", "0" or the text
                // "null"; a value such as "4.5" shows four and a half stars.
                if (appSession.getUser().getResult().getAverageTrainerRating() != null && !appSession.getUser().getResult().getAverageTrainerRating().equals("") && !appSession.getUser().getResult().getAverageTrainerRating().equals("0") && !appSession.getUser().getResult().getAverageTrainerRating().equalsIgnoreCase("null")) {
                    rbRating.setRating(Float.parseFloat(appSession.getUser().getResult().getAverageTrainerRating()));
                }

                // Measuring with unspecified specs gives the view a size before layout, so Picasso
                // can resize the download to it; the icon_user drawable serves as both placeholder
                // and error image.
                ivImage.measure(0, 0);
                // The image URL joins the session's image base URL with the user's image name.
                Picasso.with(context).load(appSession.getUrls().getResult().getUserImage() + appSession.getUser().getResult().getUserImage()).error(R.drawable.icon_user).placeholder(R.drawable.icon_user).resize(ivImage.getMeasuredWidth(), ivImage.getMeasuredHeight()).into(ivImage);
            }
        } catch (Exception ex) {
            // Any failure here, such as a null user result, is only logged, which can leave the
            // name, photo and even the tab adapter unset.
            ex.printStackTrace();
        }
    }

}
