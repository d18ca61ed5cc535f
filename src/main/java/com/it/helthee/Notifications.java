/*
 * Shows the session user's notifications as a paged, swipeable list inside MainActivity, reusing
 * the activity's shared header. onViewCreated wires the header and views, then getValues checks
 * the network, the base URL and the session user before starting NotificationListTask, whose
 * result goes through setValues into the shared list and adapter. Paging runs on pageNo and
 * bLoadMore: a full page of pageSize rows raises pageNo and re-arms bLoadMore, and onScroll calls
 * getValues again once the last row is on screen. Swiping a row reveals a delete item that runs
 * DeleteDataTask, which drops that row from the list on success, and tapping a row opens
 * NotificationDetail.
 */
package com.it.helthee;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.it.helthee.adapter.NotificationAdapter;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.CardDTO;
import com.it.helthee.dto.NotificationListDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.TaskForBaseURL;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class Notifications extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
    private ResideMenu resideMenu;
    ImageView ivOptionHeader;
    TextView tvTitleHeader, tvOptionHeader;
    Context context;
    Utilities utilities;
    DeleteDataTask deleteDataTask;
    View view;
    Button btnRetry;
    private NotificationListTask notificationListTask;
    TextView tvMessage;
    LinearLayout llMessage;
    SwipeMenuListView lvNotification;
    NotificationAdapter adapter;
    LinearLayout llMainActivity;
    LinearLayout llMain;
    LinearLayout llLoadMore;
    /**
     * Rows shown so far across all loaded pages; the adapter, setValues, the delete task and item
     * clicks all work on this one list object.
     */
    ArrayList<NotificationListDTO.Result> list;
    /**
     * pageNo is the 1-based page the next request asks for, and page 1 decides whether failures
     * fill the screen or stay silent; pageSize is the row count that counts as a full page.
     */
    int pageNo = 1, pageSize = 10;
    /**
     * True only while another page may exist and no request for it is pending; onScroll checks it
     * before asking for more.
     */
    boolean bLoadMore = false;

    AppSession appSession;

    Bundle arg;

    public Notifications()
    {
        // Built here rather than in onViewCreated, so rows survive when the same instance rebuilds
        // its view and the empty check there skips a second fetch.
        list = new ArrayList<>();
    } // constructor

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = layoutInflater.inflate(R.layout.notification, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        initHeader();
        initView();
        // appSession and utilities must exist before getValues and the swipe handlers, which read
        // both.
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);
        // Fetches only when nothing is loaded yet, so a rebuilt view keeps its rows and paging
        // position.
        if (list == null || list.size() == 0)
            getValues();
        setSwipeListView();
    } // onViewCreated

    private void initHeader()
    {
        MainActivity parentActivity = (MainActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
        resideMenu.clearIgnoredViewList();

        llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);

        ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
        tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
        tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);

        // The right-hand header action is hidden, and its text and drawables are cleared below,
        // since this screen has none.
        tvOptionHeader.setVisibility(View.INVISIBLE);

        // set background images :
        ivOptionHeader.setImageResource(R.drawable.ic_action_menu);
        // The tag holds the same drawable id as the image, so it can later be read back with
        // getTag.
        ivOptionHeader.setTag(R.drawable.ic_action_menu);

        tvTitleHeader.setText(getResources().getString(R.string.menu_notifications));
        tvOptionHeader.setText("");
        tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    } // initHeader

    void initView()
    {
        llMain = (LinearLayout) view.findViewById(R.id.ll_main);
        llMessage = (LinearLayout) view.findViewById(R.id.ll_message);
        tvMessage = (TextView) view.findViewById(R.id.tv_message);
        btnRetry = (Button) view.findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(this);
        // The message panel, its text and the retry button start hidden; getValues or the tasks
        // show them when a page-1 load fails.
        llMessage.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        tvMessage.setVisibility(View.GONE);

        lvNotification = (SwipeMenuListView) getActivity().findViewById(R.id.lv_notification);
        lvNotification.setVisibility(View.VISIBLE);
        lvNotification.setOnScrollListener(this);
        lvNotification.setOnItemClickListener(this);

        // The adapter is bound to the same list object, so changing the list and calling
        // notifyDataSetChanged is enough to refresh rows.
        adapter = new NotificationAdapter(getActivity(), list);
        lvNotification.setAdapter(adapter);
        llLoadMore = (LinearLayout) view.findViewById(R.id.ll_load_more);
    }

    void getValues()
    {
        // Each failed precondition below returns without loading; on page 1 it shows a full-screen
        // message with a retry button.
        if (!utilities.isNetworkAvailable())
        {
            // On later pages the offline case just re-arms bLoadMore, so the next scroll to the
            // bottom tries again.
            if (pageNo == 1)
            {
                llMessage.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.VISIBLE);
                btnRetry.setVisibility(View.VISIBLE);
                tvMessage.setText(getResources().getString(R.string.network_error));
            }
            else
                bLoadMore = true;
            return;
        }

        // Without a usable base URL no request can be built, so TaskForBaseURL is started and the
        // user must press retry to load the list.
        if (appSession.getUrls() == null || appSession.getUrls().getResult().getBaseurl() == null || appSession.getUrls().getResult().getBaseurl().equals(""))
        {
            // task to get methods :
            new TaskForBaseURL(context).execute();
            if (pageNo == 1)
            {
                llMessage.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.VISIBLE);
                btnRetry.setVisibility(View.VISIBLE);
                tvMessage.setText(getResources().getString(R.string.check_connection));
            }
            return;
        } // if - test baseurl

        // The request needs the session user's id, so a missing user stops the load here.
        if (appSession.getUser() == null)
        {
            if (pageNo == 1)
            {
                llMessage.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.VISIBLE);
                btnRetry.setVisibility(View.VISIBLE);
                tvMessage.setText(getResources().getString(R.string.user_info_missing));
            }
            return;
        } // if - user is null

        // task to get notification list :
        if (notificationListTask != null && !notificationListTask.isCancelled())
            notificationListTask.cancel(true);
        // The older task was cancelled just above, and a cancelled AsyncTask skips onPostExecute,
        // so a late response cannot append its page as well.
        notificationListTask = new NotificationListTask();
        // params[0] is the full endpoint URL and params[1] the user id; the page number is read
        // from pageNo inside doInBackground.
        notificationListTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_NOTIFICATION_LIST, appSession.getUser().getResult().getId());
    } // getValues

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Retry reruns getValues with the current pageNo, so after a page-1 failure it reloads
            // the first page.
            case R.id.btn_retry:
                getValues();
                break;
        } // switch
    } // onClick

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // A position past the end of the list is ignored, so a stale tap cannot throw.
        if (list == null || list.size() <= position)
            return;
        NotificationDetail subFragment = new NotificationDetail();
        arg = new Bundle();
        arg.putInt("position", position);
        // The detail screen gets the tapped row serialized by Gson under CONST.PN_JSON_DATA, plus
        // its position.
        arg.putString(CONST.PN_JSON_DATA, new Gson().toJson(list.get(position)));
        subFragment.setArguments(arg);
        changeFragment(subFragment, "NotificationDetail");
    } // onItemClick

    /**
     * Appends one page of rows; when the result list is null nothing changes, including bLoadMore
     * and pageNo.
     */
    void setValues(NotificationListDTO result)
    {
        if (result.getResult() != null)
        {
            if (list == null)
                list = new ArrayList<>();
            Log.i(getClass().getName(), "CARD LIST SIZE : " + result.getResult().size());
            list.addAll(result.getResult());
            // Example with pageSize 10: a page of 10 rows sets bLoadMore and moves pageNo from 1
            // to 2; a page of 7 clears bLoadMore, so scrolling requests nothing more.
            if (result.getResult().size() >= pageSize)
            {
                bLoadMore = true;
                pageNo++;
            }
            else
                bLoadMore = false;
            lvNotification.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } // if - valid list
    } // setValues

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Switches on the view id so the paging logic runs only for the notification list.
        int viewId = absListView.getId();
        switch (viewId)
        {
            case R.id.lv_notification:
                if (bLoadMore)
                {
                    // Fires once the last row is on screen (first visible + visible count reaches
                    // the total). bLoadMore is cleared straight before the request so further
                    // scroll events do not queue the same page again. setValues, onPostExecute or
                    // an offline getValues set it back.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount)
                    {
                        bLoadMore = false;
                        getValues();
                    } // end of list
                } // end of loadMore

        } // switch
    } // onScroll

    void setSwipeListView()
    {
        // Builds each row's swipe menu with one red delete item 90 dp wide, which the click
        // listener sees as index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu)
            {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.red)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item title
                deleteItem.setTitle(getResources().getString(R.string.delete));
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            } // create
        }; // SwipeMenuCreator

        // set creator
        lvNotification.setMenuCreator(creator);

        // listener item click event
        lvNotification.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                // Index 0 is the delete item, the only one the creator adds.
                switch (index)
                {
                    case 0:
                        // The swiped position must still be inside the list before its
                        // notification id is read.
                        if (list != null && list.size() > position)
                        {
                            if (!utilities.isNetworkAvailable())
                            {
                                utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
                                break;
                            }
                            // The delete request needs a non-empty user id, so a missing user or
                            // id shows a dialog instead.
                            if (appSession.getUser() == null || appSession.getUser().getResult().getId() == null ||
                                    appSession.getUser().getResult().getId().equals(""))
                            {
                                utilities.dialogOK(context, getResources().getString(R.string.user_info_missing), false);
                                break;
                            }
                            // task to delete data :
                            if (deleteDataTask != null && !deleteDataTask.isCancelled())
                                deleteDataTask.cancel(true);
                            // The task keeps the swiped position so its onPostExecute removes the
                            // same index after the server confirms.
                            deleteDataTask = new DeleteDataTask(position);
                            // Parameter order is URL, notification id, user id, matching params[0]
                            // to params[2] in DeleteDataTask.doInBackground.
                            deleteDataTask.execute(appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_DELETE_NOTIFICATION,
                                    list.get(position).getNotificationId(), appSession.getUser().getResult().getId());
                        } // if - valid list
                        break;
                } // switch
                // Returning false tells SwipeMenuListView to close the open menu after the click.
                return false;
            }
        });

        // set SwipeListener
        lvNotification.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener()
        {
            @Override
            public void onSwipeStart(int position)
            {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position)
            {
                // swipe end
            }
        });
    } // setSwipeListView

    private int dp2px(int dp)
    {
        // Converts density-independent pixels to pixels for the current screen; for example 90 dp
        // on a screen with density 2.0 gives 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Loads one page of notifications for the current pageNo: page 1 shows a blocking loader,
     * later pages show the footer loader.
     */
    class NotificationListTask extends AsyncTask<String, Void, NotificationListDTO>
    {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute()
        {
            // The first page clears any earlier error panel and replaces a still-showing dialog
            // before opening a new one.
            if (pageNo == 1)
            {
                llMessage.setVisibility(View.GONE);
                tvMessage.setVisibility(View.GONE);
                btnRetry.setVisibility(View.GONE);
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                // The dialog is opened empty and then given the custom loader layout on a
                // transparent window.
                mProgressDialog = ProgressDialog.show(context, null, null);
                mProgressDialog.setContentView(R.layout.progress_loader);
                // Back can close the loader, but a tap outside it cannot.
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } // if - page 1 :
            else
                llLoadMore.setVisibility(View.VISIBLE);
        } // onPreExecute

        @Override
        protected NotificationListDTO doInBackground(String... params)
        {
            // Created up front so the catch block has an object to fill with the failure code and
            // message.
            NotificationListDTO result = new NotificationListDTO();
            try
            {
                // Sends the URL, the user id and pageNo as a string, so the server returns the
                // page the fragment is waiting for.
                result = new UserDAO().notificationList(params[0], params[1], pageNo + "");
            } // try
            catch (Exception e)
            {
                e.printStackTrace();
                // An exception becomes a SUCCESS_0 result carrying its message, which
                // onPostExecute shows like any failure.
                result.setSuccess(CONST.SUCCESS_0);
                result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            } // catch
            return result;
        } // doInBackground

        @Override
        protected void onPostExecute(NotificationListDTO result)
        {
            try
            {
                // Page 1 closes its blocking dialog; any other case hides the load-more footer.
                if (pageNo == 1 && mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                else
                    llLoadMore.setVisibility(View.GONE);
                // A fresh page-1 response replaces old rows instead of appending, so a retried
                // first load never duplicates them.
                if (pageNo == 1)
                {
                    if (list != null)
                        list.clear();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } // if
                // A null result from the DAO shows a server error on page 1, or re-arms paging on
                // later pages so scrolling can retry.
                if (result == null)
                {
                    if (pageNo == 1)
                    {
                        llMessage.setVisibility(View.VISIBLE);
                        tvMessage.setVisibility(View.VISIBLE);
                        btnRetry.setVisibility(View.VISIBLE);
                        tvMessage.setText(getResources().getString(R.string.server_error));
                    } // if - page 1
                    else
                        bLoadMore = true;
                } // if - null result
                else if (result.getSuccess().equals(CONST.SHOW_ERROR))
                {
                    // SHOW_ERROR shows the server message on page 1 without the retry button.
                    if (pageNo == 1)
                    {
                        llMessage.setVisibility(View.VISIBLE);
                        tvMessage.setVisibility(View.VISIBLE);
                        tvMessage.setText("" + result.getMsg());
                    } // if - page 1
                } // if - error
                else if (result.getSuccess().equals(CONST.SUCCESS_0))
                {
                    // SUCCESS_0, which also covers exceptions from doInBackground, shows the
                    // message on page 1 and stops paging on later pages.
                    if (pageNo == 1)
                    {
                        llMessage.setVisibility(View.VISIBLE);
                        tvMessage.setVisibility(View.VISIBLE);
                        tvMessage.setText("" + result.getMsg());
                    } // if - page 1
                    else
                        bLoadMore = false;
                } // if - failure
                else if (result.getSuccess().equals(CONST.SUCCESS_1))
                    setValues(result);
                else
                {
                    // An unrecognised success code is reported only for page 1; later pages leave
                    // the footer hidden and paging off.
                    if (pageNo == 1)
                        utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess(), false);
                } // else
                // Marks this finished task as cancelled, so the isCancelled checks in getValues
                // and onDestroy pass over it.
                cancel(true);
            } // try
            catch (Exception e)
            {
                // Any exception while updating the views is only logged, leaving the screen as it
                // was.
                e.printStackTrace();
            } // catch
        } // onPostExecute
    } // NotificationListTask

    /**
     * Deletes one notification on the server and, on success, removes its row at the stored
     * position.
     */
    class DeleteDataTask extends AsyncTask<String, Void, CardDTO>
    {
        ProgressDialog mProgressDialog;
        int position = 0;

        DeleteDataTask(int position)
        {
            this.position = position;
        }

        @Override
        protected void onPreExecute()
        {
            // Every delete shows the blocking loader, whatever page the list is on.
            mProgressDialog = ProgressDialog.show(context, null, null);
            mProgressDialog.setContentView(R.layout.progress_loader);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } // onPreExecute

        @Override
        protected CardDTO doInBackground(String... params)
        {
            CardDTO result = new CardDTO();
            try
            {
                // Calls UserDAO.deleteCard with the delete-notification URL, the notification id
                // and the user id.
                result = new UserDAO().deleteCard(params[0], params[1], params[2]);
            } // try
            catch (Exception e)
            {
                e.printStackTrace();
                result.setSuccess(CONST.SUCCESS_0);
                result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
            } // catch
            return result;
        } // doInBackground

        @Override
        protected void onPostExecute(CardDTO result)
        {
            try
            {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                // Null shows a server error; SUCCESS_0 shows the server message and leaves the
                // list unchanged.
                if (result == null)
                    utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
                else if (result.getSuccess().equals(CONST.SUCCESS_0))
                    utilities.dialogOK(context, result.getMsg(), false);
                else if (result.getSuccess().equals(CONST.SUCCESS_1))
                {
                    utilities.dialogOK(context, result.getMsg(), false);
                    // Removes the row only after the server reports SUCCESS_1, so a failed delete
                    // keeps it visible.
                    list.remove(position);
                    Log.i(getClass().getName(), "DeleteDataTask : " + list.size());
                    // When the last row is gone the empty-list message is shown in place of the
                    // list.
                    if (list.size() == 0)
                    {
                        tvMessage.setText(getResources().getString(R.string.notification_list_empty));
                        llMessage.setVisibility(View.VISIBLE);
                        tvMessage.setVisibility(View.VISIBLE);
                    }
                    // The adapter shares the list, so this call redraws it without the removed
                    // row.
                    adapter.notifyDataSetChanged();
                } // if - success
                else
                    utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess(), false);
                // Marks the finished delete task as cancelled, so the next swipe delete skips
                // cancelling it.
                cancel(true);
            } // try
            catch (Exception e)
            {
                e.printStackTrace();
            } // catch
        } // onPostExecute
    } // DeleteDataTask

    @Override
    public void onDestroy()
    {
        // A list request still running is stopped and its loader closed, so no dialog stays open
        // and onPostExecute does not run once the fragment is destroyed.
        if (notificationListTask != null && !notificationListTask.isCancelled())
        {
            if (notificationListTask.mProgressDialog != null && notificationListTask.mProgressDialog.isShowing())
                notificationListTask.mProgressDialog.dismiss();
            notificationListTask.cancel(true);
        }
        super.onDestroy();
    } // onDestroy

} // Notifications
