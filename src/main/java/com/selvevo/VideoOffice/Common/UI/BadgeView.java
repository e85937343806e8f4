package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * A small red count bubble on the top right corner of another view (the unread chat messages on
 * the chat button). The target is put into a FrameLayout that takes its place in its parent, with
 * the badge over it. The badge starts hidden; show() and hide() switch it.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);

		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		int nPad = Utility.dipToPixels(5);
		setPadding(nPad, 0, nPad, 0);
		setMinWidth(Utility.dipToPixels(18));
		setMinHeight(Utility.dipToPixels(18));
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFFE53935);
		background.setCornerRadius(Utility.dipToPixels(9));
		setBackground(background);
		setVisibility(View.GONE);
		// Buttons are raised (elevation) under material themes; the badge must stay above them.
		setTranslationZ(Utility.dipToPixels(16));

		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int nIndex = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);

			FrameLayout frame = new FrameLayout(context);
			frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			frame.addView(this, lp);
			parent.addView(frame, nIndex, params);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
