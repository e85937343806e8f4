/*
 * Receives Firebase push messages. When the app has no running task, a data payload's title, msg
 * and param become a system notification and a PushAlertDialog activity. onMessageReceived first
 * wakes the screen for a few seconds. It then checks isRunning and calls showNotification, which
 * posts the notification and finally opens the dialog. When param is present, it becomes the data
 * URI that VideoOfficeIntro receives on tap.
 */
package com.selvevo.VideoOffice;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.selvevo.videoschool.standard.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class FcmMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FcmMessagingService";

    //4. get the message and display
    private void showPushNotificationDialog( String title, String msg, String param)
    {
        // The dialog gets the same three strings under the keys title, msg and param.
        Intent intent = new Intent(FcmMessagingService.this, PushAlertDialog.class);
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("msg", msg);
        b.putString("param", param);
        intent.putExtras(b);
        // A service has no task of its own, so Android requires NEW_TASK to start an activity from
        // it.
        intent.setFlags ( Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //3. Show Notification
    private void showNotification( String title, String msg, String param ) {
        Intent intent = new Intent(FcmMessagingService.this, VideoOfficeIntro.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        if (param != null) {
            intent.setData(Uri.parse(param));
        }
        // ONE_SHOT lets the tap intent fire only once. IMMUTABLE keeps the receiving app from
        // changing its extras or data.
        PendingIntent pendingIntent = PendingIntent.getActivity(FcmMessagingService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        final String CHANNEL_ID = getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(FcmMessagingService.this, CHANNEL_ID)
                                            .setSmallIcon(R.drawable.ic_launcher_small_transperent)
                                            .setContentTitle(title)
                                            .setContentText(msg)
                                            .setAutoCancel(true)
                                            .setVibrate(new long[] { 1000, 1000})
                                            .setLights(Color.BLUE, 1, 1)
                                            .setContentIntent(pendingIntent);

        NotificationManager local_NotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. Creating the same channel id again
        // on later messages does not add a second channel.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT );
            local_NotificationManager.createNotificationChannel(notificationChannel);
        }
        // Every notification uses id 0, so each new push replaces the previous one in the shade.
        int m_nNotifyID=0;
        local_NotificationManager.notify(m_nNotifyID, notificationBuilder.build());

        //add expilicit dialog
        showPushNotificationDialog(title, msg, param);
    }

    public boolean isRunning(Context context){
        ActivityManager actvityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Returns true when any listed task's base activity belongs to this package. In that case
        // onMessageReceived shows nothing.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos  = actvityManager.getRunningTasks(Integer.MAX_VALUE);

        for(ActivityManager.RunningTaskInfo runningTaskInfo: runningTaskInfos){
            if((context.getPackageName()).equalsIgnoreCase(runningTaskInfo.baseActivity.getPackageName())){
                return true;
            }
        }

        return false;
    }

    //2. Handle FCM messages here
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // The lock turns the screen on dim and releases itself after the 3000 ms timeout passed to
        // acquire.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP , "id:WakeMessage");
        wakeLock.acquire(3000);

        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // Only data payloads lead to a notification. A notification payload's body is only logged.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());
            if ( !isRunning(this)) {
                // A missing key yields null. A null param simply skips setting the intent data.
                showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("msg"), remoteMessage.getData().get("param"));
            }
        }

        if (remoteMessage.getNotification() != null)
            Log.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
    }
}
