package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Thin horizontal bar that runs while a web page loads: progressiveStart() starts the running
 * (indeterminate) animation, progressiveStop() stops it and leaves the bar empty.
 */
public class SmoothProgressBar extends ProgressBar {

	public SmoothProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(true);
	}

	public void progressiveStart() {
		setIndeterminate(true);
	}

	public void progressiveStop() {
		setIndeterminate(false);
		setProgress(0);
	}
}
