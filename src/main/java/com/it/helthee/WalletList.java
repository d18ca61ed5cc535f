/*
 * Shows the signed-in user's wallet as a paged list and lets the user redeem a gift code from a
 * dialog. onCreateView resets paging and calls callTask, which starts WalletAmountTask; its
 * onPostExecute hands successful pages to setValues, which appends rows, advances pageNo and
 * stores the new balance in the session user. A scroll listener calls callTask again while
 * bLoadMore is true, and the retry button restarts from page one. Tapping any row opens
 * dialogRedeem, whose RedeemTask posts the code and writes the returned balance back to the
 * session and the main menu.
 */
package com.it.helthee;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.it.helthee.adapter.WalletListAdapter;
import com.it.helthee.dao.TrainerDAO;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.dto.WalletDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class WalletList extends BaseFragment {
    private ResideMenu resideMenu;
    View view;
    LinearLayout llMain, ll_main, llMainActivity;
    Bundle arg;
    AppSession appSession;
    UserDTO user;
    ImageView ivOptionHeader;
    TextView tvTitleHeader, tvOptionHeader;
    RecyclerView rvList;
    WalletListAdapter adapter;


    Context context;

    /**
     * Kept as a field, so rows survive while the fragment instance lives and must be cleared
     * whenever paging restarts from page one.
     */
    ArrayList<WalletDTO.Result> list = new ArrayList<WalletDTO.Result>();
    LinearLayoutManager mLinearLayoutManager;

    /**
     * walletAmount holds the parsed balance and walletAmnt the raw string; both are overwritten by
     * each successful fetch or redeem.
     */
    Double walletAmount = 0.0;
    /**
     * bLoadMore is true only after a full page arrives, and pageNo is the next page to request;
     * the scroll listener relies on both.
     */
    boolean bLoadMore = false;
    int pageNo = 1;
    int pageSize = 10;
    int visibleItemCount, totalItemCount, firstVisibleItem, lastVisibleItem;
    String level = "";
    String type = "";
    String giftCode = "";
    String walletAmnt = "";
    EditText etGift;
    Utilities utilities;

    //failed layout
    LinearLayout ll_load_more, ll_loading;
    Button btn_retry;
    TextView tv_message,tv_cancel, tv_save;
    ProgressBar pb_loading;
    private WalletAmountTask walletAmountTask;
    private RedeemTask redeemTask;

    public WalletList() {

    }

    /**
     * Reads optional "level" and "type" arguments; a missing key leaves the field as the empty
     * string.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("level"))
                level = bundle.getString("level");
            if (bundle.containsKey("type"))
                type = bundle.getString("type");

        }
    }

    /**
     * The list field outlives the view, so clearing it and resetting pageNo and bLoadMore here
     * keeps a recreated view from showing rows twice before the first fetch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.wallet_list, container, false);


        context = getActivity();
        appSession = new AppSession(context);
        user = appSession.getUser();

        initHeader();
        // header of MAIN ACTIVITY is UNTOUCHABLE after this code
        initView();

        utilities = Utilities.getInstance(context);

        if (list != null)
            list.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();

        pageNo = 1;
        bLoadMore = false;
        callTask();

        return view;
    }

    /**
     * Reuses the hosting activity's shared header, so the cast requires the host to be
     * MainActivity or a ClassCastException is thrown.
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
        // The tag records which drawable the back icon currently shows, since an ImageView cannot
        // report its resource id.
        ivOptionHeader.setTag(R.drawable.ic_action_back);

        tvTitleHeader.setText(getResources().getString(R.string.wallet));
        tvOptionHeader.setText("");
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    void initView() {

        llMain = (LinearLayout) view.findViewById(R.id.ll_main);

        rvList = (RecyclerView) view.findViewById(R.id.rv_list);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        rvList.setLayoutManager(mLinearLayoutManager);

        // Starts the adapter with the balance cached in the session; setValues replaces it once
        // the server replies.
        walletAmnt = appSession.getUser().getResult().getWalletBalance();

        adapter = new WalletListAdapter(getActivity(), walletAmnt, list, onItemClickCallback);
        rvList.setAdapter(adapter);




        // Loads the next page when the last row becomes completely visible. With 10 rows, index 9
        // equals totalItemCount - 1 and triggers a fetch if bLoadMore is set. Because pageNo
        // advances only in setValues, repeated scroll events before a reply restart the same page,
        // and callTask cancels the earlier task.
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();

                // load the next page once the last item is fully visible
                if (lastVisibleItem == totalItemCount - 1) {

                    if (bLoadMore) {
                        callTask();
                    }

                }
            }
        });

        //failed layout initialization
        ll_load_more = (LinearLayout) view.findViewById(R.id.ll_load_more);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        btn_retry = (Button) view.findViewById(R.id.btn_retry);
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);

        // Retry restarts from page one, clearing rows so the reloaded first page is not appended
        // to stale ones.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list != null)
                    list.clear();
                adapter.notifyDataSetChanged();
                pageNo = 1;
                bLoadMore = false;
                callTask();
            }
        });


    }

    /**
     * Cancels any running fetch before starting a new one so two replies cannot both append rows.
     * The URL and user id go in as parameters, while the page number is read from pageNo in the
     * background thread. Offline on a later page fails silently so the rows already shown stay
     * visible.
     */
    private void callTask() {
        if (utilities.isNetworkAvailable()) {
            if (walletAmountTask != null && !walletAmountTask.isCancelled()) {
                walletAmountTask.cancel(true);
            }
            walletAmountTask = new WalletAmountTask();
            walletAmountTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_WALLET_AMOUNT, appSession.getUser().getResult().getId());
        } else {
            if (pageNo == 1) {
                loadingError(getResources().getString(R.string.network_error));
            }
        }
    }

    /**
     * Every row opens the same redeem dialog; the clicked position is ignored.
     */
    OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            dialogRedeem(getActivity(), false);
        }
    };


    //failed layout method
    private void showLoading() {
        ll_load_more.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);

        btn_retry.setVisibility(View.GONE);
        pb_loading.setVisibility(View.VISIBLE);
        tv_message.setVisibility(View.GONE);
    }

    private void loadingError(String msg) {
        tv_message.setText(msg);
        ll_loading.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.VISIBLE);
        pb_loading.setVisibility(View.GONE);
        tv_message.setVisibility(View.VISIBLE);
    }

    private void recordNotFound(String msg) {
        tv_message.setText(msg);
        ll_loading.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.GONE);
        pb_loading.setVisibility(View.GONE);
        tv_message.setVisibility(View.VISIBLE);
    }

    private void loadingSuccess() {
        ll_loading.setVisibility(View.GONE);
    }

    /**
     * Fetches one page of wallet entries for the current pageNo.
     */
    class WalletAmountTask extends AsyncTask<String, Void, WalletDTO> {

        @Override
        protected void onPreExecute() {
            // Page one covers the screen with the loader, while later pages only show the footer
            // below existing rows.
            if (pageNo == 1) {
                showLoading();
            } else {
                ll_load_more.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected WalletDTO doInBackground(String... params) {
            WalletDTO result = new WalletDTO();
            try {
                // Any exception, including a parse failure, becomes a SUCCESS_0 result carrying
                // the message, so onPostExecute shows it instead of crashing.
                result = new TrainerDAO().getWalletList(params[0], params[1], pageNo + "");
            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(CONST.SUCCESS_0);
                result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(WalletDTO result) {
            try {

                // The footer is hidden first so it disappears on every outcome.
                if (ll_load_more.getVisibility() == View.VISIBLE) {
                    ll_load_more.setVisibility(View.GONE);
                }
                if (result == null) {
                    if (pageNo == 1) {
                        loadingError(getResources().getString(R.string.server_error));
                    }
                } else {
                    // SUCCESS_0 stops paging; on later pages the message is dropped so existing
                    // rows stay visible.
                    if (result.getSuccess().equals(CONST.SUCCESS_0)) {
                        bLoadMore = false;
                        if (pageNo == 1) {
                            recordNotFound(result.getMsg());
                        }
                    } else if (result.getSuccess().equals(CONST.SHOW_ERROR)) {
                        if (pageNo == 1) {
                            loadingError(result.getMsg());
                        }
                    } else if (result.getSuccess().equals(CONST.SUCCESS_1) && result.getResult() != null) {
                        if (pageNo == 1) {
                            loadingSuccess();
                        }
                        setValues(result);

                    } else {
                        loadingError(CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess());
                    }
                }
                // Marks the finished task cancelled, so the isCancelled checks in callTask and
                // onDestroy skip it.
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies one page: the balance in the response replaces the session balance and the rows are
     * appended. A page of 10 (pageSize) sets bLoadMore and moves pageNo from 1 to 2; a page of 7
     * ends paging. A final page of exactly 10 therefore costs one more request.
     */
    void setValues(WalletDTO result) {

        if (result.getResult() != null) {
            walletAmnt = result.getWalletBalance();
            // Double.valueOf throws on a non-numeric string, which aborts the rest of this method;
            // "25" round-trips to "25.0" in the stored user.
            walletAmount = Double.valueOf(result.getWalletBalance());

            // The updated user is written back to the session and the menu is refreshed so the
            // balance shown outside this screen matches.
            user.getResult().setWalletBalance(String.valueOf(walletAmount));
            appSession.setUser(user);

            MainActivity mainActivity = ((MainActivity) getActivity());
            mainActivity.refreshMenu();

            if (list == null) {
                list = new ArrayList<WalletDTO.Result>();
            }
            Log.i(getClass().getName(), "SIZE : " + result.getResult().size());
            list.addAll(result.getResult());
            if (result.getResult().size() >= pageSize) {
                bLoadMore = true;
                pageNo++;
            } else {
                bLoadMore = false;
            }
            // The adapter gets the new balance string before the redraw so the refreshed rows use
            // it.
            adapter.setWalletAmnt(walletAmnt);
            adapter.notifyDataSetChanged();

        }
        Log.i(getClass().getName(), "========WALLETBALANCE+++++" + walletAmnt);

    }

    /**
     * disableCancel only blocks the back key; touches outside are always ignored. etGift is
     * reassigned on every call, so the submit listener reads the field from the latest dialog.
     */
    public void dialogRedeem(final Context context, boolean disableCancel) {
        final Dialog dialog = new Dialog(context);
        final Window window = dialog.getWindow();

        if (disableCancel) dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_redeem);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        tvTitle.setText(context.getResources().getString(R.string.gift_code).toUpperCase());
        etGift = (EditText) window.findViewById(R.id.et_gift_code);

        final TextView tvSubmit = (TextView) window.findViewById(R.id.tv_submit);
        final TextView tvCancel = (TextView) window.findViewById(R.id.tv_close);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so an empty code shows the validation
                // message with the dialog already gone.
                dialog.dismiss();
                giftCode = etGift.getText().toString().trim();
                if (isValid()) {
                    if (!utilities.isNetworkAvailable()) {
                        utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
                    } else if (appSession.getUrls() == null) {
                        utilities.dialogOK(context, getResources().getString(R.string.check_connection), false);
                    } else {
                        // A previous redeem request still running is cancelled so only the latest
                        // code's reply updates the balance.
                        if (redeemTask != null && !redeemTask.isCancelled()) {
                            redeemTask.cancel(true);
                        }
                        redeemTask = new RedeemTask();
                        redeemTask.execute(
                                appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_REDEEM_GIFT_CODE,
                                appSession.getUser().getResult().getId(),
                                giftCode);
                    }
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Only one rule exists, a non-empty trimmed code, but messages is a list so the validation
     * dialog can show several.
     */
    private boolean isValid() {
        boolean isValid = true;
        ArrayList<String> messages = new ArrayList<>();
        if (giftCode == null || giftCode.equals("")) {
            messages.add(getResources().getString(R.string.please_enter_gift_code));
            isValid = false;
        }
        if (!isValid) {
            utilities.dialogValidation(context, getResources().getString(R.string.whoops), messages);
        }
        return isValid;
    }

    /**
     * Posts the gift code and, on success, takes the new balance from the returned user.
     */
    class RedeemTask extends AsyncTask<String, Void, UserDTO> {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // The loader uses a custom layout on a transparent window; back closes it but does not
            // stop the request.
            mProgressDialog = ProgressDialog.show(context, null, null);
            mProgressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            mProgressDialog.setContentView(R.layout.progress_loader);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected UserDTO doInBackground(String... params) {
            UserDTO result = new UserDTO();
            try {
                // Parameters are the endpoint URL, user id and gift code, in that order;
                // exceptions become a SUCCESS_0 result as in WalletAmountTask.
                result = new UserDAO().getRedeemGiftCode(params[0], params[1], params[2]);
            } catch (Exception e) {
                e.printStackTrace();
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
                if (result == null) {
                    utilities.dialogOK(context, getResources().getString(R.string.server_error),
                            false);

                } else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
                    utilities.dialogOK(context, result.getMsg(), false);
                } else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
                    utilities.dialogOK(context, result.getMsg(), false);
                    // The balance is written back to the session user before refresh() and the
                    // menu update, so both read the new value.
                    walletAmount = Double.valueOf(result.getWalletBalance());

                    user.getResult().setWalletBalance(String.valueOf(walletAmount));
                    appSession.setUser(user);

                    refresh();

                    MainActivity mainActivity = ((MainActivity) getActivity());
                    mainActivity.refreshMenu();

                } else {
                    utilities.dialogOK(context,
                            CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess(), false);
                }
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancelling the wallet fetch means AsyncTask skips its onPostExecute, which would otherwise
     * touch views and the activity after destruction.
     */
    @Override
    public void onDestroy() {
        if (walletAmountTask != null && !walletAmountTask.isCancelled()) {
            walletAmountTask.cancel(true);
        }
        super.onDestroy();
    }
}
