/*
 * Shows the terms and conditions inside MainActivity, fetching them from the session's base URL
 * plus the terms method and rendering the HTML response into a text view. It reuses the activity's
 * shared header, switching it to a back icon and the terms title, and registers the activity's
 * main layout with the reside menu's ignored views. The request starts in onViewCreated after the
 * header and views are set up, and its result either fills the text or shows a dialog.
 */
package com.it.helthee;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.TestAndPolicyDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;

public class TermsAndConditions extends Fragment
{
	private ResideMenu resideMenu;
	LinearLayout llMainActivity;
	ImageView ivOptionHeader;
	TextView tvTitleHeader, tvOptionHeader;

	View view;
	Context context;

	AppSession appSession;
	Utilities utilities;
	LinearLayout ll_main;

	TextView tv_terms_and_conditions;

	private TermsAndConditionsTask termsAndConditionsTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Stored in a field because initView looks up the text view through it.
		view = inflater.inflate(R.layout.terms_and_conditions, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		initHeader();
		initView();
		appSession = new AppSession(context);
		// utilities is assigned before the task starts because onPostExecute uses it for every
		// dialog.
		utilities = Utilities.getInstance(context);
		if(termsAndConditionsTask != null && !termsAndConditionsTask.isCancelled())
		{
			termsAndConditionsTask.cancel(true);
		}
		termsAndConditionsTask = new TermsAndConditionsTask();
		// The endpoint is built from the session's stored base URL, so the session must already
		// hold the URL data.
		termsAndConditionsTask.execute(new String[]
			{
				appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_TERMS_AND_CONDITIONS
			});
	}

	private void initHeader()
	{
		final MainActivity parentActivity = ((MainActivity) getActivity());
		resideMenu = parentActivity.getResideMenu();
		// Clearing first and then adding llMainActivity leaves it as the only entry in the
		// ignored-view list.
		resideMenu.clearIgnoredViewList();
		llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
		resideMenu.addIgnoredView(llMainActivity);
		ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
		tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
		tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);

		tvOptionHeader.setVisibility(View.INVISIBLE);
		ivOptionHeader.setImageResource(R.drawable.ic_action_back);
		ivOptionHeader.setTag(R.drawable.ic_action_back);
		tvTitleHeader.setText(getResources().getString(R.string.terms_and_conditions));
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	private void initView()
	{
		tv_terms_and_conditions = (TextView) view.findViewById(R.id.tv_terms_and_conditions);
	}

	class TermsAndConditionsTask extends AsyncTask<String, Void, TestAndPolicyDTO>
	{
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute()
		{
			if(mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progress_loader);
			// Back dismisses the loader but touches outside it do not; the transparent background
			// leaves only the loader layout visible.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		@Override
		protected TestAndPolicyDTO doInBackground(String... params)
		{
			TestAndPolicyDTO result = new TestAndPolicyDTO();
			try
			{
				result = new UserDAO().termsAndConditions(params[0]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// An exception turns the preallocated DTO into a failure result holding the
				// exception text; a null DAO return reaches onPostExecute as null and shows the
				// server-error dialog.
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(TestAndPolicyDTO result)
		{
			try
			{
				if(mProgressDialog != null && mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}

				if(result == null)
				{
					utilities.dialogOK(context, getResources().getString(R.string.server_error), false);
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_0))
				{
					utilities.dialogOK(context, result.getMsg(), false);
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_2))
				{
					// SUCCESS_2 is handled the same as SUCCESS_0 here, showing the server's
					// message in a dialog.
					utilities.dialogOK(context, result.getMsg(), false);
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_1))
				{
					// The result object's toString() output is parsed as HTML before display.
					tv_terms_and_conditions.setText(Html.fromHtml(result.getResult().toString()));
				}
				else
				{
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess(), false);
				}
				// Marks the finished task cancelled; onViewCreated cancels a previous task only
				// while isCancelled() is false for it.
				cancel(true);
			}
			catch (Exception e)
			{
				// Exceptions while showing the result are printed, and the text view keeps
				// whatever it held before.
				e.printStackTrace();
			}
		}
	}
}
