package com.selvevo.VideoOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.videoschool.standard.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogManagerTest {

    private static void onOtherThread(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join();
    }

    @Test
    public void waitOverlayShownFromWorkerThreadHidesByCallTimeoutOrBackWhenAllowed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ProgressDialogManager manager = new ProgressDialogManager(activity);

        // the server connect: not cancellable, 15 s timeout, shown from the connect task
        onOtherThread(() -> manager.showWaitDialog(R.string.msg_server_connect_wait, 15000, false));
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(R.id.pdm_wait_text);
        assertEquals(Utility.getString(R.string.msg_server_connect_wait), text.getText().toString());
        assertFalse(manager.hideWaitDialog(true));          // Back does not cancel the connect
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15001));
        assertNull(activity.findViewById(R.id.pdm_wait_text));
        assertFalse(manager.hideWaitDialog(false));         // already gone

        // a whiteboard download: no timeout, Back closes it
        onOtherThread(() -> manager.showWaitDialog(R.string.msg_doc_download_wait, 0, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.hideWaitDialog(true));
        assertNull(activity.findViewById(R.id.pdm_wait_text));
    }
}
