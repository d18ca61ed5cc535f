/*
 * Shows a paged list of reviews for one trainer inside a parallax-header list fragment.
 * newInstance stores the tab position in the arguments, and onCreateView reads it along with the
 * trainer id. onViewCreated builds the views and, if the list is empty, calls getValues, which
 * starts GetDataTask for page pageNo. On page 1 the task's result handler clears the list, and on
 * success setValues appends rows and advances pageNo when a full page arrived. The scroll listener
 * forwards scrolls to mScrollTabHolder and asks for the next page once the last row is visible and
 * bLoadMore is set.
 */
package com.it.helthee;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.it.helthee.adapter.ReviewAdapter;
import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.parallaxheader.ListViewFragment;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.BaseInterface;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class ReviewList extends ListViewFragment implements BaseInterface,
		View.OnClickListener {

	View view;
	Bundle bundle;
	LinearLayout llMain, llLoadMore, llLoading, llMessage, llLoader, llHeaderPlaceHolder ;
	TextView tvMessage;
	Button btnRetry;
	RelativeLayout rlList;
	/**
	 * pageNo is the next page to request, starting at 1; a page holding pageSize or more rows
	 * signals that another page may exist.
	 */
	int pageNo = 1, pageSize = 10;
	/**
	 * Gates scroll-triggered loads; cleared when a scroll load starts and set again by result
	 * handling.
	 */
	boolean bLoadMore = false;
	public ReviewAdapter adapter;
	GetDataTask getDataTask;
	String trainerId = "", name = "", image = "", userType = "";
	AppSession appSession;
	Utilities utilities;
	Context context;
	/**
	 * The adapter is built over this same list, so changing it in place plus notifyDataSetChanged
	 * refreshes the rows.
	 */
	ArrayList<UserDTO> list  = new ArrayList<UserDTO>();
	
	/**
	 * A null bundle is replaced by a new one; otherwise the caller's bundle itself gets the
	 * "position" key, and the trainer id is expected under CONST.PN_TRAINER_ID.
	 */
	public static Fragment newInstance(int position, Bundle bundle) {

		ReviewList reviewList = new ReviewList();

		if (bundle == null) {
			bundle = new Bundle();
		}

		bundle.putInt("position", position);
		reviewList.setArguments(bundle);

		return reviewList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		bundle = getArguments();
		if (bundle != null) {
			mPosition = bundle.getInt("position");
			trainerId = bundle.getString(CONST.PN_TRAINER_ID);
		}
		
		Log.i(getClass().getName(), mPosition + " : " + trainerId);

		view = inflater.inflate(R.layout.review_list, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		context = getActivity();

		initView();

		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		
		// Skips loading when rows already exist, so a recreated view keeps its loaded pages.
		if (list == null || list.size() == 0) {
			bLoadMore = false;
			getValues();
		}
	}

	void initView() {
		llMain = (LinearLayout) view.findViewById(R.id.ll_main);

		llMessage = (LinearLayout) view.findViewById(R.id.ll_message);
		tvMessage = (TextView) view.findViewById(R.id.tv_message);
		tvMessage.setMovementMethod(new ScrollingMovementMethod());
		btnRetry = (Button) view.findViewById(R.id.btn_retry);
		btnRetry.setOnClickListener(this);

		tvMessage.setVisibility(View.GONE);
		btnRetry.setVisibility(View.GONE);

		llLoadMore = (LinearLayout) view.findViewById(R.id.ll_load_more);
		llLoader = (LinearLayout) view.findViewById(R.id.ll_loader);
		rlList = (RelativeLayout) view.findViewById(R.id.rl_list);
		mListView = (ListView) view.findViewById(R.id.lv_list);

		// The placeholder header takes the parallax_header_height_2 height so the first row starts
		// below the parallax header; the message and loader views are padded by the same amount.
		View placeHolderView = getActivity().getLayoutInflater().inflate(
				R.layout.header_placeholder, mListView, false);
		llHeaderPlaceHolder = (LinearLayout) placeHolderView
				.findViewById(R.id.ll_header_place_holder);
		ViewGroup.LayoutParams params = llHeaderPlaceHolder.getLayoutParams();
		params.height = getResources().getDimensionPixelSize(
				R.dimen.parallax_header_height_2);
		llHeaderPlaceHolder.setLayoutParams(params);
		
		llMessage.setPadding(0, getResources().getDimensionPixelSize(
				R.dimen.parallax_header_height_2), 0, 0);
		llLoader.setPadding(0, getResources().getDimensionPixelSize(
				R.dimen.parallax_header_height_2), 0, 0);

		mListView.addHeaderView(placeHolderView);

		setAdapter();

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (mScrollTabHolder != null)
					mScrollTabHolder.onListViewScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount, mPosition);

				// Example: firstVisibleItem 5, visibleItemCount 6 and totalItemCount 11 (header
				// plus 10 rows) gives 11 >= 11, so the next page loads; offline, bLoadMore stays
				// set and later scrolls try again.
				if (bLoadMore
						&& (visibleItemCount + firstVisibleItem >= totalItemCount)) {

					if (utilities.isNetworkAvailable()) {
						getValues();
						bLoadMore = false;
					}
				}

			}

		});
	}

	private void setAdapter() {

		if (getActivity() != null) {

			adapter = new ReviewAdapter(getActivity(),
					R.layout.review_list_item, list);
			mListView.setAdapter(adapter);
		}
	}

	/** Loads the current page of reviews */
	void getValues() {
		// Offline, the error and retry button appear only for page 1; later pages are skipped
		// silently.
		if (!utilities.isNetworkAvailable()) {
			if (pageNo == 1) {
				tvMessage.setVisibility(View.VISIBLE);
				btnRetry.setVisibility(View.VISIBLE);
				tvMessage.setText(getResources().getString(
						R.string.network_error));
				llMessage.setVisibility(View.VISIBLE);
				rlList.setVisibility(View.GONE);
			}
		} else if (appSession.getUser().getResult().getId() == null
				|| appSession.getUser().getResult().getId().equals("")) {

			// With no user id no retry button is offered, only the message.
			tvMessage.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.GONE);
			tvMessage.setText(getResources().getString(
					R.string.user_info_missing));
			llMessage.setVisibility(View.VISIBLE);
			rlList.setVisibility(View.GONE);
		} else {
			if (getDataTask != null && !getDataTask.isCancelled())
				getDataTask.cancel(true);
			getDataTask = new GetDataTask();

			if (getDataTask != null && !getDataTask.isCancelled())
				getDataTask.cancel(true);
			getDataTask = new GetDataTask();
			// params are the review-list URL, the trainer id and the page number as a string.
			getDataTask.execute(appSession.getUrls().getResult().getBaseurl()
					+ CONST.METHOD_REVIEW_LIST, trainerId, "" + pageNo);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_retry:
			getValues();
			break;

		default:
			break;
		}
	}

	/**
	 * Example: 10 rows on page 1 set pageNo to 2 and keep paging; 4 rows clear bLoadMore. A null
	 * user list changes nothing, leaving bLoadMore as onPostExecute set it.
	 */
	void setValues(UserDTO result) {

		if (result.getUserList() != null) {
			
			if (list == null)
				list = new ArrayList<>();

			list.addAll(result.getUserList());
			adapter.notifyDataSetChanged();


		if (result.getUserList().size() >= pageSize) {
			bLoadMore = true;
			pageNo = pageNo + 1;
		} else {
			bLoadMore = false;
		}
       }
	}

	/** Fetches a page of reviews for the trainer */
	class GetDataTask extends AsyncTask<String, Void, UserDTO> {
		@Override
		protected void onPreExecute() {
			// Page 1 hides any earlier message and shows the list area with the loader; later
			// pages only show the loader.
			if (pageNo == 1) {
				tvMessage.setVisibility(View.GONE);
				btnRetry.setVisibility(View.GONE);
				llMessage.setVisibility(View.GONE);
				llLoader.setVisibility(View.VISIBLE);
				rlList.setVisibility(View.VISIBLE);
			} else {
				llLoader.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected UserDTO doInBackground(String... params) {

			// On an exception this DTO is returned as SHOW_ERROR with the exception text instead
			// of null.
			UserDTO result = new UserDTO();

			try {
				UserDAO userDAO = new UserDAO();
				result = userDAO.getReviewList(params[0], params[1], params[2]);

			} catch (Exception e) {
				e.printStackTrace();

				result.setSuccess(CONST.SHOW_ERROR);
				result.setMsg("Whoops! Something is happen unexpectedly. Exception in data processing.\n"
						+ e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserDTO result) {

			try {

				if (pageNo == 1) {
					llLoader.setVisibility(View.GONE);
				} else
					llLoader.setVisibility(View.GONE);

				// Clearing on page 1 makes a retry or reload replace the rows rather than
				// duplicate them.
				if (pageNo == 1) {
					if (list != null)
						list.clear();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}

				// Set before the branches; only SUCCESS_0 and a short page clear it, so after a
				// null or SHOW_ERROR result on a later page, scrolling requests the same pageNo
				// again.
				bLoadMore = true;

				if (result == null) {

					if (pageNo == 1) {
						tvMessage.setVisibility(View.VISIBLE);
						btnRetry.setVisibility(View.VISIBLE);
						llMessage.setVisibility(View.VISIBLE);
						tvMessage.setText(getResources().getString(
								R.string.server_error));
						rlList.setVisibility(View.GONE);
					}
				} else if (result.getSuccess().equals(CONST.SHOW_ERROR)) {

					if (pageNo == 1) {
						tvMessage.setVisibility(View.VISIBLE);
						btnRetry.setVisibility(View.VISIBLE);
						llMessage.setVisibility(View.VISIBLE);
						tvMessage.setText("" + result.getMsg());
						rlList.setVisibility(View.GONE);
					}
				} else if (result.getSuccess().equals(CONST.SUCCESS_0)) {

					// SUCCESS_0 ends paging; on page 1 the server message is shown without a retry
					// button.
					bLoadMore = false;

					if (pageNo == 1) {
						tvMessage.setVisibility(View.VISIBLE);
						llMessage.setVisibility(View.VISIBLE);
						tvMessage.setText("" + result.getMsg());
						rlList.setVisibility(View.GONE);
					}

				} else if (result.getSuccess().equals(CONST.SUCCESS_1)) {

					rlList.setVisibility(View.VISIBLE);
					setValues(result);

				} else {

					// An unknown code is reported in a dialog only on page 1.
					if (pageNo == 1)
						utilities.dialogOK(context,
								"Whoops! Unknown success value : "
										+ result.getSuccess(), false);
				}

				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onDestroy() {
		// Cancels a fetch still pending so its result handler does not run against a destroyed
		// fragment.
		if (getDataTask != null && !getDataTask.isCancelled())
			getDataTask.cancel(true);
		super.onDestroy();
	}

}
