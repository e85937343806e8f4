/*
 * Stands in for the phone's launcher, screen and touch: boots Robolectric with the project's manifest and
 * resources, starts the manifest's launcher activity (optionally with a launch URI as the intent data),
 * lets the main looper and the app's own threads run in real time (the Choreographer's frames paced as a
 * display's, one each 16 ms of the looper's clock), follows every startActivity, performs the user steps
 * given, and after each step writes a PNG of the top window (the dialog in front, or the activity; a dialog
 * of almost no size is not in front) to the output folder plus a line with the texts it shows (an image's
 * description, "(checked)" for a checked box, "[slider N/MAX]" for a slider).
 *
 * Screens are drawn with Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE from the pom; on Linux Arm,
 * which has no native graphics library in this Robolectric, the pom passes LEGACY: texts are printed, PNGs stay blank).
 *
 * mvn -B -q test-compile exec:exec@run-app [-Dlink=URI] [-Dsteps="wait:3000;tap:btn_ok;type:edit_name:Kim;back"]
 * Steps (separated by ';' or new lines; -Dsteps=@file reads them from a file):
 *   wait:MS         let the app run MS milliseconds
 *   tap:ID[:ROW]    tap the view with that id name in the top window (or, with no such id, the one showing that
 *                   text; if none there, in the activity behind); with ROW, the one in the list row that shows
 *                   the text ROW. The first clickable view from there up takes the tap, or else the list row
 *                   through its AdapterView (performItemClick); a disabled view takes no tap (a line says so)
 *   longpress:ID[:ROW]  a finger held on the middle of that view past the long-press time, then lifted (or taken
 *                   by a drag that the app starts)
 *   touch:X:Y       a tap at that pixel of the top window (down and up through its touch handling)
 *   drag:X1:Y1:X2:Y2  a stroke: down, moves, up; once the app has started a drag (startDrag, e.g. on a long-press),
 *                   that drag as the system carries it instead: STARTED to the views that listen, LOCATION along
 *                   the path (ENTERED and EXITED as it crosses views), DROP on the view at X2,Y2, then ENDED with
 *                   the drop's result
 *   pinch:X:Y:FROM:TO  two fingers around X,Y, from FROM to TO pixels apart (a zoom)
 *   type:ID:TEXT    set the text of that view (an EditText)
 *   back            the Back key (down and up) to the top window that takes keys
 *   key:NAME        that key (down and up) to the top window that takes keys, e.g. key:VOLUME_UP
 *   home            the Home key: the app goes to the background (pause, its surfaces destroyed, stop)
 *   resume          the app comes back to the front
 *   restart         closes what is open and starts the launcher activity again; the app's storage is kept
 *   copy:PATH       copies that file of this machine into the phone's storage (where the file picker opens)
 *   pick:NAME       while the app has the phone's gallery open (a pick of an image), answers it with that picture
 *                   of the phone's storage (RESULT_OK and its Uri); back leaves the gallery with RESULT_CANCELED
 *   follow[:TEXT]   play the browser for the top WebView: fetch the page it was asked to load and hand the
 *                   first link holding TEXT to the app's WebViewClient, as a tap on it would
 *   submit:QUERY    play the browser for the top WebView: send its page's GET form filled with QUERY
 *                   (name=Kim&room=Weekly), as typing into the form and pressing its button would
 *   push:TITLE|MESSAGE|LINK  a push data message (title, msg, param) for the app (PhoneDevices)
 * Each step's line also shows the toasts shown since the step before and the notifications showing. An activity
 * started for a result gets its result back when it finishes; a system screen this launcher cannot show
 * (screen-capture consent, ...) answers RESULT_CANCELED. An activity's recreate() puts a new instance, with the
 * old one's saved state, in its place (PhoneRecreate). A stopping activity's surfaces are destroyed
 * before onStop (PhoneDevices). As on a phone, ActivityManager.getRunningTasks lists the app's task while any of
 * its activities lives.
 */
