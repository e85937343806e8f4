package com.selvevo.VideoOffice.MediaEngine;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import com.selvevo.VideoOffice.Common.VOALogger;

import java.util.List;

/**
 * Follows a Bluetooth headset and routes call audio over its SCO link while it is connected.
 * Subclasses get the four callbacks on the main thread. Without Bluetooth hardware, with
 * Bluetooth off or without the Bluetooth permission, start() does nothing and returns false.
 */
public abstract class BluetoothHeadsetUtils
{
	private static final String TAG = "BluetoothHeadsetUtils";

	private final Context m_Context;
	private final AudioManager m_AudioManager;
	private final BluetoothAdapter m_BluetoothAdapter;

	private BluetoothHeadset m_BluetoothHeadset = null;
	private boolean m_bStarted = false;
	private boolean m_bReceiverRegistered = false;
	private boolean m_bHeadsetConnected = false;
	private boolean m_bScoStarted = false;
	private boolean m_bScoConnected = false;

	public BluetoothHeadsetUtils(Context context)
	{
		m_Context = context;
		AudioManager audioManager = null;
		BluetoothAdapter adapter = null;
		try
		{
			audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		catch(Exception e)
		{
			VOALogger.error(TAG, "BluetoothHeadsetUtils", e.toString());
		}
		m_AudioManager = audioManager;
		m_BluetoothAdapter = adapter;
	}

	public abstract void onHeadsetConnected();

	public abstract void onHeadsetDisconnected();

	public abstract void onScoAudioConnected();

	public abstract void onScoAudioDisconnected();

	/**
	 * Starts following the headset; a second call while started does nothing. Returns whether
	 * headset tracking runs.
	 */
	public boolean start()
	{
		if(m_bStarted)
			return true;
		if(m_BluetoothAdapter == null || m_AudioManager == null || !hasPermission())
			return false;

		try
		{
			if(!m_BluetoothAdapter.isEnabled() || !m_AudioManager.isBluetoothScoAvailableOffCall())
				return false;

			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
			m_Context.registerReceiver(m_Receiver, filter);
			m_bReceiverRegistered = true;

			m_bStarted = m_BluetoothAdapter.getProfileProxy(m_Context, m_ProfileListener, BluetoothProfile.HEADSET);
			if(!m_bStarted)
				unregisterReceiver();
		}
		catch(Exception e)
		{
			VOALogger.error(TAG, "start", e.toString());
			unregisterReceiver();
			m_bStarted = false;
		}
		return m_bStarted;
	}

	/**
	 * Stops SCO and headset tracking; harmless when not started.
	 */
	public void stop()
	{
		if(!m_bStarted)
			return;
		m_bStarted = false;

		try
		{
			stopSco();
			unregisterReceiver();
			if(m_BluetoothHeadset != null)
			{
				m_BluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, m_BluetoothHeadset);
				m_BluetoothHeadset = null;
			}
		}
		catch(Exception e)
		{
			VOALogger.error(TAG, "stop", e.toString());
		}
		m_bHeadsetConnected = false;
		m_bScoConnected = false;
	}

	private boolean hasPermission()
	{
		if(Build.VERSION.SDK_INT >= 31)
			return m_Context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
		return true;
	}

	private void unregisterReceiver()
	{
		if(m_bReceiverRegistered)
		{
			m_bReceiverRegistered = false;
			try
			{
				m_Context.unregisterReceiver(m_Receiver);
			}
			catch(Exception e)
			{
				// not registered
			}
		}
	}

	private void startSco()
	{
		if(m_bScoStarted)
			return;
		try
		{
			m_AudioManager.startBluetoothSco();
			m_AudioManager.setBluetoothScoOn(true);
			m_bScoStarted = true;
		}
		catch(Exception e)
		{
			VOALogger.error(TAG, "startSco", e.toString());
		}
	}

	private void stopSco()
	{
		if(!m_bScoStarted)
			return;
		m_bScoStarted = false;
		try
		{
			m_AudioManager.setBluetoothScoOn(false);
			m_AudioManager.stopBluetoothSco();
		}
		catch(Exception e)
		{
			VOALogger.error(TAG, "stopSco", e.toString());
		}
	}

	private void headsetConnected()
	{
		if(m_bHeadsetConnected)
			return;
		m_bHeadsetConnected = true;
		onHeadsetConnected();
		startSco();
	}

	private void headsetDisconnected()
	{
		if(!m_bHeadsetConnected)
			return;
		m_bHeadsetConnected = false;
		stopSco();
		onHeadsetDisconnected();
	}

	private final BluetoothProfile.ServiceListener m_ProfileListener = new BluetoothProfile.ServiceListener()
	{
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy)
		{
			if(profile != BluetoothProfile.HEADSET)
				return;
			m_BluetoothHeadset = (BluetoothHeadset)proxy;
			if(!m_bStarted)
			{
				m_BluetoothHeadset = null;
				m_BluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
				return;
			}
			try
			{
				List<BluetoothDevice> devices = m_BluetoothHeadset.getConnectedDevices();
				if(devices != null && !devices.isEmpty())
					headsetConnected();
			}
			catch(SecurityException e)
			{
				VOALogger.error(TAG, "onServiceConnected", "No Bluetooth permission: " + e.getMessage());
			}
		}

		@Override
		public void onServiceDisconnected(int profile)
		{
			if(profile != BluetoothProfile.HEADSET)
				return;
			m_BluetoothHeadset = null;
			headsetDisconnected();
		}
	};

	private final BroadcastReceiver m_Receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();
			if(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(strAction))
			{
				int nState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
				if(nState == BluetoothProfile.STATE_CONNECTED)
					headsetConnected();
				else if(nState == BluetoothProfile.STATE_DISCONNECTED)
					headsetDisconnected();
			}
			else if(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(strAction))
			{
				int nState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
				if(nState == AudioManager.SCO_AUDIO_STATE_CONNECTED)
				{
					if(!m_bScoConnected)
					{
						m_bScoConnected = true;
						onScoAudioConnected();
					}
				}
				else if(nState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED)
				{
					if(m_bScoConnected)
					{
						m_bScoConnected = false;
						onScoAudioDisconnected();
					}
				}
			}
		}
	};
}
