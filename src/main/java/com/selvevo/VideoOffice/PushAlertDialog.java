/*
 * Shows an incoming push message as a dialog that can appear over the lock screen, and plays the
 * default ringtone until the activity is destroyed. The title, message and optional link come from
 * the launching intent's "title", "msg" and "param" extras. The button labelled cancel releases
 * the CPU lock held through PushWakeLock and finishes. The button labelled ok does the same only
 * after opening VideoOfficeIntro with a non-empty link as its data URI. A timer also releases the
 * lock once the system screen-off timeout has passed.
 */
package com.selvevo.VideoOffice;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selvevo.videoschool.standard.R;

import java.util.Timer;
import java.util.TimerTask;

public class PushAlertDialog extends AppCompatActivity {

	private Ringtone ringtone = null;
	private String title = null;
	private String msg = null;
	private String parameter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {
			// The default ringtone URI is written back as the actual default inside its own try,
			// so a failure there still lets the ringtone play.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			try {
				RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
			ringtone.play();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// getExtras returns null when the intent carries no extras, and the getString calls below
		// then throw.
		final Bundle extras = getIntent().getExtras();

		title = extras.getString("title");
		msg = extras.getString("msg");
		parameter = extras.getString("param");

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DefaultMaterialAlertDialog);

        builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                PushWakeLock.releaseCpuLock();
                finish();
            }
        });

        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	
            	// With a null or empty link this button neither releases the lock nor finishes the
            	// activity, which leaves the release to the timer.
            	if (parameter != null && parameter.isEmpty() == false) { 
	                Intent intent = new Intent(PushAlertDialog.this, VideoOfficeIntro.class);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent.setData(Uri.parse(parameter));
	                PushAlertDialog.this.startActivity(intent);
	
	                PushWakeLock.releaseCpuLock();
	                finish();
            	}
            }
        });

		builder.setTitle(title);
		builder.setMessage(msg);		
		final AlertDialog alert = builder.create();
		// Back or an outside touch finishes the activity without releasing the lock here; the
		// timer below handles it.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				alert.dismiss();
				finish();
				return;
			}
		});
		
		alert.show();

		// These flags are added to the dialog's own window after show, so that the dialog turns
		// the screen on and appears above the keyguard.
		int flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		
		alert.getWindow().addFlags(flags);

		String keyName = Settings.System.SCREEN_OFF_TIMEOUT;
		// The timeout is in milliseconds and defaults to 15000 when unset; a 30000 setting
		// releases the lock 30 s after the dialog opens, whether or not a button was pressed.
		int timeout = Settings.System.getInt(getContentResolver(), keyName, 15000);
		final TimerTask t = new TimerTask() {

			@Override
			public void run() {
				PushWakeLock.releaseCpuLock();
			}
		};

		Timer timer = new Timer();
		timer.schedule(t, timeout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// ringtone stays null when the lookup or play threw in onCreate.
		if (ringtone != null) {
			ringtone.stop();
		}
		
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			// Notification id 0 is cancelled, so only a notification posted with that id is
			// cleared.
			manager.cancel(0);
		}
	}
}
