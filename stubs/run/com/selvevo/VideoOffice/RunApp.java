/*
 * Stands in for the phone's launcher, screen and touch: boots Robolectric with the project's manifest and
 * resources, starts the manifest's launcher activity (optionally with a launch URI as the intent data),
 * lets the main looper and the app's own threads run in real time, follows every startActivity, performs
 * the user steps given, and after each step writes a PNG of the top window (the dialog in front, or the
 * activity) to the output folder plus a line with the texts it shows.
 *
 * Screens are drawn with Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE from the pom; on Linux Arm,
 * which has no native graphics library in this Robolectric, the pom passes LEGACY: texts are printed, PNGs stay blank).
 *
 * mvn -B -q test-compile exec:exec@run-app [-Dlink=URI] [-Dsteps="wait:3000;tap:btn_ok;type:edit_name:Kim;back"]
 * Steps (separated by ';' or new lines; -Dsteps=@file reads them from a file):
 *   wait:MS         let the app run MS milliseconds
 *   tap:ID          click the view with that id name in the top window (or, with no such id, the one showing that text)
 *   type:ID:TEXT    set the text of that view (an EditText)
 *   back            press back (the dialog in front, else the activity)
 *   follow[:TEXT]   play the browser for the top WebView: fetch the page it was asked to load and hand the
 *                   first link holding TEXT to the app's WebViewClient, as a tap on it would
 *   submit:QUERY    play the browser for the top WebView: send its page's GET form filled with QUERY
 *                   (name=Kim&room=Weekly), as typing into the form and pressing its button would
 *   push:TITLE|MESSAGE|LINK  a push data message (title, msg, param) for the app (PhoneDevices)
 */
package com.selvevo.VideoOffice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.out.println(result.wasSuccessful() ? "RunApp: OK" : "RunApp: FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = { PhoneDevices.PhoneCamera.class, PhoneDevices.PhoneSpeaker.class })
    public static class Launch {
        private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
        private File dir;
        private int shot;

        @Test
        public void launch() throws Exception {
            dir = new File(System.getProperty("runapp.out", "target/screens"));
            dir.mkdirs();
            Context app = RuntimeEnvironment.getApplication();
            PhoneDevices.install(RuntimeEnvironment.getApplication());
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            String link = System.getProperty("runapp.link", "");
            if (!link.isEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
            start(intent);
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

        private void start(Intent intent) {
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("RunApp: start " + cls.getName() + (intent.getData() != null ? " data=" + intent.getData() : ""));
                started.add(Robolectric.buildActivity(cls, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }

        /** Lets real time pass for the app's threads while the main looper runs what they post, following new activities. */
        private void run(long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            do {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                PhoneDevices.tick();
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                    if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) allow();
                    else if (next.getComponent() != null) start(next);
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

        private Activity topActivity() {
            for (int i = started.size() - 1; i >= 0; i--) {
                Activity a = started.get(i).get();
                if (!a.isFinishing() && !a.isDestroyed()) return a;
            }
            return started.get(started.size() - 1).get();
        }

        private Dialog topDialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--)
                if (shown.get(i).isShowing()) return shown.get(i);
            return null;
        }

        private View topWindow() {
            Dialog d = topDialog();
            return d != null ? d.getWindow().getDecorView() : topActivity().getWindow().getDecorView();
        }

        private View find(String idName) {
            Context app = RuntimeEnvironment.getApplication();
            int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
            View v = id == 0 ? withText(topWindow(), idName) : topWindow().findViewById(id);
            if (v == null && id != 0) v = topActivity().getWindow().getDecorView().findViewById(id);
            if (v == null) throw new AssertionError("no view with id or text " + idName + " in the top window");
            return v;
        }

        private static View withText(View v, String text) {
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View found = withText(((ViewGroup) v).getChildAt(i), text);
                    if (found != null) return found;
                }
            return null;
        }

        private void perform(String step) throws Exception {
            System.out.println("RunApp: step " + step);
            String[] p = step.split(":", 3);
            switch (p[0]) {
                case "wait": run(Long.parseLong(p[1])); return;
                case "tap": find(p[1]).performClick(); break;
                case "type": ((TextView) find(p[1])).setText(p.length > 2 ? p[2] : ""); break;
                case "back": {
                    Dialog d = topDialog();
                    if (d != null) d.onBackPressed(); else topActivity().onBackPressed();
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
            if (v instanceof TextView && ((TextView) v).getText().length() > 0)
                out.append(" [").append(((TextView) v).getText().toString().replace('\n', ' ')).append(']');
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }

        private void snap(String step) throws Exception {
            View root = topWindow();
            String name = topDialog() != null ? topActivity().getClass().getSimpleName() + "-dialog" : topActivity().getClass().getSimpleName();
            File png = new File(dir, String.format("%02d-%s.png", ++shot, name));
            int w = root.getWidth(), h = root.getHeight();
            if (w > 0 && h > 0) {
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (OutputStream os = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
            }
            StringBuilder t = new StringBuilder();
            texts(root, t);
            System.out.println("RunApp: screen " + png.getName() + " after '" + step + "':" + t);
            System.out.println("RunApp: devices " + PhoneDevices.status());
        }
    }
}
