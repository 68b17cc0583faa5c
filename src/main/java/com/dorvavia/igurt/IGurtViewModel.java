/*
 * Keeps screen state across configuration changes by wrapping an IGurtManager built from the
 * application. The device list, alarm ids and enable-Bluetooth request are taken from the manager
 * once, at construction, and handed out as LiveData. Scanning and alarm commands pass straight
 * through to the manager. The most recently built instance is also kept in a static field for code
 * that cannot reach a ViewModelProvider.
 */
package com.dorvavia.igurt;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Set;

public class IGurtViewModel extends AndroidViewModel {

    /*
     Indicates whether the alarm dialog should be shown or not.
    */
	private boolean mShouldShowAlarmDialog = false;
    private LiveData<IGurtArrayList> mIGurtDevicesLiveData;
    private MutableLiveData<Set<String>> mAlarmIdsLiveData;
    private MutableLiveData<Boolean> mRequestEnableBluetooth;
    /**
     * Set at the end of the constructor. getInstance returns null until a view model has been
     * built, and the last one built after that.
     */
    private static IGurtViewModel mIGurtViewModel;
    private IGurtManager mIGurtManager;

    public IGurtViewModel(@NonNull Application application) {
        super(application);
        Log.d("ABCD",  "VIEW MODEL T1 " );
        mIGurtManager = new IGurtManager(application);
        Log.d("ABCD",  "VIEW MODEL T2 " );
        mIGurtDevicesLiveData = mIGurtManager.getIGurtList();
        Log.d("ABCD",  "VIEW MODEL T3 " );
        mAlarmIdsLiveData = mIGurtManager.getAlarmIds();
        Log.d("ABCD",  "VIEW MODEL T4 " );
        mRequestEnableBluetooth = mIGurtManager.getRequestEnableBluetooth();
        Log.d("ABCD",  "VIEW MODEL T5 " );
        mIGurtViewModel = this;
    }

    static IGurtViewModel getInstance() {return mIGurtViewModel;}

    IGurtManager getIGurtManager() {return mIGurtManager; }

    LiveData<IGurtArrayList> getIGurtList() {
        return mIGurtDevicesLiveData;
    }

    void startBluetoothLeScanning() {
        mIGurtManager.startBluetoothScanning();
        Log.d("ABCD",  "VIEW MODEL START " );
    }

    void stopBluetoothLeScanning() {mIGurtManager.stopBluetoothScanning();}

    void stopAlarm() {mIGurtManager.stopAlarm();}

    LiveData<Set<String>> getAlarmIds() {return mAlarmIdsLiveData;}

    /**
     * LiveData.setValue must be called on the main thread; observers of getAlarmIds then receive
     * the new set.
     */
    void setAlarmIds(Set<String> alarmIds) {mAlarmIdsLiveData.setValue(alarmIds);}

    /**
     * A plain field, not LiveData, so changing it notifies no one, but it survives configuration
     * changes along with the view model.
     */
    boolean shouldShowAlarmDialog() {return mShouldShowAlarmDialog;}

    void setShouldShowAlarmDialog(boolean shouldShowAlarmDialog) {mShouldShowAlarmDialog = shouldShowAlarmDialog;}

    LiveData<Boolean> getRequestEnableBluetooth() {return mRequestEnableBluetooth;}

    /**
     * A new observer receives the latest value, so writing false after handling keeps a
     * re-attached screen from acting on true a second time.
     */
    void resetRequestEnableBluetooth() {mRequestEnableBluetooth.setValue(false);}

    void enabledBluetooth() {mIGurtManager.enabledBluetooth();}


}
