package com.selvevo.VideoOffice.MediaEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.FileShare.SocketFSThread;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.Network.AudioMixer;
import com.selvevo.VideoOffice.Network.ChannelView;
import com.selvevo.VideoOffice.Network.MediaNetManager;
import com.selvevo.VideoOffice.Network.PacketManager;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.VideoConfMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * See and hear the others, send my camera and microphone, camera off and camera switch: the media
 * sockets against a loopback server that plays the relay, with the program's own threads between
 * the wire and the speaker, the tile and the encoders.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
	private static final int W = 320, H = 240;
	private ServerSocket m_Server;
	private Socket m_Audio, m_Video;
	private Activity m_Activity;
	private Speaker m_Speaker;
	private CameraCapture m_Capture;
	private MediaCapture m_Movie;
	private final int m_nSavedOutputVolume = Global.g_nOutputVolume;
	private volatile int m_nMicReads;

	/** The loudspeaker: keeps every block the mixer plays that is not silence. */
	static class Speaker extends AudioTrack {
		final List<short[]> blocks = new ArrayList<>();
		Speaker() { super(AudioManager.STREAM_VOICE_CALL, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM); }
		@Override public synchronized int write(short[] data, int off, int n) {
			for (int i = off; i < off + n; i++) if (data[i] != 0) { short[] b = new short[n]; System.arraycopy(data, off, b, 0, n); blocks.add(b); break; }
			return n;
		}
		synchronized int count() { return blocks.size(); }
		synchronized short[] block(int i) { return blocks.get(i); }
	}

	@Before
	public void setUp() throws Exception {
		Global.g_bGlobalInitialized = false;
		Global.Init();
		StartupParam.initParams();
		m_Activity = Robolectric.buildActivity(Activity.class).setup().get();
		m_Server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Global.g_pStartupParam = new StartupParam(null);
		Global.g_pStartupParam.mwAddress = new InetSocketAddress("127.0.0.1", m_Server.getLocalPort());
		StartupParam.m_bUseWhiteboardSharing = false;
		Global.g_MyTSockH = "77";
		Global.g_nMySocketH = 77;
		Global.g_nMaxVideoCount = 4;
		Global.g_strNoCamImagePath = File.createTempFile("nocam", ".png").getPath();
		Global.g_pVideoMain = new VideoConfMain(m_Activity);
		Global.g_pAudioMixer = new AudioMixer();
		Global.g_pAudioMixer.StartPlay();
		m_Speaker = new Speaker();
		Field f = AudioMixer.class.getDeclaredField("m_AudioTrack");
		f.setAccessible(true);
		f.set(Global.g_pAudioMixer, m_Speaker);
		Global.g_pVOManager = new VONetManager(null);
	}

	@After
	public void tearDown() throws Exception {
		if (Global.g_pMediaNetManager != null) Global.g_pMediaNetManager.Close();
		Global.g_pVideoMain.Close(false);
		Global.g_pAudioMixer.Close();
		if (Global.g_pAudioInput != null) Global.g_pAudioInput.Close();
		if (m_Capture != null) m_Capture.Close();
		if (m_Movie != null) m_Movie.Stop();
		Global.g_nOutputVolume = m_nSavedOutputVolume;
		ShadowAudioRecord.clearSource();
		Native.setEncodeVolume(100);
		m_Server.close();
		if (m_Audio != null) m_Audio.close();
		if (m_Video != null) m_Video.close();
		Global.g_pMediaNetManager = null;
		Global.g_pVOManager = null;
		Global.g_pAudioInput = null;
		Global.g_pVOMain = null;
		Global.g_pVideoMain = null;
		Global.g_pAudioMixer = null;
		Global.g_pCameraCapture = null;
		Global.g_pStartupParam = null;
	}

	/** The room is joined: both media sockets open, say hello with my handle and get their OK. */
	private void joinMedia() throws Exception {
		MediaNetManager net = new MediaNetManager();
		Global.g_pMediaNetManager = net;
		assertTrue(net.Connect());
		Socket a = m_Server.accept(), b = m_Server.accept();
		net.StartVideo(0);
		net.StartAudio(0);
		for (Socket s : new Socket[] {a, b}) {
			s.setSoTimeout(5000);
			String hello = readText(s);
			if (hello.equals("AS1\b77")) m_Audio = s;
			else if (hello.equals("VS1\b77")) m_Video = s;
		}
		assertNotNull(m_Audio);
		assertNotNull(m_Video);
		m_Audio.getOutputStream().write("ASOK\t".getBytes("US-ASCII"));
		m_Video.getOutputStream().write("VSOK\t".getBytes("US-ASCII"));
	}

	private static String readText(Socket s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = s.getInputStream().read()) != '\t'; ) sb.append((char) c);
		return sb.toString();
	}

	/** The server's SUA line for one member, through the command socket's parser. */
	private static void sua(String sockH, String right, String audioIndex, String videoIndex) {
		String[] f = {"SUA", "1", sockH, Utility.base64Encoding("U" + sockH), Utility.base64Encoding("-"), "DEMO", "1", "127.0.0.1",
				"255.255.255.0", "1.2.3.4", right, audioIndex, videoIndex, "1", "70", "70", "2", Utility.base64Encoding("u" + sockH), "2"};
		PacketManager.getInstance().doCommand(String.join("\b", f) + "\t");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] tone(int frame, int amp) {
		byte[] pcm = new byte[640];
		for (int i = 0; i < 320; i++) {
			int s = (int) (amp * Math.sin(2 * Math.PI * 500 * (frame * 320 + i) / 16000.0));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		return pcm;
	}

	private static byte[] red(int w, int h) {
		byte[] rgba = new byte[w * h * 4];
		for (int i = 0; i < rgba.length; i += 4) { rgba[i] = (byte) 255; rgba[i + 3] = (byte) 255; }
		return rgba;
	}

	private static boolean isRed565(byte[] p, int off) {
		int v = (p[off] & 0xFF) | ((p[off + 1] & 0xFF) << 8);
		return (v >> 11) > 25 && ((v >> 5) & 63) < 12 && (v & 31) < 6;
	}

	private static void waitFor(String what, java.util.concurrent.Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError(what);
			Thread.sleep(10);
		}
	}

	@Test
	public void remoteSpeakerIsHeardAtTheKeyVolumeAndSeen() throws Exception {
		joinMedia();
		sua("12", "Speaker", "2", "1");
		ChannelView view = (ChannelView) Global.g_pVideoMain.GetChannelView(12);
		assertNotNull(view);
		// five presses of the volume-down key: the mixer's 100 becomes 50
		AudioDeviceManager keys = new AudioDeviceManager((AudioManager) m_Activity.getSystemService(Context.AUDIO_SERVICE), null, false);
		for (int i = 0; i < 5; i++) keys.onKeyVolume(KeyEvent.KEYCODE_VOLUME_DOWN, null);

		// the relay forwards six 20 ms frames of the peer's tone (audio index 2 on the wire) ...
		OutputStream out = m_Audio.getOutputStream();
		Native.initSoundEncoder((short) 3, false, 0);
		byte[] enc = new byte[700];
		short[] vol = {0};
		for (int f = 0; f < 6; f++) {
			int n = Native.encodeSoundData(tone(f, 8000), (short) 640, enc, vol);
			ByteBuffer b = ByteBuffer.allocate(17 + n).order(ByteOrder.LITTLE_ENDIAN);
			b.put((byte) 0xF1).put((byte) 3).putShort((short) (n + 1)).putShort((short) 7864).putInt(12)
					.put((byte) 2).put((byte) 1).putInt(1000 + 20 * f).put((byte) n).put(enc, 0, n);
			out.write(b.array());
		}
		// ... and two video frames 100 ms apart
		Native.initMediaEncoder(false, (short) W, (short) H, (short) W, (short) H, (short) 35, (short) 15, 6, 0);
		byte[] frame = new byte[200000];
		for (int f = 0; f < 2; f++) {
			int n = Native.encodeMediaData(red(W, H), W * H * 4, frame);
			ByteBuffer b = ByteBuffer.allocate(18 + Math.abs(n)).order(ByteOrder.LITTLE_ENDIAN);
			b.put((byte) 0xF2).putInt(Math.abs(n)).putInt(12).put((byte) (n < 0 ? 1 : 2)).putShort((short) W).putShort((short) H)
					.putInt(1000 + 100 * f).put(frame, 0, Math.abs(n));
			m_Video.getOutputStream().write(b.array());
		}

		waitFor("nothing played", () -> m_Speaker.count() >= 4);
		short[] last = m_Speaker.block(3);
		double sum = 0;
		for (short s : last) sum += (double) s * s;
		assertEquals(4000 / Math.sqrt(2), Math.sqrt(sum / last.length), 4000 * 0.25);

		Field px = ChannelView.class.getDeclaredField("m_btPixelBuffer");
		px.setAccessible(true);
		waitFor("no picture", () -> { byte[] p = (byte[]) px.get(view); return p != null && isRed565(p, (H / 2 * W + W / 2) * 2); });
	}

	/** A microphone that gives a 20 ms frame of tone every 20 ms, and a camera fed by the media-file path. */
	private void startMicAndCamera() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				Utility.Sleep(20);
				System.arraycopy(tone(m_nMicReads++ % 50, 8000), 0, buf, off, Math.min(len, 640));
				return len;
			}
		});
		Global.g_pAudioInput = new AudioInputThread();
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, info);
		Global.g_bMediaCapture = true;
		m_Capture = new CameraCapture(m_Activity);
		m_Activity.setContentView(m_Capture);
		m_Capture.surfaceChanged(m_Capture.getHolder(), 0, W, H);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A red NV21 frame from the camera at tick t. */
	private void cameraFrame(long t) {
		byte[] f = new byte[W * H * 3 / 2];
		for (int i = 0; i < W * H; i++) f[i] = 76;
		for (int i = W * H; i < f.length; i += 2) { f[i] = (byte) 255; f[i + 1] = 85; }
		m_Capture.new MediaPreviewCallback(m_Capture).onPreviewFrame(f, f.length, W, H, t);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One packet from the relay's side of a socket: header (little-endian) followed by the payload. */
	private static ByteBuffer readPacket(Socket s, boolean video) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] head = new byte[video ? 18 : 16];
		in.readFully(head);
		ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
		int size = video ? h.getInt(1) : h.getShort(2) & 0xFFFF;
		ByteBuffer p = ByteBuffer.allocate(head.length + size).order(ByteOrder.LITTLE_ENDIAN);
		p.put(head);
		in.readFully(p.array(), head.length, size);
		return p;
	}

	/** Decodes a sent camera packet at its header's size, as a receiver would; true when its centre is red. */
	private static boolean sentPictureIsRed(ByteBuffer v) {
		short w = v.getShort(10), h = v.getShort(12);
		byte[] out = new byte[w * h * 2];
		Native.initVideoDecoder((short) 901, 4);
		int n = Native.decodeVideoData((short) 901, java.util.Arrays.copyOfRange(v.array(), 18, v.capacity()), v.capacity() - 18,
				w, h, w, h, out, out.length, v.get(9) == 1);
		assertTrue(n > 0);
		return isRed565(out, (h / 2 * w + w / 2) * 2);
	}

	@Test
	public void speakerSendsCameraAndMicrophoneAndMicGainApplies() throws Exception {
		startMicAndCamera();
		joinMedia();
		sua("77", "Speaker", "1", "1");
		sua("12", "General", "2", "2");
		assertEquals(2, Global.g_nCurrChannelNum);

		ByteBuffer a = readPacket(m_Audio, false);
		assertEquals((byte) 0xF1, a.get(0));
		assertEquals(3, a.get(1));
		assertEquals(77, a.getInt(6));
		assertEquals(1, a.get(10));				// my audio index 0, sent one-based
		assertEquals(1, a.get(11));				// one frame ...
		int len = a.get(16) & 0xFF;				// ... with its length byte
		assertEquals(a.capacity() - 17, len);
		byte[] pcm = new byte[1280];
		assertEquals(640, Native.decodeAudioData((short) 900, (short) 3, java.util.Arrays.copyOfRange(a.array(), 17, 17 + len), len, pcm));
		int peak = a.getShort(4);
		assertEquals(24 * 32767 / 100, peak, 400);	// the tone's level 8000

		// the mic gain slider of the settings halves what the others hear
		Native.setEncodeVolume(50);
		int full = peak, n = 0;
		while (peak > full * 3 / 4 && n++ < 50) peak = readPacket(m_Audio, false).getShort(4);
		assertEquals(12 * 32767 / 100, peak, 400);

		cameraFrame(1000);
		ByteBuffer v = readPacket(m_Video, true);
		assertEquals((byte) 0xF2, v.get(0));
		assertEquals(77, v.getInt(5));
		assertEquals(1, v.get(9));				// the first frame is a key frame
		assertTrue(sentPictureIsRed(v));
	}

	@Test
	public void nothingIsSentAloneAndNoSoundWithoutTheSpeakerRight() throws Exception {
		startMicAndCamera();
		joinMedia();
		sua("77", "General", "1", "1");
		cameraFrame(1000);
		Thread.sleep(200);
		assertEquals(0, m_Video.getInputStream().available());

		sua("12", "Speaker", "2", "2");
		int reads = m_nMicReads;
		cameraFrame(2000);
		assertEquals(1, readPacket(m_Video, true).get(9));	// the first frame sent is a key frame
		waitFor("microphone stopped", () -> m_nMicReads > reads + 10);
		assertEquals(0, m_Audio.getInputStream().available());
	}

	@Test
	public void cameraOffSendsTheNoCameraPictureInstead() throws Exception {
		startMicAndCamera();
		joinMedia();
		sua("77", "Speaker", "1", "1");
		sua("12", "General", "2", "2");
		cameraFrame(1000);
		assertTrue(sentPictureIsRed(readPacket(m_Video, true)));

		// the toolbar's camera on/off button
		Global.g_bCameraOnline = false;
		m_Capture.SetOnline(Global.g_bCameraOnline);
		cameraFrame(2200);
		ByteBuffer v = readPacket(m_Video, true);
		assertEquals(1, v.get(9));
		assertTrue(!sentPictureIsRed(v));
	}

	@Test
	public void aMissingNoCameraPictureKeepsTheOneInUse() throws Exception {
		startMicAndCamera();
		Field f = CameraCapture.class.getDeclaredField("m_NoCamBitmap");
		f.setAccessible(true);
		// the settings' picture was deleted meanwhile: the picture in use is kept, not recycled
		assertFalse(m_Capture.SetNoCamImage(new File(Global.g_strNoCamImagePath).getParent() + "/gone.png"));
		assertFalse(((android.graphics.Bitmap) f.get(m_Capture)).isRecycled());
	}

	@Test
	public void aDownloadThatStopsShortIsNotKept() throws Exception {
		Global.g_pVOMain = Robolectric.buildActivity(com.selvevo.VideoOffice.VideoOfficeMain.class).get();
		SocketFSThread fs = new SocketFSThread();
		assertTrue(fs.Connect());
		Socket s = m_Server.accept();
		fs.Start();
		s.getOutputStream().write("FSOK\t".getBytes("US-ASCII"));
		Thread.sleep(200);

		// 40 of the 100 bytes announced arrive, then nothing for more than ten seconds
		File file = new File(StorageInfo.GetDownloadDirectory(true) + "part.bin");
		assertTrue(fs.StartFileDownload("part.bin", 100));
		s.getOutputStream().write(new byte[40]);
		waitFor("nothing written", () -> file.length() == 40);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		waitFor("download still running", () -> !fs.IsOnDownloading());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		fs.Stop();
		s.close();
	}

	@Test
	public void cameraSwitchReopensTheOtherCamera() throws Exception {
		Global.g_pVOMain = Robolectric.buildActivity(com.selvevo.VideoOffice.VideoOfficeMain.class).get();
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		m_Capture = new CameraCapture(m_Activity);
		m_Activity.setContentView(m_Capture);
		m_Capture.surfaceChanged(m_Capture.getHolder(), 0, W, H);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// the toolbar's switch button asks for the other facing
		m_Capture.m_hSetCameraFacing.sendEmptyMessage(Camera.CameraInfo.CAMERA_FACING_BACK);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, m_Capture.m_nCameraFacing);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void droppedAudioSocketIsOpenedAgainWithItsHello() throws Exception {
		joinMedia();
		m_Audio.close();
		m_Server.setSoTimeout(20);
		Socket again = null;
		for (long end = System.currentTimeMillis() + 8000; again == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			try { again = m_Server.accept(); } catch (java.net.SocketTimeoutException e) { }
		}
		assertNotNull("no new audio socket", again);
		m_Audio = again;
		m_Audio.setSoTimeout(5000);
		assertEquals("AS1\b77", readText(m_Audio));
	}

	@Test
	public void oscilloscopesDrawTheWaveOfAnEightKilohertzFrame() {
		// codecs 2 and 5 give 20 ms frames of 160 samples, fewer than the 320 a 16 kHz trace spans
		int[] paths = {0};
		android.graphics.Canvas canvas = new android.graphics.Canvas() {
			@Override public void drawPath(android.graphics.Path path, android.graphics.Paint paint) { paths[0]++; }
		};
		new com.selvevo.VideoOffice.UI.OscilliscopeHelper().DrawOscilliscope(canvas, new short[160], 160, new android.graphics.Paint());
		new com.selvevo.VideoOffice.UI.OscilliscopeView(m_Activity).DrawOscilliscope(canvas, new short[160], 160, new android.graphics.Paint());
		assertEquals(2, paths[0]);
	}

	/** A movie file of one track, shared as the media player does through m_Movie. */
	private void startMovie(MediaFormat format, byte[] data) {
		String path = "/sdcard/" + format.getString(MediaFormat.KEY_MIME).replace('/', '.');
		format.setLong(MediaFormat.KEY_DURATION, 1000000);
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, data);
		m_Movie.Start(path);
	}

	/** The extractor as on a device, where selecting the selected track again (the sound engine does so before every read) changes nothing. */
	@Implements(MediaExtractor.class)
	public static class ReselectingExtractor extends ShadowMediaExtractor {
		private boolean m_bSelected;
		@Implementation @Override protected void selectTrack(int index) {
			if (m_bSelected) unselectTrack(index);
			super.selectTrack(index);
			m_bSelected = true;
		}
	}

	/** The first 20 ms the others are sent of a 16 kHz sound that repeats the given samples, played at the given volume. */
	private short[] firstMovieSound(int channels, int volume, short... samples) throws Exception {
		short[] pcm = new short[2048];
		for (int i = 0; i < pcm.length; i++) pcm[i] = samples[i % samples.length];
		byte[] data = new byte[pcm.length * 2];
		ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcm);
		Global.g_nOutputVolume = volume;
		AtomicReference<byte[]> sent = new AtomicReference<>();
		m_Movie = new MediaCapture(false);
		m_Movie.setPlaybackCallback((d, n, t) -> sent.compareAndSet(null, Arrays.copyOf(d, n)));
		startMovie(MediaFormat.createAudioFormat("audio/raw", 16000, channels), data);
		waitFor("no movie sound sent", () -> sent.get() != null);
		short[] out = new short[sent.get().length / 2];
		ByteBuffer.wrap(sent.get()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
		return out;
	}

	@Test
	@Config(shadows = ReselectingExtractor.class)
	public void movieStereoSoundIsSentAsTheMeanOfItsChannels() throws Exception {
		short[] out = firstMovieSound(2, 100, (short) 1000, (short) -3000);
		assertEquals(320, out.length);
		assertEquals(-1000, out[0]);
		assertEquals(-1000, out[319]);
	}

	@Test
	@Config(shadows = ReselectingExtractor.class)
	public void movieMonoSoundFollowsTheVolume() throws Exception {
		short[] out = firstMovieSound(1, 50, (short) 2000, (short) -2000);
		assertEquals(1000, out[0]);
		assertEquals(-1000, out[319]);
	}

	@Test
	@Config(shadows = ReselectingExtractor.class)
	public void aMovieWhoseDecoderCannotBeSetUpDoesNotPlay() throws Exception {
		ShadowMediaCodec.CodecConfig unsupported = new ShadowMediaCodec.CodecConfig(512, 512, new ShadowMediaCodec.CodecConfig.Codec() {
			@Override public void process(ByteBuffer in, ByteBuffer out) { }
			@Override public void onConfigured(MediaFormat f, Surface s, MediaCrypto c, int flags) { throw new IllegalStateException("unsupported"); }
		});
		ShadowMediaCodec.addDecoder("video/avc", unsupported);
		ShadowMediaCodec.addDecoder("audio/raw", unsupported);
		for (MediaFormat format : new MediaFormat[] {MediaFormat.createVideoFormat("video/avc", W, H), MediaFormat.createAudioFormat("audio/raw", 16000, 1)}) {
			List<Integer> status = Collections.synchronizedList(new ArrayList<>());
			m_Movie = new MediaCapture(false);
			m_Movie.setPlayStatusCallback(new MediaCapture.PlayStatusCallback() {
				@Override public void onPlayStatus(int s) { status.add(s); }
				@Override public void onPlayPosition(int position, int duration) { }
			});
			startMovie(format, new byte[4096]);
			Thread.sleep(300);
			// the decoder that failed its set-up is not started
			assertFalse(format.getString(MediaFormat.KEY_MIME), status.contains(MediaCapture.MEDIA_ENGINE_PLAY));
			m_Movie.Stop();
		}
	}
}
