package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * A ribbon laid diagonally across a corner of another view (e.g. "DEBUG" on the splash screen).
 * setTargetView puts it over the target: into the target's parent when that is a FrameLayout,
 * otherwise into a FrameLayout that takes the target's place.
 */
public class LabelView extends TextView {

	public enum Gravity {
		LEFT_TOP
	}

	private int m_nDistance = 0;

	public LabelView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(android.view.Gravity.CENTER);
		setSingleLine(true);
		int nPad = Utility.dipToPixels(24);
		setPadding(nPad, Utility.dipToPixels(2), nPad, Utility.dipToPixels(2));
	}

	/**
	 * @param nDistance distance in dp from the corner to the near edge of the ribbon
	 */
	public void setTargetView(View target, int nDistance, Gravity gravity) {
		if (target == null || !(target.getParent() instanceof ViewGroup)) return;
		m_nDistance = Utility.dipToPixels(nDistance);

		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout frame;
		if (parent instanceof FrameLayout) {
			frame = (FrameLayout) parent;
		} else {
			int nIndex = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			frame = new FrameLayout(getContext());
			frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			parent.addView(frame, nIndex, params);
		}

		if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = android.view.Gravity.LEFT | android.view.Gravity.TOP;
		frame.addView(this, lp);
		setRotation(-45);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Rotated -45 degrees about its centre, the ribbon crosses the corner; its centre lies on
		// the corner's diagonal, (distance + half its height) away from the corner.
		float fAlong = (m_nDistance + getHeight() / 2f) / (float) Math.sqrt(2);
		setTranslationX(fAlong - getWidth() / 2f);
		setTranslationY(fAlong - getHeight() / 2f);
	}
}
