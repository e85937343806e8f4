package com.selvevo.VideoOffice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selvevo.VideoOffice.EasyLogin.EasyLoginActivity;

import java.util.ArrayList;

/**
 * Started by VideoOfficeIntro with the launch URI (if any) as intent data. Asks for the run-time
 * permissions the app uses when Global.g_bPermissionCheck is set, then hands over and finishes:
 * with a launch URI to VideoOfficeMain (which reads the URI only from its own intent data), with
 * none to EasyLoginActivity in easy-login mode, else to VideoOfficeMain. A refused permission does
 * not stop the start; the camera, microphone and storage code checks what it gets.
 */
public class PermissionCheckActivity extends AppCompatActivity {

	private static final int REQ_CODE_PERMISSIONS = 2001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] arrMissing = getMissingPermissions();
		if (Global.g_bPermissionCheck && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && arrMissing.length > 0) {
			// The answer arrives in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, arrMissing, REQ_CODE_PERMISSIONS);
		}
		else {
			StartNext();
		}
	}

	/**
	 * The permissions of the manifest that are granted at run time on this API level and not
	 * granted yet.
	 */
	private String[] getMissingPermissions() {
		ArrayList<String> arrWanted = new ArrayList<String>();
		arrWanted.add(Manifest.permission.CAMERA);
		arrWanted.add(Manifest.permission.RECORD_AUDIO);
		// Call state: a phone call pauses the conference audio.
		arrWanted.add(Manifest.permission.READ_PHONE_STATE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			arrWanted.add(Manifest.permission.READ_MEDIA_IMAGES);
			arrWanted.add(Manifest.permission.READ_MEDIA_VIDEO);
			arrWanted.add(Manifest.permission.POST_NOTIFICATIONS);
		}
		else {
			arrWanted.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			arrWanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// Bluetooth headsets.
			arrWanted.add(Manifest.permission.BLUETOOTH_CONNECT);
		}

		ArrayList<String> arrMissing = new ArrayList<String>();
		for (String strPermission : arrWanted) {
			if (ContextCompat.checkSelfPermission(this, strPermission) != PackageManager.PERMISSION_GRANTED) {
				arrMissing.add(strPermission);
			}
		}
		return arrMissing.toArray(new String[0]);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQ_CODE_PERMISSIONS) {
			// Granted or not, the app goes on.
			StartNext();
		}
	}

	private void StartNext() {
		Uri data = getIntent().getData();
		Intent intent;
		if (data != null) {
			intent = new Intent(this, VideoOfficeMain.class);
			intent.setData(data);
		}
		else if (StartupParam.m_bUseEasyLoginMode) {
			intent = new Intent(this, EasyLoginActivity.class);
		}
		else {
			// VideoOfficeMain reports the missing parameters itself.
			intent = new Intent(this, VideoOfficeMain.class);
		}

		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
}
