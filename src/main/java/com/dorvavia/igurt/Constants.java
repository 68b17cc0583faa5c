/*
 * Groups named command strings and a shared maximum tension value so other classes refer to one
 * definition instead of repeating literals.
 */
package com.dorvavia.igurt;

class Constants {

    // Action entries to delegate actions to service thread
    static class Action {

        static final String START_FOREGROUND_SERVICE = "START_FOREGROUND_SERVICE";
        static final String STOP_FOREGROUND_SERVICE = "STOP_FOREGROUND_SERVICE";
        static final String BLUETOOTH_ENABLED = "BLUETOOTH_ENABLED";
        static final String START_BLE_SCANNING = "START_BLE_SCANNING";
        static final String STOP_ALARM = "STOP_ALARM";
    }

    final static int MAX_TENSION_VALUE = 750;

}
