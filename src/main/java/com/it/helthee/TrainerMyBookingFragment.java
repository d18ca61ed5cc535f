/*
 * Shows a trainer's bookings as a paged list that can be pulled to refresh. onCreateView, the
 * retry button and swipe refresh each clear the list, set pageNo to 1 and call callTask. Reaching
 * the end of the list calls callTask without resetting, which fetches the next page. callTask
 * cancels any running TrainerBookingTask and starts a new one, which reads pageNo and type when it
 * runs. onPostExecute picks the loading, empty or error state, or hands the rows to setValues,
 * which appends them and decides whether more pages exist. The list, pageNo and bLoadMore are
 * shared by the UI callbacks and the task.
 */
package com.it.helthee;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.it.helthee.adapter.TrainerBookingAdapter;
import com.it.helthee.dao.TrainerDAO;
import com.it.helthee.dto.TrainerBookingDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class TrainerMyBookingFragment extends BaseFragment {

    Context context;
    Utilities utilities;
    View view;
    AppSession appSession;
    LinearLayout llMain, ll_loading, ll_load_more;
    RecyclerView rvList;
    LinearLayoutManager mLinearLayoutManager;
    TrainerBookingAdapter adapter;
    TextView tv_message;
    Button btn_retry;
    ProgressBar pb_loading;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Bundle arg;
    /**
     * Updated on every scroll event, but only lastVisibleItem and totalItemCount decide whether
     * the next page loads.
     */
    int lastVisibleItem, visibleItemCount, totalItemCount, firstVisibleItem;
    private TrainerBookingTask trainerBookingTask;
    /**
     * The adapter holds this same list object, so it is changed in place with clear and addAll and
     * then notifyDataSetChanged is called.
     */
    ArrayList<TrainerBookingDTO.Result> list = new ArrayList<>();
    String level = "", type = "";
    /**
     * pageNo is the page sent to the server and also picks full-screen states when it is 1.
     * pageSize is never sent; it is only the threshold for a full page in setValues.
     */
    boolean bLoadMore = false;
    int pageNo = 1, pageSize = 10;


    /**
     * Opens the member's profile, and is skipped when the row has no member id. The member id
     * fills both the trainer id and user id keys.
     */
    private OnItemClickListener.OnItemClickCallback onImageClickCallback =
            new OnItemClickListener.OnItemClickCallback() {
                @Override
                public void onItemClicked(View view, int position) {
                    if (list != null && list.get(position).getMemberId() != null &&
                            !list.get(position).getMemberId().equals("")) {

                        Fragment fragment = new MemberProfile();
                        Bundle bundle = new Bundle();
                        bundle.putString(CONST.PN_TRAINER_ID, list.get(position).getMemberId());
                        bundle.putString(CONST.PN_USER_ID, list.get(position).getMemberId());
                        bundle.putString(CONST.PN_NAME, list.get(position).getMemberName());
                        fragment.setArguments(bundle);
                        replaceFragment(fragment, "MemberProfile");
                    }
                }
            };

    /**
     * Opens the detail screen for the tapped row, passing its appointment id and this list's type.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCallback =
            new OnItemClickListener.OnItemClickCallback() {
                @Override
                public void onItemClicked(View view, int position) {
                    arg = new Bundle();
                    arg.putString(CONST.PN_APPOINTMENT_ID, list.get(position).getAppointmentId());
                    arg.putString(CONST.PN_TYPE, type);
                    TrainerBookingDetail fragment = new TrainerBookingDetail();
                    fragment.setArguments(arg);
                    changeFragment(fragment, "TrainerBookingDetail");
                }
            };

    private OnItemClickListener.OnItemClickCallback onItemApplicantCallback =
            new OnItemClickListener.OnItemClickCallback() {
                @Override
                public void onItemClicked(View view, int position) {


                }
            };

    /**
     * Stores level and type under the same keys that onCreate reads back.
     */
    public static TrainerMyBookingFragment newInstance(String level, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("level", level);
        bundle.putString("type", type);
        TrainerMyBookingFragment fragment = new TrainerMyBookingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key keeps the default empty string.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey("level")) {
                level = bundle.getString("level");
            }
            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.my_bookings_current_list_view, container, false);

        // appSession and utilities must be set before callTask, which uses both.
        context = getActivity();
        initView();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);

        // The fragment instance, and so its list and pageNo, can outlive its view, so paging
        // restarts each time the view is built.
        if (list != null) {
            list.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        pageNo = 1;
        bLoadMore = false;
        callTask();

        return view;
    }

    void initView() {

        llMain = (LinearLayout) view.findViewById(R.id.ll_main);
        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        rvList.setLayoutManager(mLinearLayoutManager);

        // The adapter is built with the trainer role and the current type.
        adapter = new TrainerBookingAdapter(getActivity(), list, onItemClickCallback,
                onItemApplicantCallback, CONST.PN_TRAINER, type, onImageClickCallback);
        rvList.setAdapter(adapter);

        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Loads the next page when the last fully visible row is the final row. For
                // example, with 10 rows loaded that is position 9. Each scroll event that meets
                // this while bLoadMore is true goes through callTask again.
                if (lastVisibleItem == (totalItemCount - 1) && bLoadMore) {
                    callTask();
                }
            }
        });

        ll_load_more = (LinearLayout) view.findViewById(R.id.ll_load_more);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        btn_retry = (Button) view.findViewById(R.id.btn_retry);
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);

        // Resets paging the same way onCreateView does, so the retry starts again from page 1.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list != null) {
                    list.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                pageNo = 1;
                bLoadMore = false;
                callTask();
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.base_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });
    }

    //swipe to refresh list view
    private void refreshContent() {
        // The zero-delay post runs the reset on the next pass of the main thread's loop. The swipe
        // spinner is then hidden at once, and the fragment's own loading view shows progress.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    list.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                pageNo = 1;
                bLoadMore = false;
                callTask();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 0);
    }

    private void callTask() {
        if (utilities.isNetworkAvailable()) {
            // Only one request is kept running; a new call replaces the one in flight.
            if (trainerBookingTask != null && !trainerBookingTask.isCancelled()) {
                trainerBookingTask.cancel(true);
            }
            trainerBookingTask = new TrainerBookingTask();
            // These three arguments become strings[0], strings[1] and strings[2] in
            // doInBackground.
            trainerBookingTask.execute(appSession.getUrls().getResult().getBaseurl() +
                            CONST.METHOD_TRAINER_BOOKING, appSession.getUser().getResult().getId(),
                    appSession.getUser().getResult().getEmail());
        } else if (pageNo == 1) {
            loadingError(getResources().getString(R.string.network_error));
        }
    }

    /**
     * Full-screen progress state used for the first page.
     */
    private void showLoading() {
        ll_load_more.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.GONE);
        pb_loading.setVisibility(View.VISIBLE);
        tv_message.setVisibility(View.GONE);
    }

    /**
     * Shows the server message with no retry button.
     */
    private void recordNotFound(String msg) {
        tv_message.setText(msg);
        ll_loading.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.GONE);
        pb_loading.setVisibility(View.GONE);
        tv_message.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the message with a retry button that reloads from page 1.
     */
    private void loadingError(String msg) {
        tv_message.setText(msg);
        ll_loading.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.VISIBLE);
        pb_loading.setVisibility(View.GONE);
        tv_message.setVisibility(View.VISIBLE);
    }

    private void loadingSuccess() {
        ll_loading.setVisibility(View.GONE);
    }

    /**
     * Appends the rows and sets the next page. For example, 10 rows with pageSize 10 sets pageNo 1
     * to 2 and enables load-more. 7 rows leaves pageNo unchanged and stops paging.
     */
    void setValues(TrainerBookingDTO result) {
        if (result.getResult() != null) {
            if (list == null) {
                list = new ArrayList<>();
            }
            Log.i(getClass().getName(), "SIZE : " + result.getResult().size());
            list.addAll(result.getResult());
            if (result.getResult().size() >= pageSize) {
                bLoadMore = true;
                pageNo++;
            } else {
                bLoadMore = false;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a late result
        // does not touch this fragment's views.
        if (trainerBookingTask != null && !trainerBookingTask.isCancelled()) {
            trainerBookingTask.cancel(true);
        }
        super.onDestroy();
    }

    class TrainerBookingTask extends AsyncTask<String, Void, TrainerBookingDTO> {

        @Override
        protected void onPreExecute() {
            // The first page uses the full-screen loader, and later pages show only the footer.
            if (pageNo == 1) {
                showLoading();
            } else {
                ll_load_more.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected TrainerBookingDTO doInBackground(String... strings) {
            // Created before the call so the catch block has an object to fill. An exception
            // therefore comes back as SUCCESS_0 with the exception text as its message.
            TrainerBookingDTO result = new TrainerBookingDTO();
            try {
                TrainerDAO dao = new TrainerDAO();
                // pageNo and type are read from the outer fragment at the moment the request runs,
                // not when the task was created.
                result = dao.memberBookingList(strings[0], strings[1], strings[2], "" + pageNo, type);
            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(CONST.SUCCESS_0);
                result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(TrainerBookingDTO result) {
            try {
                // The footer is hidden whatever the outcome.
                if (ll_load_more.getVisibility() == View.VISIBLE) {
                    ll_load_more.setVisibility(View.GONE);
                }
                if (result == null) {
                    if (pageNo == 1) {
                        loadingError(getResources().getString(R.string.server_error));
                    }
                } else {
                    // SUCCESS_0 stops further paging. On pages after the first, SUCCESS_0 and
                    // SHOW_ERROR change nothing on screen.
                    if (result.getSuccess().equals(CONST.SUCCESS_0)) {
                        bLoadMore = false;
                        if (pageNo == 1) {
                            recordNotFound(result.getMsg());
                        }
                    } else if (result.getSuccess().equals(CONST.SHOW_ERROR)) {
                        if (pageNo == 1) {
                            loadingError(result.getMsg());
                        }
                    } else if (result.getSuccess().equals(CONST.SUCCESS_1) &&
                            result.getResult() != null) {
                        if (pageNo == 1) {
                            loadingSuccess();
                        }
                        setValues(result);
                    } else {
                        // An unexpected code shows the error with retry on any page.
                        loadingError(CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess());
                    }
                }
                // Marks the finished task as cancelled, so callTask's isCancelled check skips
                // calling cancel on it.
                cancel(true);
            } catch (Exception e) {
                // An exception here is only logged, for example when getResources throws because
                // the fragment is no longer attached.
                e.printStackTrace();
            }
        }
    }
}
