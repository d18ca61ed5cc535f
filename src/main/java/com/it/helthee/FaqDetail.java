/*
 * Shows one FAQ entry in detail. onCreate decodes the entry and its list position from the
 * fragment arguments. Once the view exists, onViewCreated loads the drawer color palette, fills
 * the question and answer from HTML and tints the icon. It then restyles the shared MainActivity
 * header with a back icon and the FAQ detail title. The palette must be loaded before initView
 * runs, because initView indexes into it.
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
import com.it.helthee.dto.FaqListDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;

import java.lang.reflect.Type;

public class FaqDetail extends Fragment {

    View view;
    Context context;

    // Reside Menu
    LinearLayout llMainActivity;
    TextView tvOptionHeader, tvTitleHeader;
    ImageView ivOptionHeader;
    LinearLayout ll_main;
    private ResideMenu resideMenu;

    /**
     * Index of this entry in the FAQ list, used only to pick a tint color; stays 0 when the
     * argument is absent.
     */
    int position = 0;

    ImageView iv_faq;
    TextView tv_question, tv_show_answer;
    /**
     * Stays null when no JSON was passed or the string was empty, in which case initView leaves
     * the views at their layout defaults.
     */
    FaqListDTO.Result result = null;

    // Reside Theme colors
    private int[] navMenuColorsLeft;

    AppSession appSession;
    Utilities utilities;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.faq_detail, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so result and position are ready by the time initView fills
        // the views.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey(CONST.PN_JSON_DATA)) {
                String userJSONString = bundle.getString(CONST.PN_JSON_DATA);
                if (!TextUtils.isEmpty(userJSONString)) {
                    // The TypeToken captures the nested Result type so Gson builds that object
                    // directly from the JSON string.
                    Type type = new TypeToken<FaqListDTO.Result>() {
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

        // Loaded ahead of initView, which reads it for the icon tint.
        navMenuColorsLeft = context.getResources().getIntArray(R.array.nav_drawer_color);

        initView();
        initHeader();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);
    }

    private void initHeader() {

        MainActivity parentActivity = (MainActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
        // Clearing first drops any ignored views registered by the previous screen before this
        // screen's main layout is added.
        resideMenu.clearIgnoredViewList();
        llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
        resideMenu.addIgnoredView(llMainActivity);
        ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
        tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
        tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);

        tvOptionHeader.setVisibility(View.INVISIBLE);
        ivOptionHeader.setImageResource(R.drawable.ic_action_back);
        // The tag stores the drawable id on the view itself, since an ImageView does not expose
        // the resource it was set from.
        ivOptionHeader.setTag(R.drawable.ic_action_back);

        tvTitleHeader.setText(getResources().getString(R.string.faq_detail));
        tvOptionHeader.setText("");
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    void initView() {
        iv_faq = (ImageView) view.findViewById(R.id.iv_faq);
        tv_question = (TextView) view.findViewById(R.id.tv_question);
        tv_show_answer = (TextView) view.findViewById(R.id.tv_show_answer);

        if (result != null) {
            tv_question.setText(Html.fromHtml(result.getQuestion()));
            tv_show_answer.setText(Html.fromHtml(result.getAnswer()));
            // The modulo cycles through the palette, so with five colors position 7 takes color
            // index 2.
            iv_faq.setColorFilter(navMenuColorsLeft[position % navMenuColorsLeft.length]);
        }
    }

}
