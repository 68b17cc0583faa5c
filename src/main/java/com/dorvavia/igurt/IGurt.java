/*
 * Models one tension-monitoring device: evaluateDataBytes decodes a raw packet into product type,
 * error byte, hex ID, floored and capped tensions, battery percentage, three ADC bytes and a
 * three-byte counter. update copies those readings from another instance into this one, then calls
 * updateState. updateState steps a four-state machine (INACTIVE, NORMAL, WARNING, ALARM) using
 * per-product thresholds and fires the alarm-triggered and alarm-stopped listeners. Two Android
 * Handlers bound to the constructing thread's Looper run delayed timers: one decides validation
 * from the spread of validateIGurt calls, the other is a watchdog that fires the out-of-range
 * listener when checkIGurtOutOfRange stops being called.
 */
package com.dorvavia.igurt;

import android.os.Handler;
import android.util.Log;

import java.util.Calendar;

class IGurt {
	/**
	 * Set when a decoded tension exceeded Constants.MAX_TENSION_VALUE and was clamped to it. It is
	 * cleared only when a later value is strictly below that cap, so a value exactly at the cap
	 * keeps the previous flag.
	 */
	private boolean mMaxTargetTensionFlag = false;
	private boolean mMaxCurrentTensionFlag = false;

	private String mDeviceName;
	private String mDeviceId;
	private String mDeviceIdShort;
	private int mTargetTension;
	private int mProductType;
	private byte mErrorByte;
	private int mCurrentTension;
	/**
	 * Tension before flooring and capping. update re-derives mCurrentTension from this value, not
	 * from the other instance's display value.
	 */
	private int mCurrentTensionRaw;
	private int mBatteryPercentage;
	/**
	 * In dBm. Packet decoding never sets it; it arrives through the setter and is copied by
	 * update.
	 */
	private int mSignalStrength;
	/**
	 * Unsigned 24-bit value from packet bytes 28 to 30, range 0 to 16777215. The first updateState
	 * call sets it to the maximum, 0xFFFFFF.
	 */
	private int mCounterTargetTension;
	private State mState;

    private String mDeviceAddress;

    /**
     * True until the first updateState call, which only resets the readings and leaves threshold
     * checks to later calls.
     */
    private boolean mFirstPackage;
	private boolean mBatteryAlarm;
    /**
     * True while a validation timer is pending. It makes the first validateIGurt call start the
     * timer and later calls only record an end time.
     */
    private boolean mValidationStarted;
    /**
     * Once true, validateIGurt does nothing more, and checkIGurtOutOfRange picks the validated
     * interval.
     */
    private boolean mValidated;
    /**
     * True while an out-of-range timer is posted.
     */
    private boolean mOutOfRangeStarted;
    
    private OnIGurtValidatedListener mValidatedListener;
    private OnIGurtOutOfRangeListener mOutOfRangeListener;

    private OnIGurtAlarmTriggeredListener mAlarmTriggeredListener;
    private OnIGurtAlarmStoppedListener mAlarmStoppedListener;

    /**
     * Wall-clock milliseconds of the first and latest validateIGurt calls in one validation
     * window. The validation callback compares them.
     */
    private long mTimeStart;
    private long mTimeEnd;
    
