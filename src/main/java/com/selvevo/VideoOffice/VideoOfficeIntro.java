/*
 * Splash activity: onCreate stores the static instance, loads the layout, initializes Global and
 * the logger, hides the on-screen navigation bar when there is one, shows the package version and,
 * in debug mode, a DEBUG label. It then posts a delayed message to m_hLaunch, which forwards any
 * launch URI to PermissionCheckActivity and finishes this activity. onDestroy drops that pending
 * message, so a screen closed early never launches the next one. DateUtils formats millisecond
 * times.
 */
package com.selvevo.VideoOffice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.UI.LabelView;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.videoschool.standard.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 비디오 상담 Intro Activity
 */
public class VideoOfficeIntro extends Activity {
	/**
	 * Latest created instance; onDestroy clears it only while it still points to the instance
	 * being destroyed, so an older instance cannot wipe a newer one.
	 */
	static private VideoOfficeIntro g_ActivityInstance;
	
	public static VideoOfficeIntro getInstance(){
		return g_ActivityInstance;
	}
	
    Thread m_Thread = null;
    TextView m_VersionText = null;
    public ViewGroup m_MainLayout = null;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// Set before super.onCreate so getInstance already returns this activity during creation.
		g_ActivityInstance = this;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro2);
	    
	    /*
	     * 글로벌 변수 초기화 
	     */
	    Global.Init();
		
		VOALogger.startVOALogger();
		
		// g_bHaveSoftkey is reset to false first, so any exception in this block leaves it false
		// and the bars are left alone.
		try{
			/* for Soft-Key Layout */		
			Global.g_bHaveSoftkey = false;
			int apilv = Build.VERSION.SDK_INT;
			if(apilv >= 14){
				Resources resources = this.getResources();
				// getIdentifier returns 0 when the framework has no such bool, which triggers the
				// key-based fallback.
				int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
				if(id > 0) {
					Global.g_bHaveSoftkey = resources.getBoolean(id);
				}else {
					// Fallback: a device with neither a permanent menu key nor a back key is taken
					// to have an on-screen navigation bar.
					boolean hasMenu = ViewConfiguration.get(this).hasPermanentMenuKey();
	
					boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	
					if (!hasMenu && !hasBackKey) {
						// this device has a navigation bar
						Global.g_bHaveSoftkey = true;
					}
				}
			}
			
			if (Global.g_bHaveSoftkey) {
				int visibility_APILv14 = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
				int visibility_APILv19 = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
				
				// On API 19 and above the IMMERSIVE flag is added, so a touch does not clear the
				// hidden navigation state.
				if (apilv >= 19) {
					visibility_APILv14 = visibility_APILv19;
				}
				
				ViewGroup layoutMain = (ViewGroup)findViewById(R.id.layout_main);
				if (layoutMain != null) {
					// The LAYOUT_* flags let content draw under the bars, so the layout does not
					// shift when they hide or reappear.
					layoutMain.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| visibility_APILv14 
					);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	    try{
	    	// If the package is not found the version stays null and the version text keeps its
	    	// layout default.
	    	PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);		    	
	    	Global.g_strAPKVersion = info.versionName;
	    }catch( PackageManager.NameNotFoundException nnfe ){
	    	Global.g_strAPKVersion = null;
	    }
	    
	    m_VersionText = (TextView)findViewById(R.id.txt_version);
	    if( Global.g_strAPKVersion != null ){
	    	// Formats a fixed millisecond constant, not getBuildDate or the current time, so the
	    	// build string is identical on every run.
	    	String strDate = DateUtils.getDate("yyyyMMddHHmm", 1617841975436L );
	    	m_VersionText.setText( String.format( "Version %s ( build %s )", Global.g_strAPKVersion, strDate ) );
	    }
	    
		if( StartupParam.m_bDebugMode )
		{   
	        LabelView ldv = new LabelView( this );
	        ldv.setText("DEBUG");
	        ldv.setBackgroundColor(0xffe91e63);
	        ldv.setTargetView(findViewById(R.id.layout_main), 15, LabelView.Gravity.LEFT_TOP);
		}
		
		// Delay in milliseconds: 1500 normally, 1000 in debug mode.
		int nDelayTime = 1500;
		if( StartupParam.m_bDebugMode ){
			nDelayTime = 1000;
		}
		m_hLaunch.sendEmptyMessageDelayed(0, nDelayTime );
	}
	

    /**
     * Runs once the delay expires and copies the launch URI, if any, onto the next intent so
     * deep-link parameters reach PermissionCheckActivity.
     */
    public Handler m_hLaunch = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
			Intent intent2 = VideoOfficeIntro.this.getIntent();
			Uri data = intent2.getData();
			Intent intent = new Intent(VideoOfficeIntro.this, PermissionCheckActivity.class);
			if( data != null )
			{
				intent.setData(data);
			}

			
			startActivity(intent);
			// Zero animations make the switch instant; finish removes the intro from the back
			// stack.
			overridePendingTransition(0, 0);
			finish();
            
            return true;
        }
    });
    
	@Override
	protected void onDestroy() {
		// Removes the pending what=0 launch message so a destroyed intro does not start
		// PermissionCheckActivity.
		m_hLaunch.removeMessages(0);
		if( g_ActivityInstance == this ){
			g_ActivityInstance = null;
		}
		super.onDestroy();
		
	}
	
	/**
	 * 
	 * 날자 처리를 위한 유틸리티 클래스
	 * 
	 */
	static class DateUtils{
		/**
		 * Returns the time stored on the APK's classes.dex entry, or 0 if anything throws, such as
		 * a missing entry causing a NullPointerException.
		 */
		public static long getBuildDate( Context ctx) {
		    try {
		        ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
		        ZipFile zf = new ZipFile(ai.sourceDir);
		        ZipEntry ze = zf.getEntry("classes.dex");
		        long time = ze.getTime();
		        zf.close();
				return time;
		    } catch (Exception e) {
		    }
		    return 0;
		}
		
		/**
		 * Formats the current time with the default locale.
		 */
		public static String getDate( String nFormat ){
	    	Calendar c = Calendar.getInstance();
	    	SimpleDateFormat df = new SimpleDateFormat( nFormat, Locale.getDefault());
	    	return df.format(c.getTime());
	    }

		/**
		 * Formats the given epoch milliseconds; the pattern "yyyyMMddHHmm" gives a 12-digit
		 * string.
		 */
		public static String getDate( String nFormat, final long nTime ){
			SimpleDateFormat df = new SimpleDateFormat( nFormat, Locale.getDefault());
	    	return df.format(nTime);
		}
	}
}
