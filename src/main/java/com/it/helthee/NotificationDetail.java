/*
 * Shows a single notification's title, formatted date and HTML message, with an icon tinted
 * according to the notification's position. onCreate turns the JSON string in the arguments back
 * into a NotificationListDTO.Result with Gson and reads the position. onViewCreated loads the
 * colour array, fills the views and then sets the shared activity header. When no JSON arrives,
 * result stays null and the views keep their layout defaults.
 */
package com.it.helthee;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.it.helthee.dto.NotificationListDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;

import java.lang.reflect.Type;

public class NotificationDetail extends Fragment {
    ImageView ivOptionHeader;
    TextView tvOptionHeader, tvTitleHeader, tv_date, tv_title, tv_message;
    private ResideMenu resideMenu;
    LinearLayout llMainActivity, ll_main;
    View view;
    Context context;
    AppSession appSession;
    Utilities utilities;

    /**
     * Stays null unless the arguments hold a non-empty JSON string under PN_JSON_DATA.
     */
    NotificationListDTO.Result result = null;
    private int[] navMenuColorsLeft;
    ImageView iv_notification;
    /**
     * Defaults to 0, which selects the first colour in the array.
     */
    int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.notification_detail, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(CONST.PN_JSON_DATA)) {
                String userJSONString = bundle.getString(CONST.PN_JSON_DATA);
                if (!TextUtils.isEmpty(userJSONString)) {

                    // The TypeToken supplies the Type that Gson needs to build a
                    // NotificationListDTO.Result from the string.
                    final Type type = new TypeToken<NotificationListDTO.Result>() {
                    }.getType();
                    result = new Gson().fromJson(userJSONString, type);
                }
            }
            if (bundle.containsKey("position")) {
                position = bundle.getInt("position");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // Must be loaded before initView, because the icon tint is looked up in this array.
        navMenuColorsLeft = context.getResources().getIntArray(R.array.nav_drawer_color);

        // initView fetches Utilities itself, since the utilities field is only assigned after this
        // call.
        initView();
        initHeader();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);


    }

    /**
     * Sets the shared activity header to the back icon and this screen's title, and excludes the
     * main layout from the reside menu's swipe handling. Unlike the earnings screen, it adds no
     * click listener.
     */
    private void initHeader() {
        MainActivity parentActivity = (MainActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
        resideMenu.clearIgnoredViewList();
        llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
        resideMenu.addIgnoredView(llMainActivity);
        ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
        tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
        tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
        tvOptionHeader.setVisibility(View.INVISIBLE);

        ivOptionHeader.setImageResource(R.drawable.ic_action_back);
        ivOptionHeader.setTag(R.drawable.ic_action_back);
        tvTitleHeader.setText(getResources().getString(R.string.notification_detail));
        tvOptionHeader.setText("");
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    }

    void initView() {
        iv_notification = (ImageView) view.findViewById(R.id.iv_notification);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        // The views are filled only when parsing succeeded. The tint index wraps around, so with
        // five colours and position 7 it uses colour index 2.
        if (result != null) {
            tv_title.setText(result.getTitle());
            // The raw date is passed through getBookingTime before it is displayed.
            tv_date.setText(Utilities.getInstance(context).getBookingTime(result.getDate()));
            // Html.fromHtml turns markup in the message into styled text instead of showing the
            // tags.
            tv_message.setText(Html.fromHtml(result.getMessage()));

            // Icon tint cycles through the drawer colours by list position
            iv_notification.setColorFilter(navMenuColorsLeft[position % navMenuColorsLeft.length]);

        }

    }
}
