package com.dorvavia.igurt;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Set;

/**
 * This class acts as an API for the main view to get updates from the connected iGurts.
 */
class IGurtManager {

    private Application mApplication;
    private MutableLiveData<IGurtArrayList> mIGurtDevicesLiveData;
    private MutableLiveData<Set<String>> mAlarmIdsLiveData;
    private MutableLiveData<Boolean> mRequestEnableBluetooth;
    /**
     * Set only once onServiceConnected runs, not when bindService is called; every intent-sending
     * method and listener is gated on it.
     */
    private boolean mBound = false;

    /**
     * Holds the Application rather than an Activity, so binding and service intents outlive any
     * single screen.
     */
    IGurtManager(Application application) {
        mApplication = application;
        mIGurtDevicesLiveData = new MutableLiveData<>();
        mAlarmIdsLiveData = new MutableLiveData<>();
        mRequestEnableBluetooth = new MutableLiveData<>();
    }

    @NonNull
    LiveData<IGurtArrayList> getIGurtList() {
        return mIGurtDevicesLiveData;
    }

    @NonNull
    MutableLiveData<Set<String>> getAlarmIds() {
        return mAlarmIdsLiveData;
    }

    @NonNull
    MutableLiveData<Boolean> getRequestEnableBluetooth() {
        return mRequestEnableBluetooth;
    }

    /**
     * This method enables the communication between iGurts and the receiver.
     * It is called if the Bluetooth low energy reader was switched on.
     */
    void enabledBluetooth() {
        // Before the binding completes this call is dropped silently, so a Bluetooth switch-on
        // during the connect window is not forwarded.
        if (mBound) {
            Intent intent = new Intent(mApplication, ReceiveIGurtDataService.class);
            intent.setAction(Constants.Action.BLUETOOTH_ENABLED);
            mApplication.getApplicationContext().startService(intent);
        }
    }

    /**
     * This method starts the service that is listening to iGurts.
     */
    void startBluetoothScanning() {

        Intent intent = new Intent(mApplication, ReceiveIGurtDataService.class);

        // Create the connection to the service if not bounded to an activity
        if (!mBound) {
            // Start the service in the foreground
            intent.setAction(Constants.Action.START_FOREGROUND_SERVICE);
            ContextCompat.startForegroundService(mApplication.getApplicationContext(), intent);
            // Try to bind to the Bluetooth service
            mApplication.bindService(intent, mServiceConnection, 0);
        }
    }

    /**
     * This method stops the service that is listening to iGurts.
     */
    void stopBluetoothScanning() {

        // Unbind first and only then send the stop action; mBound is cleared last, so listeners
        // stay live until this call returns.
        if (mBound) {
            Intent intent = new Intent(mApplication, ReceiveIGurtDataService.class);
            // Disconnect from service
            mApplication.unbindService(mServiceConnection);
            // Send intent to the service to stop it
            intent.setAction(Constants.Action.STOP_FOREGROUND_SERVICE);
            mApplication.getApplicationContext().startService(intent);
            mBound = false;
        }
    }

    /**
     * This method asks the service to stop the current alarm.
     */
    void stopAlarm() {

        if (mBound) {
            Intent intent = new Intent(mApplication, ReceiveIGurtDataService.class);
            intent.setAction(Constants.Action.STOP_ALARM);
            mApplication.getApplicationContext().startService(intent);
        }
    }

    /**
     * Listeners are registered here and the scan is started only after this callback, so no BLE
     * data can arrive before the LiveData paths exist.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to the service, cast the IBinder and get the service instance
            Log.d("ABCD", "MANAGER T1 ");
            ReceiveIGurtDataService.LocalBinder binder = (ReceiveIGurtDataService.LocalBinder) service;
            final ReceiveIGurtDataService receiveIGurtDataService = binder.getService();
            mBound = true;
            Log.d("ABCD", "MANAGER T2 ");

            // Register listeners at the service
            receiveIGurtDataService.setIGurtListUpdatedListener(new ReceiveIGurtDataService.OnIGurtListUpdatedListener() {
                @Override
                public void onIGurtListUpdated(@NonNull IGurtArrayList iGurts) {
                    // Listeners stay registered on the service after unbinding; this check keeps
                    // stale callbacks from reaching the view.
                    if (mBound) {
                        // if IGurt data was updated, pass to main view via mIGurtDevicesLiveData
                        mIGurtDevicesLiveData.setValue(receiveIGurtDataService.getIGurtList());
                    }
                }
            });
            Log.d("ABCD", "MANAGER T3 ");
            receiveIGurtDataService.setIGurtAlarmListener(new ReceiveIGurtDataService.OnIGurtAlarmListener() {
                @Override
                public void onIGurtAlarm(final Set<String> alarmIds) {
                    if (mBound) {
                        // if there is an alarm of an iGurt, pass to main view via mAlarmIdsLiveData
                        mAlarmIdsLiveData.setValue(alarmIds);
                    }
                }
            });
            Log.d("ABCD", "MANAGER T4 ");
            receiveIGurtDataService.setRequestEnableBluetoothListener(new ReceiveIGurtDataService.OnRequestEnableBluetoothListener() {
                @Override
                public void onRequestEnableBluetooth() {
                    if (mBound) {
                        // if Bluetooth reading is disabled, pass to main view via mRequestEnableBluetooth
                        mRequestEnableBluetooth.setValue(true);
                    }
                }
            });
            Log.d("ABCD", "MANAGER T5 ");
            // Send intent to the background service to start Bluetooth scanning
            Intent intent = new Intent(mApplication, ReceiveIGurtDataService.class);
            // Sent as a started-service intent, which also works while the binder is only locally
            // held.
            intent.setAction(Constants.Action.START_BLE_SCANNING);
            Log.d("ABCD", "MANAGER T6 ");
            mApplication.getApplicationContext().startService(intent);
            Log.d("ABCD", "MANAGER T7 ");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            // An unexpected disconnect stops the service outright instead of waiting for it to
            // rebind.
            Intent intent = new Intent(mApplication, ReceiveIGurtDataService.class);
            mApplication.getApplicationContext().stopService(intent);
            mBound = false;
        }
    };
}
