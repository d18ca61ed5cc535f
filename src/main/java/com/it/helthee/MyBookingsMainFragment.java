/*
 * The trainer's booking screen: onCreate may push the booking detail straight away, onViewCreated
 * sets up the MainActivity header and a ViewPager of three TrainerMyBookingFragment pages, and
 * onPageSelected tells the reside menu which view to ignore. The pager's pages are held by the
 * child fragment manager. The tab strip, not the pager, carries this fragment's page listener.
 * initHeader must run before any page is selected, because onPageSelected uses the resideMenu it
 * stores.
 */
package com.it.helthee;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.CONST;
import com.it.helthee.util.PagerSlidingTabStripThree;

/**
 * The trainer's bookings as three tabs (new, current, history) with a pager; the trainer twin of
 * MemberMyBookingMainFragment. Opened from a trainer booking notification, it shows that
 * booking's detail straight away.
 */
public class MyBookingsMainFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Set in onViewCreated and used there for colours; it stays null until the view is created.
     */
    Context context;
    View view;
    Bundle bundle;

    ImageView ivOptionHeader;
    TextView tvOptionHeader, tvTitleHeader;
    private ResideMenu resideMenu;

    private ViewPager pager;
    private PagerSlidingTabStripThree tabs;

    LinearLayout ll_main;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments double as the push payload, so the check below reads the notification type
        // from them.
        bundle = getArguments();
        // The push bundle carries PN_APPOINTMENT_ID, which the detail screen reads.
        if (savedInstanceState == null && bundle != null && CONST.NT_BOOKING_DETAIL_TRAINER.equals(bundle.getString(CONST.PN_NOTIFICATION_TYPE))) {
            // The whole bundle is passed on, so the detail screen receives the same keys the push
            // carried.
            Fragment fragment = new TrainerBookingDetail();
            fragment.setArguments(bundle);
            // Uses replace with back stack, so Back from the detail lands on this booking list.
            changeFragment(fragment, "TrainerBookingDetail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as the member bookings screen, so the ids tabs, pager and ll_main
        // must stay in it.
        view = inflater.inflate(R.layout.member_my_booking_main_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        initHeader();

        tabs = (PagerSlidingTabStripThree) view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.pager);
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        // The strip is wired to the pager below and forwards page changes, so the listener goes on
        // the strip.
        tabs.setOnPageChangeListener(this);

        // The tab pages are nested inside this fragment.
        pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        // A 4 dp gap between pages turned into pixels, for example 8 px on a screen of density 2.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        tabs.setViewPager(pager);
        tabs.setDividerColor(ContextCompat.getColor(context, R.color.white));
        tabs.setIndicatorColor(ContextCompat.getColor(context, R.color.base_color));
        tabs.setTextColor(Color.parseColor("#000000"));
    }

    private void initHeader() {
        // The header views belong to MainActivity's layout, so this screen expects to be hosted
        // there.
        MainActivity parentActivity = (MainActivity) getActivity();
        if (parentActivity != null) {
            resideMenu = parentActivity.getResideMenu();
            if (resideMenu != null) {
                // Starts with no ignored views, matching the first tab that the pager shows.
                resideMenu.clearIgnoredViewList();

                ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
                tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
                tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);

                ivOptionHeader.setImageResource(R.drawable.ic_action_menu);
                // The tag records which icon is shown, since an ImageView cannot report its
                // drawable id.
                ivOptionHeader.setTag(R.drawable.ic_action_menu);
                tvTitleHeader.setText(getResources().getString(R.string.menu_my_booking_requests));
                // A trainer has no header action here.
                tvOptionHeader.setText("");
                tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvOptionHeader.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // As in the member screen: the reside menu ignores ll_main on every tab but the first.
        if (position == 0) {
            // Page 0 is the only case that clears the list; any other page adds ll_main again.
            resideMenu.clearIgnoredViewList();
        } else {
            resideMenu.addIgnoredView(ll_main);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Inner class, so it can read the fragment's resources when its fields are set up.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        /** Titles in the order of the types in TYPES. */
        private final String[] TITLES = {getResources().getString(R.string.new_member), getResources().getString(R.string.current),
                getResources().getString(R.string.history)};
        /**
         * TYPES[i] is the booking type of tab i, so both arrays must keep the same length and
         * order.
         */
        private final String[] TYPES = {CONST.PN_TYPE_NEW, CONST.PN_TYPE_CURRENT, CONST.PN_TYPE_HISTORY};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            // Three tabs, taken from TITLES, so adding a tab means extending both arrays.
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the pager has no fragment for that position yet; position 2, for
            // example, yields a page of PN_TYPE_HISTORY bookings.
            return TrainerMyBookingFragment.newInstance("TrainerMyBookingFragment", TYPES[position]);
        }
    }
}
