/*
 * Opens the threshold screen from the main menu, moves its seek bar from the 50 % default to 30 %,
 * and checks the percent label, the worked example and the state a product type 3 device reaches
 * against the new factor.
 */
package com.dorvavia.igurt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Threshold: the alarm threshold factor set in 10 % steps from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ThresholdActivityTest {

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    @Test
    public void thirtyPercentMovesTheAlarmOfOtherProductTypesTo120OfA400Target() {
        AndroidHost host = new AndroidHost();
        MainActivity main = host.startApp().get();
        // Clears starts made by the main screen itself, so the next started activity is the one
        // the menu item opened.
        shadowOf(host.application).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.item_threshold);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ThresholdActivity.class.getName(), intent.getComponent().getClassName());

        ThresholdActivity threshold = Robolectric.buildActivity(ThresholdActivity.class, intent).setup().get();
        assertEquals("50%", text(threshold, R.id.threshold_percent_text));
        assertEquals("Example: with a target tension of 200 daN the alarm goes off below 100 daN.",
                text(threshold, R.id.exampleText));

        ((SeekBar) threshold.findViewById(R.id.seekBar)).setProgress(3);
        assertEquals("30%", text(threshold, R.id.threshold_percent_text));
        assertEquals("Example: with a target tension of 200 daN the alarm goes off below 60 daN.",
                text(threshold, R.id.exampleText));

        // 150 daN of a 400 daN target: an alarm at 50 %, not at 30 %
        for (int i = 0; i < 2; i++) {
            host.advertise(3, 0, 0x000555, 150, 400, 200, 1);
        }
        assertEquals(IGurt.State.NORMAL, host.service.getIGurtList().get(0).getState());
        // 110 daN is below 400 × 0.3 = 120 daN, so the device goes to ALARM.
        host.advertise(3, 0, 0x000555, 110, 400, 200, 1);
        assertEquals(IGurt.State.ALARM, host.service.getIGurtList().get(0).getState());
    }
}
