package com.selvevo.VideoOffice.Common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Calls whose form depends on the API level.
 */
public final class Compat
{
	private Compat()
	{
	}

	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Resources res, int nResId)
	{
		if(Build.VERSION.SDK_INT >= 21)
			return res.getDrawable(nResId, null);
		return res.getDrawable(nResId);
	}
}
