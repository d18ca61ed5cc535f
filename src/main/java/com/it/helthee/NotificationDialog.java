/*
 * Shows an incoming notification as a small dialog-styled activity, with a layout chosen from the
 * "location" extra. For the member history detail type it shows a review form with a rating, a
 * comment and the other party's photo and name. Submitting the form runs AddReviewTask, which
 * reads the comment, rating, appointment id and trainer id fields set on the UI thread. For other
 * types it shows a title and message with cancel and OK buttons. OK, or a successful review,
 * either logs the user out and restarts at SplashActivity (login-from-another-place type) or
 * forwards the extras to MainActivity.
 */
package com.it.helthee;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.it.helthee.dao.TrainerDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;
import com.it.helthee.view.ImageViewCircular;
import com.squareup.picasso.Picasso;

public class NotificationDialog extends BaseActivity implements View.OnClickListener {
    /**
     * Initialised at construction to the activity itself; used as the Context for dialogs, intents
     * and the progress loader, including from AddReviewTask.
     */
    private Context context = this;
    private TextView tvTitle, tvMessage;
    private TextView tvNo, tvYes;
    /**
     * These start as empty strings, but Bundle.getString returns null for an absent key, so they
     * can become null after onCreate; that is why type is null-checked before use.
     */
    String title = "", message = "", type = "";
    String orderId = "";
    String name = "", image = "";
    Bundle bundle = null;

    AppSession appSession;
    Utilities utilities;

    RatingBar rb_efficiency;
    EditText et_rating;
    LinearLayout ll_button;
    TextView tv_name;
    ImageViewCircular iv_user;
    AddReviewTask addReviewTask;
    Dialog dialogOk;
    /**
     * Written in onClick just before AddReviewTask starts and read by doInBackground on the worker
     * thread.
     */
    String strComment = "", strRating = "";
    /**
     * Stay empty when the notification extras lack the matching keys, and are then sent to the
     * server empty.
     */
    String strAppointmentId = "", strTrainerId = "";

    /**
     * Intentionally empty, so the back key cannot dismiss the notification; the user leaves
     * through the buttons or a successful review.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Must run before either setContentView call below, or the window feature request
            // would throw.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            bundle = getIntent().getExtras();
            appSession = new AppSession(this);
            utilities = Utilities.getInstance(this);
            if (bundle != null) {
                type = bundle.getString("location");
                title = bundle.getString("title");
                message = bundle.getString("message");
                orderId = bundle.getString("locationkey");
                name = bundle.getString("name");
                image = bundle.getString("image");
                if (bundle.containsKey(CONST.PN_ID)) {
                    strTrainerId = bundle.getString(CONST.PN_ID);
                }
                if (bundle.containsKey(CONST.PN_LOCATION_KEY)) {
                    strAppointmentId = bundle.getString(CONST.PN_LOCATION_KEY);
                }

            } else {
                // An empty bundle here means intent.putExtras(bundle) later never receives null.
                bundle = new Bundle();
            }

            // The constant is the receiver of equals, so a null type falls through to the confirm
            // layout instead of throwing.
            if (CONST.NT_MEMBER_HISTORY_DETAIL_.equals(type)) {
                setContentView(R.layout.dialog_box_review);
                rb_efficiency = (RatingBar) findViewById(R.id.rb_efficiency);
                ll_button = (LinearLayout) findViewById(R.id.ll_button);
                iv_user = (ImageViewCircular) findViewById(R.id.iv_user);
                // The image URL is the session's user-image base path followed by the file name
                // from the extras; icon_user shows while loading and if loading fails.
                Picasso.with(this).load(appSession.getUrls().getResult().getUserImage() + image).resize(100, 100).centerCrop()
                        .error(R.drawable.icon_user).placeholder(R.drawable.icon_user).into(iv_user);
                tv_name = (TextView) findViewById(R.id.tv_name);
                tv_name.setText(name);
                et_rating = (EditText) findViewById(R.id.et_rating);
                ll_button.setOnClickListener(this);
            } else {
                setContentView(R.layout.dialog_confirm);
                tvTitle = (TextView) findViewById(R.id.tv_title);
                tvMessage = (TextView) findViewById(R.id.tv_message);
                tvMessage.setMovementMethod(new ScrollingMovementMethod());

                tvNo = (TextView) findViewById(R.id.tv_no);
                tvNo.setOnClickListener(this);
                tvNo.setText(this.getResources().getString(R.string.cancel));

                tvYes = (TextView) findViewById(R.id.tv_yes);
                tvYes.setOnClickListener(this);
                tvYes.setText(this.getResources().getString(R.string.ok));

                // Concatenating with "" means a missing title or message is displayed as the text
                // "null" rather than throwing on a null argument.
                tvTitle.setText("" + title);
                tvMessage.setText("" + message);
            }

            Log.i(getClass().getName(), "onCreate..................................................");

            // Outside taps do not close it, and the window wraps its content on a transparent
            // background so only the layout's own shape is visible.
            this.setFinishOnTouchOutside(false);
            Window window = this.getWindow();
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Dialog dialog = new Dialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Always true at this point because of the else branch above; records the type under
            // the notification-type key so MainActivity receives it with the other extras.
            if (bundle != null) {
                bundle.putString(CONST.PN_NOTIFICATION_TYPE, type);
            }

            // Sound
            if (appSession.isLogin() && appSession.getUser() != null && appSession.getUser().getResult() != null && appSession.getUser().getResult().getSoundStatus().equals(CONST.ON)) {
                utilities.playSound();
            }
            // Vibration
            if (appSession.isLogin() && appSession.getUser() != null && appSession.getUser().getResult() != null && appSession.getUser().getResult().getVibrationStatus().equals(CONST.ON)) {
                utilities.vibrate();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_button:
                String comment = et_rating.getText().toString();
                Float rating = rb_efficiency.getRating();
                // A rating of zero means no stars were chosen, so the user is prompted and nothing
                // is sent.
                if (rating == 0) {
                    dialogOkMessage(context, context.getString(R.string.please_give_ratting), false, false);
                } else {
                    strComment = comment.toString();
                    // A float rating such as 3.5 becomes the string "3.5" for the request.
                    strRating = rating + "";
                    // Cancels a still-registered earlier task so only the latest submission drives
                    // the result handling.
                    if (addReviewTask != null && !addReviewTask.isCancelled()) {
                        addReviewTask.cancel(true);
                    }
                    addReviewTask = new AddReviewTask();
                    // params[0] is the server base URL plus the add-review method path; params[1]
                    // is the logged-in user's id.
                    addReviewTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_ADD_REVIEW_MEMBER, appSession.getUser().getResult().getId());
                }

                break;
            case R.id.tv_yes:
                if (type != null && type.equals(CONST.NT_LOGIN_OTHER_PLACE)) {
                    // Clears the stored user and login flag; the CLEAR_TASK and NEW_TASK flags
                    // then empty the back stack so SplashActivity starts fresh.
                    appSession.setUser(null);
                    appSession.setLogin(false);

                    Intent intent = new Intent(context, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, MainActivity.class);
                    // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking
                    // a new one, and it receives the notification extras including the stored
                    // type.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                // Runs after either navigation, so this dialog activity never stays underneath the
                // next screen.
                finish();
                break;

            case R.id.tv_no:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Posts the review off the UI thread, shows a loader meanwhile, and maps the server's success
     * code to a message dialog or to navigation.
     */
    class AddReviewTask extends AsyncTask<String, Void, UserDTO> {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // show() creates the dialog, then setContentView swaps in the custom loader layout;
            // back cancels it, outside taps do not.
            mProgressDialog = ProgressDialog.show(context, null, null);
            mProgressDialog.setContentView(R.layout.progress_loader);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        @Override
        protected UserDTO doInBackground(String... params) {
            // Preallocated so the catch block has an object to fill; a null returned by the DAO
            // still reaches onPostExecute as null.
            UserDTO userDTO = new UserDTO();
            try {
                TrainerDAO trainerDAO = new TrainerDAO();
                userDTO = trainerDAO.addReviewMember(params[0], params[1], strComment, strRating, strAppointmentId, strTrainerId);

            } catch (Exception e) {
                e.printStackTrace();
                // Turns any exception into a SUCCESS_0 result whose message carries the exception
                // text, so the user sees it in the usual error dialog.
                userDTO.setSuccess(CONST.SUCCESS_0);
                userDTO.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            }
            return userDTO;
        }

