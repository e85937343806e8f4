package com.selvevo.VideoOffice.MediaEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.AVHeader;
import com.selvevo.VideoOffice.Network.AudioMixer;
import com.selvevo.VideoOffice.Network.ChannelView;
import com.selvevo.VideoOffice.Network.SocketAudioThread;
import com.selvevo.VideoOffice.Network.SocketVideoThread;
import com.selvevo.VideoOffice.UI.VideoConfMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

/** Capture, encode, decode through the project's media classes and the Java stand-in of Native. */
@RunWith(RobolectricTestRunner.class)
public class MediaPipelineTest {
	private static final int W = 640, H = 480;
	private Activity m_Activity;
	private CameraCapture m_Capture;
	private ChannelView m_View;

	/** Keeps what the project hands to the socket instead of sending it. */
	static class SentVideo extends SocketVideoThread {
		byte[] data; AVHeader header;
		@Override public void SendData(byte[] d, int n, AVHeader h) { if (data == null) { data = Arrays.copyOf(d, n); header = h; } }
	}
	static class SentAudio extends SocketAudioThread {
		byte[] data; AVHeader header;
		@Override public void SendData(byte[] d, int n, AVHeader h) { data = Arrays.copyOf(d, n); header = h; }
	}
	static class PlayedAudio extends AudioMixer {
		byte[] data;
		@Override public void PlayDecodedAudioData(int ch, byte[] d, int n, int peak) { data = Arrays.copyOf(d, n); }
	}

	@Before
	public void setUp() throws Exception {
		Global.Init();
		Global.g_bAVPrcsOneThread = false;		// decode on the calling thread
		Global.g_bAVPrcsSyncThread = false;
		Global.g_nMaxVideoCount = 4;
		m_Activity = Robolectric.buildActivity(Activity.class).setup().get();
		Global.g_pVideoMain = new VideoConfMain(m_Activity);
	}

	@After
	public void tearDown() {
		if (m_View != null) m_View.Close(true);
		if (Global.g_pAudioMixer != null) Global.g_pAudioMixer.Close();
		if (m_Capture != null) m_Capture.Close();
		Global.g_pAudioMixer = null;
		Global.g_pSocketAudioThread = null;
		Global.g_pSocketVideoThread = null;
	}

