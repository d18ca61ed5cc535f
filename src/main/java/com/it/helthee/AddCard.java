/*
 * Collects a payment card for the signed-in user, either typed in or filled from a card.io scan,
 * checks it locally and posts it to the server. The expiry spinners are built once the views
 * exist, and their listeners keep expMonth and expYear in step with the selection. Save reads the
 * text fields, runs isValid and the network and session checks, then hands a CardDTO to
 * UpdateDataTask. On success it sets isUpdate and leaves the screen, and onDestroy sends that flag
 * back to any target fragment through onActivityResult.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.it.helthee.adapter.CustomSpinnerForAll;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.CardDTO;
import com.it.helthee.dto.UtilitiesDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.TaskForBaseURL;
import com.it.helthee.util.Utilities;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Hosted inside MainActivity, whose shared header views it takes over; it handles its own clicks
 * for scan, cancel and save.
 */
public class AddCard extends BaseFragment implements View.OnClickListener {

    View view;
    Context context;
    AppSession appSession;
    Utilities utilities;

    LinearLayout llMain, llMainActivity, llScan;
    ImageView ivOptionHeader;
    TextView tvTitleHeader, tvOptionHeader;
    TextView tvCancel, tvSave, tvTop;
    EditText etCardHolderName, etCardNumber, etCvv;
    private Spinner spnExpMonth, spnExpYear;

    Bundle bundle;
    InputMethodManager mgr;

    UpdateDataTask updateDataTask;

    /**
     * Taken from the PN_TYPE argument; the value "4" adds a slide-in animation and shows the top
     * text view.
     */
    String type = "";
    /**
     * Working copies of the form values; the three text fields are refreshed on save, the expiry
     * values come from the spinner listeners, and cardType is set only by a scan or cleared by
     * clearAll, so a typed card is sent with an empty type.
     */
    String cardHolderName = "", cardNumber = "", cvv = "", expMonth = "", expYear = "", myCard = "", cardType = "";

    private CustomSpinnerForAll customSpinnerAdapter;

    boolean isExpMonth = false, isExpYear = false;
    boolean isCardDetected = false, isCardNumberValid = false;

    private ArrayList<UtilitiesDTO> expMonthList, expYearList;
    private int maxLength = 19;
    /**
     * Filled in setValuesForSpinner from Calendar; month is zero-based (January is 0), which is
     * why isValid compares against month + 1.
     */
    private int year = 0, month = 0;
    private Intent intent;

    CardDTO cardDTO;


    /**
     * Becomes true only after the server reports SUCCESS_1 and is passed back to the target
     * fragment in onDestroy.
     */
    boolean isUpdate = false;

