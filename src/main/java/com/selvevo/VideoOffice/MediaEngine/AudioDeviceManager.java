/*
 * Owns audio routing and volume for a call-style session on an activity. The constructor saves the
 * device's current audio mode, switches to communication mode (or leaves it alone when screen
 * mirroring), turns on the speaker, sets up volume, checks for a connected Bluetooth headset and
 * registers a wired-headset receiver. Headset plug events and Bluetooth SCO callbacks update two
 * flags, m_nMicState and m_bBluetooth, and both feed SetStreamMode, which puts output on the
 * speaker only when neither is active. Volume is handled either by the system stream or by the
 * app's audio mixer, chosen by Global.g_bUseSystemVolume. onPause/onResume and Close undo and
 * reapply the mode change and stop or restart the Bluetooth helper.
 */
package com.selvevo.VideoOffice.MediaEngine;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.KeyEvent;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videoschool.standard.R;

import java.lang.reflect.Method;
import java.util.Set;

public class AudioDeviceManager {

    /**
     * The activity that receivers are registered on and whose volume-control stream is set.
     */
    private VideoOfficeActivity m_VOActivity = null;

    private BroadcastReceiver m_HeadsetReceiver;
    private BroadcastReceiver m_BTHeadsetReceiver;

    private BluetoothAdapter    m_BluetoothAdapter = null;
    private AudioManager        m_AudioManager = null;

    private boolean m_bHeadsetReceiver = false;
    private boolean m_bBTHeadsetReceiver = false;
    private boolean m_bBluetooth = false;

    /**
     * Taken from the headset broadcast's "state" extra; any non-zero value, including -1 when the
     * extra is missing, counts as a plugged headset.
     */
    private int     m_nMicState = 0;    // 0(mic off), 1(mic on)
    /**
     * The mode found at construction, put back by Close and onPause.
     */
    private int     m_nLastAudioMode = 0; // 0(normal)
    /**
     * Stays 200 when the mixer controls volume; replaced by the output stream's own maximum when
     * system volume is used.
     */
    private int     m_nOutputMaxVolume = 200;

    /**
     * While true the audio mode is never switched to communication mode and output goes to
     * STREAM_MUSIC.
     */
    private boolean m_bIsScreenMirroring = false;

    private BluetoothHelper m_BluetoothHelper = null;

    /**
     * Applied in the constructor and onResume; replaced by MODE_IN_CALL on the listed device
     * models.
     */
    private int m_nAudioMode = AudioManager.MODE_IN_COMMUNICATION;

