/*
 * Shows the account settings screen inside MainActivity. It sets up the shared header and draws
 * on/off switches for notification, sound, vibration, email and, for trainers, the trainer
 * profile, all from the user cached in AppSession. It also sends the other rows to other
 * fragments. Tapping a switch stores the setting type and the opposite of its cached value in
 * fields, then starts a SettingsTask, which copies those fields when it is built and sends them
 * through UserDAO on a background thread. On success the task flips the icon, edits the cached
 * user and saves it back to the session. A second task deletes the account and logs out on
 * success.
 */
package com.it.helthee;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;

/**
 * The fragment is its own click listener, so every row and switch registered in initView ends up
 * in the single onClick switch, which branches on the view id.
 */
public class Settings extends BaseFragment implements View.OnClickListener {

    View view;
    LinearLayout ll_main, llMainActivity;
    ImageView ivOptionHeader, iv_btn_notification, iv_btn_trainer_profile,
            iv_btn_sound, iv_btn_vibration, iv_btn_email;
    TextView tvTitleHeader, tvOptionHeader, tv_delete_account,
            tv_become_a_trainer, tv_view_profile, tv_view_wallet,
            tv_about_helthee, tv_terms_of_services, tv_privacy_policy;
    Bundle arg;
    Context context;
    AppSession appSession;
    Utilities utilities;
    /**
     * type and status hold the setting kind and requested value of the latest switch tap, and a
     * SettingsTask copies both when it is constructed. openWith keeps the PN_TYPE argument the
     * fragment was opened with.
     */
    String type = "", status = "", openWith = "";
    /**
     * Points only at the newest settings request; earlier tasks keep running and still apply their
     * own results when they finish.
     */
    private SettingsTask settingsTask;
    /**
     * Cancelled in onDestroy if it has been set and is not already cancelled.
     */
    TaskForDeleteAccount taskForDeleteAccount;

    /**
     * Cached copy of the signed-in user, loaded from AppSession in onViewCreated. Successful
     * SettingsTask runs edit its status fields and then write the whole object back to the
     * session.
     */
    UserDTO userDTO = null;
    private ResideMenu resideMenu;

    public Settings() {
    }

