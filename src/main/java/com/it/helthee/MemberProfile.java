/*
 * Shows a member's profile screen: a header with name, photo and average rating, and below it a
 * paged list of reviews. When the view is created, two background tasks start. One fetches the
 * member's details by userId and fills the header. The other fetches review pages by trainerId,
 * appends each page to a shared list and advances pageNo and bLoadMore; the scroll listener reads
 * those fields to request the next page. A failure on the first page swaps the list for a message
 * panel, which shows a retry button for network, server and SHOW_ERROR failures.
 */
package com.it.helthee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.it.helthee.adapter.MemberProfileAdapter;
import com.it.helthee.adapter.ReviewAdapter;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.MemberDetailDTO;
import com.it.helthee.dto.ReviewDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.BaseInterface;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;
import com.it.helthee.view.ImageViewCircular;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by MainActivity, because the header setup casts the activity to it; the fragment
 * is also its own click listener for the retry button and the header option.
 */
public class MemberProfile extends BaseFragment implements BaseInterface, View.OnClickListener {
    private Bundle bundle;
    private Context context;
    private View view;
    private AppSession appSession;
    private Utilities utilities;
    private ResideMenu resideMenu;
    private LinearLayout llMainActivity;
    private ImageView ivOptionHeader;
    private TextView tvTitleHeader, tvOptionHeader;

    /**
     * Each field holds the latest task instance, so callTask and callTaskForDetail can cancel a
     * running one before starting another, and onDestroyView can stop both.
     */
    TrainerBookingTask trainerBookingTask;
    UserDetailTask userDetailTask;


    private RecyclerView rvList;
    private LinearLayoutManager mLinearLayoutManager;
    public ReviewAdapter adapter;

    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    private int lastVisibleItem;

    /**
     * Accumulates every review page fetched so far; the adapter is built over this same list, so
     * later pages appear by appending to it and notifying.
     */
    private List<ReviewDTO.Result> list = new ArrayList<>();
    private TextView tvMessage, tv_name, tv_errer, tv_message;
    private ImageViewCircular iv_profile_img;
    private RatingBar ratingBar;
    private Button btnRetry;
    private MemberProfileAdapter memberProfileAdapter;
    /**
     * The empty-string defaults remain when an argument key is missing; trainerId keys the review
     * request and userId keys the detail request.
     */
    private String name = "", image = "", trainerId = "", userId = "", rating = "", type = "";
    /**
     * True only after a page came back full, which means at least pageSize rows; the scroll
     * listener loads more only while it is true.
     */
    private boolean bLoadMore = false;
    private LinearLayout ll_load_more,ll_loading;
    /**
     * pageNo is the next page to request. Example: page 1 returns 10 rows, so pageNo becomes 2 and
     * scrolling may load more; page 2 returns 7 rows, so bLoadMore turns false and paging stops.
     */
    private int pageNo = 1, pageSize = 10;
    private ProgressBar pb_loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each value is copied only if its key is present, so a partial bundle leaves the other
        // fields at their defaults.
        bundle = getArguments();

        if (bundle != null) {
            if (bundle.containsKey(CONST.PN_TRAINER_ID)) {
                trainerId = bundle.getString(CONST.PN_TRAINER_ID);
            }

            if (bundle.containsKey(CONST.PN_USER_ID)) {
                userId = bundle.getString(CONST.PN_USER_ID);
            }

            if (bundle.containsKey(CONST.PN_NAME)) {
                name = bundle.getString(CONST.PN_NAME);
            }
            if (bundle.containsKey(CONST.PN_USER_IMAGE)) {
                image = bundle.getString(CONST.PN_USER_IMAGE);
            }
            if (bundle.containsKey(CONST.PN_TRAINER_RATING)) {
                rating = bundle.getString(CONST.PN_TRAINER_RATING);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.member_profile_new, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The context and the header must be set before initView; appSession and utilities are
        // created below, before callTask uses them.
        context = getActivity();

        initHeader();
        initView();

        // Paging state is reset each time the view is rebuilt, so reviews are fetched again from
        // page 1; the detail task runs alongside the review task.
        list = new ArrayList<>();
        bLoadMore = false;
        pageNo = 1;
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);
        if (list == null || list.size() == 0) {
            callTask();
        }
        callTaskForDetail();
    }

