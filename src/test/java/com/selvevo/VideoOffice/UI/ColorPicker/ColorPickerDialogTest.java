package com.selvevo.VideoOffice.UI.ColorPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {

	private static void Swatches(View view, List<ColorPickerSwatch> found) {
		if (view instanceof ColorPickerSwatch) found.add((ColorPickerSwatch) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) Swatches(((ViewGroup) view).getChildAt(i), found);
	}

	/** The whiteboard stores whatever the listener gets, so only a pick or a cancel may report a colour, never CloseDialog. */
	@Test
	public void swatchReportsItsColourCancelReportsTheOldOneCloseReportsNothing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(activity);
		activity.setContentView(anchor);
		List<Integer> reported = new ArrayList<>();
		ColorPickerDialog picker = new ColorPickerDialog(anchor, reported::add);

		picker.OpenDialog(0xFFFF0000, true, 2);
		assertTrue(picker.IsOpen());
		picker.CloseDialog(false);
		assertFalse(picker.IsOpen());
		assertTrue(reported.isEmpty());

		picker.OpenDialog(0xFFFF0000, true, 2);
		Dialog popup = ShadowDialog.getLatestDialog();
		List<ColorPickerSwatch> swatches = new ArrayList<>();
		Swatches(popup.getWindow().getDecorView(), swatches);
		swatches.get(9).performClick();
		assertFalse(picker.IsOpen());

		picker.OpenDialog(0xFF0000FF, true, 2);
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(picker.IsOpen());
		assertEquals(Arrays.asList(0xFF0000FF, 0xFF0000FF), reported);
	}
}