    //Bytes
    static final byte NO_ERROR = 0x00;
    static final byte ERROR_NOT_AVAILABLE = (byte)0xFF;
    
    
    // Threshold
    private final static int ALARM_THRESHOLD_CARS = 200;        // daN
	private final static int ALARM_THRESHOLD_TRUCKS = 350;      // daN
	private final static int WARNING_THRESHOLD_CARS = 330;      // daN
	private final static int WARNING_THRESHOLD_TRUCKS = 500;    // daN
	private final static int BATTERY_LEVEL_1 = 5;               // %
	private final static int BATTERY_LEVEL_2 = 25;              // %
	private final static int BATTERY_LEVEL_3 = 50;              // %
	private final static int BATTERY_LEVEL_4 = 75;              // %
	private final static int BATTERY_LEVEL_5 = 95;              // %
	/**
	 * A reading at or above a threshold earns that many bars, checked from the strongest down.
	 */
	private final static int SIGNAL_THRESHOLD_1_BAR	= -110;     // dBm
	private final static int SIGNAL_THRESHOLD_2_BARS = -90;     // dBm
	private final static int SIGNAL_THRESHOLD_3_BARS = -70;     // dBm
	private final static int SIGNAL_THRESHOLD_4_BARS = -50;     // dBm
    /**
     * With 0, the alarm is raised only when the rounded percentage is 0, that is, a raw battery
     * byte of 0 or 1.
     */
    private final static int THRESHOLD_BATTERY_ALARM = 0;       // %
    /**
     * Minimum current tension that counts as active. Below it, together with a target of 0, the
     * states fall back to INACTIVE.
     */
    private final static int THRESHOLD_INACTIVE_TO_NORMAL = 20; // daN
    /**
     * The latest validateIGurt call must come more than this long after the first for the timer
     * callback to validate.
     */
    private final static int THRESHOLD_TIME_DIFFERENCE_VALIDATION = 1 * 60 * 1000;    // 1 min
    private static final int TIME_INTERVAL_VALIDATED_OUT_OF_RANGE = 5 * 60 * 1000;    // 5 min
    private static final int TIME_INTERVAL_IGURT_VALIDATED = 5 * 60 * 1000;           // 5 min
    private static final int TIME_INTERVAL_OUT_OF_RANGE = 5 * 60 * 1000;              // 5 min
	
	
	// Device package conversion
	private final static byte TARGET_TENSION_BYTE_1 = 22;
	private final static byte TARGET_TENSION_BYTE_0 = 23;
	private final static byte PRODUCT_TYPE_BYTE = 14;
	private final static byte ERROR_BYTE = 16;
	private final static byte ID_BYTE_2 = 17;
	private final static byte ID_BYTE_1 = 18;
	private final static byte ID_BYTE_0 = 19;
	private final static byte CURRENT_TENSION_BYTE_1 = 20;
	private final static byte CURRENT_TENSION_BYTE_0 = 21;
	private final static byte BATTERY_BYTE = 24;
	private final static byte ADC_BYTE_2 = 25;
	private final static byte ADC_BYTE_1 = 26;
	private final static byte ADC_BYTE_0 = 27;
	private final static int ADC_VALUE_LENGTH = 3;
	private final static byte COUNTER_TARGET_TENSION_BYTE_2 = 28;
	private final static byte COUNTER_TARGET_TENSION_BYTE_1 = 29;
	private final static byte COUNTER_TARGET_TENSION_BYTE_0 = 30;
	/**
	 * Tensions are rounded down to multiples of this step before display and state checks.
	 */
	private final static byte TENSION_STEP_SIZE_DISPLAY = 10;
	
    /**
     * Holds packet bytes 27, 26 and 25 at indices 0, 1 and 2, filled by evaluateDataBytes or
     * copied by update.
     */
    private byte[] mAdcValue;

    private Handler mHandlerValidateIGurt;
    private Runnable mCallbackValidateIGurt;

    private Handler mHandlerIGurtOutOfRange;
    private Runnable mCallbackIGurtOutOfRange;

    //Interfaces
    public static interface OnIGurtValidatedListener {
        void onIGurtValidated(String deviceId);
    }

    void setIGurtOutOfRangeListener (OnIGurtOutOfRangeListener listener) {
        mOutOfRangeListener = listener;
    }

    OnIGurtOutOfRangeListener getIGurtOutOfRangeListener () {
        return mOutOfRangeListener;
    }

    void setIGurtValidatedListener (OnIGurtValidatedListener listener) {
        mValidatedListener = listener;
    }

    OnIGurtValidatedListener getIGurtValidatedListener () {
        return mValidatedListener;
    }

    void setIGurtAlarmTriggeredListener (OnIGurtAlarmTriggeredListener listener) {
        mAlarmTriggeredListener = listener;
    }

    OnIGurtAlarmTriggeredListener getIGurtAlarmTriggeredListener () {
        return mAlarmTriggeredListener;
    }

    void setIGurtAlarmStoppedListener (OnIGurtAlarmStoppedListener listener) {
        mAlarmStoppedListener = listener;
    }

    OnIGurtAlarmStoppedListener getIGurtAlarmStoppedListener () {
        return mAlarmStoppedListener;
    }

    public interface OnIGurtAlarmTriggeredListener {
        void onIGurtAlarmTriggered(String deviceId);
    }

    public interface OnIGurtAlarmStoppedListener {
        void onIGurtAlarmStopped(String deviceId);
    }
    
    /**
     * Static, so every instance shares it. updateState multiplies it by the target tension to get
     * the alarm threshold for product types other than 1 and 2; 0.5 with a target of 300 gives
     * 150.
     */
    private static double mIGurt_alarm_threshold = 0.5;

    public static void setIGurtAlarmThreshold (double threshold) {
        mIGurt_alarm_threshold = threshold;
    }

