/*
 * Drives one main screen from creation through the location permission grant, then builds a second
 * one on the same host. The first start must show the three tabs, open the intro slider, ask for
 * fine location and start nothing. The grant, given by hand, must start and bind the foreground
 * service under the app's notification id. The second start is checked only for not opening the
 * intro again.
 */
package com.dorvavia.igurt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start: tabs, the service started and bound once the location permission is granted, the intro
 * on the first start only.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTabsStartsServiceOnceGrantedAndIntroOnFirstStartOnly() {
        AndroidHost host = new AndroidHost();
        // setup() runs the activity through create, start and resume, so the intro and the
        // permission request are already issued when the asserts below run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Overview", tabs.getTabAt(0).getText().toString());
        assertEquals("Assignment", tabs.getTabAt(1).getText().toString());
        assertEquals("Documentation", tabs.getTabAt(2).getText().toString());

        // the intro comes first, then the permission is asked for; nothing is started before it
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(IntroActivity.INTRO_SLIDER, intro.getIntExtra(IntroActivity.ARG_SLIDER_OPTION, -1));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(host.deliverStartedIntents().isEmpty());

        shadowOf(host.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer permission requests by itself, so the result is delivered by
        // hand with the request code the activity used, after the grant so that a check of the
        // permission sees it.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(host.deliverStartedIntents().contains(Constants.Action.START_FOREGROUND_SERVICE));
        assertEquals(1, shadowOf(host.application).getBoundServiceConnections().size());
        assertEquals(IGurtNotification.NOTIFICATION_ID, shadowOf(host.service).getLastForegroundNotificationId());

        // a second start opens no intro
        shadowOf(host.application).clearNextStartedActivities();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started;
        // Drains every queued start, since the second activity may start others; none of them may
        // be the intro.
        while ((started = shadowOf(host.application).getNextStartedActivity()) != null) {
            assertNotEquals(new ComponentName(host.application, IntroActivity.class), started.getComponent());
        }
    }
}
