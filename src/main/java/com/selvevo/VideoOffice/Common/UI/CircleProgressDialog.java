package com.selvevo.VideoOffice.Common.UI;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Spinner shown while a long step runs (joining, leaving, opening the lobby). It cannot be
 * cancelled by the user; Hide() takes it away.
 */
public class CircleProgressDialog extends Dialog {

	public CircleProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context, null, android.R.attr.progressBarStyleLarge));
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public void Show() {
		if (!isShowing()) show();
	}

	public void Hide() {
		if (isShowing()) dismiss();
	}
}
