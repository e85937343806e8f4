/*
 * Shows a small floating overlay that updates socket send and receive rates, Wi-Fi signal strength
 * and CPU usage once a second. OpenDialog starts the shared CPU monitor, builds the window and
 * schedules two self-repeating handler messages. On each tick the network handler reads the byte
 * counters kept in SocketUtility and then zeroes them, so each reading covers the bytes counted
 * since the previous tick. Global.g_bCheckNetwork keeps the network loop running, and CloseDialog
 * clears it, drops pending messages and stops the monitor. Touching the overlay switches between
 * byte and bit rates, and dragging it moves the window.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.CPUMonitor;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.videoschool.standard.R;

public class NetworkStatusDialog extends DialogBase
{
	/**
	 * Filled in only by the constructor, and only when the active network was Wi-Fi at that
	 * moment; while it is null the signal section of each tick is skipped.
	 */
	private ConnectivityManager m_ConnectivityManager = null;
	private WifiManager m_WifiManager = null;
	private ViewGroup m_ParentView = null;
	/**
	 * Last computed rates; the unit (KB/s, Mbps or Kbps) depends on the display mode and on the
	 * size of the value.
	 */
	private double m_ulSentBytePerSec = 0;
	private double m_ulRecvBytePerSec = 0;
	private TextView m_TxText = null;
	private TextView m_RxText = null;
	private TextView m_RssiText = null;
	private TextView m_CPUText = null;
	private ImageView m_RssiImage = null;
	/**
	 * True shows bit rates (Mbps or Kbps) and false shows KB/s; every touch release flips it.
	 */
	private boolean m_bShowMbps = true;
	private boolean m_bIsOpen = false;
	/**
	 * Level of the icon last drawn, 0 to 4; OpenDialog sets it to -1 so the first reading always
	 * draws an icon.
	 */
	private int m_nLastWifiLevel = 0;
	
	/**
	 * Checks the network type only once, here, so a later switch to Wi-Fi shows no signal readings
	 * until a new instance is created.
	 */
	public NetworkStatusDialog(ViewGroup parent)
	{
		m_ParentView = parent;
		if (Global.getMainActivity() != null) {
			m_ConnectivityManager = (ConnectivityManager)Global.getMainActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			if(m_ConnectivityManager != null) {
				NetworkInfo netInfo = m_ConnectivityManager.getActiveNetworkInfo();
				if (netInfo != null) {
					int nNetworkType = netInfo.getType();
					String strSubTypeName = netInfo.getSubtypeName();
					int nNetTypeSub = netInfo.getSubtype();
					switch (nNetworkType) {
					case ConnectivityManager.TYPE_MOBILE:
						break;
					case ConnectivityManager.TYPE_WIFI:
						m_WifiManager = (WifiManager)Global.getMainActivity().getSystemService(Context.WIFI_SERVICE);
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Stops and forgets the global CPU monitor, so the next OpenDialog creates a fresh one.
	 */
	public void CloseDialog()
	{
		if(Global.g_pCPUMonitor != null){
			Global.g_pCPUMonitor.Stop();
			Global.g_pCPUMonitor = null;
		}
		
		// Clearing the flag stops the network handler from scheduling its next tick, and
		// removeMessages drops any tick already queued.
		Global.g_bCheckNetwork = false;
		m_hCheckNetwork.removeMessages(0);
		// The CPU handler always schedules its next run, so removing its queued message is the
		// only thing that stops it.
		m_hUpdateCPUUsage.removeMessages(0);
		
		if (m_PopupDialog != null) {
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			m_bIsOpen = false;
		}
	}
	
	public boolean IsOpen()
	{
		return m_bIsOpen;
	}
	
	@SuppressLint("RtlHardcoded")
	public void OpenDialog()
	{
		// The monitor is global and is created only if none exists, so reopening reuses a running
		// monitor.
		if(Global.g_pCPUMonitor == null){
			Global.g_pCPUMonitor = new CPUMonitor();
			Global.g_pCPUMonitor.Start();
		}
		
		// While a dialog exists, a second call does nothing beyond the monitor check above.
		if (m_PopupDialog == null) {
			
			LayoutInflater layoutInflater = (LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_PopupWindowView = layoutInflater.inflate(R.layout.dialog_network, m_ParentView, false);
			
			try {
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				 
				m_PopupWindowView.setLayoutParams(params);
				// UNSPECIFIED specs let the layout report its natural size, which later becomes
				// the window's width and height.
				m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
						View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED));
	             
				m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			m_TxText = m_PopupWindowView.findViewById(R.id.text_tx);
			m_RxText = m_PopupWindowView.findViewById(R.id.text_rx);
			m_RssiText = m_PopupWindowView.findViewById(R.id.text_rssi);
			m_CPUText = m_PopupWindowView.findViewById(R.id.text_cpu);
			m_RssiImage = m_PopupWindowView.findViewById(R.id.image_rssi);
			m_nLastWifiLevel = -1;
			
			m_PopupDialog = new Dialog(m_ParentView.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			// No dimming, NOT_TOUCH_MODAL lets touches outside the overlay reach the windows
			// behind it, and NOT_FOCUSABLE keeps input focus off the overlay.
			m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			
			WindowManager.LayoutParams lp = m_PopupDialog.getWindow().getAttributes();
			lp.width  = m_PopupWindowView.getMeasuredWidth();
			lp.height = m_PopupWindowView.getMeasuredHeight();
			m_PopupDialog.getWindow().setAttributes(lp);
			
			m_PopupDialog.setCancelable(false);
			m_PopupDialog.show();
			m_bIsOpen = true;
			
			Global.g_bCheckNetwork = true;
			// The first network tick runs one second after opening, and each tick schedules the
			// next while the flag stays set.
			m_hCheckNetwork.sendEmptyMessageDelayed(0, 1000);
			
			WindowManager.LayoutParams lay = m_PopupDialog.getWindow().getAttributes();
			// The overlay starts in the bottom-right corner; a drag switches it to top-left
			// gravity so that x and y become screen offsets.
			lay.gravity =  android.view.Gravity.RIGHT | android.view.Gravity.BOTTOM;
			m_PopupDialog.getWindow().setAttributes(lay);
			
			// Touching switches the display unit; dragging moves the window
			m_PopupWindowView.setOnTouchListener(new View.OnTouchListener() {
				private int lastX, lastY;
				
				@Override
				@SuppressLint({ "ClickableViewAccessibility", "RtlHardcoded" })
				public boolean onTouch(View arg0, MotionEvent event) {
					
					switch (event.getAction()) {
				    case MotionEvent.ACTION_DOWN:
				        // Records where the finger is inside the view, so that a drag keeps that
				        // point under the finger.
				        lastX = (int) event.getX();
				        lastY = (int) event.getY();
				        break;
				
				    case MotionEvent.ACTION_UP:
				        // Every release toggles the unit, including the release that ends a drag.
				        m_bShowMbps = !m_bShowMbps;
				        break;
				
				    case MotionEvent.ACTION_MOVE:
				        // Example: touch down at (20, 10) inside the view, finger now at raw (300,
				        // 400), so the window's top-left corner goes to (280, 390).
				        int dx = (int) event.getRawX() - lastX;
				        int dy = (int) event.getRawY() - lastY;

				        int left = dx;
				        int top  = dy;
	
				    	WindowManager.LayoutParams lay = m_PopupDialog.getWindow().getAttributes();
				        lay.gravity = android.view.Gravity.LEFT |android.view.Gravity.TOP;
				        
				        lay.x = left;
				        lay.y = top;
				        m_PopupDialog.getWindow().setAttributes(lay);
				        break;
					}	
				// Consumes every event so that the listener keeps receiving the move and up events
				// of the gesture.
				return true;
				}
				});
			
			m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface paramDialogInterface) {
					NetworkStatusDialog.this.CloseDialog();
				}
			});
			
			m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Volume keys go to the audio device manager on key-down only, and returning
					// true consumes both the down and up events.
					if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
						if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
							Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						return true;
					}else{
						// Back is passed to the main activity, and returning false lets the
						// dialog's own handling run; since the dialog is not cancelable, that
						// handling does not close it.
						if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
							Global.getMainActivity().onBackPressed();
						return false;
					}
				}
			});
			
			m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
			// The monitor always exists at this point because of the check at the top of the
			// method.
			if(Global.g_pCPUMonitor != null)
				m_hUpdateCPUUsage.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	/**
	 * Does nothing when the dialog is closed or the stream is already set.
	 */
	public void setVolumeControlStream(int streamType){
		if(m_PopupDialog != null && m_PopupDialog.getVolumeControlStream() != streamType)
			m_PopupDialog.setVolumeControlStream(streamType);
	}
	
	/**
	 * Turns the bytes counted since the last tick into a rate, which treats the interval as one
	 * second, then zeroes the counters. Values above the limits below are shown in red.
	 */
	private Handler m_hCheckNetwork = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			if(m_bShowMbps == false)
			{
				// Example: 250,000 bytes gives 250.00 KB/s, shown in red because it is above 200.
				m_ulSentBytePerSec = SocketUtility.m_ulSentDataSize / 1000.0;
				if(m_ulSentBytePerSec > 200)
					m_TxText.setTextColor(Color.RED);
				else
					m_TxText.setTextColor(Color.WHITE);
				m_TxText.setText(String.format("%.2f KB/s", m_ulSentBytePerSec));
				// The send counter is zeroed in each branch here; the receive counter is zeroed
				// once, after both branches.
				SocketUtility.m_ulSentDataSize = 0;
				m_ulRecvBytePerSec = SocketUtility.m_ulRecvDataSize / 1000.0;
				if(m_ulRecvBytePerSec > 200)
					m_RxText.setTextColor(Color.RED);
				else
					m_RxText.setTextColor(Color.WHITE);
				m_RxText.setText(String.format("%.2f KB/s", m_ulRecvBytePerSec));
			}
			else
			{
				// Example: 250,000 bytes × 8 / 1,000,000 = 2.000 Mbps, red above 1.6. With 100,000
				// bytes the result is 0.8, not above 1, so the else branch shows 800.0 Kbps, red
				// above 500.
				m_ulSentBytePerSec = SocketUtility.m_ulSentDataSize * 8.0 / 1000000.0 ;
				if(m_ulSentBytePerSec > 1)
				{
					if(m_ulSentBytePerSec > 1.6)
						m_TxText.setTextColor(Color.RED);
					else
						m_TxText.setTextColor(Color.WHITE);
					m_TxText.setText(String.format("%.3f Mbps", m_ulSentBytePerSec));
				}
				else
				{
					m_ulSentBytePerSec = SocketUtility.m_ulSentDataSize * 8.0 / 1000.0 ;
					if(m_ulSentBytePerSec > 500)
						m_TxText.setTextColor(Color.RED);
					else
						m_TxText.setTextColor(Color.WHITE);
					
					m_TxText.setText(String.format("%.1f Kbps", m_ulSentBytePerSec));
				}
				
				SocketUtility.m_ulSentDataSize = 0;
				m_ulRecvBytePerSec = SocketUtility.m_ulRecvDataSize * 8.0 / 1000000.0 ;
				if(m_ulRecvBytePerSec > 1)
				{
					if(m_ulRecvBytePerSec > 1.6)
						m_RxText.setTextColor(Color.RED);
					else
						m_RxText.setTextColor(Color.WHITE);
					m_RxText.setText(String.format("%.3f Mbps", m_ulRecvBytePerSec));
				}
				else
				{
					m_ulRecvBytePerSec = SocketUtility.m_ulRecvDataSize * 8.0 / 1000.0 ;
					if(m_ulRecvBytePerSec > 500)
						m_RxText.setTextColor(Color.RED);
					else
						m_RxText.setTextColor(Color.WHITE);
						
					m_RxText.setText(String.format("%.1f Kbps", m_ulRecvBytePerSec));
				}
				
			}
			SocketUtility.m_ulRecvDataSize = 0;
			
			// Skipped when Wi-Fi was not the active network at construction or is not enabled now;
			// the signal views then keep their last content.
			if (m_WifiManager != null && m_WifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				
				WifiManager wifiService = (WifiManager) Global.getMainActivity().getSystemService(Context.WIFI_SERVICE);
				
				if (wifiService != null)
				{
					WifiInfo connectionInfo = wifiService.getConnectionInfo();
					
					if (connectionInfo != null) {
						
						int rssi  = connectionInfo.getRssi();
						// With 5 levels the result is 0 to 4. The icon changes only when the level
						// changes. OpenDialog resets the last level to -1, so the first reading
						// always sets the icon.
						int level = WifiManager.calculateSignalLevel(rssi, 5);
						
						if (m_RssiImage != null && m_nLastWifiLevel != level) {
							
							if (level == 4) {
								m_RssiImage.setImageResource(R.drawable.ic_signal_wifi_4);
							}
							else if (level == 3) {
								m_RssiImage.setImageResource(R.drawable.ic_signal_wifi_3);
							}
							else if (level == 2) {
								m_RssiImage.setImageResource(R.drawable.ic_signal_wifi_2);
							}
							else if (level == 1) {
								m_RssiImage.setImageResource(R.drawable.ic_signal_wifi_1);
							}
							else {
								m_RssiImage.setImageResource(R.drawable.ic_signal_wifi_0);
							}
							
							m_nLastWifiLevel = level;
						}
						
						// Levels 0 and 1 show in red.
						if(level <= 1)
							m_RssiText.setTextColor(Color.RED);
						else
							m_RssiText.setTextColor(Color.WHITE);
						m_RssiText.setText(String.format("%d dBm [ %d ]", rssi, level));
					}else
					{
						m_RssiImage.setImageResource(R.drawable.ic_signal_wifi_0);
						m_RssiText.setText(String.format("%d dBm [ %d ]", 0, 0));
					}
				}
				else
				{
					m_RssiImage.setImageResource(R.drawable.ic_signal_wifi_0);
					m_RssiText.setText(String.format("%d dBm [ %d ]", 0, 0));
				}
			}
			
			// Schedules the next tick only while the dialog is open, because CloseDialog clears
			// the flag.
			if(Global.g_bCheckNetwork)
				m_hCheckNetwork.sendEmptyMessageDelayed(0, 1000);
			return true;
		}
	});
	
	/**
	 * Shows the two static values that CPUMonitor holds and schedules the next run with no
	 * condition; the text turns red above 50.
	 */
	private Handler m_hUpdateCPUUsage = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			if(CPUMonitor.m_cPUVOA > 50)
				m_CPUText.setTextColor(Color.RED);
			else
				m_CPUText.setTextColor(Color.WHITE);
			// Both values are cut to integers; the percent signs are passed as character arguments
			// for %s.
			m_CPUText.setText(String.format("%d %s ( %d %s ) ", (int) CPUMonitor.m_cPUVOA,'%', (int) CPUMonitor.m_cPUTotalP,'%'));
			m_hUpdateCPUUsage.sendEmptyMessageDelayed(0, 1000);
			return true;
		}
	});
}
