/*
 * Loads URL settings through UrlDAO on a background thread, then on the main thread saves them to
 * AppSession.
 */
package com.it.helthee.util;

import android.content.Context;
import android.os.AsyncTask;

import com.it.helthee.dao.UrlDAO;
import com.it.helthee.dto.UrlDTO;

public class TaskForBaseURL extends AsyncTask<Void, Void, UrlDTO> {
	AppSession appSession;
	Context context;

	public TaskForBaseURL(Context context) {
		super();
		this.context = context;
		appSession = new AppSession(context);
	}

	@Override
	protected UrlDTO doInBackground(Void... arg0) {
		UrlDTO result = new UrlDAO().getUrls();

		return result;
	}

	@Override
	protected void onPostExecute(UrlDTO response) {
		super.onPostExecute(response);

		if (response != null) {
			// A null response is skipped, and so is any response whose success value is not
			// CONST.SUCCESS_1.
			if (response.getSuccess().equals(CONST.SUCCESS_1)) {
				appSession.setUrl(response);
			}
		}
		cancel(true);
	}
}
