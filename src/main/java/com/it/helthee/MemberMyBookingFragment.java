/*
 * Shows one paged list of the signed-in member's bookings, filtered by the type argument, with
 * pull-to-refresh, load-more on scroll and a retry button. Every reload path clears the list, sets
 * pageNo back to 1 and calls callTask, which starts a TrainerBookingTask. The task's result goes
 * through onPostExecute into setValues, which appends rows and decides whether another page
 * exists. The list, pageNo and bLoadMore fields are shared by the scroll listener, the task and
 * the reset paths. pageNo == 1 decides whether status messages take over the whole area or are
 * left out.
 */
package com.it.helthee;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

public class MemberMyBookingFragment extends Fragment {

    RecyclerView rvList;
    TrainerBookingAdapter adapter;
    /**
     * Owned by this fragment and handed to the adapter, so rows are changed in place and followed
     * by notifyDataSetChanged rather than the list being replaced.
     */
    ArrayList<TrainerBookingDTO.Result> list = new ArrayList<>();
    Context context;
    Utilities utilities;
    LinearLayoutManager mLinearLayoutManager;
    /**
     * True only after a full page arrived; the scroll listener fetches more only while it is set,
     * and every reset, empty result or short page clears it.
     */
    boolean bLoadMore = false;
    SwipeRefreshLayout mSwipeRefreshLayout;

    LinearLayout ll_load_more, ll_loading, llMain;
    Button btn_retry;
    ProgressBar pb_loading;
    TextView tv_message;

    /**
     * pageNo is the next page to request, starting at 1; pageSize is the row count at or above
     * which setValues assumes another page may exist.
     */
    int pageNo = 1, pageSize = 10;
    AppSession appSession;
    View view;
    int visibleItemCount, totalItemCount, firstVisibleItem, lastVisibleItem;

    private TrainerBookingTask trainerBookingTask;