        @Override
        protected void onPostExecute(UserDTO result) {

            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Null shows a generic server error; SUCCESS_0 and SUCCESS_2 show the server's
                // message; SUCCESS_1 navigates away; any other code is reported as unknown. Each
                // error branch first dismisses a dialog that is still showing.
                if (result == null) {
                    if (dialogOk != null && dialogOk.isShowing()) {
                        dialogOk.dismiss();
                    }
                    dialogOk = new DialogOkClass(context, getResources().getString(R.string.server_error), false);
                    dialogOk.show();
                } else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
                    if (dialogOk != null && dialogOk.isShowing()) {
                        dialogOk.dismiss();
                    }
                    dialogOk = new DialogOkClass(context, result.getMsg(), false);
                    dialogOk.show();
                } else if (result.getSuccess().equals(CONST.SUCCESS_2)) {
                    if (dialogOk != null && dialogOk.isShowing()) {
                        dialogOk.dismiss();
                    }
                    dialogOk = new DialogOkClass(context, result.getMsg(), false);
                    dialogOk.show();
                } else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
                    // The comment field may still hold focus and the keyboard, so it is hidden
                    // before leaving this screen.
                    hideKeyboard();
                    if (type != null && type.equals(CONST.NT_LOGIN_OTHER_PLACE)) {
                        appSession.setUser(null);
                        appSession.setLogin(false);

                        Intent intent = new Intent(context, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {

                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }
                    finish();
                } else {
                    if (dialogOk != null && dialogOk.isShowing()) {
                        dialogOk.dismiss();
                    }
                    // For example, a success code of "5" shows SUCCESS_UNKNOWN followed by " : 5".
                    dialogOk = new DialogOkClass(context, CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess(), false);
                    dialogOk.show();
                }
                this.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows strMessage in a one-button dialog; when str is true the back key cannot cancel it, and
     * outside taps never do.
     */
    public void dialogOkMessage(Context context, final String strMessage, final boolean status, final boolean str) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        if (str) {
            dialog.setCancelable(false);
        }
        dialog.setCanceledOnTouchOutside(false);
        // Requested before setContentView on the next line, as the window requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_ok_message);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
        tv_message.setText(strMessage);

        TextView tv_yes = (TextView) window.findViewById(R.id.tv_yes);
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only closes this message dialog; the review form underneath stays open for
                // another try.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