    /**
     * Inflates the settings layout and keeps it in the view field, because initView looks up every
     * control through that field rather than through onViewCreated's parameter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.settings, container, false);
        return view;
    }

    /**
     * Runs before the view exists. When the fragment is opened with a PN_TYPE argument of "1", it
     * switches straight to WalletList; any other value, or no arguments, leaves this screen to be
     * built normally.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            if (arg.containsKey(CONST.PN_TYPE)) {
                openWith = arg.getString(CONST.PN_TYPE);
                Log.i(getClass().getName(),
                        "====================OPEN WITH==========" + openWith);
                if (openWith.equals("1")) {
                    changeFragment(new WalletList(), "WalletList");
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        appSession = new AppSession(context);
        userDTO = appSession.getUser();
        utilities = Utilities.getInstance(context);
        // initView reads userDTO and calls through utilities, so the context, session, cached user
        // and utilities must all be assigned before these two calls.
        initHeader();
        initView();
    }

    /**
     * Works on header views owned by MainActivity rather than on this fragment's layout, so the
     * cast expects the host to be MainActivity. It hides the text option, shows the menu icon and
     * sets the title to the settings string.
     */
    private void initHeader() {
        MainActivity parentActivity = (MainActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
        // Empties the reside menu's ignored-view list, so no view stays in it while this screen is
        // shown.
        resideMenu.clearIgnoredViewList();
        llMainActivity = (LinearLayout) parentActivity
                .findViewById(R.id.ll_main_activity);
        ivOptionHeader = (ImageView) parentActivity
                .findViewById(R.id.iv_option_header);
        tvTitleHeader = (TextView) parentActivity
                .findViewById(R.id.tv_title_header);
        tvOptionHeader = (TextView) parentActivity
                .findViewById(R.id.tv_option_header);
        tvOptionHeader.setVisibility(View.INVISIBLE);
        ivOptionHeader.setVisibility(View.VISIBLE);
        ivOptionHeader.setImageResource(R.drawable.ic_action_menu);
        // The tag records which drawable id the option icon shows, since an ImageView gives no way
        // to read back the resource it was set from.
        ivOptionHeader.setTag(R.drawable.ic_action_menu);
        tvTitleHeader.setText(getResources().getString(R.string.settings));
        // The hidden text option is also emptied of text and drawables, so making it visible later
        // shows nothing until another screen sets it again.
        tvOptionHeader.setText("");
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    }

    /**
     * Finds each control in the inflated layout, registers this fragment as its listener and
     * paints each switch from the cached user's status strings. A status equal to CONST.ON shows
     * the red on image; any other value shows the gray off image.
     */
    private void initView() {
        iv_btn_notification = (ImageView) view
                .findViewById(R.id.iv_btn_notification);
        iv_btn_notification.setOnClickListener(this);
        iv_btn_sound = (ImageView) view.findViewById(R.id.iv_btn_sound);
        iv_btn_sound.setOnClickListener(this);
        iv_btn_vibration = (ImageView) view.findViewById(R.id.iv_btn_vibration);
        iv_btn_vibration.setOnClickListener(this);
        tv_delete_account = (TextView) view
                .findViewById(R.id.tv_delete_account);
        tv_delete_account.setOnClickListener(this);
        iv_btn_email = (ImageView) view.findViewById(R.id.iv_btn_email);
        iv_btn_email.setOnClickListener(this);
        iv_btn_trainer_profile = (ImageView) view
                .findViewById(R.id.iv_btn_trainer_profile);
        iv_btn_trainer_profile.setOnClickListener(this);
        tv_become_a_trainer = (TextView) view
                .findViewById(R.id.tv_become_a_trainer);
        // Each link in the chain is checked, so a missing user, result or user type falls to the
        // else branch and hides the trainer switch.
        if (userDTO != null && userDTO.getResult() != null
                && userDTO.getResult().getUserType() != null
                && userDTO.getResult().getUserType().equals(CONST.PN_TRAINER)) {
            // For trainers the become-a-trainer row is relabelled as trainer profile. Its click
            // handler then does nothing, because that branch only acts for members.
            tv_become_a_trainer.setText(getResources().getString(
                    R.string.trainer_profile));
            iv_btn_trainer_profile.setVisibility(View.VISIBLE);
            if (userDTO.getResult().getTrainerProfileStatus()
                    .equals(CONST.ON)) {
                // Both branches set the same base-colour background; only the switch image differs
                // between on and off.
                iv_btn_trainer_profile.setBackgroundColor(getResources()
                        .getColor(R.color.base_color));
                iv_btn_trainer_profile
                        .setImageResource(R.drawable.red_switch_btn_on);
            } else {
                iv_btn_trainer_profile.setBackgroundColor(getResources()
                        .getColor(R.color.base_color));
                iv_btn_trainer_profile
                        .setImageResource(R.drawable.gray_switch_btn_off);
            }
        } else {
            iv_btn_trainer_profile.setVisibility(View.GONE);
        }
        // Registered for every user; the click handler decides by user type what the tap does.
        tv_become_a_trainer.setOnClickListener(this);
        tv_view_profile = (TextView) view.findViewById(R.id.tv_view_profile);
        tv_view_profile.setOnClickListener(this);
        tv_view_wallet = (TextView) view.findViewById(R.id.tv_view_wallet);
        tv_view_wallet.setOnClickListener(this);
        tv_about_helthee = (TextView) view
                .findViewById(R.id.tv_about_helthee);
        tv_about_helthee.setOnClickListener(this);


        tv_terms_of_services = (TextView) view
                .findViewById(R.id.tv_terms_of_services);
        tv_terms_of_services.setOnClickListener(this);
        tv_privacy_policy = (TextView) view
                .findViewById(R.id.tv_privacy_policy);
        tv_privacy_policy.setOnClickListener(this);

        // From here equals is called on each status string of userDTO.getResult() with no null
        // checks. So the user, its result and all four statuses must be present when this runs.
        if (userDTO.getResult().getNotificationStatus().equals(CONST.ON)) {
            iv_btn_notification.setImageResource(R.drawable.red_switch_btn_on);
        } else {
            iv_btn_notification
                    .setImageResource(R.drawable.gray_switch_btn_off);
        }
        if (userDTO.getResult().getSoundStatus().equals(CONST.ON)) {
            iv_btn_sound.setImageResource(R.drawable.red_switch_btn_on);
        } else {
            iv_btn_sound.setImageResource(R.drawable.gray_switch_btn_off);
        }
        if (userDTO.getResult().getVibrationStatus().equals(CONST.ON)) {
            iv_btn_vibration.setImageResource(R.drawable.red_switch_btn_on);
        } else {
            iv_btn_vibration.setImageResource(R.drawable.gray_switch_btn_off);
        }
        if (userDTO.getResult().getEmailStatus().equals(CONST.ON)) {
            iv_btn_email.setImageResource(R.drawable.red_switch_btn_on);
        } else {
            iv_btn_email.setImageResource(R.drawable.gray_switch_btn_off);
        }

    }

    /**
     * Dispatches by view id. A switch tap sends the opposite of the cached status, so the cached
     * value, not the icon, decides the request: a cached notification status of ON sends OFF.
     * Navigation rows replace this fragment through changeFragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_view_profile:
                arg = new Bundle();
                arg.putString(CONST.PN_TYPE, getResources().getString(R.string.settings));
                // Reads the user from the session again instead of the cached field. The trainer
                // profile menu opens only when the user type is trainer and both the trainer
                // status and the trainer profile status equal ON. Every other combination opens
                // the plain Profile, and both get the settings title under PN_TYPE.
                if (appSession.getUser().getResult().getUserType().equals(CONST.PN_TRAINER)
                        && appSession.getUser().getResult().getTrainerStatus().equals(CONST.ON)
                        && appSession.getUser().getResult().getTrainerProfileStatus().equals(CONST.ON)) {
                    TrainerProfileMenu trainerProfile = new TrainerProfileMenu();
                    trainerProfile.setArguments(arg);
                    changeFragment(trainerProfile, "TrainerProfileMenu");
                } else {
                    Profile profile = new Profile();
                    profile.setArguments(arg);
                    changeFragment(profile, "Profile");
                }
                break;
            case R.id.tv_privacy_policy:
                changeFragment(new PrivacyPolicy(), "PrivacyPolicy");
                break;
            case R.id.iv_btn_notification:
                // type and status are written before the task is created, because SettingsTask
                // copies both fields during construction.
                type = CONST.NOTIFICATION_STATUS;
                if (userDTO.getResult().getNotificationStatus()
                        .equals(CONST.ON)) {
                    status = CONST.OFF;
                } else {
                    status = CONST.ON;
                }
                // Without a network no request is made and the switch and cache stay unchanged. A
                // dialog reports the network error instead.
                if (utilities.isNetworkAvailable()) {
                    // An earlier request is not cancelled: its change may already have reached
                    // the server. Requests run one after another and each applies its own result.
                    settingsTask = new SettingsTask();
                    // The first element is the settings URL built from the session's base URL. The
                    // id, type and status elements are passed as well, but the task takes those
                    // from its own fields.
                    settingsTask
                            .execute(new String[]{
                                    appSession.getUrls().getResult()
                                            .getBaseurl()
                                            + CONST.METHOD_SETTINGS,
                                    userDTO.getResult().getId(), type, status});
                } else {
                    utilities.dialogOK(context, getResources()
                            .getString(R.string.network_error), false);
                }
                break;
            case R.id.iv_btn_sound:

                // Same flow as the notification switch, with the sound status as both the value
                // read and the type sent.
                type = CONST.SOUND_STATUS;
                if (userDTO.getResult().getSoundStatus().equals(CONST.ON)) {
                    status = CONST.OFF;
                } else {
                    status = CONST.ON;
                }
                if (utilities.isNetworkAvailable()) {
                    settingsTask = new SettingsTask();
                    settingsTask
                            .execute(new String[]{
                                    appSession.getUrls().getResult()
                                            .getBaseurl()
                                            + CONST.METHOD_SETTINGS,
                                    userDTO.getResult().getId(), type, status});
                } else {
                    utilities.dialogOK(context, getResources()
                            .getString(R.string.network_error), false);
                }
                break;
            case R.id.iv_btn_vibration:
                // Same flow again, for the vibration status.
                type = CONST.VIBRATION_STATUS;
                if (userDTO.getResult().getVibrationStatus()
                        .equals(CONST.ON)) {
                    status = CONST.OFF;
                } else {
                    status = CONST.ON;
                }
                if (utilities.isNetworkAvailable()) {
                    settingsTask = new SettingsTask();
                    settingsTask
                            .execute(new String[]{
                                    appSession.getUrls().getResult()
                                            .getBaseurl()
                                            + CONST.METHOD_SETTINGS,
                                    userDTO.getResult().getId(), type, status});
                } else {
                    utilities.dialogOK(context, getResources()
                            .getString(R.string.network_error), false);
                }
                break;
            case R.id.iv_btn_email:
                // Same flow again, for the email status.
                type = CONST.EMAIL_STATUS;
                if (userDTO.getResult().getEmailStatus().equals(CONST.ON)) {
                    status = CONST.OFF;
                } else {
                    status = CONST.ON;
                }
                if (utilities.isNetworkAvailable()) {
                    settingsTask = new SettingsTask();
                    settingsTask
                            .execute(new String[]{
                                    appSession.getUrls().getResult()
                                            .getBaseurl()
                                            + CONST.METHOD_SETTINGS,
                                    userDTO.getResult().getId(), type, status});
                } else {
                    utilities.dialogOK(context, getResources()
                            .getString(R.string.network_error), false);
                }
                break;
            case R.id.tv_become_a_trainer:
                // Only a member is sent to PersonalInfo, tagged with the become-a-trainer string.
                // For a trainer, or an unknown type, the tap does nothing.
                if (userDTO != null && userDTO.getResult() != null
                        && userDTO.getResult().getUserType() != null) {
                    if (userDTO.getResult().getUserType().equals(CONST.PN_MEMBER)) {
                        arg = new Bundle();
                        arg.putString(CONST.PN_TYPE, getResources().getString(R.string.become_a_trainer));
                        PersonalInfo personalInfo = new PersonalInfo();
                        personalInfo.setArguments(arg);
                        changeFragment(personalInfo, "PersonalInfoTrainer");
                    }

                }
                break;
            case R.id.iv_btn_trainer_profile:
                // The toggle runs only when the cached trainer profile status matches ON or OFF
                // ignoring case; any other value shows the profile status message and sends
                // nothing. Here status is set before type, and both are set before the task is
                // constructed.
                if (userDTO.getResult().getTrainerProfileStatus().equalsIgnoreCase(CONST.ON) || userDTO.getResult().getTrainerProfileStatus().equalsIgnoreCase(CONST.OFF)) {
                    if (userDTO.getResult().getTrainerProfileStatus()
                            .equalsIgnoreCase(CONST.ON)) {
                        status = CONST.OFF;
                    } else {
                        status = CONST.ON;
                    }
                    type = CONST.TRAINER_PROFILE;
                    if (utilities.isNetworkAvailable()) {
                        settingsTask = new SettingsTask();
                        settingsTask
                                .execute(new String[]{
                                        appSession.getUrls().getResult()
                                                .getBaseurl()
                                                + CONST.METHOD_SETTINGS,
                                        userDTO.getResult().getId(),
                                        type, status});
                    } else {
                        utilities.dialogOK(context, getResources()
                                .getString(R.string.network_error), false);
                    }
                } else {
                    // Uses this class's own dialogOK, which back and outside touches cannot close;
                    // only its button dismisses it.
                    dialogOK(context,getResources().getString(R.string.profile_status_message));
                }
                break;
            case R.id.tv_view_wallet:
                changeFragment(new WalletList(), "WalletList");
                break;
            case R.id.tv_about_helthee:
                changeFragment(new AboutApp(), "AboutApp");
                break;
            case R.id.tv_terms_of_services:
                changeFragment(new TermsAndConditions(),
                        "TermsAndConditions");
                break;
            // Shows the delete message in a dialog whose only action is to dismiss it.
            case R.id.tv_delete_account:
                dialogOK(context,
                        getResources()
                                .getString(R.string.delete_message));
                break;

            default:
                break;
        }
    }

    /**
     * Builds a one-button dialog from dialog_ok_message. It cannot be cancelled, has no title,
     * fills the width and has a transparent window background so the layout's own shape shows. The
     * message scrolls when long, and tapping the button layout is the only way to close the
     * dialog.
     */
    public void dialogOK(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // requestWindowFeature must run before setContentView, because the platform rejects window
        // features once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ok_message);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
        // Concatenating with an empty string turns a null msg into the text "null" instead of
        // throwing.
        tvMessage.setText("" + msg);
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        LinearLayout llButton = (LinearLayout) window
                .findViewById(R.id.ll_button);
        llButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a yes/no dialog whose message is parsed as HTML. Both buttons only dismiss it. Because
     * setCancelable is not called, back also closes it, while an outside touch does not.
     */
    public void loginConfirm(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_yes_no);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
        tvMessage.setText(Html.fromHtml("" + msg));
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
        TextView tvNo = (TextView) window.findViewById(R.id.tv_no);
        tvYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends one setting change in the background. The result code picks the path: SUCCESS_1
     * applies the change to the icon, the cached user and the session, SUCCESS_0 and SUCCESS_2
     * show the server's message, a null result shows a server error and any other code is shown
     * raw.
     */
    class SettingsTask extends AsyncTask<String, Void, UserDTO> {

        /**
         * Each task owns its progress dialog, shown in onPreExecute and dismissed in
         * onPostExecute.
         */
        ProgressDialog mProgressDialog;
        // This request's own type and status, taken from the tap that made it, so a later tap
        // cannot change what this request sends or applies.
        String type = Settings.this.type, status = Settings.this.status;

        @Override
        protected void onPreExecute() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // The dialog is shown with no title or message, and a custom layout then replaces its
            // content. Back can dismiss it but an outside touch cannot, and dismissing it does not
            // stop the request.
            mProgressDialog = ProgressDialog.show(context, null, null);
            mProgressDialog.setContentView(R.layout.progress_loader);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
        }

        @Override
        protected UserDTO doInBackground(String... params) {

            // Starts as an empty UserDTO so the catch block always has an object to fill.
            UserDTO userDTO = new UserDTO();
            try {

                UserDAO userDAO = new UserDAO();
                // Only params[0] is read here. The id comes from the field, and type and status
                // are this task's own.
                userDTO = userDAO.settings(params[0], Settings.this.userDTO.getResult()
                                .getId(), type, status);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception becomes a SUCCESS_0 result whose message is CONST.EXCEPTION, a
                // newline and the exception text, and onPostExecute shows that in a dialog.
                userDTO.setSuccess(CONST.SUCCESS_0);
                userDTO.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            }
            return userDTO;
        }

        /**
         * Runs on the main thread. In the SUCCESS_1 branch, userDTO means the fragment's field,
         * not result: the response's user data is never read, and the cached copy is edited by
         * hand and then saved.
         */
        @Override
        protected void onPostExecute(UserDTO result) {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Each failure path only shows a dialog, so the switch icons and the cached user
                // keep their previous values.
                if (result == null) {
                    utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
                } else if (CONST.SUCCESS_0.equals(result.getSuccess())) {
                    // SUCCESS_0 and SUCCESS_2 are handled the same way, by showing the message the
                    // server returned.
                    utilities.dialogOK(context, result.getMsg(), false);
                } else if (CONST.SUCCESS_2.equals(result.getSuccess())) {
                    utilities.dialogOK(context, result.getMsg(), false);
                } else if (CONST.SUCCESS_1.equals(result.getSuccess())) {
                    // success save setting
                    if (type.equals(CONST.NOTIFICATION_STATUS)) {
                        // Any status other than OFF is applied as ON, matching the click handler,
                        // which only ever sends ON or OFF.
                        if (status.equals(CONST.OFF)) {
                            iv_btn_notification
                                    .setImageResource(R.drawable
                                            .gray_switch_btn_off);
                            userDTO.getResult()
                                    .setNotificationStatus(
                                            CONST.OFF);
                        } else {
                            iv_btn_notification
                                    .setImageResource(R.drawable
                                            .red_switch_btn_on);
                            userDTO.getResult()
                                    .setNotificationStatus(
                                            CONST.ON);
                        }
                    } else if (type.equals(CONST.SOUND_STATUS)) {
                        if (status.equals(CONST.OFF)) {
                            iv_btn_sound
                                    .setImageResource(R.drawable.gray_switch_btn_off);
                            userDTO.getResult().setSoundStatus(CONST.OFF);
                        } else {
                            iv_btn_sound
                                    .setImageResource(R.drawable.red_switch_btn_on);
                            userDTO.getResult().setSoundStatus(CONST.ON);
                        }
                    } else if (type.equals(CONST.VIBRATION_STATUS)) {
                        if (status.equals(CONST.OFF)) {
                            iv_btn_vibration
                                    .setImageResource(R.drawable
                                            .gray_switch_btn_off);
                            userDTO.getResult().setVibrationStatus(
                                    CONST.OFF);
                        } else {
                            iv_btn_vibration
                                    .setImageResource(R.drawable
                                            .red_switch_btn_on);
                            userDTO.getResult().setVibrationStatus(CONST.ON);
                        }
                    } else if (type.equals(CONST.EMAIL_STATUS)) {
                        if (status.equals(CONST.OFF)) {
                            iv_btn_email
                                    .setImageResource(R.drawable
                                            .gray_switch_btn_off);
                            userDTO.getResult().setEmailStatus(CONST.OFF);
                        } else {
                            iv_btn_email
                                    .setImageResource(R.drawable
                                            .red_switch_btn_on);
                            userDTO.getResult().setEmailStatus(CONST.ON);
                        }
                    }
                    // The trainer profile change is applied only while the cached user is a
                    // trainer. equals is called on the user type here, so it must be non-null.
                    if (userDTO.getResult().getUserType().equals(CONST.PN_TRAINER)) {
                        if (type.equals(CONST.TRAINER_PROFILE)) {
                            if (status.equals(CONST.OFF)) {
                                iv_btn_trainer_profile
                                        .setImageResource(R.drawable.gray_switch_btn_off);
                                userDTO.getResult()
                                        .setTrainerProfileStatus(
                                                CONST.OFF);
                            } else {

                                userDTO.getResult()
                                        .setTrainerProfileStatus(CONST.ON);
                                iv_btn_trainer_profile
                                        .setImageResource(R.drawable.red_switch_btn_on);
                            }
                        }
                    }
                    // Saves the edited cached user to the session, so later reads from the
                    // session, such as the profile row's check, see the new statuses.
                    if (Settings.this.userDTO != null) {
                        appSession.setUser(Settings.this.userDTO);
                    }
                    // A trainer profile change also asks MainActivity to refresh its menu. The
                    // refresh comes after the session save, so it runs once the new status is
                    // stored.
                    if (type.equals(CONST.TRAINER_PROFILE)) {
                        MainActivity parentActivity = (MainActivity) getActivity();
                        parentActivity.refreshMenu();
                    }
                } else {
                    // Any code other than SUCCESS_0, SUCCESS_1 or SUCCESS_2, or none, is shown
                    // raw, for example a code of 5 appears as SUCCESS_UNKNOWN followed by " : 5".
                    utilities.dialogOK(context,
                            CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess(),
                            false);
                }
                // The task has already finished; marking it cancelled changes nothing.
                cancel(true);
            } catch (Exception e) {
                // Any exception while updating views or showing dialogs is only printed; the
                // progress dialog may already have been dismissed above.
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels a pending account deletion when the fragment is destroyed. A cancelled AsyncTask
     * skips onPostExecute, so no dialog or logout runs after that point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskForDeleteAccount != null && !taskForDeleteAccount.isCancelled()) {
            taskForDeleteAccount.cancel(true);
        }
    }

    /**
     * Deletes the account through UserDAO using the session's base URL and user id, then logs out
     * through MainActivity on SUCCESS_1. SHOW_ERROR and any other code show the server's message,
     * and a null result shows the server error string.
     */
    private class TaskForDeleteAccount extends AsyncTask<Void, Void, UserDTO> {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses getActivity rather than the context field; once onViewCreated has run, both
            // refer to the same host activity.
            mProgressDialog = ProgressDialog.show(getActivity(), null, null);
            mProgressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            mProgressDialog.setContentView(R.layout.progress_loader);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);

        }

        @Override
        protected UserDTO doInBackground(Void... params) {
            UserDAO userDAO = new UserDAO();
            // Runs on the background thread and takes the user id from the session, not from the
            // cached field.
            UserDTO dto = userDAO.deleteAccount(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_DELETE_ACCOUNT, appSession.getUser().getResult().getId());

            return dto;
        }

        @Override
        protected void onPostExecute(UserDTO result) {
            super.onPostExecute(result);
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (result != null) {
                    // getSuccess must return a non-null value, since equals is called on it
                    // directly.
                    if (result.getSuccess().equals(CONST.SHOW_ERROR)) {
                        utilities.dialogOK(context, result.getMsg(), false);
                    } else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
                        ((MainActivity) getActivity()).logout();
                    } else {
                        utilities.dialogOK(context, result.getMsg(), false);
                    }
                } else {
                    utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called after the work has finished, so it only marks the task as cancelled and
            // changes nothing that already ran.
            cancel(true);
        }
    }
}