	/** A camera with a started preview as the media-file source feeds it (no rotation). */
	private void startCapture() throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, info);
		File noCam = File.createTempFile("nocam", ".png");
		Global.g_strNoCamImagePath = noCam.getPath();
		Global.g_bMediaCapture = true;
		Global.g_nCameraFixMode = 1;			// VGA capture and encode
		m_Capture = new CameraCapture(m_Activity);
		m_Activity.setContentView(m_Capture);
		m_Capture.surfaceChanged(m_Capture.getHolder(), 0, W, H);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** NV21 frame: left half red (Y 76, U 85, V 255), right half blue (Y 29, U 255, V 107). */
	private static byte[] redBlueNV21() {
		byte[] f = new byte[W * H * 3 / 2];
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				f[y * W + x] = (byte) (x < W / 2 ? 76 : 29);
		for (int i = W * H; i < f.length; i += 2) {
			boolean left = ((i - W * H) % W) < W / 2;
			f[i] = (byte) (left ? 255 : 107);		// V first in NV21
			f[i + 1] = (byte) (left ? 85 : 255);
		}
		return f;
	}

	private void sendFrame(byte[] nv21) {
		m_Capture.new MediaPreviewCallback(m_Capture).onPreviewFrame(nv21, nv21.length, W, H, Global.GetTickCount() + 1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void assertColor(int r, int g, int b, int er, int eg, int eb, int tol) {
		String msg = r + "," + g + "," + b;
		assertEquals(msg, er, r, tol);
		assertEquals(msg, eg, g, tol);
		assertEquals(msg, eb, b, tol);
	}

	@Test
	public void cameraFrameBecomesRgbaSelfView() throws Exception {
		startCapture();
		sendFrame(redBlueNV21());
		byte[] rgba = (byte[]) field(m_Capture, "m_btVideoRGBData");
		int left = (H / 2 * W + W / 4) * 4, right = (H / 2 * W + W * 3 / 4) * 4;
		assertColor(rgba[left] & 0xFF, rgba[left + 1] & 0xFF, rgba[left + 2] & 0xFF, 254, 0, 0, 2);
		assertColor(rgba[right] & 0xFF, rgba[right + 1] & 0xFF, rgba[right + 2] & 0xFF, 0, 0, 254, 2);
		assertEquals((byte) 0xFF, rgba[left + 3]);
	}

	@Test
	public void cameraH264KeyFrameDecodesInChannelView() throws Exception {
		Global.g_nCurrChannelNum = 2;
		SentVideo sent = new SentVideo();
		Global.g_pSocketVideoThread = sent;
		startCapture();
		sendFrame(redBlueNV21());
		assertNotNull("no video sent", sent.data);
		assertEquals(1, sent.header.cFrameType);	// key frame

		m_View = new ChannelView(m_Activity, null, false);
		assertTrue(m_View.Init(7, (short) 0, (short) -1));
		m_View.OnRemoteVideoData(sent.data, sent.data.length, sent.header);
		byte[] rgb565 = (byte[]) field(m_View, "m_btPixelBuffer");
		for (int x : new int[] {W / 4, W * 3 / 4}) {
			int p = (H / 2 * W + x) * 2, v = (rgb565[p] & 0xFF) | ((rgb565[p + 1] & 0xFF) << 8);
			int r = (v >> 11) * 255 / 31, g = ((v >> 5) & 63) * 255 / 63, b = (v & 31) * 255 / 31;
			if (x < W / 2) assertColor(r, g, b, 254, 0, 0, 16);
			else assertColor(r, g, b, 0, 0, 254, 16);
		}
	}

	@Test
	public void brokenKeyFrameMakesChannelWaitForTheNext() {
		m_View = new ChannelView(m_Activity, null, false);
		assertTrue(m_View.Init(7, (short) 0, (short) -1));
		AVHeader header = new AVHeader(true);
		header.cFrameType = 1;
		byte[] junk = {0, 0, 0, 1, 0x65, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A};	// IDR slice without SPS/PPS
		m_View.OnRemoteVideoData(junk, junk.length, header);
		assertTrue(m_View.m_bWantKeyFrame);
	}

	@Test
	public void microphoneToneComesBackAtTheSameLevel() throws Exception {
		Global.g_nCurrChannelNum = 2;
		Global.g_bAuthority = true;
		SentAudio sent = new SentAudio();
		Global.g_pSocketAudioThread = sent;
		PlayedAudio played = new PlayedAudio();
		Global.g_pAudioMixer = played;
		AudioInputThread mic = new AudioInputThread();
		mic.SetAudioIndex(7, (short) 0);
		m_View = new ChannelView(m_Activity, null, false);
		assertTrue(m_View.Init(7, (short) -1, (short) 0));

		// a 60 ms tone in 20 ms frames; the last frame is past the codec's start-up delay
		int n = Global.g_nEncInBUFSIZE / 2;
		double inSum = 0, outSum = 0;
		for (int f = 0; f < 3; f++) {
			byte[] pcm = new byte[n * 2];
			inSum = 0;
			for (int i = 0; i < n; i++) {
				int s = (int) (8000 * Math.sin(2 * Math.PI * 500 * (f * n + i) / Global.g_nEncSAMPLERATE));
				pcm[2 * i] = (byte) s; pcm[2 * i + 1] = (byte) (s >> 8);
				inSum += (double) s * s;
			}
			sent.data = null;
			mic.AudioChannelSendProc(pcm, pcm.length, 1000 + 20 * f);
			assertNotNull("no audio sent", sent.data);
			int len = sent.data[0] & 0xFF;
			assertEquals(sent.data.length - 1, len);
			played.data = null;
			m_View.OnRemoteAudioData(Arrays.copyOfRange(sent.data, 1, 1 + len), len, sent.header, 1);
			assertNotNull("nothing played", played.data);
			assertEquals(pcm.length, played.data.length);
		}
		mic.Close();
		assertEquals(24, sent.header.nPeakValue * 100 / 32767, 1);	// level 8000 of 32767
		for (int i = 0; i < n; i++) {
			int s = (short) ((played.data[2 * i] & 0xFF) | (played.data[2 * i + 1] << 8));
			outSum += (double) s * s;
		}
		assertEquals(1.0, Math.sqrt(outSum / inSum), 0.2);
	}
}
