package com.selvevo.VideoOffice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.UI.FilePickerActivity;
import com.selvevo.VideoOffice.Common.UI.FilePickerParcelObject;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.videoschool.standard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilePickerResultTest {

	private ServerSocket server;
	private ActivityController<VideoOfficeMain> main;

	@After
	public void tearDown() throws Exception {
		Global.g_bWantClose = true;
		if (main != null && !main.get().isDestroyed()) main.pause().stop().destroy();
		server.close();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Job 38: the result of the debug dialog's file list reaches VideoOfficeMain.onActivityResult. */
	@Test
	public void fileChosenInThePickerIsHandledAndItsFolderRemembered() throws Exception {
		Global.g_bGlobalInitialized = false;
		StartupParam.initParams();
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));	// accepts, never answers
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO,
				android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.BLUETOOTH_CONNECT);
		String uri = "videoschool://UserName=" + Utility.base64Encoding("Kim") + "/Roomtitle=" + Utility.base64Encoding("Weekly")
				+ "/VOServerIP=" + Utility.base64Encoding("127.0.0.1") + "/VOServerPort=" + Utility.base64Encoding(Integer.toString(server.getLocalPort()));
		Activity intro = Robolectric.buildActivity(VideoOfficeIntro.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Activity check = Robolectric.buildActivity(PermissionCheckActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
		main = Robolectric.buildActivity(VideoOfficeMain.class, shadowOf(check).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

		File dir = new File(main.get().getFilesDir(), "documents");
		dir.mkdirs();
		new FileOutputStream(new File(dir, "notes.txt")).close();
		String folder = dir.getAbsolutePath() + File.separator;

		Global.g_pDebugDialog.OpenDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_show_file_list).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(FilePickerActivity.class.getName(), pick.intent.getComponent().getClassName());

		// (images go on to the whiteboard through the app's FileProvider, which needs
		// java.io opened to Robolectric on this JVM; a file of another kind is named in a toast)
		Intent data = new Intent().putExtra(FilePickerParcelObject.class.getCanonicalName(),
				new FilePickerParcelObject(folder, new ArrayList<>(Collections.singletonList("notes.txt")), 1));
		shadowOf(main.get()).receiveResult(pick.intent, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals(folder + "notes.txt", toast.getText().toString());

		// the next pick starts in the folder of the last one
		Global.g_pDebugDialog.OpenDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_show_file_list).performClick();
		assertEquals(folder, shadowOf(main.get()).getNextStartedActivityForResult().intent.getStringExtra("StartDirectory"));
	}
}
