package com.dorvavia.igurt;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Wraps the fused location client. Time-based updates go to the VehicleStatus singleton.
 */
class LocationUpdates {

    private Context mContext;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;

    LocationUpdates(Context context) {
        mContext = context;
        setupLocationUpdates();
    }

    private void setupLocationUpdates() {
        // Create fused location provider client object
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
        // Create location request object
        mLocationRequest = LocationRequest.create();
        // Set the update period to 20 sec. (20000ms)
        mLocationRequest.setInterval(20000);
        // Updates can come as often as every 10 s if other requests supply locations, even though
        // 20 s is asked for.
        mLocationRequest.setFastestInterval(10000);
        // Define smallest distance (m) between location updates
        mLocationRequest.setSmallestDisplacement(1.0f);
        // Set priority to define accuracy of location updates.
        // Trade-off between battery use and accuracy (high accuracy
        // uses more battery -> choose high accuracy)
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Location callback for time-based updates
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                VehicleStatus vehicleStatus = VehicleStatus.getInstance();
                // Only the newest location of a batch is passed on; earlier ones in the same
                // result are dropped.
                vehicleStatus.updateVehicleStatus(locationResult.getLastLocation());
            }
        };
    }

    void setInitialLocation() {
        try {
            // Lack of location permission is caught and only printed, so in that case the initial
            // location is simply never set.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location
                            // In some rare situations this can be null
                            if (location != null) {
                                VehicleStatus vehicleStatus = VehicleStatus.getInstance();
                                vehicleStatus.setInitialLastLocationAndTime(location);
                            }
                        }
                    });
        } catch (SecurityException exc) {
            exc.printStackTrace();
        }
    }

    void startLocationUpdates() {
        try {
            // A null looper means the callback runs on the calling thread's looper, so this must
            // be called from a thread that has one, such as the main thread.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
        } catch (SecurityException exc) {
            exc.printStackTrace();
        }
    }

    void removeLocationUpdates() {
        // It must get the same callback instance that was passed to requestLocationUpdates, or the
        // updates keep coming.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }
}
