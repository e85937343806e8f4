package com.selvevo.VideoOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.selvevo.VideoOffice.EasyLogin.EasyLoginActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckActivityTest {

    @After
    public void tearDown() {
        Global.g_bPermissionCheck = false;
    }

    @Test
    public void launchUriReachesVideoOfficeMainEvenWhenPermissionsAreRefused() {
        Global.g_bPermissionCheck = true;
        Uri uri = Uri.parse("videoschool://VOServerIP=MTI3LjAuMC4x/VOServerPort=Njg0NQ==");
        PermissionCheckActivity activity = Robolectric
                .buildActivity(PermissionCheckActivity.class, new Intent().setData(uri)).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // Nothing starts before the user has answered.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotNull(request);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(android.Manifest.permission.CAMERA));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);

        Intent next = shadow.getNextStartedActivity();
        assertEquals(VideoOfficeMain.class.getName(), next.getComponent().getClassName());
        assertEquals(uri, next.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutLaunchUriTheSplashLeadsThroughThePermissionsToTheEasyLoginScreen() {
        VideoOfficeIntro intro = Robolectric.buildActivity(VideoOfficeIntro.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent check = shadowOf(intro).getNextStartedActivity();
        assertEquals(PermissionCheckActivity.class.getName(), check.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // The user has allowed everything before: nothing is asked again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.BLUETOOTH_CONNECT);
        PermissionCheckActivity activity = Robolectric.buildActivity(PermissionCheckActivity.class, check)
                .setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyLoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getData());
        assertTrue(activity.isFinishing());
    }
}
