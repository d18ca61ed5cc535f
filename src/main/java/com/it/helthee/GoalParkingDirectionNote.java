/*
 * Edits a free-text note for a booking: session goals when type is "1", or parking and direction
 * notes when type is "2". onCreate reads the type and any earlier message from the arguments.
 * onViewCreated restyles the shared header, fills the title, hint and text box, and slides the
 * panel up from below. Save requires non-empty text, then returns the type and message to the
 * target fragment through onActivityResult before going back. Close goes back without returning
 * anything.
 */
package com.it.helthee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;

public class GoalParkingDirectionNote extends BaseFragment implements View.OnClickListener {

    private LinearLayout llMainActivity, llMain;

    TextView tvOptionHeader, tvTitleHeader, tvSave, tvTitle, tvSubTitle;
    ImageView ivOptionHeader, ivClose;
    EditText etMessage;
    private ResideMenu resideMenu;

    Context context;
    Utilities utilities;

    /**
     * Both default to empty so setValues and isValid can compare them even when the arguments omit
     * these keys.
     */
    String type = "", message = "";
    Bundle bundle;

    private InputMethodManager mgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so save can write the result into the same arguments bundle.
        bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey(CONST.PN_TYPE)) {
                type = bundle.getString(CONST.PN_TYPE);
            }
            if (bundle.containsKey(CONST.PN_MESSAGE)) {
                message = bundle.getString(CONST.PN_MESSAGE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goal_parking_direction_note, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initHeader();
        initLayout(view);
        setValues();
        llMain.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_below_to_top));
    }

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
        tvTitleHeader.setText(getResources().getString(R.string.book_an_appointment));
        tvOptionHeader.setText("");
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void initLayout(View view) {
        llMain = (LinearLayout) view.findViewById(R.id.ll_main);

        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvSubTitle = (TextView) view.findViewById(R.id.tv_sub_title);
        etMessage = (EditText) view.findViewById(R.id.et_message);

        tvSave = (TextView) view.findViewById(R.id.tv_save);
        tvSave.setOnClickListener(this);
    }

    void setValues() {
        // An earlier note, if one was passed, is shown again for editing.
        if (message!=null){
            etMessage.setText(message);
        }
        // Any other type leaves the title and hint at their layout values.
        if (type.equals("1")) {
            tvTitle.setText(getResources().getString(R.string.tell_as_your_goals_for_this_session));
            tvSubTitle.setText(getResources().getString(R.string.goal_hint));
        } else if (type.equals("2")) {
            tvTitle.setText(getResources().getString(R.string.parking_direction_notes));
            tvSubTitle.setText(getResources().getString(R.string.parking_direction_notes_hint) + "\n" + getResources().getString(R.string.parking_direction_notes_eg));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                // Trimmed, so input made only of spaces counts as empty in isValid.
                message = etMessage.getText().toString().trim();
                if (isValid()) {
                    mgr.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
                    // When no arguments were passed a new bundle is made; otherwise the result is
                    // written into the arguments bundle itself.
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString(CONST.PN_TYPE, type);
                    bundle.putString(CONST.PN_MESSAGE, message);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // The result is delivered only when a target fragment with a non-zero request
                    // code was set; either way the screen then closes.
                    if (getTargetFragment() != null && getTargetRequestCode() != 0) {
                        // Calls the target's onActivityResult directly with RESULT_OK, so the
                        // caller receives the note before the back navigation runs.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                    getActivity().onBackPressed();
                }
                break;
            case R.id.iv_close:
                mgr.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
                getActivity().onBackPressed();
                break;
        }
    }

    private boolean isValid() {
        // Only empty text is rejected, with a message chosen by type; an unknown type reports its
        // raw value. A non-empty message is accepted for any type.
        if (TextUtils.isEmpty(message)) {
            if (type.equals("1")) {
                utilities.dialogOK(getActivity(), getResources().getString(R.string.goals_for_this_session_empty), false);
                return false;
            } else if (type.equals("2")) {
                utilities.dialogOK(getActivity(), getResources().getString(R.string.parking_direction_notes_empty), false);
                return false;
            } else {
                utilities.dialogOK(getActivity(), "INVALID TYPE : " + type, false);
                return false;
            }
        }
        return true;
    }

}
