package com.selvevo.VideoOffice.EasyLogin;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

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
}