    private void initHeader() {
        MainActivity parentActivity = (MainActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
        // The main layout is registered with the menu's ignored-view list, which is emptied first.
        resideMenu.clearIgnoredViewList();

        llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
        resideMenu.addIgnoredView(llMainActivity);

        ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
        tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
        tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);
        tvOptionHeader.setVisibility(View.INVISIBLE);

        ivOptionHeader.setImageResource(R.drawable.ic_action_back);
        // The tag records which drawable is shown, because an ImageView offers no getter for its
        // resource id.
        ivOptionHeader.setTag(R.drawable.ic_action_back);

        tvTitleHeader.setText(getResources().getString(R.string.profile));

        tvOptionHeader.setText("");
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        tvOptionHeader.setOnClickListener(this);
    }

    void initView() {

        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_errer = (TextView) view.findViewById(R.id.tv_errer);
        // Starts hidden; only the review task's error branches show it.
        tv_errer.setVisibility(View.GONE);
        iv_profile_img = (ImageViewCircular) view.findViewById(R.id.iv_profile_img);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar1);
        // tvMessage and tv_message, which is found below, both look up R.id.tv_message.
        tvMessage = (TextView) view.findViewById(R.id.tv_message);
        btnRetry = (Button) view.findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(this);

        btnRetry.setVisibility(View.GONE);
        tvMessage.setVisibility(View.GONE);


        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        rvList.setVisibility(View.VISIBLE);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        rvList.setLayoutManager(mLinearLayoutManager);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll event. While the last row stays fully visible, each event
                // passes the check below, and callTask cancels any running request and starts a
                // fresh one for the same pageNo. Example: with 10 rows loaded, the last fully
                // visible position 9 equals 10 - 1.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();

