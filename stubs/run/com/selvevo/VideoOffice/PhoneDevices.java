/*
 * Stands in for the phone's camera, microphone, speaker, surface compositor and push channel, for the launcher
 * (RunApp) on Robolectric:
 *   camera      a back (id 0) and a front (id 1) camera registered with Robolectric's ShadowCamera; while the app
 *               previews, frames in the preview size it set (NV21) reach its preview callback in real time at its
 *               preview frame rate: a picture computed here, a colour taken from the user name with a bar that
 *               moves (front: a white bar going right; back: the opposite colour and a dark bar going down)
 *   surfaces    each shown SurfaceView gets surfaceCreated / surfaceChanged with its real size, and
 *               surfaceDestroyed once it is hidden, at once when it leaves its window, and as its activity's
 *               windows stop (before onStop), as the window system does; they come back when it resumes
 *   microphone  AudioRecord reads give a 440 Hz tone, paced in real time (ShadowAudioRecord's source)
 *   speaker     AudioTrack takes 16-bit writes (Robolectric's shadow takes bytes only), paced in real time
 *   pixels      an ARGB_8888 bitmap's copyPixelsFromBuffer / copyPixelsToBuffer take and give the bytes R,G,B,A
 *               as on a phone (the host's native graphics keeps them as B,G,R,A)
 *   push        a data message (title, msg, param) handed to the app's FcmMessagingService as Firebase does;
 *               the default ringtone is playable, and WRITE_SETTINGS (granted by the user in the system
 *               settings) is granted at launch
 */