package com.selvevo.VideoOffice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.out.println(result.wasSuccessful() ? "RunApp: OK" : "RunApp: FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The system's side of View.startDrag / startDragAndDrop (the real one needs window surfaces that Robolectric does
     * not have): the system takes the drag, the view's window root keeps its local state for the drag events, and the
     * launcher's next drag: step carries it. Static, as a View shadow's own instance methods reach only the views that
     * have no shadow class of their own; the shadow builder names the view.
     */
    @Implements(View.class)
    public static class PhoneDrag extends ShadowView {
        static ViewRootImpl window;
        static ClipData data;

        @Implementation
        protected static boolean startDragAndDrop(ClipData data, View.DragShadowBuilder builder, Object localState, int flags) {
            View v = builder != null ? builder.getView() : null;
            if (v == null || v.getViewRootImpl() == null) return false;
            window = v.getViewRootImpl();
            PhoneDrag.data = data;
            ReflectionHelpers.setField(window, "mLocalDragState", localState);
            System.out.println("RunApp: the app starts a drag (" + v.getClass().getSimpleName() + "); the next drag: step carries it");
            return true;
        }
    }

    /**
     * The system's side of Activity.recreate: as on a phone, it is carried out after the app's current message, by
     * the launcher's run loop, which puts a new instance in the old one's place (Launch.recreate).
     */
    @Implements(Activity.class)
    public static class PhoneRecreate extends ShadowActivity {
        static final List<Activity> asked = new ArrayList<>();

        @Implementation
        protected void recreate() {
            asked.add(realActivity);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = { PhoneDevices.PhoneCamera.class, PhoneDevices.PhoneSpeaker.class, PhoneDevices.PhonePixels.class,
            PhoneDrag.class, PhoneRecreate.class })
    public static class Launch {
        private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
        private final Map<Activity, Activity> resultTo = new HashMap<>();
        private File dir;
        private int shot, toasts;
        private long downTime;
        private boolean home;
        private Activity gallery;   // the activity that the phone's gallery is open over, for a pick
        private Intent galleryIntent;
        private static final long FRAME_MS = 16;   // about 60 frames a second
        private long clockAt;   // the real time that the main looper's clock has caught up with

        @Test
        public void launch() throws Exception {
            ShadowChoreographer.setPaused(true);   // a frame when the clock reaches the next vsync, as a display paces them
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME_MS));
            clockAt = System.currentTimeMillis();
            dir = new File(System.getProperty("runapp.out", "target/screens"));
            dir.mkdirs();
            Context app = RuntimeEnvironment.getApplication();
            PhoneDevices.install(RuntimeEnvironment.getApplication());
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            String link = System.getProperty("runapp.link", "");
            if (!link.isEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
            start(intent, null, -1);
            run(3000);
            snap("start");
            String steps = System.getProperty("runapp.steps", "");
            if (steps.startsWith("@")) steps = new String(Files.readAllBytes(new File(steps.substring(1)).toPath()), StandardCharsets.UTF_8);
            for (String step : steps.split("[;\n]")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                perform(step);
                snap(step);
            }
        }

        /** Starts the app's activity over the caller (paused, then stopped); a screen of the system answers RESULT_CANCELED. */
        private void start(Intent intent, Activity caller, int requestCode) {
            Class<? extends Activity> cls = null;
            try {
                if (intent.getComponent() != null) cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                // a screen of the system
            }
            if (cls == null) {
                if (caller != null && requestCode >= 0 && Intent.ACTION_PICK.equals(intent.getAction())
                        && MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(intent.getData())) {
                    openGallery(intent, caller);
                    return;
                }
                System.out.println("RunApp: no screen here for " + intent + ": RESULT_CANCELED");
                if (caller == null || requestCode < 0) return;
                boolean resumed = caller.isResumed();
                if (resumed) controller(caller).pause();
                shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
                if (resumed) controller(caller).resume();
                return;
            }
            System.out.println("RunApp: start " + cls.getName() + (intent.getData() != null ? " data=" + intent.getData() : ""));
            if (caller != null && caller.isResumed()) controller(caller).pause();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            started.add(c);
            if (caller != null && requestCode >= 0) resultTo.put(c.get(), caller);
            if (caller != null && !caller.isFinishing()) stop(controller(caller));
            task();
        }

        /** The phone's gallery comes over the caller (paused, then stopped) and lists the pictures in the phone's storage. */
        private void openGallery(Intent intent, Activity caller) {
            String[] names = Environment.getExternalStorageDirectory().list();
            System.out.println("RunApp: the gallery shows " + Arrays.toString(names == null ? new String[0] : names)
                    + ": pick:NAME answers with that picture, back leaves");
            if (caller.isResumed()) controller(caller).pause();
            stop(controller(caller));
            gallery = caller;
            galleryIntent = intent;
        }

        /** The gallery closes with its answer to the caller, which comes back. */
        private void closeGallery(int resultCode, Intent data) {
            Activity caller = gallery;
            gallery = null;
            controller(caller).restart();
            shadowOf(caller).receiveResult(galleryIntent, resultCode, data);
            controller(caller).resume();
        }

        /** A finishing activity is paused, its result goes to its caller, the one below comes back, and it is stopped and destroyed. */
        private void close(ActivityController<? extends Activity> c) {
            Activity a = c.get();
            System.out.println("RunApp: finish " + a.getClass().getName());
            if (a.isResumed()) c.pause();
            Activity below = live(), caller = resultTo.remove(a);
            if (below != null && !home) controller(below).restart();
            if (caller != null) shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            if (below != null && !home && !below.isResumed()) controller(below).resume();
            stop(c).destroy();
            task();
        }

        /**
         * An activity's recreate as the phone carries it: the instance is paused, stopped (its state saved) and destroyed,
         * and a new one with that state takes its place in the launcher's lists, resumed if the old one was.
         */
        private void recreate(ActivityController<? extends Activity> c) {
            Activity old = c.get();
            if (old.isFinishing() || old.isDestroyed()) return;
            System.out.println("RunApp: recreate " + old.getClass().getName());
            boolean resumed = old.isResumed();
            if (resumed) c.pause();
            Bundle state = new Bundle();
            stop(c).saveInstanceState(state).destroy();
            ActivityController<? extends Activity> n = Robolectric.buildActivity(old.getClass(), old.getIntent()).setup(state);
            if (!resumed) stop(n.pause());
            started.set(started.indexOf(c), n);
            if (resultTo.containsKey(old)) resultTo.put(n.get(), resultTo.remove(old));
            resultTo.replaceAll((k, v) -> v == old ? n.get() : v);
            if (gallery == old) gallery = n.get();
            task();
        }

        /** An activity's window stops: first its surfaces are destroyed (PhoneDevices), then onStop. */
        private static ActivityController<? extends Activity> stop(ActivityController<? extends Activity> c) {
            PhoneDevices.stop(c.get());
            return c.stop();
        }

        /** The app's task as the phone lists it (getRunningTasks) while any of its activities lives. */
        private void task() {
            List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
            for (ActivityController<? extends Activity> c : started) {
                if (c.get().isDestroyed()) continue;
                if (tasks.isEmpty()) {
                    tasks.add(new ActivityManager.RunningTaskInfo());
                    tasks.get(0).baseActivity = c.get().getComponentName();
                }
                tasks.get(0).topActivity = c.get().getComponentName();
                tasks.get(0).numActivities++;
            }
            Context app = RuntimeEnvironment.getApplication();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
        }

        /**
         * Lets real time pass for the app's threads while the main looper runs what they post, following new activities.
         * The looper's clock follows real time, a frame's time at a step (fewer frames when the steps take longer).
         */
        private void run(long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            do {
                Thread.sleep(Math.max(1, clockAt + FRAME_MS - System.currentTimeMillis()));
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clockAt));
                clockAt = now;
                PhoneDevices.tick();
                ShadowActivity.IntentForResult next;
                while ((next = shadowOf(topActivity()).getNextStartedActivityForResult()) != null)
                    if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) allow();
                    else start(next.intent, topActivity(), next.requestCode);
                for (ActivityController<? extends Activity> c : new ArrayList<>(started))
                    if (c.get().isFinishing() && !c.get().isDestroyed()) close(c);
                while (!PhoneRecreate.asked.isEmpty()) recreate(controller(PhoneRecreate.asked.remove(0)));
            } while (System.currentTimeMillis() < end);
        }

        /** The user allows every run-time permission the top activity asked for. */
        private void allow() {
            Activity a = topActivity();
            ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            System.out.println("RunApp: allow " + String.join(", ", r.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
            int[] results = new int[r.requestedPermissions.length];
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        }

        /** The top activity that is not finishing, or null. */
        private Activity live() {
            for (int i = started.size() - 1; i >= 0; i--) {
                Activity a = started.get(i).get();
                if (!a.isFinishing() && !a.isDestroyed()) return a;
            }
            return null;
        }

        private Activity topActivity() {
            Activity a = live();
            return a != null ? a : started.get(started.size() - 1).get();
        }

        private ActivityController<? extends Activity> controller(Activity a) {
            for (ActivityController<? extends Activity> c : started) if (c.get() == a) return c;
            throw new AssertionError("not started here: " + a);
        }

        private Dialog topDialog() {
            return topDialog(false);
        }

        /** The last shown dialog of the top activity that has a size (a 2x2 window is not in front); for keys, one that takes focus. */
        private Dialog topDialog(boolean keys) {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                View w = d.getWindow().getDecorView();
                if (!d.isShowing() || w.getWidth() <= 10 || w.getHeight() <= 10) continue;
                if (keys && (d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) continue;
                Context owner = PhoneDevices.owner(d.getContext());
                if (!(owner instanceof Activity) || owner == topActivity()) return d;
            }
            return null;
        }

        private View topWindow() {
            Dialog d = topDialog();
            return d != null ? d.getWindow().getDecorView() : topActivity().getWindow().getDecorView();
        }

        /** The shown view with that id name (or, with no such id, showing that text), in the list row showing ROW if given. */
        private View find(String idName, String row) {
            Context app = RuntimeEnvironment.getApplication();
            int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
            List<View> found = new ArrayList<>();
            collect(topWindow(), id, idName, found);
            if (found.isEmpty()) collect(topActivity().getWindow().getDecorView(), id, idName, found);
            for (View v : found) {
                View r = v;
                while (r.getParent() instanceof View && !(r.getParent() instanceof AdapterView || r.getParent() instanceof RecyclerView)) r = (View) r.getParent();
                if (row == null || withText(r, row) != null) return v;
            }
            throw new AssertionError("no view with id or text " + idName + (row != null ? " in a row showing " + row : "") + " in the top window");
        }

        /** What v shows: its text, or an image's description. */
        private static CharSequence label(View v) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) return ((TextView) v).getText();
            return v instanceof ViewGroup ? null : v.getContentDescription();
        }

        private static void collect(View v, int id, String text, List<View> out) {
            if (!v.isShown()) return;
            if (id != 0 ? v.getId() == id : label(v) != null && text.contentEquals(label(v))) out.add(v);
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, text, out);
        }

        private static View withText(View v, String text) {
            List<View> found = new ArrayList<>();
            collect(v, 0, text, found);
            return found.isEmpty() ? null : found.get(0);
        }

        /** As a finger: the first clickable view from v up takes the tap (none if it is disabled), or the list row it is in. */
        private static void tap(View v) {
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                if (c.isClickable()) { if (enabled(c)) c.performClick(); return; }
                if (c.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) c.getParent();
                    int position = list.getPositionForView(c);
                    list.performItemClick(c, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            if (enabled(v)) v.performClick();
        }

        private static boolean enabled(View v) {
            if (!v.isEnabled())
                System.out.println("RunApp: the tapped view" + (label(v) != null ? " [" + label(v) + "]" : "") + " is disabled: nothing happens");
            return v.isEnabled();
        }

        /** A finger held on the middle of v past the long-press time, then lifted. */
        private void longPress(View v) throws InterruptedException {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
            touch(v.getRootView(), MotionEvent.ACTION_DOWN, x, y);
            run(ViewConfiguration.getLongPressTimeout() + 200);
            // a drag that the app started takes the finger from the view (cancel), as the system does; drag: carries it
            touch(v.getRootView(), PhoneDrag.window != null ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP, x, y);
        }

        /** One touch event per finger position (x0, y0, x1, y1, ...) to the top window. */
        private void touch(int action, float... xy) {
            touch(topWindow(), action, xy);
        }

        private void touch(View window, int action, float... xy) {
            int n = xy.length / 2;
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
            for (int i = 0; i < n; i++) {
                ids[i] = new MotionEvent.PointerProperties();
                ids[i].id = i;
                ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
                at[i] = new MotionEvent.PointerCoords();
                at[i].x = xy[2 * i];
                at[i].y = xy[2 * i + 1];
                at[i].pressure = 1;
                at[i].size = 1;
            }
            long now = SystemClock.uptimeMillis();
            if (action == MotionEvent.ACTION_DOWN) downTime = now;
            MotionEvent e = MotionEvent.obtain(downTime, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
            window.dispatchTouchEvent(e);
            e.recycle();
        }

        private void drag(float x1, float y1, float x2, float y2) throws InterruptedException {
            if (PhoneDrag.window != null) { carry(PhoneDrag.window, x1, y1, x2, y2); return; }
            touch(MotionEvent.ACTION_DOWN, x1, y1);
            for (int i = 1; i <= 10; i++) {
                run(20);
                touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            }
            touch(MotionEvent.ACTION_UP, x2, y2);
        }

        /**
         * The app's drag as the system carries it, through the window root as on a phone: STARTED, LOCATION along
         * the finger's path (the root sends ENTERED and EXITED as it crosses views), DROP where it lifts, and ENDED
         * with the drop's result.
         */
        private void carry(ViewRootImpl window, float x1, float y1, float x2, float y2) throws InterruptedException {
            PhoneDrag.window = null;
            int logs = ShadowLog.getLogs().size();
            window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, x1, y1, false));
            for (int i = 0; i <= 10; i++) {
                run(20);
                window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_LOCATION, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, false));
            }
            run(20);
            window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, x2, y2, false));
            run(20);
            boolean result = false;   // what the root reported to the window session (it logs it)
            List<ShadowLog.LogItem> log = ShadowLog.getLogs();
            for (int i = logs; i < log.size(); i++) if (log.get(i).msg.startsWith("Reporting drop result: ")) result = log.get(i).msg.endsWith("true");
            window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, 0, 0, result));
            System.out.println("RunApp: drag dropped at " + (int) x2 + "," + (int) y2 + ", result " + result);
        }

        /** A drag event as the system sends it: the clip's description, its data on DROP (the window root adds the local state). */
        private static DragEvent dragEvent(int action, float x, float y, boolean result) {
            ClipData data = PhoneDrag.data;
            return DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setResult(result)
                    .setClipDescription(data != null ? data.getDescription() : null).setClipData(action == DragEvent.ACTION_DROP ? data : null).build();
        }

        private void pinch(float x, float y, float from, float to) throws InterruptedException {
            touch(MotionEvent.ACTION_DOWN, x - from / 2, y);
            touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - from / 2, y, x + from / 2, y);
            float d = from;
            for (int i = 1; i <= 10; i++) {
                run(20);
                d = from + (to - from) * i / 10;
                touch(MotionEvent.ACTION_MOVE, x - d / 2, y, x + d / 2, y);
            }
            touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - d / 2, y, x + d / 2, y);
            touch(MotionEvent.ACTION_UP, x - d / 2, y);
        }

        /** A key pressed and let go, to the top window as the system sends it. */
        private void key(int code) {
            Dialog d = topDialog(true);
            View w = d != null ? d.getWindow().getDecorView() : topActivity().getWindow().getDecorView();
            long now = SystemClock.uptimeMillis();
            w.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
            w.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0));
        }

        /** The numbers after the step's name: touch:X:Y gives {X, Y}. */
        private static float[] numbers(String step) {
            String[] n = step.split(":");
            float[] f = new float[n.length - 1];
            for (int i = 0; i < f.length; i++) f[i] = Float.parseFloat(n[i + 1]);
            return f;
        }

        private void perform(String step) throws Exception {
            System.out.println("RunApp: step " + step);
            String[] p = step.split(":", 3);
            switch (p[0]) {
                case "wait": run(Long.parseLong(p[1])); return;
                case "tap": tap(find(p[1], p.length > 2 ? p[2] : null)); break;
                case "longpress": longPress(find(p[1], p.length > 2 ? p[2] : null)); break;
                case "touch": {
                    float[] f = numbers(step);
                    touch(MotionEvent.ACTION_DOWN, f[0], f[1]);
                    touch(MotionEvent.ACTION_UP, f[0], f[1]);
                    break;
                }
                case "drag": { float[] f = numbers(step); drag(f[0], f[1], f[2], f[3]); break; }
                case "pinch": { float[] f = numbers(step); pinch(f[0], f[1], f[2], f[3]); break; }
                case "type": ((TextView) find(p[1], null)).setText(p.length > 2 ? p[2] : ""); break;
                case "back": if (gallery != null) closeGallery(Activity.RESULT_CANCELED, null); else key(KeyEvent.KEYCODE_BACK); break;
                case "key": key(KeyEvent.keyCodeFromString("KEYCODE_" + p[1])); break;
                case "home": {
                    ActivityController<? extends Activity> c = controller(topActivity());
                    stop(c.userLeaving().pause());
                    home = true;
                    break;
                }
                case "resume": home = false; controller(topActivity()).restart().resume(); break;
                case "restart": {
                    for (ActivityController<? extends Activity> c : started) if (!c.get().isDestroyed()) c.get().finish();
                    home = false;
                    run(20);
                    Context app = RuntimeEnvironment.getApplication();
                    start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
                    run(3000);
                    break;
                }
                case "copy": {
                    File from = new File(step.substring(5)), to = new File(Environment.getExternalStorageDirectory(), from.getName());
                    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("RunApp: copied to " + to);
                    break;
                }
                case "pick": {
                    File picture = new File(Environment.getExternalStorageDirectory(), step.substring(5));
                    if (gallery == null) System.out.println("RunApp: no gallery is open: nothing picked");
                    else if (!picture.isFile()) System.out.println("RunApp: the gallery has no " + picture.getName() + ": nothing picked");
                    else closeGallery(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
                    break;
                }
                case "follow": follow(step.length() > 7 ? step.substring(7) : ""); break;
                case "submit": submit(step.substring(7)); break;
                case "push": PhoneDevices.push(step.substring(5)); break;
                default: throw new AssertionError("unknown step " + step);
            }
            run(1000);
        }

        private WebView topWebView() {
            WebView web = findWebView(topWindow());
            if (web == null) throw new AssertionError("no WebView in the top window");
            return web;
        }

        private static String fetch(String page) throws Exception {
            try (InputStream in = new URL(page).openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        /** A navigation the page starts goes to the app's WebViewClient first, as in a browser. */
        private static void navigate(WebView web, String url) {
            System.out.println("RunApp: open " + url);
            if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
        }

        private void follow(String text) throws Exception {
            WebView web = topWebView();
            String page = shadowOf(web).getLastLoadedUrl();
            Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(page));
            while (m.find()) {
                String href = m.group(1).replace("&amp;", "&");
                if (!href.contains(text)) continue;
                navigate(web, href.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? href : new URL(new URL(page), href).toString());
                return;
            }
            throw new AssertionError("no link holding '" + text + "' on " + page);
        }

        private void submit(String query) throws Exception {
            WebView web = topWebView();
            String page = shadowOf(web).getLastLoadedUrl();
            Matcher m = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(fetch(page));
            if (!m.find()) throw new AssertionError("no form on " + page);
            navigate(web, new URL(new URL(page), m.group(1)) + "?" + query);
        }

        private static WebView findWebView(View v) {
            if (v instanceof WebView && v.isShown()) return (WebView) v;
            if (v instanceof ViewGroup)
                for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                    WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                    if (w != null) return w;
                }
            return null;
        }

        private static void texts(View v, StringBuilder out) {
            if (!v.isShown()) return;
            if (label(v) != null)
                out.append(" [").append(label(v).toString().replace('\n', ' '))
                        .append(v instanceof CompoundButton && ((CompoundButton) v).isChecked() ? " (checked)" : "").append(']');
            if (v instanceof SeekBar) out.append(" [slider ").append(((SeekBar) v).getProgress()).append('/').append(((SeekBar) v).getMax()).append(']');
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }

        private void snap(String step) throws Exception {
            StringBuilder t = new StringBuilder();
            List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toasts < shown.size(); toasts++) {
                t.append(" toast:");
                View v = shown.get(toasts).getView();
                if (v instanceof ViewGroup) for (View c : views((ViewGroup) v)) if (c instanceof TextView) t.append(" [").append(((TextView) c).getText()).append(']');
            }
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification n : shadowOf(nm).getAllNotifications())
                t.append(" notification: [").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append(']');
            if (home || live() == null || gallery != null) {
                System.out.println("RunApp: " + (gallery != null ? "the gallery" : "home screen") + " after '" + step + "':" + t);
                return;
            }
            View root = topWindow();
            String name = topDialog() != null ? topActivity().getClass().getSimpleName() + "-dialog" : topActivity().getClass().getSimpleName();
            File png = new File(dir, String.format("%02d-%s.png", ++shot, name));
            int w = root.getWidth(), h = root.getHeight();
            if (w > 0 && h > 0) {
                root.jumpDrawablesToCurrentState();
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (OutputStream os = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
            }
            StringBuilder s = new StringBuilder();
            texts(root, s);
            System.out.println("RunApp: screen " + png.getName() + " after '" + step + "':" + s + t);
            System.out.println("RunApp: devices " + PhoneDevices.status());
        }

        private static List<View> views(ViewGroup g) {
            List<View> out = new ArrayList<>();
            for (int i = 0; i < g.getChildCount(); i++) {
                out.add(g.getChildAt(i));
                if (g.getChildAt(i) instanceof ViewGroup) out.addAll(views((ViewGroup) g.getChildAt(i)));
            }
            return out;
        }
    }
}
