package com.dorvavia.igurt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps BLE scanning for devices advertising the name "iGurt". Call setupBluetoothLe before
 * startScan or stopScan, because both dereference the adapter it fetches.
 */
class BluetoothLeAdvertisement {

    // Define a callback interface to be notified to the user of the application when the Bluetooth
    // device is disabled
    public interface OnBluetoothDisabledListener {

        void onBluetoothDisabled();

    }

    // define our own callback for scanning events
    public interface OnAdvertisementReceivedListener {

        void onAdvertisementReceived(
                String deviceName,
                String deviceAddress,
                byte[] scanRecord,
                int rssi);

    }

    // request code used when asking the user to enable Bluetooth
    static final int REQUEST_ENABLE_BLUETOOTH = 1;

    private Context mContext;
    private OnBluetoothDisabledListener mBluetoothDisabledListener;
    private OnAdvertisementReceivedListener mAdvertisementReceivedListener;

    // Bluetooth adapter, scanner and callback
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private ScanCallback mScanCallback;

    /**
     * Both listeners start null and must be set before scanning. Otherwise a matching result or a
     * disabled adapter throws NullPointerException.
     */
    BluetoothLeAdvertisement(Context context) {
        mContext = context;
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                Log.d("ABCD", "onScanResult");
                if (result.getScanRecord() != null) {
                    String deviceName = result.getScanRecord().getDeviceName();
                    // This repeats the name filter given to the scanner. Results without a scan
                    // record or with another name are dropped silently.
                    if ("iGurt".equals(deviceName)) {
                        String deviceAddress = result.getDevice().getAddress();
                        byte[] scanRecord = result.getScanRecord().getBytes();
                        int rssi = result.getRssi();
                        // The raw advertisement bytes are passed on as is. Parsing them is left to
                        // the listener.
                        mAdvertisementReceivedListener.onAdvertisementReceived(
                                deviceName,
                                deviceAddress,
                                scanRecord,
                                rssi);
                    }
                }
            }
        };
    }

    void setupBluetoothLe() {
        // configure Bluetooth Low Energy resources
        initializeBluetoothAdapter();
    }

    /**
     * This assumes the Bluetooth system service exists. On a device without it getSystemService
     * returns null and getAdapter throws.
     */
    private void initializeBluetoothAdapter() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    void setBluetoothDisabledListener(OnBluetoothDisabledListener listener) {
        mBluetoothDisabledListener = listener;
    }

    /**
     * If the adapter is off, no scanner is created and the disabled listener is told instead. The
     * caller is expected to prompt the user, for example with REQUEST_ENABLE_BLUETOOTH.
     */
    void startScan() {
        // Start Bluetooth device scan
        if (mBluetoothAdapter.isEnabled()) {
            Log.d("ABCD", "mBluetoothAdapter.isEnabled() true");
            // The scanner is fetched again on each start, so stopScan uses the scanner from the
            // most recent successful start.
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            ScanSettings scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            List<ScanFilter> scanFilters = new ArrayList<>();
            ScanFilter scanFilter = new ScanFilter.Builder()
                    .setDeviceName("iGurt")
                    .build();
            scanFilters.add(scanFilter);
            mBluetoothLeScanner.startScan(scanFilters, scanSettings, mScanCallback);
        } else {
            mBluetoothDisabledListener.onBluetoothDisabled();
        }
    }

    /**
     * If Bluetooth was off at every start, mBluetoothLeScanner is still null, even when Bluetooth
     * has been switched on since, so there is no scan to stop.
     */
    void stopScan() {
        if (mBluetoothAdapter.isEnabled() && mBluetoothLeScanner != null) {
            // Stop Bluetooth device scan
            mBluetoothLeScanner.stopScan(mScanCallback);
        }
    }

    void setAdvertisementReceivedListener(OnAdvertisementReceivedListener listener) {
        mAdvertisementReceivedListener = listener;
    }

}