    String level = "", type = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_bookings_current_list_view, container, false);
        context = getActivity();
        initView();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);
        // The list field outlives the view, so a recreated view starts from an empty list at page
        // 1 instead of appending a second copy of the first page.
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

    /**
     * Arguments are read back in onCreate; type selects which booking group is requested and is
     * also handed to the adapter.
     */
    public static MemberMyBookingFragment newInstance(String level, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("level", level);
        bundle.putString("type", type);
        MemberMyBookingFragment fragment = new MemberMyBookingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("level")) {
                level = bundle.getString("level");
            }
            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            }
        }
    }

    void initView() {

        llMain = (LinearLayout) view.findViewById(R.id.ll_main);
        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);

        rvList.setLayoutManager(mLinearLayoutManager);
        // The three callback fields are initialised when the fragment is constructed, so they are
        // non-null here; the adapter also receives the member role constant and this tab's type.
        adapter = new TrainerBookingAdapter(getActivity(), list, onItemClickCallback, onItemApplicantCallback, CONST.PN_MEMBER,
                type, onImageClickCallback);
        rvList.setAdapter(adapter);

        // Load the next page once the last item is fully visible
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Example: with 10 rows loaded, fully showing row index 9 while bLoadMore is true
                // requests pageNo 2; the flag stops a short or last page from triggering further
                // calls.
                if (lastVisibleItem == totalItemCount - 1 && bLoadMore) {
                    callTask();
                }
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.base_color);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshContent();
                    }
                }
        );

        ll_load_more = (LinearLayout) view.findViewById(R.id.ll_load_more);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        btn_retry = (Button) view.findViewById(R.id.btn_retry);
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);

        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts at page 1 and clears the list.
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
    }

    private void refreshContent() {
        // The reset runs 100 ms after the pull gesture and then hides the swipe spinner at once;
        // first-page progress is shown by the loading panel from onPreExecute instead.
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
        }, 100);
    }

    private void callTask() {
        if (utilities.isNetworkAvailable()) {
            // A task still running is cancelled first so its stale response cannot append rows
            // after a reset, since a cancelled AsyncTask skips onPostExecute.
            if (trainerBookingTask != null && !trainerBookingTask.isCancelled()) {
                trainerBookingTask.cancel(true);
            }
            trainerBookingTask = new TrainerBookingTask();
            // Parameters are the member-booking URL, user id and email in that order, matching
            // params[0] to params[2]; pageNo and type are read from the fragment when the
            // background call runs.
            trainerBookingTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_MEMBER_BOOKING, appSession.getUser().getResult().getId(),
                    appSession.getUser().getResult().getEmail());
        } else {
            // Being offline on a later page does nothing and leaves the loaded rows in place; only
            // the first page shows the network error with retry.
            if (pageNo == 1) {
                loadingError(getResources().getString(R.string.network_error));
            }
        }
    }

    /**
     * ll_loading is the full-area status panel: showLoading shows only its spinner, loadingError
     * its message plus retry button, recordNotFound its message without retry, and loadingSuccess
     * hides it.
     */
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

    private OnItemClickListener.OnItemClickCallback onImageClickCallback = new OnItemClickListener
            .OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            // Opens the trainer's profile only when the row has a non-empty trainer id;
            // replaceFragment names the back-stack entry after the tag of the fragment now in the
            // container.
            if (list != null && list.get(position).getTrainerId() != null && !list.get(position).getTrainerId().equals("")) {
                Fragment fragment = new TrainerProfile();
                Bundle bundle = new Bundle();
                bundle.putString(CONST.PN_TRAINER_ID, list.get(position).getTrainerId());
                bundle.putString(CONST.PN_STATUS, CONST.HIDE);
                bundle.putString(CONST.PN_TYPE, getResources().getString(R.string.near_by_trainer));
                fragment.setArguments(bundle);
                replaceFragment(fragment, "TrainerProfile");
            }
        }
    };

    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            // arg is kept in the field because changeFragment applies that field as the target's
            // arguments, so it must be set before the call.
            arg = new Bundle();
            arg.putString(CONST.PN_APPOINTMENT_ID, list.get(position).getAppointmentId());
            MemberBookingDetail memberBookingDetail = new MemberBookingDetail();
            memberBookingDetail.setArguments(arg);
            changeFragment(memberBookingDetail, "MemberBookingDetail");
        }
    };

    private OnItemClickListener.OnItemClickCallback onItemApplicantCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            arg = new Bundle();
            arg.putString(CONST.PN_APPOINTMENT_ID, list.get(position).getAppointmentId());
            ViewApplicants viewApplicants = new ViewApplicants();
            viewApplicants.setArguments(arg);
            changeFragment(viewApplicants, "ViewApplicants");
        }
    };

    /**
     * Appends the page and advances paging: a page of 10 or more rows sets bLoadMore and moves
     * pageNo from, say, 1 to 2, while a page of 4 clears bLoadMore so scrolling stops fetching. A
     * null result list changes nothing.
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
                ++pageNo;
            } else {
                bLoadMore = false;
            }
            adapter.notifyDataSetChanged();
        }

    }

    Bundle arg;

    /**
     * Replaces the container with a fade and a back-stack entry named MemberMyBookingFragment,
     * setting the shared arg bundle as the target's arguments.
     */
    private void changeFragment(Fragment targetFragment, String name) {

        targetFragment.setArguments(arg);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, targetFragment, name)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack("MemberMyBookingFragment")
                .commit();
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps a late response from reaching this fragment's views after it is
        // destroyed.
        if (trainerBookingTask != null && !trainerBookingTask.isCancelled()) {
            trainerBookingTask.cancel(true);
        }
        super.onDestroy();
    }

    public void replaceFragment(Fragment someFragment, String name) {
        Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        String currentTag = currentFragment.getTag();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, someFragment, name);
        transaction.addToBackStack(currentTag);
        transaction.commit();
    }

    class TrainerBookingTask extends AsyncTask<String, Void, TrainerBookingDTO> {

        @Override
        protected void onPreExecute() {
            // The first page fills the area with the loading panel; later pages only show the
            // small load-more row at the bottom.
            if (pageNo == 1) {
                showLoading();
            } else {
                ll_load_more.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected TrainerBookingDTO doInBackground(String... params) {
            // On any exception the freshly built DTO is returned marked SUCCESS_0 with the
            // exception text, so onPostExecute treats it as no rows: paging stops and page 1 shows
            // the message.
            TrainerBookingDTO result = new TrainerBookingDTO();
            try {
                TrainerDAO trainerDAO = new TrainerDAO();
                result = trainerDAO.memberBookingList(params[0], params[1], params[2], "" + pageNo, type);

            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(CONST.SUCCESS_0);
                result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(TrainerBookingDTO result) {
            // Any exception while updating the views is printed and otherwise dropped.
            try {
                if (ll_load_more.getVisibility() == View.VISIBLE) {
                    ll_load_more.setVisibility(View.GONE);
                }
                // pageNo is still the page just requested, because setValues increments it only
                // after success, so each pageNo == 1 check here means the first page.
                if (result == null) {
                    if (pageNo == 1) {
                        loadingError(getResources().getString(R.string.server_error));
                    }
                } else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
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
                    // An unrecognised success code shows the error panel on any page, with the
                    // received code in the message.
                    loadingError(CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess());
                }

                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
