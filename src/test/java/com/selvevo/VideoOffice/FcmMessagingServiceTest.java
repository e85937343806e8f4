package com.selvevo.VideoOffice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {

    @Test
    public void dataMessageOpensPushAlertDialogWithTitleMessageAndParameter() {
        FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
        String param = "videoschool://VOServerIP=MTI3LjAuMC4x/VOServerPort=Njg0NQ==";

        service.onMessageReceived(new RemoteMessage.Builder("42@fcm.googleapis.com")
                .addData("title", "Weekly meeting").addData("msg", "starts now").addData("param", param).build());

        Intent dialog = shadowOf(service).getNextStartedActivity();
        assertEquals(PushAlertDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Weekly meeting", dialog.getStringExtra("title"));
        assertEquals("starts now", dialog.getStringExtra("msg"));
        assertEquals(param, dialog.getStringExtra("param"));
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void dataMessageWithoutParameterStillNotifies() {
        FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);

        service.onMessageReceived(new RemoteMessage.Builder("42@fcm.googleapis.com")
                .addData("title", "Weekly meeting").addData("msg", "starts now").build());

        assertEquals(PushAlertDialog.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
    }
}
