/*
 * Runs the phone-verification screen. The user types a code, and a text watcher rewrites it as
 * single digits split by dashes. The verify and resend buttons each start a background UpdateTask
 * against the server, and that task uses the fragment's session, utilities and context. A
 * successful verify marks the stored user as mobile-verified and opens a dialog whose button leads
 * either to profile completion or out of the hosting activity. Only one task is kept in
 * updateTask, and onDestroy cancels any still-pending one.
 */
package com.it.helthee;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.SmsReceiver;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class Verification extends BaseFragment implements View.OnClickListener,SmsReceiver.OnSmsReceivedListener {

    View view;
    Context context;
    Utilities utilities;
    /**
     * Holds the entered code with spaces and dashes removed. It is set on each verify click and
     * then read by isValid and sent with the verify request.
     */
    String code = "";
    TextView tvMobileNumber, tvVerify, tvResend,tvChangePhone;
    ImageView ivHeaderBack;
    private UpdateTask updateTask;
    /**
     * VERIFY and RESEND are passed as the first task parameter and stored in UpdateTask.type,
     * which selects both the DAO call and the result handling.
     */
    final String VERIFY = "verify";
    final String RESEND = "resend";
    AppSession appSession;
    EditText etCode;
    private SmsReceiver smsReceiver;
    private InputMethodManager mgr;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.verification, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);
        mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();

        // The number is shown as "+<country code> <phone>" only for a stored user whose type
        // matches CONST.MEMBER, ignoring case; otherwise the label keeps its layout text.
        if (appSession.getUser() != null && appSession.getUser().getResult() != null && appSession.getUser().getResult().getUserType() != null
                && appSession.getUser().getResult().getUserType().equalsIgnoreCase(CONST.MEMBER)) {
            tvMobileNumber.setText("+" + appSession.getUser().getResult().getCountryCode()+" "+appSession.getUser().getResult().getPhoneNumber());
        }

        smsReceiver = new SmsReceiver();
        // The listener is registered through a static method, so it must be paired with the
        // unregister call in onDestroyView.
        SmsReceiver.registerSmsReceivedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (smsReceiver != null){
            // Removing the listener here stops SMS callbacks from reaching this fragment after its
            // views are gone.
            SmsReceiver.unregisterSmsReceivedListener(this);
        }
    }

    void initView() {
        ivHeaderBack = (ImageView) view.findViewById(R.id.iv_header_back);
        ivHeaderBack.setOnClickListener(Verification.this);

        tvMobileNumber = (TextView) view.findViewById(R.id.tv_mobile_number);
        tvVerify = (TextView) view.findViewById(R.id.tv_verify);
        tvVerify.setOnClickListener(this);
        tvResend = (TextView) view.findViewById(R.id.tv_resend);
        tvResend.setOnClickListener(this);
        tvResend.setPaintFlags(tvResend.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tvChangePhone = (TextView) view.findViewById(R.id.tv_change_phone);
        tvChangePhone.setOnClickListener(this);
        tvChangePhone.setPaintFlags(tvChangePhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        etCode = (EditText) view.findViewById(R.id.et_code);
        setCodeFormatter();
    }
    /**
     * Length of the etCode text after the watcher's last pass; comparing against it tells a typed
     * character from a deletion.
     */
    int previousLength = 0;
    void setCodeFormatter() {
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(getClass().getName(), s.length()+" "+previousLength);
                // A longer text means a character was added, so the whole field is reformatted.
                // The watcher is detached first because setText inside codeFormat would otherwise
                // call onTextChanged again.
                if (s.length() > previousLength) {
                    etCode.removeTextChangedListener(this);
                    codeFormat();
                    // This records the formatted length, separators included, so the next
                    // keystroke is compared with what is actually shown.
                    previousLength = etCode.getText().length();
                    etCode.addTextChangedListener(this);
                } else {
                    // any deletion clears the whole code
                    etCode.removeTextChangedListener(this);
                    // Any change that does not lengthen the text, including a same-length
                    // replacement, clears the field and resets previousLength to 0.
                    etCode.setText("");
                    previousLength = etCode.getText().length();
                    etCode.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // keeps only digits and separates them with "  -  " after the 1st, 2nd and 3rd digit
    void codeFormat() {
        // Example: "1234" becomes "1  -  234" (length 9), then "1  -  2  -  34" (length 14), then
        // "1  -  2  -  3  -  4". Each insert index counts the separators added before it, which is
        // why they are 1, 7 and 13.
        String string = etCode.getText().toString().replaceAll("[^0-9]","");
        StringBuilder str = new StringBuilder(string);
        if (str.length() >= 1) {
            str.insert(1, "  -  ");
        }
        // With two digits the first insert gives length 7, so a separator is appended at the end:
        // "1  -  2  -  ". Trailing separators like this are removed again when verify is clicked.
        if (str.length() >= 7) {
            str.insert(7, "  -  ");
        }
        if (str.length() >= 13) {
            str.insert(13, "  -  ");
        }
        etCode.setText(new StringBuilder(str).toString());
        // Moving the cursor to the end makes the next typed digit land after the last separator.
        etCode.setSelection(etCode.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                getActivity().onBackPressed();
                break;
            case R.id.tv_resend:
                mgr.hideSoftInputFromWindow(etCode.getWindowToken(), 0);
                if (!utilities.isNetworkAvailable()) {
                    utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
                } else if (appSession.getUser() == null || appSession.getUser().getResult() == null || TextUtils.isEmpty(appSession.getUser().getResult().getId())) {
                    utilities.dialogOK(context, getResources().getString(R.string.user_info_missing), false);
                } else {
                    // Any earlier task that has not been cancelled is cancelled before a new one
                    // replaces it, so only the newest request remains in updateTask.
                    if (updateTask != null && !updateTask.isCancelled()) {
                        updateTask.cancel(true);
                    }
                    updateTask = new UpdateTask();
                    // Task parameters are the type, then the full endpoint URL, then the user id;
                    // this assumes appSession.getUrls() and its result are non-null.
                    updateTask.execute(new String[]{RESEND,appSession.getUrls().getResult().getBaseurl()+ CONST.METHOD_RESEND_VERIFICATION_CODE, appSession.getUser().getResult().getId()});
                }
                break;
            case R.id.tv_verify:
                code = etCode.getText().toString().trim();
                // Removing every space and dash turns "1  -  2  -  3  -  4" back into "1234"
                // before validation and sending.
                code = code.replaceAll(" ", "").replace("-","");
                if (isValid()) {
                    mgr.hideSoftInputFromWindow(etCode.getWindowToken(), 0);
                    if (!utilities.isNetworkAvailable()) {
                        utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
                    } else if (appSession.getUser() == null || appSession.getUser().getResult() == null || TextUtils.isEmpty(appSession.getUser().getResult().getId())) {
                        utilities.dialogOK(context, getResources().getString(R.string.user_info_missing), false);
                    } else {
                        if (updateTask != null && !updateTask.isCancelled()) {
                            updateTask.cancel(true);
                        }
                        updateTask = new UpdateTask();
                        // A verify request passes a fourth parameter, the cleaned code, which
                        // doInBackground reads as params[3].
                        updateTask.execute(new String[]{VERIFY,appSession.getUrls().getResult().getBaseurl()+CONST.METHOD_MOBILE_VERIFICATION, appSession.getUser().getResult().getId(), code});
                    }
                }
                break;
            case R.id.tv_change_phone:
                // Opens the ChangeMobile fragment through the base class's addFragment.
                addFragment(new ChangeMobile(),"ChangeMobile");
                break;
            default:
                break;
        }
    }

    private boolean isValid() {
        boolean isValid = true;
        ArrayList<String> messages = new ArrayList<String>();
        // The only rule is that the code is non-empty; any number of digits is accepted. Failed
        // rules are collected into messages for one validation dialog.
        if (code == null || code.equals("")) {
            messages.add(getResources().getString(R.string.verification_code_empty));
            isValid = false;
        }
        if (!isValid) {
            utilities.dialogValidation(context, getResources().getString(R.string.whoops), messages);
        }
        return isValid;
    }
    /**
     * Shows the success dialog, which cannot be dismissed by back or outside touch, so its button
     * is the only way on.
     */
    public void dialogOK(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_success);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A ColorDrawable of 0 is fully transparent, so only the dialog layout's own background
        // shows.
        window.setBackgroundDrawable(new ColorDrawable(0));

        TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
        tvMessage.setText("" + message);
        tvMessage.setMovementMethod(new ScrollingMovementMethod());

        TextView view = (TextView) window.findViewById(R.id.tv_continue);

        LinearLayout llButton = (LinearLayout) window.findViewById(R.id.ll_button);
        llButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // A trainer whose gender is still empty is sent to CompleteProfile with no back
                // entry. Any other user leaves through the hosting activity.
                if(appSession.getUser() != null && appSession.getUser().getResult() != null && TextUtils.isEmpty(appSession.getUser().getResult().getGender()) &&
                        appSession.getUser().getResult().getUserType().equalsIgnoreCase(CONST.TRAINER)){
                    Bundle bundle = new Bundle();
                    bundle.putString(CONST.PN_TYPE,getResources().getString(R.string.complete_profile));
                    CompleteProfile completeProfile = new CompleteProfile();
                    completeProfile.setArguments(bundle);
                    replaceFragmentWithoutBack(completeProfile,"CompleteProfile");
                }else {
                    // This cast requires the host activity to be a SplashActivity. MainActivity is
                    // started only when isFinish() is true, and the host is finished in both
                    // cases.
                    SplashActivity splashActivity = (SplashActivity) getActivity();
                    if (splashActivity.isFinish()) {
                        startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                    getActivity().finish();
                }
            }
        });
        dialog.show();
    }
    @Override
    public void onSmsReceived(String otp) {
        // The received value is logged and not used further here.
        try {
            Log.i(getClass().getName(), "onSmsReceived");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        // After onPostExecute a task has already cancelled itself, so this branch only handles a
        // request still in flight when the fragment is destroyed.
        if (updateTask != null && !updateTask.isCancelled()) {
            updateTask.cancel(true);
            // Its loader is closed here, while its window still exists.
            if (updateTask.mProgressDialog != null && updateTask.mProgressDialog.isShowing()) {
                updateTask.mProgressDialog.dismiss();
            }
        }
        super.onDestroy();
    }
    /**
     * Performs one resend or verify call off the main thread and reports the outcome through
     * dialogs. It keeps the request type in a field so onPostExecute can branch on it.
     */
    class UpdateTask extends AsyncTask<String, Void, UserDTO> {
        ProgressDialog mProgressDialog;
        String type = "";

        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(context, null, null);
            mProgressDialog.setContentView(R.layout.progress_loader);
            // The loader can be closed with back but not by an outside touch. Closing it does not
            // cancel the request.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        protected UserDTO doInBackground(String... params) {
            // A default result is created up front so the catch block and the unknown-type branch
            // always have an object to fill.
            UserDTO result = new UserDTO();
            try {
                type = params[0];

                if (type.equals(RESEND)) {
                    result = new UserDAO().resendCode(params[1], params[2]);
                } else if (type.equals(VERIFY)) {
                    result = new UserDAO().verifyPhone(params[1], params[2], params[3]);
                } else {
                    result.setSuccess(CONST.SUCCESS_0);
                    result.setMsg("UNKNOWN TYPE : " + type);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(CONST.SUCCESS_0);
                // Exceptions are turned into a failure result whose message is CONST.EXCEPTION
                // followed by the exception text, so onPostExecute reports them like a server
                // failure.
                result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            }
            return result;
        }

        protected void onPostExecute(UserDTO result) {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // A null result, such as a DAO returning nothing, is shown as a server error.
                if (result == null) {
                    utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
                } else {

                    // If getSuccess() returns null, the unknown-value dialog below is shown.
                    if (CONST.SUCCESS_0.equals(result.getSuccess())) {
                        utilities.dialogOK(context, result.getMsg(), false);
                    } else if (CONST.SUCCESS_1.equals(result.getSuccess())) {
                        if (type.equals(RESEND)) {
                            utilities.dialogOK(context, result.getMsg(), false);
                        } else if (type.equals(VERIFY)) {
                            // The verified flag is written back into the session user as the
                            // string "true". This assumes the session user and its result are
                            // non-null.
                            UserDTO userDTO = appSession.getUser();
                            userDTO.getResult().setMobileverify("true");
                            appSession.setUser(userDTO);

                            // The check uses CONST.PN_MEMBER with a case-sensitive equals; any
                            // other user type gets the trainer message.
                            if(appSession.getUser().getResult().getUserType().equals(CONST.PN_MEMBER))
                                dialogOK(context,getResources().getString(R.string.message_after_registration_member));
                            else
                                dialogOK(context,getResources().getString(R.string.message_after_registration_trainer));
                        } else {
                            utilities.dialogOK(context, "UNKNOWN TYPE : " + type, false);
                        }
                    } else {
                        utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess(), false);
                    }
                }
                // Marking the finished task as cancelled makes later isCancelled() checks in
                // onClick and onDestroy skip it.
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
