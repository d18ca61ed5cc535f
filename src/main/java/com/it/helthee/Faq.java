/*
 * Shows the FAQ as HTML text fetched from the server. onViewCreated sets up the shared header and
 * the views, then starts FaqTask if the network is up and shows an error otherwise. The retry
 * button starts the same request again. A loading panel has three states, set by showLoading,
 * loadingError and loadingSuccess. FaqTask's result picks one of them, and on success it fills
 * tvFaq from the result. A running task is cancelled before a new one starts and when the fragment
 * is destroyed.
 */
package com.it.helthee;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.it.helthee.adapter.FaqAdapter;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.TestAndPolicyDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;

public class Faq extends BaseFragment {
    View view;
    Context context;
    AppSession appSession;

    ImageView ivOptionHeader;
    TextView tvTitleHeader;
    TextView tvOptionHeader;
    LinearLayout llMainActivity;

    RecyclerView rvList;
    FaqAdapter adapter;
    Bundle arg;
    private ResideMenu resideMenu;
    LinearLayout ll_main;

    TextView tvFaq;
    LinearLayout ll_loading,llMain;
    Button btn_retry;
    ProgressBar pb_loading;
    TextView tv_message;

    Utilities utilities;
    private FaqTask faqTask;

    int pageNo = 1;
    int pageSize = 10;
    LinearLayout llLoadMore;
    boolean bLoadMore = false;
    ImageView iv_search, iv_cross;
    boolean isSearch = false;
    String searchKey = "";
    InputMethodManager mgr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.faq, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are bound before appSession and utilities exist; this holds only because the
        // retry listener reads them on click, never during setup.
        context = getActivity();
        initHeader();
        initView();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);
        if (utilities.isNetworkAvailable()) {
            // Cancels an earlier request so only one reply can update the panel.
            if (faqTask != null && !faqTask.isCancelled())
                faqTask.cancel(true);
            faqTask = new FaqTask();
            faqTask.execute(appSession.getUrls().getResult().getBaseurl()
                    + CONST.METHOD_FAQ_LIST);
        } else
            loadingError(getResources().getString(R.string.network_error));

    }

    private void initHeader() {
        // Requires the host to be MainActivity, whose header views this screen reuses.
        MainActivity parentActivity = (MainActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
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
        // Menu icon rather than a back icon; the tag mirrors the drawable id shown.
        ivOptionHeader.setImageResource(R.drawable.ic_action_menu);
        ivOptionHeader.setTag(R.drawable.ic_action_menu);
        tvTitleHeader.setText(getResources().getString(R.string.faq));
        tvOptionHeader.setText("");
        // Clears drawables that another screen may have left on the shared header text.
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void initView() {
        tvFaq = (TextView) view.findViewById(R.id.tv_faq);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        btn_retry = (Button) view.findViewById(R.id.btn_retry);
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        // Repeats the start-up request: cancel any running task, then run a fresh one, or show the
        // network error.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utilities.isNetworkAvailable()) {
                    if (faqTask != null && !faqTask.isCancelled())
                        faqTask.cancel(true);
                    faqTask = new FaqTask();
                    faqTask.execute(appSession.getUrls().getResult()
                            .getBaseurl() + CONST.METHOD_FAQ_LIST);
                } else
                    loadingError(getResources().getString(
                            R.string.network_error));
            }
        });
    }

    /**
     * Loading state: panel visible with only the spinner.
     */
    private void showLoading() {
        ll_loading.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.GONE);
        pb_loading.setVisibility(View.VISIBLE);
        tv_message.setVisibility(View.GONE);
    }

    /**
     * Error state: message and retry button shown, spinner hidden.
     */
    private void loadingError(String msg) {
        tv_message.setText(msg);
        ll_loading.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.VISIBLE);
        pb_loading.setVisibility(View.GONE);
        tv_message.setVisibility(View.VISIBLE);
    }

    /**
     * Success hides the whole panel so the FAQ text is visible.
     */
    private void loadingSuccess() {
        ll_loading.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // A cancelled task skips onPostExecute, so it never updates views of a destroyed fragment.
        if (faqTask != null && !faqTask.isCancelled())
            faqTask.cancel(true);
        super.onDestroy();
    }

    class FaqTask extends AsyncTask<String, Void, TestAndPolicyDTO> {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            showLoading();
            // Hides old FAQ text while a retry is loading.
            tvFaq.setVisibility(View.GONE);
        }

        @Override
        protected TestAndPolicyDTO doInBackground(String... params) {
            // Preset result so an exception becomes a SUCCESS_0 reply with a message instead of
            // null.
            TestAndPolicyDTO result = new TestAndPolicyDTO();
            try {
                result = new UserDAO().faq(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(CONST.SUCCESS_0);
                result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(final TestAndPolicyDTO result) {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

                // Null gives a server error; SUCCESS_0 and SUCCESS_2 both show the server message
                // with retry; SUCCESS_1 shows the FAQ; any other code is reported as unknown.
                if (result == null)
                    loadingError(getResources().getString(
                            R.string.server_error));
                else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
                    loadingError(result.getMsg());
                } else if (result.getSuccess().equals(CONST.SUCCESS_2)) {
                    loadingError(result.getMsg());
                } else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
                    loadingSuccess();
                    tvFaq.setVisibility(View.VISIBLE);
                    // The result object's toString() is parsed as HTML, so its markup renders as
                    // styled text.
                    tvFaq.setText(Html.fromHtml(result.getResult().toString()));
                } else
                    loadingError(CONST.SUCCESS_UNKNOWN + " : "
                            + result.getSuccess());

                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while handling the reply also ends in the error state, so the user can
                // retry.
                loadingError(CONST.EXCEPTION + "\n" + e.getMessage());
            }
        }
    }
}
