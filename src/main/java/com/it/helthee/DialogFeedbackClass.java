package com.it.helthee;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Validation messages shown over the feedback dialog: the title, one message per line, and OK
 * to dismiss.
 */
public class DialogFeedbackClass extends Dialog {

	public DialogFeedbackClass(Context context, String title, ArrayList<String> messages) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_validation);

		((TextView) findViewById(R.id.tv_title)).setText(title);
		((TextView) findViewById(R.id.tv_message)).setText(TextUtils.join("\n", messages));
		findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
