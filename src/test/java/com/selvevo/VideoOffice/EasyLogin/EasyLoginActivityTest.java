package com.selvevo.VideoOffice.EasyLogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selvevo.VideoOffice.VideoOfficeMain;
import com.selvevo.videoschool.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EasyLoginActivityTest {

    @Test
    public void registeredServiceIsKeptOncePerDomainAndShownAfterRestart() {
        ActivityController<EasyLoginActivity> first = Robolectric.buildActivity(EasyLoginActivity.class).setup();
        first.get().onSetModeChange(EasyLoginInputDialog.RESULT_REGISTER_SITE,
                new EasyLoginServiceInfo("Old name", "https://meet.example.com/"));
        // The same domain registered again replaces the entry.
        first.get().onSetModeChange(EasyLoginInputDialog.RESULT_REGISTER_SITE,
                new EasyLoginServiceInfo("Weekly meetings", "HTTPS://MEET.EXAMPLE.COM/"));
        first.pause().stop().destroy();

        EasyLoginActivity again = Robolectric.buildActivity(EasyLoginActivity.class).setup().get();
        LinearLayout list = again.findViewById(R.id.easyloginactivity_service_list);
        assertEquals(1, list.getChildCount());
        assertEquals("Weekly meetings", ((Button) list.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.easyloginactivity_empty).getVisibility());
    }

    @Test
    public void webLoginResultStartsTheMeetingWithItsLaunchUri() {
        EasyLoginActivity activity = Robolectric.buildActivity(EasyLoginActivity.class).setup().get();
        EasyLoginServiceInfo info = new EasyLoginServiceInfo("Weekly meetings", "https://meet.example.com/");
        info.m_strParameter = "videoschool://VOServerIP=MTI3LjAuMC4x/VOServerPort=Njg0NQ==";

        activity.onSetModeChange(EasyLoginInputDialog.RESULT_START_MEETING, info);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoOfficeMain.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.parse(info.m_strParameter), next.getData());
    }
}