    /**
     * Scales the stored fraction by 0.1 and truncates to int; the default 0.5 gives 0.05, which
     * becomes 0.
     */
    public static int getIGurtAlarmThreshold () {
        return (int) (mIGurt_alarm_threshold * 0.1);
    }
    
    void setProductType (int productType) {
    	mProductType = productType;
    }
    
    int getProductType () {
    	return mProductType;
    }
    
    
    byte getErrorByte () {
    	return mErrorByte;
    }
    
    void setErrorByte (byte errorByte) {
    	mErrorByte = errorByte;
    }

    String getDeviceName() {
		return mDeviceName;
	}

	void setDeviceName(String deviceName) {
		this.mDeviceName = deviceName;
	}

	String getDeviceId() {
		return mDeviceId;
	}

	void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}

	String getDeviceIdShort() {
		return mDeviceIdShort;
	}

	void setDeviceIdShort(String deviceIdShort) {
		this.mDeviceIdShort = deviceIdShort;
	}

	int getCurrentTension() {
		return mCurrentTension;
	}

	void setCurrentTension(int currentTension) {
		this.mCurrentTension = currentTension;
	}
	
	int getCurrentTensionRaw() {
		return mCurrentTensionRaw;
	}

	void setCurrentTensionRaw(int currentTensionRaw) {
		this.mCurrentTensionRaw = currentTensionRaw;
	}

	int getTargetTension() {
		return mTargetTension;
	}

	void setTargetTension(int targetTension) {
		this.mTargetTension = targetTension;
	}

	boolean getMaxTargetTensionFlag () {
		return mMaxTargetTensionFlag;
	}

	void setMaxTargetTensionFlag (boolean maxTensionFlag) {
		mMaxTargetTensionFlag = maxTensionFlag;
	}

	boolean getMaxCurrentTensionFlag () {
		return mMaxCurrentTensionFlag;
	}

	void setMaxCurrentTensionFlag (boolean maxTensionFlag) {
		mMaxCurrentTensionFlag = maxTensionFlag;
	}

	int getSignalStrength() {
		return mSignalStrength;
	}

	void setSignalStrength(int signalStrength) {
		this.mSignalStrength = signalStrength;
	}
	
	/**
	 * Example: -80 dBm fails the -50 and -70 tests but passes -90, giving 2 bars. -110 gives 1 bar
	 * and -111 gives 0.
	 */
	int getSignalBars () {
		int signalBars = 0;
		if (mSignalStrength >= SIGNAL_THRESHOLD_4_BARS) {
			signalBars = 4;
		} else if (mSignalStrength >= SIGNAL_THRESHOLD_3_BARS) {
			signalBars = 3;
		} else if (mSignalStrength >= SIGNAL_THRESHOLD_2_BARS) {
			signalBars = 2;
		} else if (mSignalStrength >= SIGNAL_THRESHOLD_1_BAR) {
			signalBars = 1;
		} else if (mSignalStrength < SIGNAL_THRESHOLD_1_BAR) {
			signalBars = 0;
		}
		return signalBars;
	}
	
	/**
	 * Example: a raw battery byte of 128 becomes 128 / 2.55 = 50.2, rounded to 50 percent, which
	 * meets the 50 threshold and returns level 3.
	 */
	int getBatteryLevel () {
		int batteryLevel = 0;
		if (mBatteryPercentage >= BATTERY_LEVEL_5) {
			batteryLevel = 5;
		} else if (mBatteryPercentage >= BATTERY_LEVEL_4) {
			batteryLevel = 4;
		} else if (mBatteryPercentage >= BATTERY_LEVEL_3) {
			batteryLevel = 3;
		} else if (mBatteryPercentage >= BATTERY_LEVEL_2) {
			batteryLevel = 2;
		} else if (mBatteryPercentage >= BATTERY_LEVEL_1) {
			batteryLevel = 1;
		} else if (mBatteryPercentage < BATTERY_LEVEL_1) {
			batteryLevel = 0;
		}
		return batteryLevel;
	}

	int getBatteryPercentage() {
		return mBatteryPercentage;
	}

	void setBatteryPercentage(int batteryPercentage) {
		this.mBatteryPercentage = batteryPercentage;
	}
	
	boolean getBatteryAlarm() {
		return mBatteryAlarm;
	}
	
	void setBatteryAlarm(boolean batteryAlarm) {
		this.mBatteryAlarm = batteryAlarm;
	}
	
	/**
	 * Index 2 holds packet byte 25. These getters read the array filled by evaluateDataBytes or
	 * update, and the constructor allocates it, so they never see null.
	 */
	byte getAdcValueByte2() {
		return mAdcValue[2];
	}
	
	byte getAdcValueByte1() {
		return mAdcValue[1];
	}
	
	byte getAdcValueByte0() {
		return mAdcValue[0];
	}
	
	int getCounterTargetTension() {
		return mCounterTargetTension;
	}

	void setCounterTargetTension(int counterTargetTension) {
		this.mCounterTargetTension = counterTargetTension;
	}
	
	IGurt.State getState() {
		return mState;
	}
	
	void setState(IGurt.State state) {
		this.mState = state;
	}

    public enum State {
        ALARM,
        WARNING,
        NORMAL,
        INACTIVE
    }
    
    void setValidated (boolean validated) {
    	this.mValidated = validated;
    }

    /**
     * Records that the alarm-triggered listener has fired for the current ALARM stay. Every
     * non-ALARM branch of updateState clears it, so the next entry into ALARM can notify again.
     */
    boolean hasSendAlarm;

	boolean getHasSendAlarm() {
		return hasSendAlarm;
	}

	void setHasSendAlarm(boolean hasSendAlarm) {
		this.hasSendAlarm = hasSendAlarm;
	}

    /**
     * Must run on a thread with a Looper, because the no-argument Handler constructor binds to the
     * current thread's Looper. Both timer callbacks later run on that thread and share flags with
     * the public methods.
     */
    IGurt() {
    	
		// Device
        mAdcValue = new byte[ADC_VALUE_LENGTH];
		// Starts INACTIVE with mFirstPackage set, so the first updateState call only clears the
		// readings.
		mState = State.INACTIVE;
		
		mFirstPackage = true;
		mBatteryAlarm = false;
        mValidationStarted = false;
        mValidated = false;
        mOutOfRangeStarted = false;
        
        mCurrentTension = 0;
        mTargetTension = 0;
        
        mHandlerValidateIGurt = new Handler();
        mCallbackValidateIGurt = new Runnable() {
            @Override
            public void run() {
                mValidationStarted = false;
                // Validates only if a validateIGurt call arrived more than one minute after the
                // first one within the five-minute window. Example: calls at 0 s and 90 s give
                // 90000 > 60000.
                if (mTimeEnd - mTimeStart > THRESHOLD_TIME_DIFFERENCE_VALIDATION) {
                    mValidated = true;
                    if (mValidatedListener != null){
                        mValidatedListener.onIGurtValidated(mDeviceId);
                    }
                }
            }
        };

        mHandlerIGurtOutOfRange = new Handler();
        mCallbackIGurtOutOfRange = new Runnable() {
            @Override
            public void run() {
                mOutOfRangeStarted = false;
                // Runs only when no checkIGurtOutOfRange call arrived during the interval. The
                // listener is called without a null test, so it has to be set before the timer
                // fires.
                mOutOfRangeListener.onIGurtOutOfRange(mDeviceId);
            }
        };
	}

    //Listener
    public interface OnIGurtOutOfRangeListener{
        void onIGurtOutOfRange(String deviceId);
    }


	/**
	 * Fills this instance straight from a packet without running updateState or touching signal
	 * strength. Multi-byte fields are big-endian and masked with 0xFF so bytes read as 0 to 255.
	 */
	void evaluateDataBytes (byte[] dataBytes) {		
		//Product
		mProductType = dataBytes[PRODUCT_TYPE_BYTE];

		//ERROR
		mErrorByte = dataBytes[ERROR_BYTE];
		
		// Device ID
		mDeviceId = String.format("%02X-%02X-%02X", dataBytes[ID_BYTE_2], dataBytes[ID_BYTE_1], dataBytes[ID_BYTE_0]);
		// The ID and this short form print each byte as two unsigned hex digits, because the
		// formatter treats a negative Byte as its unsigned value, e.g. -1 as FF.
		mDeviceIdShort = String.format("%02X", dataBytes[ID_BYTE_0]);

		// Current tension
		mCurrentTensionRaw = ((dataBytes[CURRENT_TENSION_BYTE_0] & 0xFF) + (dataBytes[CURRENT_TENSION_BYTE_1] & 0xFF) * 256);

		// Example: bytes 20 and 21 of 0x01 and 0x5B give 91 + 256 = 347, and floor(347, 10) gives
		// 340.
		mCurrentTension = floor(mCurrentTensionRaw, TENSION_STEP_SIZE_DISPLAY);

		// Clamps to the cap and raises the flag. An exact match leaves the flag unchanged.
		if (mCurrentTension > Constants.MAX_TENSION_VALUE) {
			mCurrentTension = Constants.MAX_TENSION_VALUE;
			mMaxCurrentTensionFlag = true;
		} else if (mCurrentTension < Constants.MAX_TENSION_VALUE) {
			mMaxCurrentTensionFlag = false;
		}

		// Target tension
		int targetTensionRaw = (dataBytes[TARGET_TENSION_BYTE_0] & 0xFF) + (dataBytes[TARGET_TENSION_BYTE_1] & 0xFF) * 256;
		// Same decoding as the current tension, from bytes 22 (high) and 23 (low).
		mTargetTension = floor(targetTensionRaw, TENSION_STEP_SIZE_DISPLAY);

		if (mTargetTension > Constants.MAX_TENSION_VALUE) {
			mTargetTension = Constants.MAX_TENSION_VALUE;
			mMaxTargetTensionFlag = true;
		} else if (mTargetTension < Constants.MAX_TENSION_VALUE) {
			mMaxTargetTensionFlag = false;
		}
		
		// Set battery percentage
		mBatteryPercentage = (int) Math.round(((dataBytes[BATTERY_BYTE] & 0xFF) / 2.55));
		// The raw byte 0 to 255 maps to 0 to 100 percent. Example: 2 / 2.55 = 0.78 rounds to 1, so
		// the alarm stays off, while 1 rounds to 0 and sets it.
		evaluateBatteryWarning();
		
		//ADC VALUE
		mAdcValue[2] = dataBytes[ADC_BYTE_2];
		mAdcValue[1] = dataBytes[ADC_BYTE_1];
		// After this, bytes 28 to 30 build the counter as high * 65536 + middle * 256 + low.
		mAdcValue[0] = dataBytes[ADC_BYTE_0];
		
		// Counter target tension
		mCounterTargetTension = (dataBytes[COUNTER_TARGET_TENSION_BYTE_0] & 0xFF) + (dataBytes[COUNTER_TARGET_TENSION_BYTE_1] & 0xFF) * 256 + (dataBytes[COUNTER_TARGET_TENSION_BYTE_2] & 0xFF) * 256 * 256;

	}

	/**
	 * Divides as float, floors, casts, then multiplies. Example: 347 / 10 = 34.7, floored to 34,
	 * times 10 is 340. Inputs here are non-negative, so this equals plain integer division times
	 * the step.
	 */
	private int floor(int value, int stepIntervalSize) {
		return (int) Math.floor((float) value / stepIntervalSize) * stepIntervalSize;
	}

	/**
	 * Recomputed from the percentage every time, so the alarm clears as soon as the percentage
	 * rises above 0.
	 */
	private void evaluateBatteryWarning () {
		if (mBatteryPercentage <= THRESHOLD_BATTERY_ALARM) {
			mBatteryAlarm = true;
		} else {
			mBatteryAlarm = false;
		}
	}
	
	/**
	 * Merges readings from an instance filled by evaluateDataBytes, then advances the state
	 * machine. The error byte is not copied either.
	 */
	void update (IGurt iGurtNewData) {
		// Don't change: mDeviceAddress, mDeviceName, mDeviceId
		mProductType = iGurtNewData.mProductType;
		mDeviceIdShort = iGurtNewData.mDeviceIdShort;
		mCurrentTensionRaw = iGurtNewData.mCurrentTensionRaw;
		// Re-floored from the raw value and re-capped, since the source holds its own derived
		// value.
		mCurrentTension = floor(mCurrentTensionRaw, TENSION_STEP_SIZE_DISPLAY);
		if (mCurrentTension > Constants.MAX_TENSION_VALUE) {
			mCurrentTension = Constants.MAX_TENSION_VALUE;
			mMaxCurrentTensionFlag = true;
		} else if (mCurrentTension < Constants.MAX_TENSION_VALUE) {
			mMaxCurrentTensionFlag = false;
		}
		// Taken as already floored by the source; only the cap is applied again.
		mTargetTension = iGurtNewData.mTargetTension;
		if (mTargetTension > Constants.MAX_TENSION_VALUE) {
			mTargetTension = Constants.MAX_TENSION_VALUE;
			mMaxTargetTensionFlag = true;
		} else if (mTargetTension < Constants.MAX_TENSION_VALUE) {
			mMaxTargetTensionFlag = false;
		}
		mCounterTargetTension = iGurtNewData.mCounterTargetTension;
		mSignalStrength = iGurtNewData.mSignalStrength;
		mBatteryPercentage = iGurtNewData.mBatteryPercentage;
		// Recomputes the alarm from the copied percentage, not from the source's flag.
		evaluateBatteryWarning();
		mAdcValue[2] = iGurtNewData.mAdcValue[2];
		mAdcValue[1] = iGurtNewData.mAdcValue[1];
		mAdcValue[0] = iGurtNewData.mAdcValue[0];
		// Must come last so the transitions see the freshly copied tensions and product type.
		updateState();
	}

	/**
	 * Within each branch the checks run in order and the last matching one sets mState. A
	 * transition therefore takes effect on the next call, not on this one.
	 */
	void updateState () {
        // Computed before the INACTIVE reset clears the target, from the fraction shared by all
        // instances. It is clamped to zero if the product is negative, for example after setting a
        // negative fraction.
        double threshold = mTargetTension * mIGurt_alarm_threshold;
        if (threshold < 0.0) {
            threshold = 0.0;
        }
        switch (mState) {
            case INACTIVE: {
                // The first call only clears the readings. The counter is set to its 24-bit
                // maximum and the state stays INACTIVE whatever the packet showed.
                if (mFirstPackage) {
                    mFirstPackage = false;
                    mCurrentTension = 0;
                    mCurrentTensionRaw = 0;
                    mTargetTension = 0;
                    mCounterTargetTension = 0xFFFFFF;
                    hasSendAlarm = false;
                } else {
                    // Cleared here, as in NORMAL and WARNING, so the next entry into ALARM can
                    // notify again.
                    if (hasSendAlarm) {
                        hasSendAlarm = false;
                    }
                    switch (mProductType) {
                        case 1:
                            if (mCurrentTension >= THRESHOLD_INACTIVE_TO_NORMAL) {
                                mState = State.NORMAL;
                            }
                            // Later matches override earlier ones. For type 1: 400 stays NORMAL,
                            // 250 becomes WARNING, 150 becomes ALARM, and 10 stays INACTIVE.
                            if (mCurrentTension < WARNING_THRESHOLD_CARS && mCurrentTension >= THRESHOLD_INACTIVE_TO_NORMAL) {
                                mState = State.WARNING;
                            }
                            if (mCurrentTension < ALARM_THRESHOLD_CARS && mCurrentTension >= THRESHOLD_INACTIVE_TO_NORMAL) {
                                mState = State.ALARM;
                            }
                            break;
                        case 2:
                            if (mCurrentTension >= THRESHOLD_INACTIVE_TO_NORMAL) {
                                mState = State.NORMAL;
                            }
                            if (mCurrentTension < WARNING_THRESHOLD_TRUCKS && mCurrentTension >= THRESHOLD_INACTIVE_TO_NORMAL) {
                                mState = State.WARNING;
                            }
                            if (mCurrentTension < ALARM_THRESHOLD_TRUCKS && mCurrentTension >= THRESHOLD_INACTIVE_TO_NORMAL) {
                                mState = State.ALARM;
                            }
                            break;
                        default:
                            if (mCurrentTension >= THRESHOLD_INACTIVE_TO_NORMAL) {
                                mState = State.NORMAL;
                            }
                            // This test has no lower bound of 20. A tension of 10 with a target of
                            // 300 (threshold 150) moves straight to ALARM.
                            if (mCurrentTension < threshold) {
                                mState = State.ALARM;
                            }
                            break;

                    }

                }
                break;
            }
            case NORMAL: {
                // From NORMAL there is no path back to NORMAL. For types 1 and 2, a tension under
                // 20 with a nonzero target leaves the state NORMAL.
                if (hasSendAlarm) {
                    hasSendAlarm = false;
                }
                switch (mProductType) {
                    case 1:
                        if (mCurrentTension < WARNING_THRESHOLD_CARS && mCurrentTension >= THRESHOLD_INACTIVE_TO_NORMAL) {
                            mState = State.WARNING;
                        }
                        if (mCurrentTension < ALARM_THRESHOLD_CARS && mCurrentTension >= THRESHOLD_INACTIVE_TO_NORMAL) {
                            mState = State.ALARM;
                        }
                        // Checked last, so a target of 0 with a tension under 20 wins over the
                        // earlier checks.
                        if (mTargetTension == 0 && mCurrentTension < THRESHOLD_INACTIVE_TO_NORMAL) {
                            mState = State.INACTIVE;
                        }
                        break;
                    case 2:
                        if (mCurrentTension < WARNING_THRESHOLD_TRUCKS && mCurrentTension >= THRESHOLD_INACTIVE_TO_NORMAL) {
                            mState = State.WARNING;
                        }
                        if (mCurrentTension < ALARM_THRESHOLD_TRUCKS && mCurrentTension >= THRESHOLD_INACTIVE_TO_NORMAL) {
                            mState = State.ALARM;
                        }
                        if (mTargetTension == 0 && mCurrentTension < THRESHOLD_INACTIVE_TO_NORMAL) {
                            mState = State.INACTIVE;
                        }
                        break;
                    default:
                        // The threshold is recomputed on every call, so changing the shared
                        // fraction or the target moves this boundary.
                        if (mCurrentTension < threshold) {
                            mState = State.ALARM;
                        }
                        if (mTargetTension == 0 && mCurrentTension < THRESHOLD_INACTIVE_TO_NORMAL) {
                            mState = State.INACTIVE;
                        }
                        break;

                }

                break;
            }
            case WARNING: {
                if (hasSendAlarm) {
                    hasSendAlarm = false;
                }

                switch (mProductType) {
                    case 1:
                    // Type 1 and every type other than 2 share the car thresholds here.
                    default:
                        if (mTargetTension == 0 && mCurrentTension < THRESHOLD_INACTIVE_TO_NORMAL) {
                            mState = State.INACTIVE;
                        }
                        if (mCurrentTension >= WARNING_THRESHOLD_CARS) {
                            mState = State.NORMAL;
                        }
                        // With the ALARM check last, 150 becomes ALARM. A tension under 20 goes to
                        // INACTIVE only if the target is 0, and otherwise stays WARNING.
                        if (mCurrentTension < ALARM_THRESHOLD_CARS && mCurrentTension >= THRESHOLD_INACTIVE_TO_NORMAL) {
                            mState = State.ALARM;
                        }
                        break;
                    case 2:
                        if (mTargetTension == 0 && mCurrentTension < THRESHOLD_INACTIVE_TO_NORMAL) {
                            mState = State.INACTIVE;
                        }
                        if (mCurrentTension >= WARNING_THRESHOLD_TRUCKS) {
                            mState = State.NORMAL;
                        }
                        if (mCurrentTension < ALARM_THRESHOLD_TRUCKS && mCurrentTension >= THRESHOLD_INACTIVE_TO_NORMAL) {
                            mState = State.ALARM;
                        }
                        break;
                }
                break;
            }
            case ALARM: {
                // Debug log of product type, notification flag and target on every call while in
                // ALARM.
                Log.d("MY", String.valueOf(mProductType) + " " + Boolean.toString(hasSendAlarm) + " " + String.valueOf(mTargetTension) );
                switch (mProductType) {
                    case 1:
                        // For types 1 and 2 the listener fires only if the target exceeds that
                        // type's alarm threshold. Example: type 1 with a target of 150 never
                        // notifies, and because the flag stays false the test repeats on each
                        // call.
                        if (!hasSendAlarm) {
                            if (mTargetTension > ALARM_THRESHOLD_CARS) {
                                hasSendAlarm = true;
                                if (mAlarmTriggeredListener != null) {
                                    mAlarmTriggeredListener.onIGurtAlarmTriggered(mDeviceId);
                                }
                            }
                        }
                        break;
                    case 2:
                        if (!hasSendAlarm) {
                            if (mTargetTension > ALARM_THRESHOLD_TRUCKS) {
                                hasSendAlarm = true;
                                if (mAlarmTriggeredListener != null) {
                                    mAlarmTriggeredListener.onIGurtAlarmTriggered(mDeviceId);
                                }
                            }
                        }
                        break;
                    default:
                        // Other product types notify once per ALARM stay regardless of the target.
                        if (!hasSendAlarm) {
                            hasSendAlarm = true;
                            if (mAlarmTriggeredListener != null) {
                                mAlarmTriggeredListener.onIGurtAlarmTriggered(mDeviceId);
                            }
                        }
                        break;
                }
                // Exits from ALARM. Each one fires the stopped listener, and the notification flag
                // is cleared only on the next call in the new state.
                switch (mProductType) {
                    case 1:
                        if (mTargetTension == 0 && mCurrentTension < THRESHOLD_INACTIVE_TO_NORMAL) {
                            mState = State.INACTIVE;
                            if (mAlarmStoppedListener != null) {
                                mAlarmStoppedListener.onIGurtAlarmStopped(mDeviceId);
                            }
                        }
                        if (mCurrentTension >= WARNING_THRESHOLD_CARS) {
                            mState = State.NORMAL;
                            if (mAlarmStoppedListener != null) {
                                mAlarmStoppedListener.onIGurtAlarmStopped(mDeviceId);
                            }
                        }
                        // Strict lower bound: a car tension of exactly 200 matches neither WARNING
                        // nor NORMAL and stays in ALARM, while 210 moves to WARNING.
                        if (mCurrentTension > ALARM_THRESHOLD_CARS && mCurrentTension < WARNING_THRESHOLD_CARS) {
                            mState = State.WARNING;
                            if (mAlarmStoppedListener != null) {
                                mAlarmStoppedListener.onIGurtAlarmStopped(mDeviceId);
                            }
                        }
                        break;
                    case 2:
                        if (mTargetTension == 0 && mCurrentTension < THRESHOLD_INACTIVE_TO_NORMAL) {
                            mState = State.INACTIVE;
                            if (mAlarmStoppedListener != null) {
                                mAlarmStoppedListener.onIGurtAlarmStopped(mDeviceId);
                            }
                        }
                        if (mCurrentTension >= WARNING_THRESHOLD_TRUCKS) {
                            mState = State.NORMAL;
                            if (mAlarmStoppedListener != null) {
                                mAlarmStoppedListener.onIGurtAlarmStopped(mDeviceId);
                            }
                        }
                        if (mCurrentTension > ALARM_THRESHOLD_TRUCKS && mCurrentTension < WARNING_THRESHOLD_TRUCKS) {
                            mState = State.WARNING;
                            if (mAlarmStoppedListener != null) {
                                mAlarmStoppedListener.onIGurtAlarmStopped(mDeviceId);
                            }
                        }
                        break;
                    default:
                        if (mTargetTension == 0 && mCurrentTension < THRESHOLD_INACTIVE_TO_NORMAL) {
                            mState = State.INACTIVE;
                            if (mAlarmStoppedListener != null) {
                                mAlarmStoppedListener.onIGurtAlarmStopped(mDeviceId);
                            }
                        }
                        // A tension at or above the threshold returns to NORMAL, e.g. 150 with a
                        // target of 300 and the default fraction 0.5.
                        if (mCurrentTension >= threshold) {
                            mState = State.NORMAL;
                            if (mAlarmStoppedListener != null) {
                                mAlarmStoppedListener.onIGurtAlarmStopped(mDeviceId);
                            }
                        }
                        break;
                }
                break;
            }
            default: {
                mState = State.INACTIVE;
                break;
            }
        }
    }

    /**
     * Meant to be called repeatedly. The first call arms a five-minute timer and records the
     * start, later calls move the end time, and nothing happens once validated.
     */
    void validateIGurt () {
        if (mValidated == false) {
            if (!mValidationStarted) {
                mValidationStarted = true;
                mHandlerValidateIGurt.postDelayed(mCallbackValidateIGurt, TIME_INTERVAL_IGURT_VALIDATED);
                // The start is taken after posting; both are wall-clock readings that the callback
                // later subtracts.
                mTimeStart = Calendar.getInstance().getTimeInMillis();
            } else {
                // Only the latest call's time is kept, so just the span from the first call to the
                // last matters.
                mTimeEnd = Calendar.getInstance().getTimeInMillis();
            }
        }
    }

    /**
     * Cancels a pending validation and lets the next validateIGurt call start a new window. The
     * recorded times are left as they are.
     */
    void stopValidationIGurtInSet () {
        mHandlerValidateIGurt.removeCallbacks(mCallbackValidateIGurt);
        mValidationStarted = false;
    }

    boolean isValidated () {
        return mValidated;
    }

    /**
     * Watchdog: every call pushes the out-of-range callback one interval into the future, so it
     * fires only after an interval with no calls. Both intervals are five minutes.
     */
    void checkIGurtOutOfRange () {
        int time_interval;
        if (mValidated) {
            time_interval = TIME_INTERVAL_VALIDATED_OUT_OF_RANGE;
        } else {
            time_interval = TIME_INTERVAL_OUT_OF_RANGE;
        }
        if (!mOutOfRangeStarted) {
            mOutOfRangeStarted = true;
            mHandlerIGurtOutOfRange.postDelayed(mCallbackIGurtOutOfRange, time_interval);
        } else {
            // Removes the pending callback before reposting, so at most one out-of-range callback
            // is queued at a time.
            mHandlerIGurtOutOfRange.removeCallbacks(mCallbackIGurtOutOfRange);
            mOutOfRangeStarted = true;
            mHandlerIGurtOutOfRange.postDelayed(mCallbackIGurtOutOfRange, time_interval);
        }
    }
    
}
