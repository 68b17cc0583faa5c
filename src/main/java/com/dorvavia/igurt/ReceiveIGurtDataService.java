/*
 * Runs as a foreground service that scans BLE advertisements, parses each into an IGurt and keeps
 * mIGurtDevices sorted and current, while driving the alarm, the notification counts and any bound
 * client's listeners. onStartCommand actions start or stop the foreground state, rebuild and
 * restart scanning, or stop the alarm. Each accepted advertisement goes through updateIGurt, whose
 * helpers attach per-device callbacks that later raise mSendAlarm or remove the device. The flags
 * mListProtected and mListDeleteInProgress coordinate the advertisement handler with those removal
 * callbacks. Validated ids are loaded from shared preferences in onCreate and saved in onDestroy.
 */
package com.dorvavia.igurt;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.Set;

public class ReceiveIGurtDataService extends Service {

    private BluetoothLeAdvertisement mBluetoothLeAdvertisement;
    private HandlerThread mHandlerThread;
    private Handler mThreadHandler;
    private IGurtNotification mIGurtNotification;
    private IGurtArrayList mIGurtDevices;
    /**
     * Set while the advertisement handler works on mIGurtDevices; advertisements arriving
     * meanwhile are dropped, and the out-of-range callback waits until it is cleared.
     */
    boolean mListProtected;
    /**
     * Set while the out-of-range callback removes a device; the advertisement handler then skips
     * its update but still clears mListProtected.
     */
    boolean mListDeleteInProgress;
    /**
     * Device ids marked validated; loaded in onCreate, pruned by mCallbackInvalidateIGurt and
     * written back in onDestroy.
     */
    private Set<String> mValidatedIGurtDevices;
    private Handler mHandlerInvalidateIGurt;
    private Handler mHandlerRestartBle;
    private Runnable mCallbackRestartBle;
    /**
     * In milliseconds, so while the restart callback is posted, scanning is stopped and started
     * again every 84 seconds.
     */
    private final static int TIME_INTERVAL_RESTART_BLE = 84000;
    private static final String STORED_SET_OF_VALIDATED_IGURTS = "StoredSetOfValidatedIGurts";
    private Runnable mCallbackInvalidateIGurt;
    private LocationUpdates mLocationUpdates;
    private final static int TIME_INTERVAL_INVALIDATION = 300000;  // 5 min
    /**
     * Raised by the per-device alarm and out-of-range callbacks; the next accepted advertisement
     * passes the alarm ids to mOnIGurtAlarmListener and lowers it, provided that listener is set.
     */
    private boolean mSendAlarm;
    /**
     * Keeps the invalidation callback from being posted twice; only a stationary reading clears
     * it, so after the callback has run no new one is scheduled until the vehicle stops and moves
     * again.
     */
    private boolean mInvalidationStarted;
    private IGurtAlarm mIGurtAlarm;
    private OnIGurtListUpdatedListener mOnIGurtListUpdatedListener;
    private OnIGurtAlarmListener mOnIGurtAlarmListener;
    OnRequestEnableBluetoothListener mRequestEnableBluetoothListener;

    private final IBinder mBinder = new LocalBinder();

    public interface OnIGurtListUpdatedListener {
        void onIGurtListUpdated(IGurtArrayList iGurtArrayList);
    }

    public interface OnIGurtAlarmListener {
        void onIGurtAlarm(Set<String> ids);
    }

    public interface OnRequestEnableBluetoothListener {
        void onRequestEnableBluetooth();
    }

    public ReceiveIGurtDataService() {
        mHandlerThread = new HandlerThread("HandlerThread");
        mIGurtDevices = new IGurtArrayList();
        mListProtected = false;
        mListDeleteInProgress = false;
        mValidatedIGurtDevices = new HashSet<>();
        mSendAlarm = false;
        mInvalidationStarted = false;
        // A Handler built without arguments binds to the looper of the thread that constructs the
        // service.
        mHandlerRestartBle = new Handler();
        mCallbackRestartBle = new Runnable() {
            @Override
            public void run() {
                stopBleScanning();
                startBleScanning();
                // Reposts itself, so the restart repeats until STOP_FOREGROUND_SERVICE removes the
                // callback.
                mHandlerRestartBle.postDelayed(mCallbackRestartBle, TIME_INTERVAL_RESTART_BLE);
            }
        };
    }

