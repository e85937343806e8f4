package com.selvevo.VideoOffice.Common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Calls whose form depends on the API level (minSdk 21 here).
 */
public final class Compat
{
	private Compat()
	{
	}

	public static Drawable getDrawable(Resources res, int nResId)
	{
		return res.getDrawable(nResId, null);
	}
}
