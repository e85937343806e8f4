package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The desktop-share side drawers (handle and content set in the layout with android:handle and
 * android:content). Opening, closing and the open/close listeners are SlidingDrawer's.
 */
@SuppressWarnings("deprecation")
public class SlidingDrawerEx extends SlidingDrawer {

	public SlidingDrawerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