    // request code for the card.io scan
    private int MY_SCAN_REQUEST_CODE = 100;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments may be absent, so type keeps its empty default unless PN_TYPE is present.
        bundle = getArguments();
        if (bundle != null && bundle.containsKey(CONST.PN_TYPE)) {
            type = bundle.getString(CONST.PN_TYPE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_card, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);
        mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        initHeader();

        initView();

        if (type != null && type.equalsIgnoreCase("4")) {
            llMain.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_below_to_top));
        }

        // Must run after initView, because it attaches adapters to the spinners that initView
        // looks up.
        setValuesForSpinner();
    }

    private void initHeader() {
        // The cast throws if the fragment is hosted by any other activity, since the header views
        // are looked up on MainActivity.
        MainActivity parentActivity = (MainActivity) getActivity();
        llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);

        ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
        tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
        tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
        tvOptionHeader.setVisibility(View.GONE);

        ivOptionHeader.setImageResource(R.drawable.ic_action_back);
        ivOptionHeader.setTag(R.drawable.ic_action_back);
        tvTitleHeader.setText(getResources().getString(R.string.add_card));
    }

    void initView() {
        llMain = (LinearLayout) view.findViewById(R.id.ll_main);
        etCardHolderName = (EditText) view.findViewById(R.id.et_card_holder_name);
        etCardNumber = (EditText) view.findViewById(R.id.et_card_number);
        etCvv = (EditText) view.findViewById(R.id.et_cvv);
        spnExpMonth = (Spinner) view.findViewById(R.id.spn_exp_month);
        spnExpYear = (Spinner) view.findViewById(R.id.spn_exp_year);
        llScan = (LinearLayout) view.findViewById(R.id.ll_scan);
        llScan.setOnClickListener(this);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        tvSave = (TextView) view.findViewById(R.id.tv_save);
        tvSave.setOnClickListener(this);
        tvTop = (TextView) view.findViewById(R.id.tv_top);

        if (type != null && type.equalsIgnoreCase("4")) {
            tvTop.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_scan:
                onScanPress();
                break;

            case R.id.tv_cancel:
                clearAll();
                break;

            case R.id.tv_save:
                // isValid reads these fields rather than the views, so they must be refreshed from
                // the EditTexts first.
                cardHolderName = etCardHolderName.getText().toString().trim();
                cardNumber = etCardNumber.getText().toString().trim();
                cvv = etCvv.getText().toString().trim();

                if (isValid()) {
                    mgr.hideSoftInputFromWindow(etCardHolderName.getWindowToken(), 0);

                    // Checks run in order: network, then a stored base URL, then a stored user id;
                    // each failure shows its own dialog and nothing is sent.
                    if (utilities.isNetworkAvailable()) {
                        if (appSession.getUrls() != null && appSession.getUrls().getResult() != null && !TextUtils.isEmpty(appSession.getUrls().getResult().getBaseurl())) {
                            if (appSession.getUser() != null && appSession.getUser().getResult() != null && !TextUtils.isEmpty(appSession.getUser().getResult().getId())) {
                                cardDTO = new CardDTO();
                                cardDTO.setCardType(cardType);
                                cardDTO.setCardHolderName(cardHolderName);
                                cardDTO.setCardNumber(cardNumber);
                                cardDTO.setExpMonth(expMonth);
                                cardDTO.setExpYear(expYear);
                                cardDTO.setCvv(cvv);

                                // A previous request that is not yet marked cancelled is cancelled
                                // so a repeated tap does not leave two uploads tracked by one
                                // field.
                                if (updateDataTask != null && !updateDataTask.isCancelled())
                                    updateDataTask.cancel(true);
                                updateDataTask = new UpdateDataTask();
                                // params[0] is the full add-card URL and params[1] the user id, as
                                // read by doInBackground.
                                updateDataTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_ADD_CARD, appSession.getUser().getResult().getId());

                            } else
                                utilities.dialogOK(context, getResources().getString(R.string.user_info_missing), false);
                        } else {
                            // With no stored base URL, a fetch of it is started and the user is
                            // asked to try again once it has arrived.
                            new TaskForBaseURL(getActivity()).execute();
                            utilities.dialogOK(context, getResources().getString(R.string.check_connection), false);
                        }
                    } else
                        utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
                }
                break;
        }
    }

    /**
     * Resetting each spinner to index 0 selects the placeholder, whose empty id the listeners then
     * copy back into expMonth and expYear.
     */
    void clearAll() {
        cardType = "";
        etCardHolderName.setText("");
        etCardNumber.setText("");
        etCvv.setText("");
        if (expMonthList != null && expMonthList.size() >= 1)
            spnExpMonth.setSelection(0);
        if (expYearList != null && expYearList.size() >= 1)
            spnExpYear.setSelection(0);
    }

    /**
     * Collects every failing rule into one list so the user sees all problems in a single dialog
     * instead of one at a time.
     */
    boolean isValid() {
        boolean isValid = true;
        ArrayList<String> messages = new ArrayList<String>();

        // cardHolderName is always a trimmed string here, so the empty test is what catches a
        // blank name.
        if (cardHolderName.equals("") || cardHolderName == null) {
            messages.add(getResources().getString(R.string.card_holder_name_empty));
            isValid = false;
        }
        if (!cardNumber.equals("") && cardNumber != null) {
            if (!utilities.checkCardNumber(cardNumber)) {
                messages.add(getResources().getString(R.string.card_no_invalid));
                isValid = false;
            }
        } else {
            messages.add(getResources().getString(R.string.card_no_empty));
            isValid = false;
        }
        // The placeholder entry has an empty id, so choosing it fails the empty test; the name
        // comparison covers a value equal to the label text.
        if (expMonth == null || expMonth.equals("") || expMonth.equalsIgnoreCase(getResources().getString(R.string.exp_month))) {
            messages.add(getResources().getString(R.string.exp_month_select));
            isValid = false;
        }
        if (expYear == null || expYear.equals("") || expYear.equalsIgnoreCase(getResources().getString(R.string.year))) {
            messages.add(getResources().getString(R.string.exp_year_select));
            isValid = false;
        } else if (!TextUtils.isEmpty(expMonth) && Integer.parseInt(expMonth) < month + 1 && Integer.parseInt(expYear) == year) {
            messages.add(getResources().getString(R.string.card_expired));
            isValid = false;
        }
        if (!cvv.equals("") && cvv != null) {
            // Only a minimum length of three characters is checked here.
            if (cvv.length() < 3) {
                messages.add(getResources().getString(R.string.cvv_invalid));
                isValid = false;
            }
        } else {
            messages.add(getResources().getString(R.string.cvv_empty));
            isValid = false;
        }
        if (!isValid) {
            utilities.dialogValidation(context, getResources().getString(R.string.whoops), messages);
        }
        return isValid;
    }

    private void setValuesForSpinner() {
        expMonthList = new ArrayList<UtilitiesDTO>();

        UtilitiesDTO dto;

        // Index 0 is a label row with an empty id, so leaving it selected keeps expMonth empty and
        // fails validation.
        dto = new UtilitiesDTO();
        dto.setId("");
        dto.setName(getResources().getString(R.string.exp_month));
        expMonthList.add(dto);
        for (int i = 1; i <= 12; i++) {
            dto = new UtilitiesDTO();
            // Zero-padded ids "01" to "12" are what setValueAfterScanCard pads a scanned month to,
            // so both sides match.
            dto.setId(String.format("%02d", i));
            dto.setName(String.format("%02d", i));
            expMonthList.add(dto);
        }

        customSpinnerAdapter = new CustomSpinnerForAll(context, R.layout.spinner_textview, expMonthList);
        spnExpMonth.setAdapter(customSpinnerAdapter);
        spnExpMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                expMonth = expMonthList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        expYearList = new ArrayList<UtilitiesDTO>();
        dto = new UtilitiesDTO();
        dto.setId("");
        dto.setName(getResources().getString(R.string.exp_year));
        expYearList.add(dto);
        // The year list holds the current year and the ten after it, eleven entries plus the label
        // row.
        Calendar cc = Calendar.getInstance();
        year = cc.get(Calendar.YEAR);
        month = cc.get(Calendar.MONTH);
        for (int i = year; i <= year + 10; i++) {
            dto = new UtilitiesDTO();
            dto.setId(String.format("%04d", i));
            dto.setName(String.format("%04d", i));
            expYearList.add(dto);
        }

        customSpinnerAdapter = new CustomSpinnerForAll(context, R.layout.spinner_textview, expYearList);
        spnExpYear.setAdapter(customSpinnerAdapter);
        spnExpYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                expYear = expYearList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels a pending upload and closes its dialog so the dialog is not left attached to a
        // window that is going away.
        if (updateDataTask != null && !updateDataTask.isCancelled()) {
            updateDataTask.cancel(true);
            if (updateDataTask.mProgressDialog != null && updateDataTask.mProgressDialog.isShowing())
                updateDataTask.mProgressDialog.dismiss();
        }

        super.onDestroy();

        Log.i(getClass().getName(), "getTargetFragment() : " + getTargetFragment());
        Log.i(getClass().getName(), "getTargetRequestCode() : " + getTargetRequestCode());

        // The result is delivered only when a target fragment and a non-zero request code were
        // set; isUpdate tells that fragment whether a card was saved.
        Intent intent = new Intent();
        intent.putExtra("isUpdate", isUpdate);

        if (getTargetFragment() != null && getTargetRequestCode() != 0)
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }


    /**
     * Runs the add-card call off the main thread and shows the server's answer; it reads cardDTO
     * from the fragment, so that field must be set before execute.
     */
    class UpdateDataTask extends AsyncTask<String, Void, CardDTO> {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog can be dismissed with back but not by touching outside it.
            mProgressDialog = ProgressDialog.show(context, null, null);
            mProgressDialog.setContentView(R.layout.progress_loader);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        @Override
        protected CardDTO doInBackground(String... params) {
            // Created up front so the exception path still returns a non-null result marked
            // SUCCESS_0 with the exception message.
            CardDTO result = new CardDTO();
            try {
                result = new UserDAO().addCard(params[0], params[1], cardDTO);
            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(CONST.SUCCESS_0);
                result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(CardDTO result) {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

                // A null result arrives only when the DAO itself returned null, and is shown as a
                // server error.
                if (result == null) {
                    utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
                } else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
                    utilities.dialogOK(context, result.getMsg(), false);
                } else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
                    // Set before leaving the screen so the later onDestroy reports the card as
                    // added.
                    isUpdate = true;
                    getActivity().onBackPressed();
                    // Uses the activity context kept in context, so the message can still be shown
                    // after the fragment has been popped.
                    utilities.dialogOK(context, result.getMsg(), false);
                } else {
                    utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess(), false);
                }
                // The task has already finished; marking it cancelled makes the isCancelled checks
                // in onClick and onDestroy skip it.
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void onScanPress() {
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);

        // card.io is asked to collect expiry and CVV but not a postal code.
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);

        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for any other request code pass through untouched.
        if (requestCode == MY_SCAN_REQUEST_CODE) {
            String cardType = "";
            String cardNumber = "";
            String expireMonth = "";
            String expireYear = "";
            String cvv = "";
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                // The formatted number contains separators and a trailing newline;
                // setValueAfterScanCard strips all non-digits.
                cardNumber = scanResult.getFormattedCardNumber() + "\n";
                // Without a valid expiry both strings stay empty, no spinner entry matches, and
                // the current selections are kept.
                if (scanResult.isExpiryValid()) {
                    // The month is an int, so March becomes "3" and is padded to "03" later.
                    expireMonth += scanResult.expiryMonth;
                    expireYear += scanResult.expiryYear;
                }

                if (scanResult.cvv != null) {
                    cvv = scanResult.cvv;
                }

                if (scanResult.getCardType() != null) {
                    cardType += scanResult.getCardType();
                }

                setValueAfterScanCard(cardNumber, expireMonth, expireYear, cvv, cardType);
            } else {
                // Reached when the scan returns no result, such as when the scanner is backed out
                // of.
                Toast.makeText(context, "Cancel", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setValueAfterScanCard(String pCardNumber, String pExpireMonth, String pExpireYear,
                                       String pCvv, String pCardType) {

        Log.i(getClass().getName(), "setValueAfterScanCard : month " + pExpireMonth + " year " + pExpireYear + " type " + pCardType);

        // The only place a non-empty cardType is stored.
        cardType = pCardType;

        // Keeps digits only, for example "4111 1111 1111 1111\n" becomes "4111111111111111".
        pCardNumber = pCardNumber.replaceAll("[^0-9]", "");
        etCardNumber.setText(pCardNumber);

        etCvv.setText(pCvv);

        // Pads a single digit so it matches the "%02d" ids in expMonthList.
        if (pExpireMonth != null && pExpireMonth.length() == 1)
            pExpireMonth = "0" + pExpireMonth;

        // Selects the entry with the matching id; the listener then updates expMonth, and no match
        // leaves the selection unchanged.
        for (int i = 0; i < expMonthList.size(); i++) {
            if (expMonthList.get(i).getId().equals(pExpireMonth)) {
                spnExpMonth.setSelection(i);
                break;
            }
        }

        // Matches only a year rendered exactly as a "%04d" id in the eleven-year range; any other
        // year leaves the spinner as it was.
        for (int i = 0; i < expYearList.size(); i++) {
            if (expYearList.get(i).getId().equals(pExpireYear)) {
                spnExpYear.setSelection(i);
                break;
            }
        }
    }

}
