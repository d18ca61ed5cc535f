/*
 * Hosts the member's bookings screen: a three-tab pager whose tabs are MemberMyBookingFragment
 * instances for new, current and history bookings, under a header bar owned by MainActivity. When
 * created from a booking notification it opens MemberBookingDetail directly. The header's add
 * button opens BookAnAppointment as a target fragment with request code 9090, and onActivityResult
 * rebuilds the header when that returns OK. The selected tab, kept in selectedPosition, decides
 * whether the side menu ignores swipes on this screen.
 */
package com.it.helthee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.PagerSlidingTabStripThree;
import com.it.helthee.util.Utilities;

public class MemberMyBookingMainFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    Context context;
    View view;
    AppSession appSession;
    Utilities utilities;
    String notificationType = "";
    Fragment fragment;
    Bundle bundle;

    ImageView ivOptionHeader;
    TextView tvOptionHeader, tvTitleHeader;
    LinearLayout llMainActivity;
    private ResideMenu resideMenu;

    private ViewPager pager;
    private PagerSlidingTabStripThree tabs;
    private MyPagerAdapter adapter;

    LinearLayout ll_main;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        // Only on first creation, so a restored fragment does not open the detail screen again;
        // the whole argument bundle is passed on to the detail screen.
        if (savedInstanceState == null && bundle != null) {
            notificationType = bundle.getString(CONST.PN_NOTIFICATION_TYPE);
            if (!TextUtils.isEmpty(notificationType)) {
                if (notificationType.equals(CONST.NT_BOOKING_DETAIL_MEMBER) || notificationType.equals(CONST.NT_MEMBER_HISTORY_DETAIL_)) {
                    fragment = new MemberBookingDetail();
                    fragment.setArguments(bundle);
                    changeFragment(fragment, "MemberBookingDetail");
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.member_my_booking_main_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);
        initHeader();
        initView(view);

        adapter = new MyPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // Four density-independent pixels converted to pixels, for example 8 at a density of 2.0,
        // truncated by the int cast.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        tabs.setDividerColor(ContextCompat.getColor(context, R.color.white));
        tabs.setIndicatorColor(ContextCompat.getColor(context, R.color.base_color));
        tabs.setTextColor(Color.parseColor("#000000"));
        if (!TextUtils.isEmpty(notificationType) && !notificationType.equals(CONST.NT_BOOKING_DETAIL_MEMBER)) {
            if (notificationType.equals(CONST.NT_MEMBER_HISTORY_DETAIL_)) {

            }
        }
    }

    private void initHeader(){
        MainActivity parentActivity = (MainActivity)getActivity();
        // The header views belong to MainActivity, not this layout, so they are set up only when
        // the activity and its reside menu exist.
        if(parentActivity != null){
            resideMenu = parentActivity.getResideMenu();
            if(resideMenu != null){

                // Clearing the ignored list lets the side menu respond to swipes everywhere;
                // onPageSelected and onActivityResult add ll_main back for tabs other than the
                // first.
                resideMenu.clearIgnoredViewList();

                llMainActivity = (LinearLayout)parentActivity.findViewById(R.id.ll_main_activity);
                ivOptionHeader = (ImageView)parentActivity.findViewById(R.id.iv_option_header);
                tvTitleHeader = (TextView)parentActivity.findViewById(R.id.tv_title_header);
                tvOptionHeader = (TextView)parentActivity.findViewById(R.id.tv_option_header);

                tvOptionHeader.setVisibility(View.INVISIBLE);

                ivOptionHeader.setImageResource(R.drawable.ic_action_menu);
                ivOptionHeader.setTag(R.drawable.ic_action_menu);

                tvTitleHeader.setText(getResources().getString(R.string.menu_my_bookings));
                tvOptionHeader.setText("");
                tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add,0,0,0);
                tvOptionHeader.setVisibility(View.VISIBLE);
                // Clicks on the add icon reach onClick below, which opens BookAnAppointment.
                tvOptionHeader.setOnClickListener(MemberMyBookingMainFragment.this);
            }
        }
    }

    private void initView(View view) {
        tabs = (PagerSlidingTabStripThree) view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.pager);
        tabs.setOnPageChangeListener(this);

        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    int selectedPosition = 0;

    @Override
    public void onPageSelected(int position) {
        selectedPosition = position;
        // On the first tab the menu's swipe stays active; on the others ll_main is ignored so
        // horizontal swipes move the pager instead of opening the menu.
        if (position == 0) {
            resideMenu.clearIgnoredViewList();
        } else {
            resideMenu.addIgnoredView(ll_main);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_option_header:
                fragment = new BookAnAppointment();
                // Request code 9090 ties the returned result to the check in onActivityResult.
                fragment.setTargetFragment(MemberMyBookingMainFragment.this, 9090);
                addFragmentWithBack(fragment, "BookAnAppointment");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(getClass().getName(), "onActivityResult requestCode : "+requestCode);
        Log.i(getClass().getName(), "onActivityResult resultCode : "+resultCode);
        // initHeader clears the ignored list, so ll_main is added again unless the first tab is
        // showing.
        if (requestCode == 9090 && resultCode == Activity.RESULT_OK) {
            initHeader();
            if (selectedPosition != 0) {
                resideMenu.addIgnoredView(ll_main);
            }
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Filled when the adapter is built in onViewCreated, while resources are available; its
         * length fixes the tab count at three.
         */
        private final String[] TITLES = {getResources().getString(R.string.new_member), getResources().getString(R.string.current),
                getResources().getString(R.string.history)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls this only for a position that has no fragment yet; each
            // tab gets its own instance with the booking type it lists, and since getCount is 3
            // only positions 0 to 2 arrive here.
            return position == 0 ? MemberMyBookingFragment.newInstance("MemberMyBookingFragment", CONST.PN_TYPE_NEW) :
                    position == 1 ? MemberMyBookingFragment.newInstance("MemberMyBookingFragment", CONST.PN_TYPE_CURRENT) :
                            position == 2 ? MemberMyBookingFragment.newInstance("MemberMyBookingFragment", CONST.PN_TYPE_HISTORY) : null;
        }
    }
}