                // Load the next page once the last item is fully visible
                if ((lastVisibleItem) == totalItemCount - 1) {
                    if (bLoadMore) {
                        callTask();
                    }
                }
            }
        });


        ll_load_more = (LinearLayout) view.findViewById(R.id.ll_load_more);
        tv_message = (TextView) view.findViewById(R.id.tv_message);


        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
    }

   private void callTask() {

        // Without a network, only a first-page request shows the error and retry panel; a later
        // page does nothing and can be requested again by scrolling.
        if (utilities.isNetworkAvailable()) {
            // A running task is cancelled so that only one review request is pending; its results
            // are dropped, because AsyncTask skips onPostExecute for a cancelled task.
            if (trainerBookingTask != null && !trainerBookingTask.isCancelled()) {
                trainerBookingTask.cancel(true);
            }
            trainerBookingTask = new TrainerBookingTask();
            // The base URL comes from the session's stored URL config; doInBackground reads pageNo
            // when it runs.
            trainerBookingTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_REVIEW_LIST);
        } else {
            if (pageNo == 1)
                loadingError(getResources().getString(R.string.network_error));
        }
    }
    /**
     * Used when the server reports no records: shows the message but no retry button, unlike
     * loadingError.
     */
    private void recordNotFound(String msg) {
        tv_message.setText(msg);
        rvList.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.GONE);
        pb_loading.setVisibility(View.GONE);
        tv_message.setVisibility(View.VISIBLE);
    }

    private void loadingError(String msg) {
        tv_message.setText(msg);
        rvList.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.VISIBLE);
        pb_loading.setVisibility(View.GONE);
        tv_message.setVisibility(View.VISIBLE);
    }

    /**
     * Only swaps the loading panel for the list; the caller fills the list's content.
     */
    private void loadingSuccess() {
        rvList.setVisibility(View.VISIBLE);
        ll_loading.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        // Only the retry button is handled; tvOptionHeader also routes here, but it has no case,
        // so its clicks do nothing.
        switch (v.getId()) {
            case R.id.btn_retry:
                callTask();
                break;
        }
    }


    private void callTaskForDetail() {
        // Unlike the review list, a missing network here shows a dialog rather than the inline
        // error panel.
        if (utilities.isNetworkAvailable()) {
            if (userDetailTask != null && !userDetailTask.isCancelled()) {
                userDetailTask.cancel(true);
            }
            userDetailTask = new UserDetailTask();
            userDetailTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_USER_DETAIL, userId);
        } else {
            utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
        }
    }


    class UserDetailTask extends AsyncTask<String, Void, MemberDetailDTO> {

        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog uses a custom loader layout over a transparent window; the back key can
            // dismiss it, but touches outside it cannot.
            mProgressDialog = ProgressDialog.show(context, null, null);
            mProgressDialog.setContentView(R.layout.progress_loader);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        @Override
        protected MemberDetailDTO doInBackground(String... params) {
            // On any exception, a fresh DTO marked SUCCESS_0 and carrying the exception text is
            // returned, so onPostExecute shows it in a dialog like a server failure.
            MemberDetailDTO result = new MemberDetailDTO();
            try {
                result = new UserDAO().memberDetail(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(CONST.SUCCESS_0);
                result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(MemberDetailDTO result) {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // SUCCESS_0 and SHOW_ERROR results, including ones built from a caught exception,
                // show their message in a dialog. Only SUCCESS_1 fills the header, and any
                // other code shows a dialog.
                if (result != null && !result.getSuccess().equals(CONST.SHOW_ERROR) && !result.getSuccess().equals(CONST.SUCCESS_0)) {
                    if (result.getSuccess().equals(CONST.SUCCESS_1)) {
                        // The fetched values also overwrite the name, image and rating fields
                        // taken from the arguments.
                        name = result.getResult().getFirst_name() + " " + result.getResult().getLast_name();
                        image = result.getResult().getUser_image();
                        rating = result.getResult().getAverage_rating();
                        setValues(name, image, rating);
                    } else {
                        utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess(), false);
                    }
                } else {
                    utilities.dialogOK(context, result != null ? result.getMsg() : getResources().getString(R.string.server_error), false);
                }
                // Marks the finished task cancelled; any exception in this handler is caught and
                // only printed.
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The image is loaded only for a non-empty name: the name is appended to the session's
     * user-image base URL, and the picture is cropped to 100 by 100 with a placeholder while it
     * loads. The rating text is parsed as a float, so "4.5" gives four and a half stars, and a
     * null or empty rating gives 0. A non-numeric rating throws NumberFormatException, which the
     * calling onPostExecute catches.
     */
    void setValues(String name, String image, String rating) {
        tv_name.setText(name);
        if (image != null && !image.equals("")) {
            Picasso.with(context).load(appSession.getUrls().getResult().getUserImage() + image)
                    .placeholder(R.drawable.icon_user)
                    .resize(100, 100)
                    .centerCrop()
                    .into(iv_profile_img);
        }
        if (rating != null && !rating.equals(""))
            ratingBar.setRating(Float.parseFloat(rating));
        else
            ratingBar.setRating(0);
    }


    @Override
    public void changeFragmentWithTransaction(Fragment fragment, String fragmentName) {
        // Expects a fragment to be in R.id.container already, and uses its tag to name the
        // back-stack entry. The new fragment is added on top rather than replacing it; it slides
        // up on entry and down when popped.
        Fragment fragment1 = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        String tag = fragment1.getTag();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_from_below_to_top, 0, 0, R.anim.slide_out_down);
        fragmentTransaction.add(R.id.container, fragment, fragmentName);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroyView() {
        // Both tasks are cancelled so their results never reach the destroyed views. The detail
        // dialog is dismissed here because a cancelled task skips onPostExecute, where the dialog
        // would normally close.
        if (trainerBookingTask != null) {
            trainerBookingTask.cancel(true);
        }
        if (userDetailTask != null) {
            userDetailTask.cancel(true);
            if (userDetailTask.mProgressDialog != null && userDetailTask.mProgressDialog.isShowing()) {
                userDetailTask.mProgressDialog.dismiss();
            }
        }
        super.onDestroyView();
    }

   @Override
    public void onDestroy() {
        // A target fragment set with a nonzero request code gets RESULT_OK with an empty Intent as
        // this fragment is destroyed.
        if (getTargetFragment() != null && getTargetRequestCode() != 0) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
        }
        super.onDestroy();
    }


    /*********************************************************
     * Task for page wise review list data
     * CONST.METHOD_REVIEW_LIST
     *********************************************************/

    class TrainerBookingTask extends AsyncTask<String, Void, ReviewDTO> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ReviewDTO doInBackground(String... params) {

            ReviewDTO result = new ReviewDTO();
            try {
                // Sends CONST.PN_MEMBER, trainerId and pageNo as a string; pageNo is read from the
                // fragment field at the moment this runs.
                result = new UserDAO().getReviewListNew(params[0], CONST.PN_MEMBER, trainerId, "" + pageNo);
            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(CONST.SUCCESS_0);
                result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReviewDTO result) {
            try {
                // The load-more footer is hidden for every result, whatever its outcome.
                if (ll_load_more.getVisibility() == View.VISIBLE) {
                    ll_load_more.setVisibility(View.GONE);
                }
                if (result == null) {
                    // A null result shows an error only on the first page; on later pages the list
                    // stays shown and bLoadMore keeps its value.
                    if (pageNo == 1) {
                        loadingError(getResources().getString(R.string.server_error));
                    }
                } else {
                    if (result.getSuccess().equals(CONST.SUCCESS_0)) {
                        // SUCCESS_0 stops paging; on page 1 it means no reviews, so the message is
                        // shown without a retry button.
                        bLoadMore = false;
                        if (pageNo == 1) {
                            tv_errer.setVisibility(View.VISIBLE);
                            rvList.setVisibility(View.GONE);
                            tv_errer.setText(result.getMsg());
                            recordNotFound(result.getMsg());
                        }

                    } else if (result.getSuccess().equals(CONST.SHOW_ERROR)) {
                        // SHOW_ERROR leaves bLoadMore unchanged and, on page 1 only, shows the
                        // message with a retry button.
                        if (pageNo == 1) {
                            tv_errer.setVisibility(View.VISIBLE);
                            rvList.setVisibility(View.GONE);
                            tv_errer.setText(result.getMsg());
                            loadingError(result.getMsg());
                        }

                    } else if (result.getSuccess().equals(CONST.SUCCESS_1) && result.getResult() != null) {
                        loadingSuccess();
                        tv_errer.setVisibility(View.GONE);
                        rvList.setVisibility(View.VISIBLE);
                        // New rows are appended to the shared list that the adapter reads.
                        list.addAll(result.getResult());
                        if (result.getResult().size() >= pageSize) {
                            bLoadMore = true;
                            pageNo++;
                        } else {
                            bLoadMore = false;
                        }
                        // A new adapter over the whole accumulated list is set only when the list
                        // view has none yet; later pages refresh the existing one.
                        if (memberProfileAdapter == null || rvList.getAdapter() != memberProfileAdapter) {
                            memberProfileAdapter = new MemberProfileAdapter(context, list);
                            rvList.setAdapter(memberProfileAdapter);
                        } else {
                            memberProfileAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An unknown code shows the error panel on any page, which hides rows
                        // already loaded.
                        loadingError(CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess());
                    }
                }

                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
