package com.dorvavia.igurt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Validation: while the vehicle moves, a device heard for over a minute within the five-minute
 * window becomes validated, and a new service still knows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValidationTest {

    private static final int CARS = 1;

    @Test
    public void deviceHeardOverAMinuteWhileMovingIsValidatedSortedFirstAndKept() throws Exception {
        Location location = new Location("gps");
        location.setSpeed(10f);   // 36 km/h
        // Set before the start, so the vehicle counts as moving from the first advertisement on.
        VehicleStatus.getInstance().updateVehicleStatus(location);

        AndroidHost host = new AndroidHost();
        MainActivity activity = host.startApp().get();
        host.advertise(CARS, 0, 0x000553, 350, 400, 200, 5);
        // IGurt measures the minute on the wall clock, which a test cannot move
        Thread.sleep(61_000);
        // Each round hears both devices again before a minute passes. No device goes five minutes
        // unheard, and 53 is heard across the whole window.
        for (int minute = 0; minute < 5; minute++) {
            host.advertise(CARS, 0, 0x000553, 350, 400, 200, 5);
            host.advertise(CARS, 0, 0x000554, 350, 400, 200, 3);
            ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        }
        // a tile is drawn anew when its tension changes
        host.advertise(CARS, 0, 0x000553, 360, 400, 200, 5);

        // 53 is validated and sorted before 54, whose smaller counter would put it first
        RecyclerView tiles = activity.findViewById(R.id.recycler_view);
        View first = tiles.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("53", ((TextView) first.findViewById(R.id.device_id)).getText().toString());
        assertTrue(outlineShows(first));
        assertFalse(outlineShows(tiles.findViewHolderForAdapterPosition(1).itemView));

        // the next service reads the validated devices that this one stored
        host.controller.destroy();
        AndroidHost nextHost = new AndroidHost();
        nextHost.startApp();
        // One advertisement only registers the device, so the validation comes from what the
        // earlier service stored.
        nextHost.advertise(CARS, 0, 0x000553, 350, 400, 200, 5);
        assertTrue(nextHost.service.getIGurtList().get(0).isValidated());
    }

    private static boolean outlineShows(View tile) {
        View outline = tile.findViewById(R.id.outline_of_set);
        Bitmap bitmap = Bitmap.createBitmap(outline.getWidth(), outline.getHeight(), Bitmap.Config.ARGB_8888);
        outline.draw(new Canvas(bitmap));
        // The outline counts as shown when its centre pixel is not fully transparent.
        return Color.alpha(bitmap.getPixel(outline.getWidth() / 2, outline.getHeight() / 2)) > 0;
    }
}