    public void onCreate() {
        super.onCreate();

        mIGurtDevices = new IGurtArrayList();  // initialize empty list

        // Restores ids validated in earlier runs, so updateValidation can mark those devices
        // validated again as soon as they reappear.
        mValidatedIGurtDevices = readValidatedIGurts();

        mIGurtAlarm = new IGurtAlarm(this, true, true, false);

        mHandlerInvalidateIGurt = new Handler();
        mCallbackInvalidateIGurt = new Runnable() {
            @Override
            public void run() {

                // Ids are collected first and removed afterwards, because removing from the set
                // while iterating it would throw ConcurrentModificationException. Example:
                // validated {A, B} with only A in the list leaves {A}.
                Set<String> removeList = new HashSet<>();

                for (String id : mValidatedIGurtDevices) {
                    if (!mIGurtDevices.containsId(id)) {
                        removeList.add(id);
                    }
                }
                mValidatedIGurtDevices.removeAll(removeList);
            }
        };
        // The thread must be started before its looper is taken; once onDestroy quits it, the
        // advertisement handler sees isAlive false and ignores incoming data.
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper());

        mIGurtNotification = new IGurtNotification(this);

        mLocationUpdates = new LocationUpdates(this);
        mLocationUpdates.setInitialLocation();

    }


    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("BUGHUNT", "Checkpoint reached  " + intent.getAction());


        // An intent without an action does nothing here but still returns START_REDELIVER_INTENT.
        if (intent.getAction() != null) {

            switch (intent.getAction()) {
                case Constants.Action.START_FOREGROUND_SERVICE:
                    Log.d("ABCD", "START_FOREGROUND_SERVICE ");
                    startForeground(IGurtNotification.NOTIFICATION_ID, mIGurtNotification.getNotification());
                    Log.d("ABCD", "START_FOREGROUND_SERVICE_DONE ");
                    break;
                case Constants.Action.STOP_FOREGROUND_SERVICE:
                    Log.d("ABCD", "STOP_FOREGROUND_SERVICE ");
                    // Scanning and location updates end and the pending restart is removed before
                    // the service stops itself, so no posted callback starts the scan again.
                    stopBleScanning();
                    mHandlerRestartBle.removeCallbacks(mCallbackRestartBle);
                    stopForeground(true);
                    stopSelf();
                    break;
                // No break: enabling Bluetooth falls through and rebuilds and restarts scanning
                // exactly like START_BLE_SCANNING.
                case Constants.Action.BLUETOOTH_ENABLED:
                    Log.d("ABCD", "BLUETOOTH_ENABLED ");
                case Constants.Action.START_BLE_SCANNING:
                    Log.d("ABCD", "START_BLE_SCANNING ");
                    // Stops the scan of the advertisement object before it is replaced; the new
                    // one must exist before startBleScanning uses it.
                    stopBleScanning();
                    setupBleAdvertisements();
                    startBleScanning();
                    mHandlerRestartBle.postDelayed(mCallbackRestartBle, TIME_INTERVAL_RESTART_BLE);
                    break;
                case Constants.Action.STOP_ALARM:
                    Log.d("ABCD", "STOP_ALARM ");
                    mIGurtAlarm.stopAlarm();
                    break;
            }
        }
        return START_REDELIVER_INTENT;  //  make the service restart in case of system kill
    }


    /**
     * Returned by onBind; a client in the same process casts the binder and calls getService to
     * reach this instance and register its listeners.
     */
    class LocalBinder extends Binder {

        ReceiveIGurtDataService getService() {
            return ReceiveIGurtDataService.this;
        }
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    public void onDestroy() {
        super.onDestroy();
        mIGurtNotification.disableNotifications();
        // Saved here so the validated ids are available when the next onCreate reads them.
        storeValidatedIGurts(mValidatedIGurtDevices);
        mLocationUpdates.removeLocationUpdates();
        mHandlerThread.quit();
    }


    /**
     * Returns the live list, not a copy; it keeps changing as advertisements and removals arrive.
     */
    IGurtArrayList getIGurtList() {
        return mIGurtDevices;
    }


    void setIGurtListUpdatedListener(OnIGurtListUpdatedListener listener) {
        mOnIGurtListUpdatedListener = listener;
    }

    void setIGurtAlarmListener(OnIGurtAlarmListener listener) {
        mOnIGurtAlarmListener = listener;
    }


    void setRequestEnableBluetoothListener(OnRequestEnableBluetoothListener listener) {
        mRequestEnableBluetoothListener = listener;
    }


    /**
     * Needs setupBleAdvertisements to have run first, since it uses mBluetoothLeAdvertisement;
     * without ACCESS_FINE_LOCATION neither scanning nor location updates start, and no other
     * branch reports it.
     */
    private void startBleScanning() {

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Log.d("ABCD", "mBluetoothLeAdvertisement.startScan() ");
            mBluetoothLeAdvertisement.startScan();
            mLocationUpdates.startLocationUpdates();
        }
    }


    private void stopBleScanning() {
        // nothing to stop before the first start
        if (mBluetoothLeAdvertisement != null) {
            mBluetoothLeAdvertisement.stopScan();
        }
        // Location updates are removed even when no scanner exists yet.
        mLocationUpdates.removeLocationUpdates();
    }


    private void setupBleAdvertisements() {

        // A fresh scanner object on every call; the caller has already stopped the previous one.
        mBluetoothLeAdvertisement = new BluetoothLeAdvertisement(this);

        mBluetoothLeAdvertisement.setBluetoothDisabledListener(new BluetoothLeAdvertisement.OnBluetoothDisabledListener() {
            @Override
            public void onBluetoothDisabled() {
                // no client may be bound yet, for example after the system restarted the service
                if (mRequestEnableBluetoothListener != null) {
                    mRequestEnableBluetoothListener.onRequestEnableBluetooth();
                }
            }
        });

        mBluetoothLeAdvertisement.setAdvertisementReceivedListener(new BluetoothLeAdvertisement.OnAdvertisementReceivedListener() {
            public void onAdvertisementReceived(String deviceName, String deviceAddress, byte[] bytes, int rssi) {

                IGurt tst = new IGurt();
                tst.evaluateDataBytes(bytes);

                // Advertisements are dropped, not queued, while the handler thread has quit or
                // another advertisement still holds the list.
                if (mHandlerThread.isAlive() && !mListProtected) {

                    mListProtected = true;

                    if (!mListDeleteInProgress) {
                        IGurt receivedDevice = new IGurt();

                        receivedDevice.setDeviceName(deviceName);
                        receivedDevice.evaluateDataBytes(bytes);
                        receivedDevice.setSignalStrength(rssi);


                        // Only readings without an error or with ERROR_NOT_AVAILABLE update the
                        // list; any other error byte removes that device and notifies the client.
                        if ((receivedDevice.getErrorByte() == IGurt.NO_ERROR) || (receivedDevice.getErrorByte() == IGurt.ERROR_NOT_AVAILABLE) ){
                            updateIGurt(receivedDevice);

                            // updateIGurt may not have kept the device, so alarm evaluation and
                            // the notification counts run only when its id is present.
                            if (mIGurtDevices.containsId(receivedDevice.getDeviceId())) {
                                evaluateAlarm(receivedDevice.getDeviceId());
                                mIGurtNotification.setNotification(mIGurtDevices.size(),(mIGurtDevices.getItemCountNormalState()), (mIGurtDevices.getItemCountAlarmState()));
                            }
                            // no client may be bound yet, for example after the system restarted
                            // the service
                            if (mOnIGurtListUpdatedListener != null) {
                                mOnIGurtListUpdatedListener.onIGurtListUpdated(mIGurtDevices);
                            }
                            // The flag stays raised until an alarm listener is registered, so an
                            // alarm set before a client binds is delivered with the first accepted
                            // advertisement after binding.
                            if (mSendAlarm && mOnIGurtAlarmListener != null)
                            {
                                mOnIGurtAlarmListener.onIGurtAlarm(mIGurtAlarm.getAlarmIds());
                                mSendAlarm = false;
                            }

                            if (tst.getDeviceId().equals("00-05-53"))  // DEBUG
                                Log.d("ABCD", "Incomming " + tst.getDeviceId());
                        } else {
                            mIGurtDevices.removeDevice(receivedDevice);
                            if (mOnIGurtListUpdatedListener != null) {
                                mOnIGurtListUpdatedListener.onIGurtListUpdated(mIGurtDevices);
                            }
                        }
                    }
                    // Released on every path, including when a deletion was in progress.
                    mListProtected = false;
                }
            }
        });


        mBluetoothLeAdvertisement.setupBluetoothLe();
    }


    /**
     * Each helper looks the device up again by id, so sorting first does not disturb them; they
     * run only if addDevice left the id in the list.
     */
    void updateIGurt(IGurt newIGurt) {

        mIGurtDevices.addDevice(newIGurt);

        if (mIGurtDevices.containsId(newIGurt.getDeviceId())) {

            mIGurtDevices.sortList();

            updateValidation(newIGurt.getDeviceId());

            checkIGurtOutOfRange(newIGurt.getDeviceId());

            invalidateOtherIGurts(newIGurt.getDeviceId());

        }
    }


    /**
     * Attaches, once per device, a listener that records its id in mValidatedIGurtDevices when it
     * validates, restores the validated mark for ids already known, then lets validateIGurt
     * advance or stop validation.
     */
    private void updateValidation(String deviceId) {
        int position = mIGurtDevices.getPositionOfItemWithId(deviceId);
        // device with deviceId might have been deleted from mIGurtDevices List

        IGurt iGurt = mIGurtDevices.get(position);
        if (iGurt.getDeviceId().equals(deviceId)) {

            if (iGurt.getIGurtValidatedListener() == null) {
                iGurt.setIGurtValidatedListener(new IGurt.OnIGurtValidatedListener() {
                    @Override
                    public void onIGurtValidated(String id) {
                        mValidatedIGurtDevices.add(id);
                    }
                });
            }

            if (mValidatedIGurtDevices.contains(deviceId)) {
                iGurt.setValidated(true);
            }

            validateIGurt(deviceId);
        }
    }


    /**
     * Validation advances only while VehicleStatus reports the vehicle moving; when it is
     * stationary the device's validation is stopped instead.
     */
    void validateIGurt(String deviceId) {

        int position = mIGurtDevices.getPositionOfItemWithId(deviceId);
        // device with deviceId might have been deleted from mIGurtDevices List

        IGurt iGurt = mIGurtDevices.get(position);
        if (iGurt.getDeviceId().equals(deviceId)) {

            VehicleStatus vehicleStatus = VehicleStatus.getInstance();

            if (vehicleStatus.isVehicleMoving()) {
                mIGurtDevices.get(position).validateIGurt();
            } else {
                mIGurtDevices.get(position).stopValidationIGurtInSet();
            }
        }

    }

    /**
     * Installs a removal callback once per device, then asks the device to check its range; the
     * callback may run later from the device itself.
     */
    void checkIGurtOutOfRange(String deviceId) {
        int position = mIGurtDevices.getPositionOfItemWithId(deviceId);
        // device with deviceId might have been deleted from mIGurtDevices List

        final IGurt iGurt = mIGurtDevices.get(position);
        if (iGurt.getDeviceId().equals(deviceId)) {

            if (iGurt.getIGurtOutOfRangeListener() == null) {
                iGurt.setIGurtOutOfRangeListener(new IGurt.OnIGurtOutOfRangeListener() {
                    @Override
                    public void onIGurtOutOfRange(String outOfRangeId) {

                        while (mListDeleteInProgress);
                        // Waits until no other removal runs, then claims the flag so new
                        // advertisements skip their update; the following loop waits until the
                        // advertisement handler has released the list.
                        mListDeleteInProgress = true;

                        while (mListProtected);

                        // Ends this device's alarm, and mSendAlarm makes the next accepted
                        // advertisement report the changed alarm ids.
                        mIGurtAlarm.stopAlarmForId(iGurt.getDeviceIdShort());
                        mSendAlarm = true;
                        mIGurtDevices.remove(iGurt);
                        mIGurtNotification.setNotification(mIGurtDevices.size(),(mIGurtDevices.getItemCountNormalState()), (mIGurtDevices.getItemCountAlarmState()));
                        if (mOnIGurtListUpdatedListener != null) {
                            mOnIGurtListUpdatedListener.onIGurtListUpdated(mIGurtDevices);
                        }

                        // Cleared last, after the notification and the client have seen the
                        // shortened list.
                        mListDeleteInProgress = false;

                    }

                });
            }

            iGurt.checkIGurtOutOfRange();
        }
    }


    /**
     * While moving, the first validated device seen schedules one pruning pass of
     * mValidatedIGurtDevices 300000 ms (5 min) later; a stationary reading cancels a pending pass
     * and allows a new one.
     */
    private void invalidateOtherIGurts(String deviceId) {

        VehicleStatus vehicleStatus = VehicleStatus.getInstance();

        int position = mIGurtDevices.getPositionOfItemWithId(deviceId);
        // device with deviceId might have been deleted from mIGurtDevices List

        final IGurt iGurt = mIGurtDevices.get(position);
        if (iGurt.getDeviceId().equals(deviceId)) {

            if (vehicleStatus.isVehicleMoving()) {
                if (!mInvalidationStarted && iGurt.isValidated()) {
                    mInvalidationStarted = true;
                    mHandlerInvalidateIGurt.postDelayed(mCallbackInvalidateIGurt, TIME_INTERVAL_INVALIDATION);
                }
            }
            if (!vehicleStatus.isVehicleMoving()) {
                mInvalidationStarted = false;
                mHandlerInvalidateIGurt.removeCallbacks(mCallbackInvalidateIGurt);
            }
        }
    }


    /**
     * Yields an empty set when nothing has been stored yet.
     */
    private Set<String> readValidatedIGurts() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // copy, the instance returned by SharedPreferences must not be modified
        Set<String> set = new HashSet<>(sharedPref.getStringSet(STORED_SET_OF_VALIDATED_IGURTS, new HashSet<String>()));
        return set;
    }

    private void storeValidatedIGurts(Set<String> set) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet(STORED_SET_OF_VALIDATED_IGURTS, set);
        // apply writes in the background and does not report failure.
        editor.apply();
    }

    /**
     * Both listeners are attached once per device and only change mIGurtAlarm and mSendAlarm;
     * delivery to the client waits for the next accepted advertisement.
     */
    private void evaluateAlarm(String deviceId) {

        int position = mIGurtDevices.getPositionOfItemWithId(deviceId);
        // device with deviceId might have been deleted from mIGurtDevices List

        final IGurt iGurt = mIGurtDevices.get(position);
        if (iGurt.getDeviceId().equals(deviceId)) {

            if (iGurt.getIGurtAlarmTriggeredListener() == null) {
                iGurt.setIGurtAlarmTriggeredListener(new IGurt.OnIGurtAlarmTriggeredListener() {
                    @Override
                    public void onIGurtAlarmTriggered(String alarmId) {
                        mIGurtAlarm.setAlarmForId(iGurt.getDeviceIdShort());
                        mSendAlarm = true;
                    }
                });
            }

            if (iGurt.getIGurtAlarmStoppedListener() == null) {
                iGurt.setIGurtAlarmStoppedListener(new IGurt.OnIGurtAlarmStoppedListener() {
                    @Override
                    public void onIGurtAlarmStopped(String stoppedId) {
                        mIGurtAlarm.stopAlarmForId(iGurt.getDeviceIdShort());
                        mSendAlarm = true;
                    }
                });
            }

        }
    }
}
