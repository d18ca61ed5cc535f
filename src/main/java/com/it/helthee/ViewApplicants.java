/*
 * Shows the applicants for one appointment in a list and lets the member open an applicant's
 * profile or accept or reject them. onCreate reads the appointment id from the arguments.
 * onViewCreated builds the list and header, then starts ApplicantDataTask, which refills the
 * shared list that the adapter draws from. Row, accept and reject taps reach three callbacks.
 * Accept and reject go through a confirm dialog into ChangeStatusByMemberTask, which sends the
 * chosen status for that row and leaves the screen on success. The loading overlay switches
 * between spinner, error-with-retry and hidden states as each load runs.
 */
package com.it.helthee;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.it.helthee.adapter.ViewApplicantAdapter;
import com.it.helthee.dao.TrainerDAO;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.dto.ViewApplicantDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

/**
 * Fragment screen hosted by MainActivity; initHeader casts the activity, so it cannot be shown
 * inside any other activity.
 */
public class ViewApplicants extends BaseFragment implements
        View.OnClickListener {

    Bundle bundle;
    View view;
    Context context;
    LinearLayout llMainActivity, llMain;
    LinearLayout ll_loading;
    ProgressBar pb_loading;
    Button btn_retry;
    private ResideMenu resideMenu;
    ImageView ivOptionHeader;
    TextView tvTitleHeader;
    TextView tvOptionHeader;
    AppSession appSession;
    Utilities utilities;
    RecyclerView rvList;
    ViewApplicantAdapter adapter;
    LinearLayoutManager mLinearLayoutManager;
    /**
     * The adapter is built with this same list object, so rows are changed in place and then
     * announced with notifyDataSetChanged rather than by assigning a new list.
     */
    ArrayList<ViewApplicantDTO.Result> list = new ArrayList<>();
    TextView tv_message;
    /**
     * Stays empty when the arguments carry no appointment id; it is sent with both the load
     * request and the status-change request.
     */
    String appointmentId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read once here, before any view exists, so appointmentId is ready when
        // onViewCreated starts the first load.
        bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(CONST.PN_APPOINTMENT_ID))
                appointmentId = bundle.getString(CONST.PN_APPOINTMENT_ID);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.view_applicant, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);
        // initView must come before initHeader, because initHeader hands llMain to the reside menu
        // and llMain is only looked up in initView.
        initView();
        initHeader();
        // When the view is rebuilt, the fragment keeps its list field, so old rows are cleared
        // here and are not shown again before the fresh load fills the list.
        if (list != null)
            list.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        callTask();
    }

    private void initHeader() {
        MainActivity parentActivity = (MainActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
        // The ignored-view list is emptied before llMain is added, so only this screen's main
        // layout is registered from here.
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
        ivOptionHeader.setImageResource(R.drawable.ic_action_back);
        ivOptionHeader.setTag(R.drawable.ic_action_back);
        tvTitleHeader.setText(getResources().getString(
                R.string.view_applicants));
        tvOptionHeader.setText("");
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        resideMenu.addIgnoredView(llMain);

    }

    void initView() {
        llMain = (LinearLayout) view.findViewById(R.id.ll_main);
        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        rvList.setLayoutManager(mLinearLayoutManager);
        // The adapter gets three callbacks: one for a row tap, one for accept and one for reject,
        // in that order.
        adapter = new ViewApplicantAdapter(getActivity(), list,
                onItemClickCallback,onItemAcceptCallback,onItemRejectCallback);
        rvList.setAdapter(adapter);

        tv_message = (TextView) view.findViewById(R.id.tv_message);
        btn_retry = (Button) view.findViewById(R.id.btn_retry);
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        // The retry button reruns the same load path that onViewCreated uses.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callTask();
            }
        });
    }

    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            // The size check guards against a position from a row that is no longer in the list,
            // for example after a reload has cleared it.
            if (list != null && list.size() > position) {
                TrainerProfile trainerProfile = new TrainerProfile();
                Bundle bundle = new Bundle();
                // PN_TYPE tells TrainerProfile that it was opened from this screen; the other
                // extras pass the chosen applicant's id, image, name and rating.
                bundle.putString(CONST.PN_TYPE, getResources().getString(R.string.view_applicants));
                bundle.putString(CONST.PN_TRAINER_ID,list.get(position).getTrainerId());
                bundle.putString(CONST.PN_TRAINER_IMAGE,list.get(position).getUserImage());
                bundle.putString(CONST.PN_TRAINER_NAME,list.get(position).getFullName());
                bundle.putString(CONST.PN_TRAINER_RATING,list.get(position).getAverageRating());
                trainerProfile.setArguments(bundle);
                replaceFragment(trainerProfile, "TrainerProfile");
            }

        }
    };

    private OnItemClickListener.OnItemClickCallback onItemAcceptCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            if (list != null && list.size() > position) {
                // CONST.ACCEPT is passed through the dialog as the status to send; the reject
                // callback below differs only in its message and CONST.REJECT.
                dialogConfirm(getActivity(),getResources().getString(R.string.confirm_accept_trainer),CONST.ACCEPT,position);
            }

        }
    };

    private OnItemClickListener.OnItemClickCallback onItemRejectCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            if (list != null && list.size() > position) {
                dialogConfirm(getActivity(),getResources().getString(R.string.confirm_reject_trainer),CONST.REJECT,position);
            }

        }
    };


    /**
     * Starts a fresh load or shows the network error panel, which offers retry. The three execute
     * arguments are the endpoint URL, the current user id and appointmentId, which doInBackground
     * reads as params[0..2].
     */
    private void callTask() {
        if (utilities.isNetworkAvailable()) {
            // A task that has already run was marked cancelled in its own onPostExecute, so this
            // check only cancels a load that is still in flight.
            if (getDataTask != null && !getDataTask.isCancelled())
                getDataTask.cancel(true);
            getDataTask = new ApplicantDataTask();
            getDataTask.execute(appSession.getUrls().getResult().getBaseurl()
                            + CONST.METHOD_VIEW_APPLICANT,
                    appSession.getUser().getResult().getId(),appointmentId);
        } else {
            loadingError(getResources().getString(R.string.network_error));
        }
    }

    /**
     * Overlay state while a request runs: spinner visible, message and retry hidden.
     */
    private void showLoading() {
        ll_loading.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.GONE);
        pb_loading.setVisibility(View.VISIBLE);
        tv_message.setVisibility(View.GONE);
    }

    /**
     * Overlay state on failure: spinner hidden; message and retry button shown, so the user can
     * call callTask again.
     */
    private void loadingError(String msg) {
        tv_message.setText(msg);
        ll_loading.setVisibility(View.VISIBLE);
        btn_retry.setVisibility(View.VISIBLE);
        pb_loading.setVisibility(View.GONE);
        tv_message.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole overlay, revealing the list underneath.
     */
    private void loadingSuccess() {
        ll_loading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retry:
                callTask();
                break;
            default:
                break;
        }
    }

    /**
     * Holds the latest load task so that callTask and onDestroy can cancel it.
     */
    ApplicantDataTask getDataTask;

    class ApplicantDataTask extends AsyncTask<String, Void, ViewApplicantDTO> {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected ViewApplicantDTO doInBackground(String... params) {
            // Created up front so that the catch block has an object to fill with SUCCESS_0 and
            // the exception text; a normal DAO call replaces it.
            ViewApplicantDTO result = new ViewApplicantDTO();
            try {
                result = new UserDAO().viewApplicants(params[0], params[1], params[2]);
            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(CONST.SUCCESS_0);
                result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(ViewApplicantDTO result) {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

                // The list is emptied before the result is checked, so after any outcome,
                // including an error, only rows from this response remain.
                if (list != null)
                    list.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

                // Outcomes: null gives the server error; SUCCESS_0 or SUCCESS_2 shows the server's
                // own message; SUCCESS_1 with a non-null result fills the list. Anything else
                // shows SUCCESS_UNKNOWN and the code, and this includes SUCCESS_1 with a null
                // result.
                if (result == null) {
                    loadingError(getResources().getString(
                            R.string.server_error));
                } else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
                    loadingError(result.getMsg());
                } else if (result.getSuccess().equals(CONST.SUCCESS_2)) {
                    loadingError(result.getMsg());
                } else if (result.getSuccess().equals(CONST.SUCCESS_1)
                        && result.getResult() != null) {
                    loadingSuccess();
                    setValues(result);
                }
                else {
                    loadingError(CONST.SUCCESS_UNKNOWN + " : "
                            + result.getSuccess());
                }
                // Calling cancel after completion makes isCancelled return true, so the checks in
                // callTask and onDestroy skip this finished task.
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends to the list, which onPostExecute has just cleared, so the rows end up equal to the
     * server result.
     */
    void setValues(ViewApplicantDTO result) {

        if (result.getResult() != null) {
            if (list == null)
                list = new ArrayList<>();
            list.addAll(result.getResult());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the latest status-change task so that a new confirmation can cancel one still in
     * flight.
     */
    ChangeStatusByMemberTask changeStatusByMemberTask;
    /**
     * Builds and shows a yes/no dialog for one row. status is CONST.ACCEPT or CONST.REJECT.
     * position is read from list only when Yes is pressed, not when the dialog opens.
     */
    public void dialogConfirm(final Context context,String message,final String status,final int position) {

        // custom dialog
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // Touching outside does not close the dialog; only Yes or No closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // The transparent window background lets the dialog_confirm layout draw its own shape.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // set the custom dialog components - text and buttons
        TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
        // The message is parsed as HTML, so markup in the string resource is rendered. Prefixing
        // "" turns a null message into the text "null".
        tvMessage.setText(Html.fromHtml("" + message));
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
        TextView tvNo = (TextView) window.findViewById(R.id.tv_no);
        // if button is clicked, close the custom dialog
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts, so it stays closed whether
                // the request goes ahead or the network error dialog is shown.
                dialog.dismiss();
                if (isNetworkAvailable()) {
                    if (changeStatusByMemberTask != null && !changeStatusByMemberTask.isCancelled()) {
                        changeStatusByMemberTask.cancel(true);
                    }
                    changeStatusByMemberTask = new ChangeStatusByMemberTask(status);
                    // The eight arguments, in order, are: URL, appointmentId, member id, member
                    // full name, status, trainer id, booking id and trainer image. doInBackground
                    // forwards them as params[0..7]. Appending "" turns the booking id into the
                    // String that execute needs.
                    changeStatusByMemberTask.execute(appSession.getUrls().getResult().getBaseurl()
                                    + CONST.METHOD_CHANGE_STATUS_BY_MEMBER,
                            appointmentId,
                            appSession.getUser().getResult().getId(),
                            appSession.getUser().getResult().getFullName(),
                            status,
                            list.get(position).getTrainerId(),list.get(position).getBookingId()+"",list.get(position).getUserImage());

                } else {
                    utilities.dialogOK(context,getResources().getString(R.string.network_error),false);
                }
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
     * Sends one accept or reject request behind a modal loader and reports the server's answer in
     * an OK dialog.
     */
    class ChangeStatusByMemberTask extends
            AsyncTask<String, Void, UserDTO> {

        ProgressDialog mProgressDialog;

        /**
         * Keeps the status this task was created for; the same value also travels as params[4].
         */
        public ChangeStatusByMemberTask(String type) {
            this.type = type;
        }

        String type = "";

        @Override
        protected void onPreExecute() {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            // ProgressDialog.show is given no title or message, and its content is then swapped
            // for the custom loader layout. Back can dismiss the loader, but that does not stop
            // the request.
            mProgressDialog = ProgressDialog.show(context, null, null);
            mProgressDialog.setContentView(R.layout.progress_loader);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
        }

        @Override
        protected UserDTO doInBackground(String... params) {
            // Pre-created so that a thrown exception still gives a result marked SUCCESS_0 with
            // the exception text.
            UserDTO result = new UserDTO();
            try {
                result = new TrainerDAO().changeStatusByMember(params[0], params[1],
                        params[2], params[3],params[4],params[5],params[6],params[7]);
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
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                // Every outcome shows an OK dialog. Only SUCCESS_1 also calls onBackPressed, which
                // leaves this screen after the status change; every other outcome leaves the
                // member here to try again.
                if (result == null) {
                    utilities.dialogOK(
                            context,
                            getResources().getString(
                                    R.string.server_error), false);
                } else if (result.getSuccess().equals(CONST.SUCCESS_0)) {
                    utilities.dialogOK(context, result.getMsg(), false);
                } else if (result.getSuccess().equals(CONST.SUCCESS_2)) {
                    utilities.dialogOK(context, result.getMsg(), false);
                } else if (result.getSuccess().equals(CONST.SUCCESS_1)) {
                    utilities.dialogOK(context,
                            result.getMsg(), false);
                    getActivity().onBackPressed();
                }  else {
                    utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : "
                            + result.getSuccess(), false);
                }
                // As with the load task, this marks the finished task cancelled so that the next
                // confirmation does not try to cancel it.
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Cancelling the load task keeps its onPostExecute from running, since a cancelled AsyncTask
     * calls onCancelled instead, so it does not touch the views of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (getDataTask != null && !getDataTask.isCancelled())
            getDataTask.cancel(true);
        super.onDestroy();
    }
}