package com.selvevo.VideoOffice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.RingtoneManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNativeBitmap;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class PhoneDevices {
    private static final List<PhoneCamera> previewing = new CopyOnWriteArrayList<>();
    private static final Map<SurfaceView, String> surfaces = new WeakHashMap<>();
    private static final Map<View, Activity> stopped = new HashMap<>();   // the windows of stopped activities
    private static final Map<AudioRecord, Tone> tones = Collections.synchronizedMap(new WeakHashMap<>());   // asked for at each read
    private static final AtomicLong frames = new AtomicLong(), spoken = new AtomicLong(), heard = new AtomicLong(), heardSound = new AtomicLong();
    private static String lastCamera = "";

    private PhoneDevices() { }

    /** At launch: the two cameras, the microphone, the WRITE_SETTINGS grant and the ringtone. */
    static void install(Application app) {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);    // a phone's usual sensor orientations; the
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);  // launcher's landscape screen is at ROTATION_90
        ShadowAudioRecord.setSourceProvider(record -> tones.computeIfAbsent(record, r -> new Tone(r.getSampleRate())));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** From the launcher's run loop on the main thread: surface callbacks, then the camera frames that are due. */
    static void tick() {
        List<SurfaceView> shown = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        stopped.values().removeIf(a -> a.isResumed() || a.isDestroyed());
        for (String name : wm.getViewRootNames())
            if (!stopped.containsKey(wm.getRootView(name))) findSurfaces(wm.getRootView(name), shown);
        for (SurfaceView v : new ArrayList<>(surfaces.keySet())) if (!shown.contains(v)) destroy(v);
        for (SurfaceView v : shown) {
            String size = v.getWidth() + "x" + v.getHeight();
            if (size.equals(surfaces.get(v))) continue;
            ShadowSurfaceView.FakeSurfaceHolder h = holder(v);
            if (!surfaces.containsKey(v)) {
                v.addOnAttachStateChangeListener(DETACHED);
                for (SurfaceHolder.Callback c : h.getCallbacks()) c.surfaceCreated(v.getHolder());
            }
            surfaces.put(v, size);
            h.emitSurfaceChanged(h.getRequestedFormat(), v.getWidth(), v.getHeight());
        }
        for (PhoneCamera c : previewing) c.frameIfDue();
    }

    /** From the launcher before it stops an activity: its windows (its own, its dialogs') stop, their surfaces destroyed. */
    static void stop(Activity a) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root == a.getWindow().getDecorView() || owner(root.getContext()) == a) stopped.put(root, a);
        }
        for (SurfaceView v : new ArrayList<>(surfaces.keySet())) if (stopped.get(v.getRootView()) == a) destroy(v);
    }

    /** The activity that a window's context belongs to, or the innermost context if none. */
    static Context owner(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    private static final View.OnAttachStateChangeListener DETACHED = new View.OnAttachStateChangeListener() {
        @Override public void onViewAttachedToWindow(View v) { }
        @Override public void onViewDetachedFromWindow(View v) { if (surfaces.containsKey(v)) destroy((SurfaceView) v); }
    };

    private static void destroy(SurfaceView v) {
        surfaces.remove(v);
        v.removeOnAttachStateChangeListener(DETACHED);
        for (SurfaceHolder.Callback c : holder(v).getCallbacks()) c.surfaceDestroyed(v.getHolder());
    }

    private static ShadowSurfaceView.FakeSurfaceHolder holder(SurfaceView v) {
        return ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
    }

    private static void findSurfaces(View v, List<SurfaceView> out) {
        if (v == null || !v.isShown()) return;
        if (v instanceof SurfaceView && v.isAttachedToWindow() && v.getWidth() > 0 && v.getHeight() > 0) out.add((SurfaceView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findSurfaces(((ViewGroup) v).getChildAt(i), out);
    }

    /** What the devices did since the last call, for the launcher's line after each step. */
    static String status() {
        return "camera " + frames.getAndSet(0) + " frames" + lastCamera + ", microphone " + spoken.getAndSet(0)
                + " samples, speaker took " + heard.getAndSet(0) + " samples (" + heardSound.getAndSet(0) + " not silent)";
    }

    /** The step push:TITLE|MESSAGE|LINK: Firebase hands the data message to the app's service on a worker thread. */
    static void push(String arg) throws InterruptedException {
        String[] f = Arrays.copyOf(arg.split("\\|", 3), 3);
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "launcher")
                .putExtra("title", f[0]).putExtra("msg", f[1]).putExtra("param", f[2]);
        FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
        Thread t = new Thread(() -> service.handleIntent(intent), "Firebase-Messaging-Intent-Handle");
        t.start();
        t.join(10000);
    }

    /** A camera: Robolectric's, plus frames for the preview callback while previewing. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        @RealObject private Camera camera;
        private boolean front;
        private long next;

        @Implementation
        protected static Camera open() {
            return open(0);
        }

        @Implementation
        protected static Camera open(int id) {
            Camera c = ShadowCamera.open(id);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            ((PhoneCamera) Shadow.extract(c)).front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            return c;
        }

        @Implementation
        @Override
        protected void startPreview() {
            super.startPreview();
            next = System.currentTimeMillis();
            if (!previewing.contains(this)) previewing.add(this);
        }

        @Implementation
        @Override
        protected void stopPreview() {
            previewing.remove(this);
            super.stopPreview();
        }

        @Implementation
        @Override
        protected void release() {
            previewing.remove(this);
            super.release();
        }

        void frameIfDue() {
            long now = System.currentTimeMillis();
            if (now < next) return;
            Camera.Parameters p = camera.getParameters();
            next = Math.max(next + 1000 / Math.max(1, p.getPreviewFrameRate()), now - 100);
            Camera.Size s = p.getPreviewSize();
            lastCamera = " (" + (front ? "front " : "back ") + s.width + "x" + s.height + " NV21 at " + p.getPreviewFrameRate() + "/s)";
            frames.incrementAndGet();
            invokePreviewCallback(picture(s.width, s.height, now));
        }

        /** NV21: the user's colour with a bar that moves once across every 3.7 seconds. */
        private byte[] picture(int w, int h, long now) {
            StartupParam sp = Global.g_pStartupParam;
            int hash = (sp != null && sp.userName != null ? sp.userName : "").hashCode() * 0x9E3779B1;
            int r = 64 + (hash & 127), g = 64 + (hash >> 8 & 127), b = 64 + (hash >> 16 & 127);
            if (!front) { r = 255 - r; g = 255 - g; b = 255 - b; }
            byte[] f = new byte[w * h * 3 / 2];
            int y = (77 * r + 150 * g + 29 * b) >> 8, u = ((-43 * r - 85 * g + 128 * b) >> 8) + 128, v = ((128 * r - 107 * g - 21 * b) >> 8) + 128;
            int along = front ? w : h, bar = Math.max(2, along / 8), pos = (int) (now % 3700 * (along + bar) / 3700) - bar;
            for (int j = 0; j < h; j++)
                for (int i = 0; i < w; i++) {
                    int at = front ? i : j;
                    f[j * w + i] = (byte) (at >= pos && at < pos + bar ? (front ? 235 : 16) : y);
                }
            for (int j = 0; j < h / 2; j++)
                for (int i = 0; i < w / 2; i++) {
                    int at = front ? 2 * i : 2 * j, k = w * h + j * w + 2 * i;
                    boolean grey = at >= pos && at < pos + bar;   // the bar has no tint
                    f[k] = (byte) (grey ? 128 : v);
                    f[k + 1] = (byte) (grey ? 128 : u);
                }
            return f;
        }
    }

    /** The microphone: a 440 Hz tone, each read returning when its samples would have been spoken. */
    private static final class Tone implements ShadowAudioRecord.AudioRecordSource {
        private final int rate;
        private long start, done;

        Tone(int rate) { this.rate = Math.max(8000, rate); }

        @Override
        public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
            short[] s = new short[size / 2];
            readInShortArray(s, 0, s.length, blocking);
            for (int i = 0; i < s.length; i++) { buf[off + 2 * i] = (byte) s[i]; buf[off + 2 * i + 1] = (byte) (s[i] >> 8); }
            return s.length * 2;
        }

        @Override
        public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
            long now = System.nanoTime();
            if (start == 0 || now - due(done) > 500_000_000L) start = now - done * 1_000_000_000L / rate;   // drop what was missed
            for (int i = 0; i < size; i++) buf[off + i] = (short) (6000 * Math.sin(2 * Math.PI * 440 * (done + i) / rate));
            done += size;
            sleepUntil(due(done));
            spoken.addAndGet(size);
            return size;
        }

        private long due(long samples) { return start + samples * 1_000_000_000L / rate; }
    }

    private static void sleepUntil(long nanoTime) {
        for (long wait; (wait = nanoTime - System.nanoTime()) > 0; ) {
            try { Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L)); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
        }
    }

    /** The speaker: Robolectric's AudioTrack, plus 16-bit writes that return as fast as a playing track drains. */
    @Implements(AudioTrack.class)
    public static class PhoneSpeaker extends ShadowAudioTrack {
        @RealObject private AudioTrack track;
        private long queued, last;
        private double played;

        @Implementation
        protected int native_write_short(short[] data, int off, int size, int format, boolean blocking) {
            int rate = track.getSampleRate(), n = size / Math.max(1, track.getChannelCount());
            long room = Math.max(n, Math.max(track.getBufferSizeInFrames(), rate / 10));
            while (drain(rate) && blocking && queued + n - played > room) sleepUntil(System.nanoTime() + 5_000_000L);
            queued += n;
            int sound = 0;
            for (int i = off; i < off + size; i++) if (data[i] != 0) sound++;
            heard.addAndGet(size);
            heardSound.addAndGet(sound);
            return size;
        }

        /** Advances the play position of a playing track; false while it is not playing. */
        private boolean drain(int rate) {
            long now = System.nanoTime();
            boolean playing = track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
            if (playing && last != 0) played = Math.min(queued, played + (now - last) * (double) rate / 1e9);
            last = now;
            return playing;
        }
    }

    /** Bitmaps under native graphics, with a phone's byte order (R,G,B,A) for ARGB_8888 pixel copies. */
    @Implements(value = Bitmap.class, isInAndroidSdk = false, callNativeMethodsByDefault = true, shadowPicker = PhonePixels.Picker.class)
    public static class PhonePixels extends ShadowNativeBitmap {
        @RealObject private Bitmap bitmap;

        @Implementation
        protected void copyPixelsFromBuffer(Buffer src) {
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 || !(src instanceof ByteBuffer)) { copy("copyPixelsFromBuffer", src); return; }
            ByteBuffer from = (ByteBuffer) src, swapped = swap(from);
            copy("copyPixelsFromBuffer", swapped);
            from.position(from.position() + swapped.position());
        }

        @Implementation
        protected void copyPixelsToBuffer(Buffer dst) {
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 || !(dst instanceof ByteBuffer)) { copy("copyPixelsToBuffer", dst); return; }
            ByteBuffer to = (ByteBuffer) dst, host = ByteBuffer.allocate(to.remaining());
            copy("copyPixelsToBuffer", host);
            host.flip();
            to.put(swap(host));
        }

        private void copy(String method, Buffer b) {
            Shadow.directlyOn(bitmap, Bitmap.class, method, ClassParameter.from(Buffer.class, b));
        }

        /** The remaining bytes with R and B of each pixel exchanged, in a new buffer at position 0. */
        private static ByteBuffer swap(ByteBuffer b) {
            int at = b.position(), n = b.remaining();
            ByteBuffer out = ByteBuffer.allocate(n);
            for (int i = 0; i < n; i++) out.put(i, b.get(at + (i % 4 == 3 ? i : i - i % 4 + 2 - i % 4)));
            return out;
        }

        public static final class Picker extends GraphicsShadowPicker<Object> {
            public Picker() { super(ShadowLegacyBitmap.class, PhonePixels.class); }
        }
    }
}
