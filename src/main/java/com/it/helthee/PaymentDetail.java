/*
 * Fetches the receipt for one booking and shows its payment breakdown. onCreate reads the header
 * title and appointment id from the fragment arguments. onViewCreated binds the header views in
 * the host activity and the fragment's own views, then starts ReceiptTask, which calls
 * TrainerDAO.getReceipt off the main thread with the receipt URL, the user's email, the user's id
 * and the appointment id. onPostExecute dispatches on the result code to an error dialog or to
 * setValue, which picks the visible payment rows from the split, transaction and wallet flags.
 * onDestroy stops the request, closes its dialog and reports RESULT_OK to a target fragment.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.it.helthee.dao.TrainerDAO;
import com.it.helthee.dto.TrainerBookingDetailDTO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;

import java.lang.reflect.Type;

public class PaymentDetail extends BaseFragment {
    View view;
    Context context;
    AppSession appSession;
    Utilities utilities;
    ImageView ivOptionHeader;
    TextView tvTitleHeader, tvOptionHeader, tvBookingID, tvDateTime, tvSessionType, tvWorkoutType, tvYouCharged, tvTransactionId, tvAmount, tvWalletAmount, tvCardAmount;
    LinearLayout llYouPay, ll_wallet, ll_transaction;
    /**
     * Both totals stay at 0.0 unless a receipt with a transaction id, wallet use and both amounts
     * present reaches setValue.
     */
    Double walletAmount = 0.0;
    Double amount = 0.0;
    /**
     * Holds at most one running request; callTask replaces it, and onDestroy cancels it and closes
     * its dialog.
     */
    private ReceiptTask receiptTask;
    Button btn_retry;
    TextView tv_message;
    LinearLayout ll_loading, llMain, llMainActivity;
    ProgressBar pb_loading;
    TrainerBookingDetailDTO.Result result = null;
    /**
     * Both default to empty strings, so the header and the request still get a non-null value when
     * the arguments lack these keys.
     */
    String title = "", appointmentId = "";
    /**
     * Receipt flags copied in setValue; they are compared against CONST.YES and CONST.NO to choose
     * which rows are shown.
     */
    String walletUsed = "", transactionId = "", cardAmount = "", isSplit = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each argument key is read only if present, so a missing key keeps the field's
            // default.
            if (bundle.containsKey(CONST.PN_JSON_DATA)) {
                String userJSONString = bundle.getString(CONST.PN_JSON_DATA);
                if (!TextUtils.isEmpty(userJSONString)) {
                    Type type = new TypeToken<TrainerBookingDetailDTO.Result>() {
                    }.getType();
                    result = new Gson().fromJson(userJSONString, type);

                }
            }
            if (bundle.containsKey(CONST.PN_TITLE)) {
                title = bundle.getString(CONST.PN_TITLE);
            }
            if (bundle.containsKey(CONST.PN_APPOINTMENT_ID)) {
                appointmentId = bundle.getString(CONST.PN_APPOINTMENT_ID);
                // The appointment id read here is the fourth parameter of the receipt request.
                Log.i(getClass().getName(), "=================AppointmentID=====" + appointmentId);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.payement_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context must be set before callTask runs, because ReceiptTask builds its progress dialog
        // from it.
        context = getActivity();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(getActivity());

        // The header must be set up after onCreate, because it shows the title read from the
        // arguments. initView must come before callTask, because a network failure immediately
        // writes to tv_message and the loading panel that initView looks up.
        initHeader();
        initView();
        callTask();
    }

    private void initHeader() {
        // The header views belong to the host activity, so this cast requires the fragment to be
        // hosted by MainActivity.
        MainActivity parentActivity = (MainActivity) getActivity();
        llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
        ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
        tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
        tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);

        tvOptionHeader.setVisibility(View.INVISIBLE);
        ivOptionHeader.setImageResource(R.drawable.ic_action_back);
        // The tag records the icon's resource id next to the image itself.
        ivOptionHeader.setTag(R.drawable.ic_action_back);
        tvTitleHeader.setText("" + title);
        tvOptionHeader.setText("");
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    void initView() {
        llMain = (LinearLayout) view.findViewById(R.id.ll_main);
        llYouPay = (LinearLayout) view.findViewById(R.id.llYouPay);
        tvBookingID = (TextView) view.findViewById(R.id.tv_booking_id);
        tvDateTime = (TextView) view.findViewById(R.id.tv_date_time);
        tvSessionType = (TextView) view.findViewById(R.id.tv_session_type);
        tvWorkoutType = (TextView) view.findViewById(R.id.tv_workout_type);
        tvYouCharged = (TextView) view.findViewById(R.id.tv_you_charged);
        tvTransactionId = (TextView) view.findViewById(R.id.tv_transaction_id);
        tvWalletAmount = (TextView) view.findViewById(R.id.tv_wallet_amount);
        tvCardAmount = (TextView) view.findViewById(R.id.tv_card_amount);
        tvAmount = (TextView) view.findViewById(R.id.tv_amount_charged);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        btn_retry = (Button) view.findViewById(R.id.btn_retry);
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        ll_transaction = (LinearLayout) view.findViewById(R.id.ll_transaction);
        ll_wallet = (LinearLayout) view.findViewById(R.id.ll_wallet);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        // Retry reruns the same request with the same session data and appointment id.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callTask();
            }
        });
    }

    private void callTask() {
        if (isNetworkAvailable()) {
            // Cancelling any earlier task keeps two responses from filling the views. A task that
            // has finished marks itself cancelled, so it is skipped here.
            if (receiptTask != null && !receiptTask.isCancelled())
                receiptTask.cancel(true);

            receiptTask = new ReceiptTask();
            // The order of these four strings must match the params indices read in
            // doInBackground: URL, email, user id, appointment id.
            receiptTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_RECEIPT, appSession.getUser().getResult().getEmail(),
                    appSession.getUser().getResult().getId(), appointmentId);
        } else {
            loadingError(getResources().getString(R.string.network_error));
        }
    }

    /**
     * Turns the loading panel into an error panel: the message and retry button appear and the
     * spinner is hidden.
     */
    private void loadingError(String msg) {
        tv_message.setText(msg);
        ll_loading.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.VISIBLE);
        pb_loading.setVisibility(View.GONE);
        tv_message.setVisibility(View.VISIBLE);
    }

    private void setValue(UserDTO result) {
        if (result != null) {
            // Hiding the loading panel reveals the receipt content that follows.
            ll_loading.setVisibility(View.GONE);
            isSplit = result.getResult().getIsSplit();
            tvBookingID.setText(getResources().getString(R.string.booking_id_) + " " + result.getResult().getBookingId());
            tvSessionType.setText(Utilities.getFirstUpperCase(result.getResult().getSessionType()));
            tvWorkoutType.setText(Utilities.getFirstUpperCase(result.getResult().getWorkoutType()));
            Utilities.getInstance(context);
            tvDateTime.setText(Utilities.getBookingTime("" + result.getResult().getAvailableStartTime()));
            // A null transaction id becomes "", so an empty string means no card transaction.
            transactionId = result.getResult().getTransactionId() == null ? "" : "" + result.getResult().getTransactionId();
            walletUsed = result.getResult().getWalletUsed();
            tvYouCharged.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(result.getResult().getYouPay()));
            // The "you pay" row is shown only when the booking is flagged as split.
            if (isSplit.equals(CONST.YES)) {
                llYouPay.setVisibility(View.VISIBLE);
            } else
                llYouPay.setVisibility(View.GONE);
            // With a transaction id, a card was charged. walletUsed then decides whether the card
            // covered everything or only part.
            if (transactionId != null && !transactionId.equals("")) {
                ll_transaction.setVisibility(View.VISIBLE);
                tvTransactionId.setText("" + result.getResult().getTransactionId());
                // Card only: the card line and the total both show the full amount.
                if (walletUsed.equals(CONST.NO)) {
                    tvWalletAmount.setVisibility(View.GONE);
                    tvCardAmount.setVisibility(View.VISIBLE);
                    tvCardAmount.setText(getResources().getString(R.string.card_amount) + " " + getResources().getString(R.string.price_unit) + utilities.getPrice(result.getResult().getAmount()));
                    tvAmount.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(result.getResult().getAmount()));
                }
                if (walletUsed.equals(CONST.YES)) {
                    tvWalletAmount.setVisibility(View.VISIBLE);
                    tvCardAmount.setVisibility(View.VISIBLE);
                    // When either amount is missing, the card, wallet and total lines keep their
                    // layout text even though they are made visible.
                    if (result.getResult().getAmount() != null && result.getResult().getWalletUsedAmount() != null) {
                        amount = Double.valueOf(result.getResult().getAmount());
                        walletAmount = Double.valueOf(result.getResult().getWalletUsedAmount());
                        // The card covers whatever the wallet did not
                        cardAmount = String.valueOf(amount - walletAmount);
                        tvCardAmount.setText(getResources().getString(R.string.card_amount) + " " + getResources().getString(R.string.price_unit) + utilities.getPrice(cardAmount));
                        tvWalletAmount.setText(getResources().getString(R.string.wallet_amount1) + " " + getResources().getString(R.string.price_unit) + utilities.getPrice(result.getResult().getWalletUsedAmount()));
                        tvAmount.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(result.getResult().getAmount()));
                    }
                }
            } else {
                // No transaction id means the wallet alone paid, so the transaction row and card
                // line are hidden.
                ll_transaction.setVisibility(View.GONE);
                tvCardAmount.setVisibility(View.GONE);
                tvWalletAmount.setVisibility(View.VISIBLE);
                tvWalletAmount.setText(getResources().getString(R.string.wallet_amount1) + " " + getResources().getString(R.string.price_unit) + utilities.getPrice(result.getResult().getWalletUsedAmount()));
                tvAmount.setText(getResources().getString(R.string.price_unit) + utilities.getPrice(result.getResult().getAmount()));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog here keeps it from outliving the fragment's window if the request
        // is still running.
        if (receiptTask != null) {
            receiptTask.cancel(true);
            if (receiptTask.mProgressDialog != null && receiptTask.mProgressDialog.isShowing())
                receiptTask.mProgressDialog.dismiss();
        }
        super.onDestroy();
        Log.i(getClass().getName(), "getTargetFragment() : " + getTargetFragment());
        Log.i(getClass().getName(), "getTargetRequestCode() : " + getTargetRequestCode());
        // A target fragment with a nonzero request code gets RESULT_OK and an empty Intent every
        // time this fragment is destroyed, whatever the receipt outcome.
        if (getTargetFragment() != null && getTargetRequestCode() != 0) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
        }
    }

    /**
     * Runs the receipt request in the background and shows a modal loader while it runs.
     */
    class ReceiptTask extends AsyncTask<String, Void, UserDTO> {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = ProgressDialog.show(context, null, null);
            mProgressDialog.setContentView(R.layout.progress_loader);
            // Back can dismiss the loader, but a touch outside it cannot.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
        }

        @Override
        protected UserDTO doInBackground(String... params) {
            // Created up front so that the catch block has an object to mark as failed when the
            // DAO throws.
            UserDTO result = new UserDTO();
            try {
                TrainerDAO dao = new TrainerDAO();
                result = dao.getReceipt(params[0], params[1], params[2], params[3]);
            } catch (Exception e) {
                e.printStackTrace();
                // An exception becomes a SUCCESS_0 result whose message joins CONST.EXCEPTION and
                // the exception text, so onPostExecute shows it as a normal error dialog.
                result.setSuccess(CONST.SUCCESS_0);
                result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(UserDTO result) {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // A null result from the DAO shows the generic server error string.
                if (result == null)
                    utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
                else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
                    utilities.dialogOK(context, result.getMsg(), false);
                } else if (result.getSuccess().equals(CONST.SUCCESS_2))
                    utilities.dialogOK(context, result.getMsg(), false);
                else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
                    setValue(result);
                } else {
                    utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess(), false);

                }

                // Marks the finished task as cancelled, so a later callTask does not try to cancel
                // it again.
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
