package com.selvevo.VideoOffice;

import android.app.Activity;

/**
 * Type of Global.g_pPushAlertActivity, which is only kept and reset there. Push messages are
 * shown by PushAlertDialog; nothing starts this activity, so it is not in the manifest.
 */
public class PushAlertActivity extends Activity {
}