    @SuppressLint("NewApi")
    public AudioDeviceManager(AudioManager audioManager, VideoOfficeActivity VOActivity, boolean bIsScreenMirroring) {

        m_AudioManager = audioManager;
        m_VOActivity = VOActivity;
        m_bIsScreenMirroring = bIsScreenMirroring;

        // Started first so Bluetooth callbacks can update m_bBluetooth and reroute audio from the
        // start.
        m_BluetoothHelper = new BluetoothHelper(VOActivity);
        m_BluetoothHelper.start();

        VOALogger.error("AudioDeviceManager", "AudioDeviceManager", "setSpeakerphoneOn(true)");
        if (m_AudioManager != null) {
            // Must be read before setMode below, or the mode restored later would be the one this
            // class set.
            m_nLastAudioMode = m_AudioManager.getMode();  // 기존 설정값 저장
            // Matches any model string containing either prefix, so every variant in those model
            // series gets in-call mode.
            if (Build.MODEL.contains("SM-T72") || Build.MODEL.contains("SM-T86")) {
                m_nAudioMode = AudioManager.MODE_IN_CALL;
            }

            // Mirroring leaves the mode untouched and moves output to STREAM_MUSIC; Close checks
            // this stream type to decide whether to restore the mode.
            if (m_bIsScreenMirroring) {
                Global.g_nOutputStreamType = AudioManager.STREAM_MUSIC;
            } else {
                m_AudioManager.setMode(m_nAudioMode);
            }
            m_AudioManager.setSpeakerphoneOn(true);

            // With system volume the app works in the stream's own steps, for example 0 to 15,
            // starting from the current level.
            if (Global.g_bUseSystemVolume) {
                m_nOutputMaxVolume = m_AudioManager.getStreamMaxVolume(Global.g_nOutputStreamType);
                Global.g_nOutputVolume = m_AudioManager.getStreamVolume(Global.g_nOutputStreamType);
            } else {
                // Otherwise the stream is pinned at its maximum and loudness is scaled by the
                // mixer, starting at 100 on its 0 to 200 scale.
                int nStreamMaxVolume = m_AudioManager.getStreamMaxVolume(Global.g_nOutputStreamType);
                m_AudioManager.setStreamVolume(Global.g_nOutputStreamType, nStreamMaxVolume, 8);
                Global.g_nOutputVolume = 100;
            }

            try {
                // Looked up by reflection; if the method is missing or the call fails, the
                // exception is logged and Global.g_nOutputLatency keeps its previous value.
                Class mAudioManager = m_AudioManager.getClass();
                Method getOutputLatency = mAudioManager.getMethod("getOutputLatency", int.class);
                Object Latency = getOutputLatency.invoke(m_AudioManager, Global.g_nOutputStreamType);
                Global.g_nOutputLatency = (Integer)Latency;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (m_BluetoothAdapter != null) {
                Set<BluetoothDevice> pairedDevices = m_BluetoothAdapter.getBondedDevices();
                // The headset profile is only checked when at least one device is bonded;
                // otherwise m_bBluetooth stays false.
                if (pairedDevices.size() > 0) {
                        int a2dp = m_BluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                        if (a2dp == BluetoothProfile.STATE_CONNECTED) {
                            VOALogger.error("AudioDeviceManager", "AudioDeviceManager", "Bluetooth device already connected !!!");
                            m_bBluetooth = true;
                        } else {
                            m_bBluetooth = false;
                        }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Each plug or unplug broadcast stores the new state and reruns routing through
            // SetStreamMode.
            m_HeadsetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    VOALogger.error("HeadsetReceiverandler", "onReceive", String.format("HeadsetReceiverandler action : %s", intent.getAction()));
                    if (intent.getAction().equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
                        m_nMicState = intent.getIntExtra("state", -1);
                        String strName = intent.getStringExtra("name");
                        int nMic = intent.getIntExtra("microphone", -1);
                        VOALogger.info("HeadsetHandler", "onReceive", String.format("Mic %s (Name:%s, nMic:%d)", m_nMicState != 0 ? "on" : "off", strName, nMic));
                        SetStreamMode();
                    }
                }
            };
            IntentFilter receiveFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            m_VOActivity.registerReceiver(m_HeadsetReceiver, receiveFilter);
            // Set only after registration succeeds, so Close never unregisters a receiver that was
            // not registered.
            m_bHeadsetReceiver = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the Bluetooth helper, unregisters receivers, restores the saved mode and turns the
     * speaker off; any exception is swallowed so teardown cannot throw.
     */
    public void Close() {
        if (StartupParam.m_bDebugMode) {
            VOALogger.info("AudioDeviceManager", "Close", "Close() called");
        }
        try {
            if(m_BluetoothHelper !=null)  m_BluetoothHelper.stop();

            if (m_bHeadsetReceiver && m_HeadsetReceiver != null) {
                try {
                    // Cleared before unregistering so a second Close skips this step even if the
                    // unregister call throws.
                    m_bHeadsetReceiver = false;
                    m_VOActivity.unregisterReceiver(m_HeadsetReceiver);
                    m_HeadsetReceiver = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (m_bBTHeadsetReceiver && m_BTHeadsetReceiver != null) {
                try {
                    m_bBTHeadsetReceiver = false;
                    m_VOActivity.unregisterReceiver(m_BTHeadsetReceiver);
                    m_BTHeadsetReceiver = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (m_AudioManager != null) {
                // 화면 미러링(STREAM_MUSIC) 중에는 Mode 를 되돌리지 않음
                if (Global.g_nOutputStreamType != AudioManager.STREAM_MUSIC) {
                    m_AudioManager.setMode(m_nLastAudioMode);
                }
            }

            if (m_AudioManager != null) {
                // The speaker is switched off only when it is on.
                if (m_AudioManager.isSpeakerphoneOn()) {
                    m_AudioManager.setSpeakerphoneOn(false);
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Bluetooth headset callbacks: a headset connecting alone changes nothing, SCO audio
     * connecting marks Bluetooth active and reroutes, and the headset disconnecting clears the
     * flag and reroutes.
     */
    private class BluetoothHelper extends  BluetoothHeadsetUtils {

        public BluetoothHelper(Context aContext) {
            super(aContext);
        }

        @Override
        public void onHeadsetConnected() {
            VOALogger.error("BluetoothHelper", "onHeadsetConnected", "Headset connected...");
        }

        @Override
        public void onHeadsetDisconnected() {
            VOALogger.error("BluetoothHelper", "onHeadsetDisconnected", "Bluetooth headset disconnected !!!");
            // Cleared before rerouting so SetStreamMode can fall back to the speaker when no wired
            // headset is plugged.
            m_bBluetooth = false;
            if(m_AudioManager !=null){
                VOALogger.error("BluetoothHelper", "onHeadsetDisconnected", "setBluetoothScoOn(false)");
                SetStreamMode();
            }
        }

        @Override
        public void onScoAudioConnected() {
            VOALogger.error("BluetoothHelper", "onHeadsetDisconnected", "onScoAudioConnected()");
            // Set before rerouting so SetStreamMode turns the speaker off for the Bluetooth
            // headset.
            m_bBluetooth = true;
            SetStreamMode();
        }

        @Override
        public void onScoAudioDisconnected() {
            VOALogger.error("BluetoothHelper", "onHeadsetDisconnected", "onScoAudioDisconnected()");
        }
    }

    /**
     * Only sets the global input source and output stream to the voice-call pair; it does not
     * touch the AudioManager.
     */
    @SuppressLint("NewApi")
    public static void SetOutputStreamType() {

        Global.g_nInputStreamType = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        Global.g_nOutputStreamType = AudioManager.STREAM_VOICE_CALL;
    }

    /**
     * Speaker on only when no wired headset and no Bluetooth audio are active; for example,
     * plugging a headset (m_nMicState 1) turns the speaker off and, once a session is initialized,
     * shows the headset-plugged message.
     */
    public void SetStreamMode() {
        try {
            if ((m_nMicState == 0) && (m_bBluetooth == false)) {
                VOALogger.error("AudioDeviceManager", "setStreamMode", "setSpeakerphoneOn(true)");
                if (m_AudioManager != null) {
                    m_AudioManager.setSpeakerphoneOn(true);
                }
                // The unplugged message is skipped while mirroring and before a session is
                // initialized.
                if (m_bIsScreenMirroring == false) {
                    if(Global.g_bVOInitialized) {
                        Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_headset_unplugged), 1, false);
                    }
                }
            } else {
                VOALogger.error("AudioDeviceManager", "setStreamMode", "setSpeakerphoneOn(false)");
                if (m_AudioManager != null) {
                    m_AudioManager.setSpeakerphoneOn(false);
                }
                if(Global.g_bVOInitialized) {
                    if (m_bBluetooth)
                        Global.getMainActivity().toastMsgInformation(Utility.getString(R.string.msg_btheadset_plugged));
                    else
                        Global.getMainActivity().toastMsgInformation(Utility.getString(R.string.msg_headset_plugged));
                }
            }

            // 재생 음량 조절 타입 지정
            if (m_VOActivity.getVolumeControlStream() != Global.g_nOutputStreamType) {
                // Makes the hardware volume keys act on the same stream the app plays on.
                m_VOActivity.setVolumeControlStream(Global.g_nOutputStreamType);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from whichever side owns the volume; returns 0 if that side is not available.
     */
    private int GetVolume() {
        int nVolume = 0;
        if (Global.g_bUseSystemVolume) {
            if (m_AudioManager != null) {
                nVolume = m_AudioManager.getStreamVolume(Global.g_nOutputStreamType);
            }
        } else {
            if (Global.g_pAudioMixer != null) {
                nVolume = Global.g_pAudioMixer.GetVolume();
            }
        }
        return nVolume;
    }

    /**
     * The global value is updated first, even when neither the AudioManager nor the mixer is
     * available to apply it.
     */
    private void SetVolume(int nVolume, boolean bShowDialog) {
        Global.g_nOutputVolume = nVolume;
        if (Global.g_bUseSystemVolume) {
            if (m_AudioManager != null) {
                m_AudioManager.setStreamVolume(Global.g_nOutputStreamType, nVolume, 8);
            }
        } else {
            // 볼륨 0~200
            if (Global.g_pAudioMixer != null) {
                Global.g_pAudioMixer.SetVolume(nVolume);
            }
        }

        VOALogger.info("AudioDeviceManager", "setVolume", String.format("volume : %d", nVolume));

        // The volume dialog is opened with the current value and the maximum the first time, then
        // only updated while it stays open.
        if (Global.g_pVolumeDialog != null && bShowDialog) {
            if (!Global.g_pVolumeDialog.IsOpen()) {
                Global.g_pVolumeDialog.OpenDialog(nVolume, m_nOutputMaxVolume);
            } else {
                Global.g_pVolumeDialog.SetVolume(nVolume);
            }
        }
    }

    /**
     * One step down: 1 for the system stream or 10 for the mixer, clamped at 0, so a mixer volume
     * of 5 becomes 0.
     */
    private void VolumeDown() {

        int nVolume = GetVolume();

        if (Global.g_bUseSystemVolume) {
            nVolume--;
        } else {
            nVolume -= 10;
        }
        nVolume = Math.max(nVolume, 0);
        SetVolume(nVolume, true);
    }

    /**
     * One step up, clamped at the maximum: a mixer volume of 195 becomes 205 and then 200, and a
     * system stream at 15 of 15 stays at 15.
     */
    private void VolumeUp() {

        int nVolume = GetVolume();

        if (Global.g_bUseSystemVolume) {
            nVolume++;
        } else {
            nVolume += 10;
        }
        nVolume = Math.min(nVolume, m_nOutputMaxVolume);
        SetVolume(nVolume, true);
    }

	// KEYCODE_VOLUME_DOWN == 25
	// KEYCODE_VOLUME_UP == 24
    public void onKeyVolume(int keyCode, KeyEvent event) {
        // Only the two volume keys act; any other key code is ignored.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
   			VolumeDown();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
   			VolumeUp();
        }
    }

    public int GetMaxVolume() {
        return m_nOutputMaxVolume;
    }

    /**
     * Restores the saved mode even while mirroring, unlike Close, which skips that when output is
     * on STREAM_MUSIC.
     */
    public void onPause() {
        if (m_BluetoothHelper != null) {
            m_BluetoothHelper.stop();
        }
        if (m_AudioManager != null) {
            m_AudioManager.setMode(m_nLastAudioMode);
        }
    }

    /**
     * Reapplies communication mode unless mirroring, restarts the helper, and ends with
     * SetStreamMode so routing matches the current headset and Bluetooth flags.
     */
    public void onResume() {
        if (!m_bIsScreenMirroring) {
            if (m_AudioManager != null) {
                m_AudioManager.setMode(m_nAudioMode);
            }
        }

        if (m_BluetoothHelper != null) {
            m_BluetoothHelper.start();
        }

        // With mixer-controlled volume the stream is pinned at its maximum again, as in the
        // constructor.
        if (!Global.g_bUseSystemVolume) {
            if (m_AudioManager != null) {
                int nStreamMaxVolume = m_AudioManager.getStreamMaxVolume(Global.g_nOutputStreamType);
                m_AudioManager.setStreamVolume(Global.g_nOutputStreamType, nStreamMaxVolume, 8);
            }
        }

        SetStreamMode();
    }
}
