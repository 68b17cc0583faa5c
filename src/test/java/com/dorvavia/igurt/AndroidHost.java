package com.dorvavia.igurt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for the app's service, as Android would: creates it, serves its binder to
 * bindService and hands every started intent to onStartCommand.
 */
class AndroidHost {

    final Application application = RuntimeEnvironment.getApplication();
    final ServiceController<ReceiveIGurtDataService> controller;
    final ReceiveIGurtDataService service;
    /**
     * The phone's Bluetooth, switched on as it usually is.
     */
    final BluetoothAdapter adapter;

    AndroidHost() {
        adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // the notification sound the alarm plays: Robolectric's media player opens only data
        // sources it has been told of, and a ringtone plays only while its volume is up
        ((AudioManager) application.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(application, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        controller = Robolectric.buildService(ReceiveIGurtDataService.class).create();
        service = controller.get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, ReceiveIGurtDataService.class), service.onBind(null));
    }

    /**
     * Starts the app as a user does, with the location permission granted, and hands what it
     * starts on to the service.
     */
    ActivityController<MainActivity> startApp() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        deliverStartedIntents();
        return controller;
    }

    /**
     * Runs the main looper, then delivers the intents started since, until none is left; returns
     * their actions in order.
     */
    List<String> deliverStartedIntents() {
        List<String> actions = new ArrayList<>();
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            actions.add(intent.getAction());
            service.onStartCommand(intent, 0, actions.size());
            ShadowLooper.idleMainLooper();
        }
        return actions;
    }

    /**
     * Raw advertisement of one iGurt as it is received: the name AD structure "iGurt" first, then
     * a manufacturer AD structure whose bytes 14 to 30 of the record hold the readings where
     * IGurt reads them.
     */
    static byte[] advertisement(int productType, int errorByte, int id, int currentTension,
                                int targetTension, int battery, int counter) {
        byte[] bytes = new byte[31];
        byte[] name = {6, 0x09, 'i', 'G', 'u', 'r', 't'};
        System.arraycopy(name, 0, bytes, 0, name.length);
        bytes[7] = 23;
        bytes[8] = (byte) 0xFF;
        bytes[14] = (byte) productType;
        bytes[16] = (byte) errorByte;
        bytes[17] = (byte) (id >> 16);
        bytes[18] = (byte) (id >> 8);
        bytes[19] = (byte) id;
        bytes[20] = (byte) (currentTension >> 8);
        bytes[21] = (byte) currentTension;
        bytes[22] = (byte) (targetTension >> 8);
        bytes[23] = (byte) targetTension;
        bytes[24] = (byte) battery;
        bytes[28] = (byte) (counter >> 16);
        bytes[29] = (byte) (counter >> 8);
        bytes[30] = (byte) counter;
        return bytes;
    }

    /**
     * Hands one advertisement to every scan callback that the app registered with the scanner,
     * as the Bluetooth stack would.
     */
    void advertise(int productType, int errorByte, int id, int currentTension, int targetTension,
                   int battery, int counter) {
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(advertisement(productType, errorByte, id, currentTension,
                        targetTension, battery, counter)), -60, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        ShadowLooper.idleMainLooper();
    }
}
