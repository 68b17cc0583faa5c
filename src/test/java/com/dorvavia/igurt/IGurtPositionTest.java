package com.dorvavia.igurt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * IGurtPosition.evaluate: a car position takes the state of its devices.
 */
@RunWith(RobolectricTestRunner.class)
public class IGurtPositionTest {

    /**
     * A device as the assignment screen copies it from the list in range.
     */
    private static IGurt device(String id, IGurt.State state) {
        // Product type 1 with a target of 400 daN, like the cars in IGurtTest.
        IGurt iGurt = new IGurt();
        iGurt.setDeviceId(id);
        iGurt.setProductType(1);
        iGurt.setTargetTension(400);
        iGurt.setState(state);
        return iGurt;
    }

    @Test
    public void positionTakesTheWorstStateOfItsDevices() {
        IGurtPosition position = new IGurtPosition();
        // A position without devices evaluates to INACTIVE.
        position.evaluate();
        assertEquals(IGurtPosition.State.INACTIVE, position.getState());

        position.addIGurt(device("00-00-01", IGurt.State.NORMAL));
        position.addIGurt(device("00-00-02", IGurt.State.NORMAL));
        // Adding a device updates the state without a call to evaluate.
        assertEquals(IGurtPosition.State.NORMAL, position.getState());
        assertEquals(2, position.getCount());

        IGurt warning = device("00-00-03", IGurt.State.WARNING);
        position.addIGurt(warning);
        assertEquals(IGurtPosition.State.WARNING, position.getState());

        IGurt alarm = device("00-00-04", IGurt.State.ALARM);
        position.addIGurt(alarm);
        assertEquals(IGurtPosition.State.ALARM, position.getState());

        position.removeIGurt(alarm);
        position.removeIGurt(warning);
        // Removing the worse devices brings the state back to that of the remaining ones.
        assertEquals(IGurtPosition.State.NORMAL, position.getState());

        // a device without valid data makes a position of normal devices inactive
        position.addIGurt(device("00-00-05", IGurt.State.INACTIVE));
        assertEquals(IGurtPosition.State.INACTIVE, position.getState());
        // The inactive device still counts toward the total.
        assertEquals(3, position.getCount());
    }
}
