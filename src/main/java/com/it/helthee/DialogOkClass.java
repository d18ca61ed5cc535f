/*
 * Dialog that shows a message rendered from HTML in a scrollable view, with an OK button that
 * dismisses it. The constructor does all the setup, so callers only create and show it.
 */
package com.it.helthee;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DialogOkClass extends Dialog {
	
	TextView tv_close;
	Context context;
	
	public DialogOkClass(Context context, String message, boolean isFinish) {
		super(context);
		try{
			this.context = context;
			//-- set title false
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.dialog_box_ok);

            // isFinish only stops the back key from cancelling; an outside touch never closes the
            // dialog.
            if (isFinish) {
            	setCancelable(false);
			}
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setCanceledOnTouchOutside(false);

			TextView tv_message = (TextView) findViewById(R.id.tv_message);
			tv_message.setText(Html.fromHtml("" + message));
			tv_message.setMovementMethod(new ScrollingMovementMethod());
			TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
			tv_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}catch (Exception e){
			// Setup failures are logged, and the dialog is still built.
			e.printStackTrace();
		}
	}

}
