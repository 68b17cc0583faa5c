/*
 * Feeds IGurt objects advertisement packets built by AndroidHost.advertisement and checks the
 * state each update leads to for the car, truck and other product types, then the alarm listeners
 * and the height of the tile graphic. registered gives a device that has taken its first packet,
 * and next passes it one more packet with the same product type and the given current and target
 * tensions. Each assertion in a sequence therefore depends on the state the one before left
 * behind.
 */
package com.dorvavia.igurt;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * IGurt.updateState: the tension states of cars, trucks and other product types, and when the
 * alarm is raised.
 */
@RunWith(RobolectricTestRunner.class)
public class IGurtTest {

    /**
     * Product type numbers as they are passed in the advertisement.
     */
    private static final int CARS = 1;
    private static final int TRUCKS = 2;
    private static final int OTHER = 3;

    private static IGurt packet(int productType, int currentTension, int targetTension) {
        IGurt packet = new IGurt();
        packet.evaluateDataBytes(AndroidHost.advertisement(productType, 0, 0x000553, currentTension, targetTension, 200, 1));
        return packet;
    }

    /**
     * A device as the service's list keeps it: its first packet only registers it.
     */
    private static IGurt registered(int productType) {
        // Updating a device with itself stands for its first packet; afterwards it is INACTIVE
        // with a current tension of 0, although the packet said 300.
        IGurt device = packet(productType, 300, 400);
        device.update(device);
        assertEquals(IGurt.State.INACTIVE, device.getState());
        assertEquals(0, device.getCurrentTension());
        return device;
    }

    private static IGurt.State next(IGurt device, int currentTension, int targetTension) {
        device.update(packet(device.getProductType(), currentTension, targetTension));
        return device.getState();
    }

    @Test
    public void carsMoveByTheCarThresholds() {
        // Traced against target 400: from NORMAL, 320 gives WARNING; from WARNING, 190 gives
        // ALARM; from ALARM, 200 stays ALARM but 210 is WARNING; from WARNING, 330 is NORMAL; 100
        // goes straight to ALARM. A target of 0 gives INACTIVE even from ALARM, and the next
        // reading can go straight back to ALARM.
        IGurt car = registered(CARS);
        assertEquals(IGurt.State.INACTIVE, next(car, 10, 400));
        assertEquals(IGurt.State.NORMAL, next(car, 340, 400));
        assertEquals(IGurt.State.WARNING, next(car, 320, 400));
        assertEquals(IGurt.State.ALARM, next(car, 190, 400));
        assertEquals(IGurt.State.ALARM, next(car, 200, 400));
        assertEquals(IGurt.State.WARNING, next(car, 210, 400));
        assertEquals(IGurt.State.NORMAL, next(car, 330, 400));
        assertEquals(IGurt.State.ALARM, next(car, 100, 400));
        assertEquals(IGurt.State.NORMAL, next(car, 400, 400));
        assertEquals(IGurt.State.INACTIVE, next(car, 10, 0));
        assertEquals(IGurt.State.ALARM, next(car, 100, 400));
        assertEquals(IGurt.State.INACTIVE, next(car, 10, 0));
    }

    @Test
    public void trucksMoveByTheTruckThresholds() {
        // Against target 600 the normal range starts between 490 and 500: 450 and 490 warn, 340
        // alarms, and 360 takes ALARM back to WARNING.
        IGurt truck = registered(TRUCKS);
        assertEquals(IGurt.State.WARNING, next(truck, 450, 600));
        assertEquals(IGurt.State.ALARM, next(truck, 340, 600));
        assertEquals(IGurt.State.WARNING, next(truck, 360, 600));
        assertEquals(IGurt.State.NORMAL, next(truck, 500, 600));
        assertEquals(IGurt.State.WARNING, next(truck, 490, 600));
        assertEquals(IGurt.State.INACTIVE, next(truck, 0, 0));
    }

    @Test
    public void otherTypesAlarmBelowTheThresholdFactorOfTheTarget() {
        // the factor is 0.5 until the threshold screen changes it: target 400 alarms below 200
        IGurt other = registered(OTHER);
        // No WARNING appears for these types: from either state, 200 is NORMAL and 190 is ALARM.
        assertEquals(IGurt.State.NORMAL, next(other, 200, 400));
        assertEquals(IGurt.State.ALARM, next(other, 190, 400));
        assertEquals(IGurt.State.ALARM, next(other, 190, 400));
        assertEquals(IGurt.State.NORMAL, next(other, 200, 400));
        assertEquals(IGurt.State.INACTIVE, next(other, 10, 0));
        assertEquals(IGurt.State.ALARM, next(other, 100, 400));
    }

    @Test
    public void alarmIsRaisedOncePerStayInAlarmAndForCarsOnlyAboveTheirAlarmThreshold() {
        final List<String> raised = new ArrayList<>();
        final List<String> stopped = new ArrayList<>();
        IGurt car = registered(CARS);
        car.setIGurtAlarmTriggeredListener(new IGurt.OnIGurtAlarmTriggeredListener() {
            @Override
            public void onIGurtAlarmTriggered(String address) {
                raised.add(address);
            }
        });
        car.setIGurtAlarmStoppedListener(new IGurt.OnIGurtAlarmStoppedListener() {
            @Override
            public void onIGurtAlarmStopped(String address) {
                stopped.add(address);
            }
        });

        // One alarm reading raises nothing; after three in a row the listener has been called once
        // with the device id, and the reading of 350 then calls the stopped listener once.
        next(car, 150, 400);
        assertEquals(0, raised.size());
        next(car, 150, 400);
        next(car, 150, 400);
        assertEquals(List.of("00-05-53"), raised);
        next(car, 350, 400);
        assertEquals(List.of("00-05-53"), stopped);
        // A second stay in alarm raises again, here after two readings.
        next(car, 150, 400);
        next(car, 150, 400);
        assertEquals(2, raised.size());

        // a target of 200 daN is no target above the car alarm threshold
        next(car, 350, 200);
        next(car, 150, 200);
        next(car, 150, 200);
        assertEquals(2, raised.size());
    }

    @Test
    public void aTileGraphicInAnUnboundedHeightIsAsHighAsItIsWide() {
        // With a width of exactly 300 and an unspecified height, the bar measures itself as high
        // as it is wide.
        IGurtProgressBar bar = new IGurtProgressBar(RuntimeEnvironment.getApplication());
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, bar.getMeasuredHeight());
    }
}
