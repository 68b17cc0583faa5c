package com.dorvavia.igurt;

import android.location.Location;

/**
 * This class stores information about the vehicle current status
 */
class VehicleStatus {
    private static VehicleStatus mVehicleStatusInstance = new VehicleStatus();
    /**
     * Above this speed the vehicle is detected in motion.
     */
    private final static int THRESHOLD_VEHICLE_MOVING_KMH = 20;
    /**
     * The app has determined that the vehicle is in motion.
     */
    private static boolean mVehicleMoving = false;
    /**
     * Vehicle's current geographical latitude.
     */
    private double mLatitude;
    /**
     * Vehicle's current geographical longitude.
     */
    private double mLongitude;
    /**
     * Vehicle's current speed at the time, when the measurement is taken in km/h.
     * Actual data.
     */
    private float mSpeedKmh = -1f;
    /**
     * Here is stored if speed is calculated or read from location provider.
     */
    private int mSpeedMethod = NO_SPEED;
    /**
     * Possible values of the {@link #mSpeedMethod}.
     */
    private final static int NO_SPEED = 0;
    private final static int SPEED_FROM_PROVIDER = 1;
    private final static int SPEED_CALCULATED = 2;
    /**
     * To calculate speed based on distance and time of measuring
     */
    private Location mLastLocation;
    private long mLastTime;

    // Private constructor prevents instantiation from other classes
    private VehicleStatus() {
    }

    static VehicleStatus getInstance() {
        return mVehicleStatusInstance;
    }

    double getLatitude() {
        return mLatitude;
    }

    double getLongitude() {
        return mLongitude;
    }

    float getSpeed() {
        return mSpeedKmh;
    }

    void setSpeed(float speed) {
        mSpeedKmh = speed;
    }

    int getSpeedMethod() {
        return mSpeedMethod;
    }

    void setInitialLastLocationAndTime(Location location) {
        mLastLocation = location;
        // The time comes from the fix itself so later intervals use the same monotonic clock as
        // calculateSpeed.
        mLastTime = location.getElapsedRealtimeNanos();
    }

    void setLastLocation(Location lastLocation) {
        mLastLocation = lastLocation;
    }

    Location getLastLocation() {
        return mLastLocation;
    }

    void setLastTime(long time) {
        mLastTime = time;
    }

    boolean isVehicleMoving() {
        return mVehicleMoving;
    }

    void updateVehicleStatus(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        // Speed must be determined before the moving state, which reads mSpeedKmh.
        determineSpeed(location);
        determineVehicleStatus();
    }

    void determineVehicleStatus() {
        // The test is strictly greater, so exactly 20 km/h counts as not moving; the -1 default
        // also counts as not moving.
        mVehicleMoving = mSpeedKmh > THRESHOLD_VEHICLE_MOVING_KMH;
    }

    private float convertToKmh(float speed) {
        // One m/s equals 3.6 km/h, so 10 m/s becomes 36 km/h.
        return speed * 3.6f;
    }

    /**
     * If available read speed from location data,
     * otherwise calculate it.
     */
    void determineSpeed(Location location) {
        if (location.hasSpeed()) {
            mSpeedKmh = convertToKmh(location.getSpeed());
            mSpeedMethod = SPEED_FROM_PROVIDER;
        } else {
            calculateSpeed(location);
            mSpeedMethod = SPEED_CALCULATED;
        }
    }

    /**
     * Calculate speed over distance and time.
     */
    private void calculateSpeed(Location location) {
        // Without a previous fix no speed can be derived and mSpeedKmh keeps its last value, or -1
        // if none was ever set.
        if (mLastLocation != null) {
            float distance = location.distanceTo(mLastLocation);
            long newTime = location.getElapsedRealtimeNanos();
            long timeDifference = newTime - mLastTime;
            // Nanoseconds become seconds here, so 2,500,000,000 ns gives 2.5 s.
            float timeDifferenceInSec = (timeDifference / 1000000000f);
            // A zero or negative interval leaves the previous speed in place, which also avoids
            // dividing by zero when two fixes share a timestamp.
            if (timeDifferenceInSec > 0) {
                // Distance is in meters, so 50 m over 2.5 s gives 20 m/s, which is 72 km/h.
                float differenceSpeedMetersSec = distance / timeDifferenceInSec;
                mSpeedKmh = convertToKmh(differenceSpeedMetersSec);
            }
        }
        // The reference point always advances, even on the first fix or a skipped interval, so the
        // next calculation measures from this fix.
        mLastTime = location.getElapsedRealtimeNanos();
        mLastLocation = location;
    }
}
