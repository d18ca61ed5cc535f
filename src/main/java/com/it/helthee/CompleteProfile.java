/*
 * Fragment that lets a user set gender, date of birth, an about-you text and certification
 * choices, then posts them to the server in the background. Setup runs in onCreate, which reads
 * type from the arguments, and then in onViewCreated, which builds the views, picks a header by
 * type and prefills the fields from the session user. Taps on the gender, date and save views go
 * through onClick, and the date picker writes calPickUp, tvDob and date back into this fragment.
 * Save gathers the fields, validates them and starts UpdateTask, whose result is stored in the
 * session and, again by type, decides where to navigate.
 */
package com.it.helthee;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.it.helthee.adapter.CertificationsRecyclerViewAdapter;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.dto.UtilitiesDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.BaseInterface;
import com.it.helthee.util.CONST;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In edit_profile and become_a_trainer modes the host must be a MainActivity, and in
 * complete_profile mode a SplashActivity, because those branches cast getActivity() to that class.
 */
public class CompleteProfile extends BaseFragment implements BaseInterface, View.OnClickListener {
    Utilities utilities;
    AppSession appSession;

    Context context;
    View view;
    TextView tvSave, tv_gender, tvMale, tvFemale, tvDob;
    private UpdateTask updateTask;

    EditText etAboutYou;

    Bundle arg;

    /**
     * Trimmed about text, read again from etAboutYou on each save before isValid checks it.
     */
    String aboutYou = "";
    /**
     * Mode string, compared without regard to case against the edit_profile, become_a_trainer and
     * complete_profile resources. It stays empty when no arguments were given, which selects the
     * default header and skips navigation after a successful save.
     */
    String type = "";

    private InputMethodManager mgr;

    RelativeLayout rl_header;

    private ResideMenu resideMenu;
    LinearLayout llMainActivity;
    ImageView ivOptionHeader;
    TextView tvTitleHeader, tvOptionHeader;

    RecyclerView rvList;
    CertificationsRecyclerViewAdapter adapter;
    LinearLayoutManager mLinearLayoutManager;
    /**
     * certifications holds the JSON array built on save, and UpdateTask reads it from the
     * background thread. date is the birth date formatted with MM_DD_YYYY and sent to the server;
     * it is empty until a date is known.
     */
    String certifications = "", gender = CONST.MALE, date = "";
    /**
     * The adapter displays this same list instance, so toggling isSelect here changes what it
     * draws.
     */
    ArrayList<UtilitiesDTO> list = new ArrayList<>();
    /**
     * Sets the date the picker starts from.
     */
    Calendar calPickUp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The default applies only when present arguments lack the key; with no arguments at
            // all, type stays empty.
            type = bundle.getString(CONST.PN_TYPE, getResources().getString(R.string.edit_profile));
            Log.i("type", "type " + type);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.complete_profile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();

        calPickUp = Calendar.getInstance(Locale.ENGLISH);

