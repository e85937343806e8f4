package com.selvevo.VideoOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushAlertDialogTest {

	/** Job 37: the push alert shows title and text; its OK opens the intro with the pushed link. */
	@Test
	public void okOnThePushAlertOpensTheIntroWithThePushedLink() {
		String param = "videoschool://VOServerIP=MTI3LjAuMC4x/VOServerPort=Njg0NQ==";
		Intent push = new Intent(Intent.ACTION_MAIN).putExtra("title", "Weekly meeting")
				.putExtra("msg", "starts now").putExtra("param", param);
		PushAlertDialog activity = Robolectric.buildActivity(PushAlertDialog.class, push).setup().get();

		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("starts now", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		Button ok = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(activity.getString(android.R.string.ok), ok.getText().toString());
		ok.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoOfficeIntro.class.getName(), next.getComponent().getClassName());
		assertEquals(Uri.parse(param), next.getData());
		assertTrue(activity.isFinishing());
	}
}
