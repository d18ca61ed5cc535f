/*
 * Shows a support form prefilled with the session user's name and email, checks the three inputs,
 * and sends them to the server's support method on a background task. onClick copies the input
 * text into sName, sEmail and sMessage. isValid and then SupportTask.doInBackground read those
 * same strings, so they must be set before either runs. The header belongs to MainActivity rather
 * than this fragment's layout, and it is set up again each time the view is created. On a success
 * code the form is cleared; every other outcome only shows a dialog.
 */
package com.it.helthee;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.dao.UserDAO;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.residemenu.ResideMenu;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class Support extends Fragment implements View.OnClickListener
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

	Button btn_submit;
	EditText et_name, et_email, et_message;
	
	/**
	 * Filled from the inputs on each submit click and read by both validation and the background
	 * request.
	 */
	String sName = "", sMessage = "", sEmail = "";

	private SupportTask supportTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Kept in a field because initView looks up the inputs through it; onViewCreated's
		// parameter of the same name shadows it.
		view = inflater.inflate(R.layout.support, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();

		appSession = new AppSession(context);
		utilities = Utilities.getInstance(context);
		// appSession and utilities are assigned before setValue runs because it reads the user
		// from the session.
		initHeader();
		initView();
		setValue();
	}

	private void initHeader()
	{
		// The cast requires the host activity to be MainActivity; the header views below belong to
		// its layout.
		final MainActivity parentActivity = ((MainActivity) getActivity());
		resideMenu = parentActivity.getResideMenu();
		resideMenu.clearIgnoredViewList();
		llMainActivity = (LinearLayout) parentActivity.findViewById(R.id.ll_main_activity);
		ivOptionHeader = (ImageView) parentActivity.findViewById(R.id.iv_option_header);
		tvTitleHeader = (TextView) parentActivity.findViewById(R.id.tv_title_header);
		tvOptionHeader = (TextView) parentActivity.findViewById(R.id.tv_option_header);

		// The text option is hidden and blanked, and the icon shows the menu drawable, whose id is
		// also stored as the view's tag.
		tvOptionHeader.setVisibility(View.INVISIBLE);
		ivOptionHeader.setImageResource(R.drawable.ic_action_menu);
		ivOptionHeader.setTag(R.drawable.ic_action_menu);
		tvTitleHeader.setText(getResources().getString(R.string.support));
		tvOptionHeader.setText("");
		tvOptionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	private void initView()
	{
		et_name = (EditText) view.findViewById(R.id.et_name);
		et_email = (EditText) view.findViewById(R.id.et_email);
		et_message = (EditText) view.findViewById(R.id.et_message);

		btn_submit = (Button) view.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_submit:
			sName = et_name.getText().toString();
			sEmail = et_email.getText().toString();
			sMessage = et_message.getText().toString();
			if(isValid())
			{
				// Validation runs before the network check, so an offline user with bad input sees
				// only the validation dialog.
				if(utilities.isNetworkAvailable())
				{
					// A previous task is stopped only while isCancelled() is still false for it.
					if(supportTask != null && !supportTask.isCancelled())
					{
						supportTask.cancel(true);
					}
					supportTask = new SupportTask();
					// Index 0 is the endpoint, the base URL plus the support method; index 1 is
					// the session user's id.
					supportTask.execute(
						new String[]
							{
								appSession.getUrls().getResult().getBaseurl() + CONST.METHOD_SUPPORT, 
								appSession.getUser().getResult().getId()
							});
				}
				else
				{
					utilities.dialogOK(context, getResources().getString(R.string.network_error), false);
				}
			}
			break;
		}
	}
	
	public void setValue()
	{
		et_name.setText(appSession.getUser().getResult().getFullName());
		et_email.setText(appSession.getUser().getResult().getEmail());
	}

	/**
	 * Collects every failed check instead of stopping at the first. For example, an empty name
	 * with the email "abc" adds the name message and the invalid-email message, shows both in one
	 * dialog, and returns false.
	 */
	public boolean isValid()
	{
		boolean isValid = true;
		ArrayList<String> messages = new ArrayList<String>();

		if(sName == null || sName.equals(""))
		{
			isValid = false;
			messages.add(getResources().getString(R.string.please_enter_your_name));
		}
		if(sEmail == null || sEmail.equals(""))
		{
			isValid = false;
			messages.add(getResources().getString(R.string.email_empty));
		}
		else if(!utilities.checkEmail(sEmail))
		{
			isValid = false;
			messages.add(getResources().getString(R.string.email_invalid));
		}
		if(sMessage == null || sMessage.equals(""))
		{
			isValid = false;
			messages.add(getResources().getString(R.string.please_enter_message));
		}
		if(!isValid)
		{
			utilities.dialogValidation(context, getResources().getString(R.string.whoops), messages);
		}
		return isValid;
	}

	class SupportTask extends AsyncTask<String, Void, UserDTO>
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
		protected UserDTO doInBackground(String... params)
		{
			UserDTO result = new UserDTO();
			try
			{
				// Name, email and message come from the outer fields, not from params.
				result = new UserDAO().support(params[0], params[1], sName, sEmail, sMessage);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// An exception turns the preallocated DTO into a failure result carrying the
				// exception text, whereas a null returned by support reaches onPostExecute as null
				// and shows the server-error dialog.
				result.setSuccess(CONST.SUCCESS_0);
				result.setMsg(CONST.EXCEPTION + "\n" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(UserDTO result)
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
					utilities.dialogOK(context, result.getMsg(), false);
				}
				else if(result.getSuccess().equals(CONST.SUCCESS_1))
				{
					et_name.setText("");
					et_message.setText("");
					et_email.setText("");
					utilities.dialogOK(context, result.getMsg(), false);
				}
				else
				{
					utilities.dialogOK(context, CONST.SUCCESS_UNKNOWN + " : " + result.getSuccess(), false);
				}
				// Marks the finished task as cancelled after its result is shown; onClick's guard
				// checks isCancelled() on the previous task.
				cancel(true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