        // appSession must exist before initView runs, because getList reads the certificate types
        // and the user from it.
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);

        mgr = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // initView runs first because initHeader uses rl_header, which initView looks up.
        initView();
        initHeader();

        if (appSession.isLogin() && appSession.getUser() != null && appSession.getUser().getResult() != null) {
            gender = appSession.getUser().getResult().getGender();
            etAboutYou.setText(appSession.getUser().getResult().getAbout());
            tvDob.setText(utilities.formatDob(appSession.getUser().getResult().getDob()));
            // Falls back to now for the picker when the stored dob gives no Calendar; date then
            // stays empty, so isValid asks for a date of birth.
            calPickUp = utilities.getCal(appSession.getUser().getResult().getDob());
            if (calPickUp == null) {
                calPickUp = Calendar.getInstance(Locale.ENGLISH);
            } else {
                date = MM_DD_YYYY.format(calPickUp.getTime());
            }
        }
        // Protects setGender, which calls equals on gender and would throw on null.
        if (TextUtils.isEmpty(gender)) {
            gender = CONST.MALE;
        }
        setGender();
    }

    private void initHeader() {
        // Edit and become-a-trainer modes hide this layout's header, reuse the host activity's
        // header, and make the reside menu ignore the main layout.
        if (type != null && type.equalsIgnoreCase(getResources().getString(R.string.edit_profile))) {
            rl_header.setVisibility(View.GONE);
            MainActivity parentActivity = (MainActivity) getActivity();
            resideMenu = parentActivity.getResideMenu();
            resideMenu.clearIgnoredViewList();
            llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
            resideMenu.addIgnoredView(llMainActivity);

            ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
            tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
            tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);

            // Unlike in the other branches, the back icon stays visible here.
            tvTitleHeader.setText(getResources().getString(R.string.edit_profile));
        } else if (type != null && type.equalsIgnoreCase(getResources().getString(R.string.become_a_trainer))) {
            rl_header.setVisibility(View.GONE);

            MainActivity parentActivity = (MainActivity) getActivity();
            resideMenu = parentActivity.getResideMenu();
            resideMenu.clearIgnoredViewList();
            llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
            resideMenu.addIgnoredView(llMainActivity);

            ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
            tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
            tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);

            tvTitleHeader.setText(getResources().getString(R.string.complete_profile));
            ivOptionHeader.setVisibility(View.INVISIBLE);

        } else {
            // Any other type, including an empty one, shows this layout's own header titled with
            // complete_profile.
            rl_header.setVisibility(View.VISIBLE);

            ivOptionHeader = (ImageView) view.findViewById(R.id.iv_option_header);
            tvTitleHeader = (TextView) view.findViewById(R.id.tv_title_header);
            tvOptionHeader = (TextView) view.findViewById(R.id.tv_option_header);

            tvTitleHeader.setText(getResources().getString(R.string.complete_profile));
            ivOptionHeader.setVisibility(View.INVISIBLE);
        }

        tvOptionHeader.setVisibility(View.INVISIBLE);

        ivOptionHeader.setImageResource(R.drawable.ic_action_back);
        // The tag holds the drawable's resource id alongside the image.
        ivOptionHeader.setTag(R.drawable.ic_action_back);

        tvOptionHeader.setText("");
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Binds the views, builds the certification list and sends clicks on the gender, date and save
     * views to onClick.
     */
    private void initView() {
        rl_header = (RelativeLayout) view.findViewById(R.id.rl_header);

        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        rvList.setLayoutManager(mLinearLayoutManager);
        list = getList();
        adapter = new CertificationsRecyclerViewAdapter(getActivity(), list, onClickCallback);
        rvList.setAdapter(adapter);

        tv_gender = (TextView) view.findViewById(R.id.tv_gender);

        tvMale = (TextView) view.findViewById(R.id.tv_male);
        tvMale.setOnClickListener(this);

        tvFemale = (TextView) view.findViewById(R.id.tv_female);
        tvFemale.setOnClickListener(this);

        tvDob = (TextView) view.findViewById(R.id.tv_dob);
        tvDob.setOnClickListener(this);

        etAboutYou = (EditText) view.findViewById(R.id.et_about_you);

        tvSave = (TextView) view.findViewById(R.id.tv_save);
        tvSave.setOnClickListener(this);
    }

    /**
     * Returns one entry per certificate type from the session URLs, marked selected when the
     * logged-in user already holds a certification with the same id. For types with ids 1, 2 and 3
     * and a user holding 2, only the second entry is selected. Returns an empty list when the URLs
     * or the types are null.
     */
    ArrayList<UtilitiesDTO> getList() {
        ArrayList<UtilitiesDTO> list = new ArrayList<>();
        if (appSession.getUrls() != null && appSession.getUrls().getCertificateType() != null) {
            for (int i = 0; i < appSession.getUrls().getCertificateType().size(); i++) {
                UtilitiesDTO dto = new UtilitiesDTO();
                dto.setId(appSession.getUrls().getCertificateType().get(i).getId());
                dto.setName(appSession.getUrls().getCertificateType().get(i).getName());
                if (appSession.isLogin() && appSession.getUser() != null && appSession.getUser().getResult() != null
                        && appSession.getUser().getResult().getCertifications() != null) {
                    if (ifExist(appSession.getUser().getResult().getCertifications(),
                            appSession.getUrls().getCertificateType().get(i).getId())) {
                        dto.setIsSelect(true);
                    }
                }
                list.add(dto);
            }
        }
        return list;
    }

    /**
     * Scans the list in order for a certification whose id equals search and stops at the first
     * match. Entries with null ids never match.
     */
    private boolean ifExist(List<UserDTO.Result.Certification> certifications, String search) {
        boolean found = false;
        for (UserDTO.Result.Certification d : certifications) {
            if (d.getId() != null && d.getId().equals(search)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private OnItemClickListener.OnItemClickCallback onClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            // In edit mode, certifications cannot be toggled; a tap only shows an explanatory
            // message.
            if (type != null && type.equalsIgnoreCase(getResources().getString(R.string.edit_profile))) {
                dialogOK(context, getResources().getString(R.string.certification_message));
            } else if (list != null && list.size() > position) {
                if (list.get(position).isSelect()) {
                    list.get(position).setIsSelect(false);
                } else {
                    list.get(position).setIsSelect(true);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Serializes the selected entries, in list order, as a JSON array of objects keyed by
     * CONST.PN_ID and CONST.PN_NAME. With nothing selected it returns "[]". If building throws, it
     * returns an empty string, because cer is set only after the loop.
     */
    String getSelected(ArrayList<UtilitiesDTO> list) {
        String cer = "";
        try {
            JSONArray arr_cer = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isSelect()) {
                    JSONObject obj_cer = new JSONObject();
                    obj_cer.put(CONST.PN_ID, list.get(i).getId());
                    obj_cer.put(CONST.PN_NAME, list.get(i).getName());
                    arr_cer.put(obj_cer);
                }
            }
            cer = arr_cer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cer;
    }

    void setGender() {
        // Any value other than CONST.FEMALE highlights the male option.
        if (gender.equals(CONST.FEMALE)) {
            tvMale.setBackgroundResource(0);
            tvFemale.setBackgroundResource(R.drawable.border_orange_bg_round_corner);

            tvMale.setTextColor(ContextCompat.getColor(context,
                    R.color.black));

            tvFemale.setTextColor(ContextCompat.getColor(context,
                    R.color.white));

        } else {
            tvMale.setBackgroundResource(R.drawable.border_orange_bg_round_corner);
            tvFemale.setBackgroundResource(0);

            tvMale.setTextColor(ContextCompat.getColor(context,
                    R.color.white));

            tvFemale.setTextColor(ContextCompat.getColor(context,
                    R.color.black));
        }
    }

    /**
     * Modal message dialog that neither the back key nor an outside touch can close; only
     * ll_button dismisses it.
     */
    public void dialogOK(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ok_message);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
        tvMessage.setText("" + message);
        tvMessage.setMovementMethod(new ScrollingMovementMethod());

        LinearLayout llButton = (LinearLayout) window.findViewById(R.id.ll_button);
        llButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // Both fields are refreshed before isValid, which checks aboutYou and date.
                aboutYou = etAboutYou.getText().toString().trim();
                certifications = getSelected(list);

                if (isValid()) {
                    mgr.hideSoftInputFromWindow(etAboutYou.getWindowToken(), 0);
                    if (!utilities.isNetworkAvailable()) {
                        utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
                    } else if (appSession.getUser() != null && appSession.getUser().getResult() != null
                            && !TextUtils.isEmpty(appSession.getUser().getResult().getId())) {
                        // A request still marked as running is cancelled, so only the newest save
                        // delivers a result.
                        if (updateTask != null) {
                            if (!updateTask.isCancelled()) {
                                updateTask.cancel(true);
                            }
                        }
                        updateTask = new UpdateTask();
                        // Argument order matters: doInBackground passes params 0 to 4 on as URL,
                        // user id, about text, gender and date, and reads certifications from the
                        // field.
                        updateTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_COMPLETE_PROFILE,
                                appSession.getUser().getResult().getId(),
                                aboutYou,
                                gender,
                                date);
                    } else {
                        // Reached when the session lacks a user or a user id, so nothing is sent.
                        utilities.dialogOK(context, getResources().getString(R.string.user_info_missing), false);
                    }
                }
                break;
            case R.id.tv_male:
                gender = CONST.MALE;
                setGender();
                break;
            case R.id.tv_female:
                gender = CONST.FEMALE;
                setGender();
                break;
            case R.id.tv_dob:
                showDatePickerDialog(v);
                break;
            default:
                break;
        }
    }

    /**
     * Gathers every failed check so that one dialog lists all the problems; an empty date and an
     * empty text give two messages.
     */
    private boolean isValid() {
        boolean valid = true;
        ArrayList<String> messages = new ArrayList<>();

        if (TextUtils.isEmpty(date)) {
            messages.add(getResources().getString(R.string.please_select_dob));
            valid = false;
        }

        if (TextUtils.isEmpty(aboutYou)) {
            messages.add(getResources().getString(R.string.about_you_empty));
            valid = false;
        }

        if (!valid) {
            utilities.dialogValidation(context, getResources().getString(R.string.whoops), messages);
        }

        return valid;
    }

    // Show date picker dialog
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        // The target link lets DatePickerFragment reach this instance through getTargetFragment
        // and write back into its fields.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    class UpdateTask extends AsyncTask<String, Void, UserDTO> {

        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {

            // Progress spinner with a custom layout; the back key can dismiss it, an outside touch
            // cannot.
            mProgressDialog = ProgressDialog.show(context, null, null);
            mProgressDialog.setContentView(R.layout.progress_loader);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        @Override
        protected UserDTO doInBackground(String... params) {

            // Created up front so the catch block has an object to fill.
            UserDTO result = new UserDTO();
            try {
                UserDAO dao = new UserDAO();
                result = dao.completeProfile(params[0],
                        params[1],
                        params[2],
                        params[3],
                        params[4],
                        certifications);
            } catch (Exception e) {
                e.printStackTrace();
                // A thrown exception becomes a failure result carrying the exception message, so
                // onPostExecute shows it the same way as a server failure message.
                result.setSuccess(CONST.SUCCESS_0);
                result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(UserDTO result) {

            try {
                // The spinner is dismissed before any outcome dialog or navigation.
                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
                if (result == null) {
                    utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
                } else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
                    utilities.dialogOK(context, result.getMsg(), false);
                } else if (result.getSuccess().equals(CONST.SUCCESS_1)) {

                    // The returned user replaces the session user, so later screens and prefills
                    // see the saved profile.
                    appSession.setUser(result);

                    if (type != null && type.equalsIgnoreCase(getResources().getString(R.string.edit_profile))) {
                        getActivity().onBackPressed();
                    } else if (type != null && type.equalsIgnoreCase(getResources().getString(R.string.complete_profile))) {

                        // Complete-profile mode expects a SplashActivity host. MainActivity is
                        // started only when isFinish is true, and the host is finished either way.
                        SplashActivity splashActivity = (SplashActivity) getActivity();
                        if(splashActivity.isFinish()){
                            startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        }
                        getActivity().finish();
                    } else if (type != null && type.equalsIgnoreCase(getResources().getString(R.string.become_a_trainer))) {
                        // Become-a-trainer mode switches to Settings without adding a back-stack
                        // entry.
                        replaceFragmentWithoutBack(new Settings(), "Settings");
                    }
                } else {
                    utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess(), false);
                }
                // Marks the finished task as cancelled, so the isCancelled check in onClick skips
                // cancelling it again.
                this.cancel(true);
            } catch (Exception e) {
                // Any exception while handling the result is only logged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads and writes calPickUp, tvDob and date of the CompleteProfile that is its target fragment.
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // c starts as now and is later moved back to set the latest birth date that can be
            // picked.
            final Calendar c = new GregorianCalendar();
            CompleteProfile profile = (CompleteProfile) getTargetFragment();
            DatePickerDialog dialog = null;
            try {
                // A stored date in the past, the usual case for a birth date, opens the picker at
                // today; only a date at or after now opens it at calPickUp. setMaxDate below then
                // limits the choice.
                if (profile.calPickUp.getTime().getTime() < c.getTime().getTime()) {
                    dialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, this,
                            c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                } else {
                    dialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, this,
                            profile.calPickUp.get(Calendar.YEAR),
                            profile.calPickUp.get(Calendar.MONTH),
                            profile.calPickUp.get(Calendar.DAY_OF_MONTH));
                }

                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Below API 21 the window background is made transparent.
                if (Build.VERSION.SDK_INT < 21) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                //max date
                c.add(Calendar.YEAR, -18);
                // With the line above, this makes the latest selectable date one day before the
                // date eighteen years ago. If today is the 10th, the cutoff is the 9th of the same
                // month eighteen years earlier.
                c.add(Calendar.DATE, -1);
                dialog.getDatePicker().setMaxDate(c.getTime().getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Store the date chosen by the user
            CompleteProfile profile = (CompleteProfile) getTargetFragment();
            // Applies the choice only while the picker view is on screen.
            if (view.isShown()) {
                try {
                    profile.calPickUp = Calendar.getInstance();
                    // month is zero-based, as the picker supplies it; the time of day from
                    // getInstance is kept.
                    profile.calPickUp.set(year, month, day);

                    // The field and date receive the same formatted string; date is what isValid
                    // checks and what the save sends.
                    profile.tvDob.setText("" + MM_DD_YYYY.format(profile.calPickUp.getTime()));
                    profile.date = MM_DD_YYYY.format(profile.calPickUp.getTime());
                    Log.i(this.getClass().getName(), "dob :" + profile.date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
