/*
 * Sets up the application process by creating the Firebase Analytics instance and copying two
 * package facts into StartupParam: whether the app is debuggable and its target SDK level. Each
 * helper writes a static field and returns it. A failed package lookup falls back to false or 0.
 */
package com.selvevo.VideoOffice;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;

public class VideoOfficeApplication extends Application {
	
	/**
	 * Holds the result of the most recent IsSignedWithDebug call.
	 */
	private static Boolean bIsSignedWithDebugKey = false;
	
	private static int nTartgetSDKVersion = 0;	
	private FirebaseAnalytics mFirebaseAnalytics;

	public VideoOfficeApplication() {
		super();
	}
	
	public static String getAndroidVersion() {
		String androidVersion = "";
		try {
			// Returns the Android release string, or an empty string if reading it throws.
			androidVersion = String.valueOf(Build.VERSION.RELEASE);
		} catch (Exception e) {
			androidVersion = "";
			e.printStackTrace();
		}
		
		return androidVersion;
	}

	protected boolean IsSignedWithDebug() {
		try {
			PackageManager manager = this.getPackageManager();
			// If the manager or package info is null, the field keeps its previous value, which
			// starts as false.
			if (manager != null) {
				String packageName = this.getPackageName();
				PackageInfo packageinfo = manager.getPackageInfo(packageName, 0);
				
				if (packageinfo != null) {
					int flag = packageinfo.applicationInfo.flags;
					// The answer comes from the FLAG_DEBUGGABLE bit of the application flags;
					// flags with that bit set give true.
					if (0 != (flag & ApplicationInfo.FLAG_DEBUGGABLE)) {
						bIsSignedWithDebugKey = true;
					} else {
						bIsSignedWithDebugKey = false;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException nfe) {
			nfe.printStackTrace();
			bIsSignedWithDebugKey = false;
		}

		return bIsSignedWithDebugKey;
	}
	
	protected int getTartgetSDKVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			if (manager != null) {
				String packageName = this.getPackageName();

				ApplicationInfo info = manager.getApplicationInfo(packageName, 0);
				if (info != null) {
					// Reads the targetSdkVersion from the manifest; the field stays at its
					// previous value when info is null.
					nTartgetSDKVersion = info.targetSdkVersion;
				}
			}
		} catch (PackageManager.NameNotFoundException nfe) {
			nfe.printStackTrace();
			nTartgetSDKVersion = 0;
		}

		return nTartgetSDKVersion;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Application.onCreate runs before any activity is created, so StartupParam holds these
		// values by the time activities start.
		StartupParam.m_bDebugMode = IsSignedWithDebug();
		StartupParam.m_nTartgetSDKVersion = getTartgetSDKVersion();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
