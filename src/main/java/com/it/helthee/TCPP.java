/*
 * Shows a titled text page whose title and source URL arrive as fragment arguments, fetching it in
 * a background task as soon as the view exists and rendering the returned HTML. Its header views
 * come from its own layout rather than the activity, and the header icon goes back through the
 * activity.
 */
package com.it.helthee;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.TestAndPolicyDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;

public class TCPP extends Fragment implements View.OnClickListener
{
	ImageView ivOptionHeader;
	TextView tvTitleHeader;

	View view;
	Context context;

	AppSession appSession;
	Utilities utilities;

	TextView tv_terms_and_conditions;

	String title = "", url = "";

	private TermsAndConditionsTask termsAndConditionsTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments the title and url keep their empty-string defaults.
		if(bundle != null)
		{
			title = bundle.getString(CONST.PN_TITLE);
			// The url is read under the literal key "url", while the title uses the CONST.PN_TITLE
			// key.
			url = bundle.getString("url");
			Log.i(getClass().getName(), "url : " + url);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Stored in a field because initHeader and initView search this view.
		view = inflater.inflate(R.layout.tcpp, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		// initHeader runs after onCreate, so the title from the arguments is already set.
		initHeader();
		initView();
		appSession = new AppSession(context);
		// utilities is assigned before the task starts, since onPostExecute uses it for every
		// dialog.
		utilities = Utilities.getInstance(context);
		if(termsAndConditionsTask != null && !termsAndConditionsTask.isCancelled())
		{
			termsAndConditionsTask.cancel(true);
		}
		termsAndConditionsTask = new TermsAndConditionsTask();
		// The only parameter is the URL from the arguments, passed unchanged to the DAO.
		termsAndConditionsTask.execute(new String[]
			{
				url
			});
	}

	private void initHeader()
	{
		ivOptionHeader = (ImageView) view.findViewById(R.id.iv_option_header);
		tvTitleHeader = (TextView) view.findViewById(R.id.tv_title_header);

		tvTitleHeader.setText(title);

		ivOptionHeader.setOnClickListener(this);
	}

	private void initView()
	{
		tv_terms_and_conditions = (TextView) view.findViewById(R.id.tv_terms_and_conditions);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_option_header:
				// Delegates to the activity's back handling, so the back stack decides where
				// navigation lands.
				getActivity().onBackPressed();
				break;
		}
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
				// An exception turns the preallocated DTO into a failure result holding the
				// exception text; a null return reaches onPostExecute as null and shows the
				// server-error dialog.
				result = new UserDAO().termsAndConditions(params[0]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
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
					// Code SUCCESS_2 shows its message as a toast here rather than as a dialog.
					utilities.customToast(result.getMsg());
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_1))
				{
					// The result object's toString() output is parsed as HTML, so markup in it is
					// rendered as styled text.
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
				e.printStackTrace();
			}
		}
	}
}
