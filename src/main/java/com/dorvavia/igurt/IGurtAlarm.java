/*
 * Raises alarms for a set of device IDs through vibration, the default notification sound and a
 * dialog listing the IDs, each switched on by a constructor flag. setAlarmForId adds an ID and
 * runs activateAlarm. Vibration and sound fire at most once per ten-minute window and then
 * schedule a repeat on the Handler, while the dialog text is refreshed on every call. The ID set,
 * the last alarm time and the pending repeat are shared state that the OK button, stopAlarm,
 * stopAlarmForId and dismissAlertDialog reset to different degrees.
 */
package com.dorvavia.igurt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

//------------------------------------------------
// Erzeugt Vibrations-Alarm, Ton-Alarm und Dialog-Alarm
//------------------------------------------------

class IGurtAlarm
{
    /**
     * 600000 ms, ten minutes: the delay after which a sounded alarm runs activateAlarm again.
     */
    private final static int TIME_INTERVAL_REPEAT_ALARM = 10 * 60 * 1000;
    /**
     * Ten minutes in ms: after vibration or sound, further alarms within this window only refresh
     * the dialog.
     */
    private final static int TIME_INTERVAL_NO_OTHER_ALARM = 10 * 60 * 1000;

    private Context mContext;
    private boolean mRingtone;
    private boolean mVibration;
    private boolean mPopup;

    private AlertDialog mAlertDialog;
    private Handler mHandlerRepeatAlarm;
    private Runnable mCallbackRepeatAlarm;
    /**
     * Starts one full interval in the past, so the first activateAlarm made any time after
     * construction passes the strictly-greater check and sounds at once.
     */
    private long mLastAlarmTime = Calendar.getInstance().getTimeInMillis() - TIME_INTERVAL_NO_OTHER_ALARM;
    /**
     * IDs currently in alarm, held in no defined order; the dialog message lists them.
     */
    private Set<String> mAlarmIds = new HashSet<>();
    private OnAlertDialogDismissedListener mOnAlertDialogDismissedListener;

    IGurtAlarm(Context context, boolean ringtone, boolean vibration, boolean popup)
    {
        mContext = context;
        mRingtone = ringtone;
        mVibration = vibration;
        mPopup = popup;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the dialog acknowledges every pending ID at once, cancels the
                // scheduled repeat and ends the quiet interval, so the next alarm starts afresh;
                // the listener must be set beforehand, since it is called without a null check.
                mAlarmIds.clear();
                mHandlerRepeatAlarm.removeCallbacks(mCallbackRepeatAlarm);
                mLastAlarmTime = Calendar.getInstance().getTimeInMillis() - TIME_INTERVAL_NO_OTHER_ALARM;
                // informiert den Listener, dass der Alarm-Dialog geschlossen wurde
                mOnAlertDialogDismissedListener.onAlertDialogDismissed();
            }
        });
        dialogBuilder.setTitle(R.string.dialog_alert_title);
        mAlertDialog = dialogBuilder.create();

        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on such a thread, and the repeat callback later runs there too.
        mHandlerRepeatAlarm = new Handler();
        mCallbackRepeatAlarm = new Runnable()
        {
            @Override
            public void run() {
                activateAlarm();
            }
        };
    }

    /**
     * Adding an ID that is already present leaves the set unchanged but still re-runs
     * activateAlarm, so the dialog is refreshed either way.
     */
    void setAlarmForId(String deviceIdShort)
    {
        mAlarmIds.add(deviceIdShort);
        if (!mAlarmIds.isEmpty())
        {
            activateAlarm();
        }
    }

    boolean isAlertDialogShowing()
    {
        return mAlertDialog.isShowing();
    }

    Set<String> getAlarmIds()
    {
        // Hands out the live set, not a copy, so changes by the caller affect which IDs the dialog
        // lists.
        return mAlarmIds;
    }

    void setAlarmIds(Set<String> alarmIds)
    {
        // Replaces the set by reference; later adds and removes act on the caller's object.
        mAlarmIds = alarmIds;
    }

    void dismissAlertDialog()
    {
        // Unlike the OK button, this keeps the IDs and the last alarm time, so a new alarm within
        // the quiet window only shows the dialog again.
        mAlertDialog.dismiss();
        mHandlerRepeatAlarm.removeCallbacks(mCallbackRepeatAlarm);
    }

    /**
     * The alarm was confirmed: the repeat is cancelled and the quiet interval ends, so the next
     * alarm vibrates, rings and repeats again.
     */
    void stopAlarm()
    {
        mHandlerRepeatAlarm.removeCallbacks(mCallbackRepeatAlarm);
        mLastAlarmTime = Calendar.getInstance().getTimeInMillis() - TIME_INTERVAL_NO_OTHER_ALARM;
    }

    void stopAlarmForId(String deviceIdShort)
    {
        mAlarmIds.remove(deviceIdShort);
        if (mAlarmIds.isEmpty())
        {
            // The repeat is cancelled only when the last ID is gone; the quiet window is left as
            // it is.
            mHandlerRepeatAlarm.removeCallbacks(mCallbackRepeatAlarm);
        }
    }

    void setAlertDialogDismissedListener(OnAlertDialogDismissedListener listener)
    {
        mOnAlertDialogDismissedListener = listener;
    }

    void activateAlarm()
    {
        Log.d("MY", "IGurtAlarm: activateAlarm");
        // Example: an alarm sounds at t=0. A new ID at t=3 min only updates the dialog. The repeat
        // posted for t=10 min calls here again and, once more than ten minutes have passed,
        // vibrates, rings and posts the next repeat.
        if (Calendar.getInstance().getTimeInMillis() - mLastAlarmTime > TIME_INTERVAL_NO_OTHER_ALARM)
        {
            mLastAlarmTime = Calendar.getInstance().getTimeInMillis();
            if (mVibration)
            {
                activateVibrationAlarm();
            }
            if (mRingtone)
            {
                activateRingtoneAlarm();
            }
            mHandlerRepeatAlarm.postDelayed(mCallbackRepeatAlarm, TIME_INTERVAL_REPEAT_ALARM);
        }
        // The popup does not depend on the quiet window, so each call rewrites its message.
        if (mPopup)
        {
            activateAlarmPopup();
        }
    }

    // Vibrations-Alarm
    private void activateVibrationAlarm()
    {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // From API 26 the VibrationEffect overload is used and older releases take the plain
        // duration; both vibrate for 500 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        else
        {
            vibrator.vibrate(500);
        }
    }

    // Ton-Alarm
    private void activateRingtoneAlarm()
    {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Plays the default notification sound once through the application context.
        Ringtone ringtone = RingtoneManager.getRingtone(mContext.getApplicationContext(), notification);
        ringtone.play();
    }

    // Dialog-Alarm
    private void activateAlarmPopup()
    {
        StringBuilder alertMessage = new StringBuilder();
        alertMessage.append(mContext.getResources().getString(R.string.dialog_alert));
        // The line break here plus one before each ID gives a blank line under the heading and one
        // ID per line, e.g. IDs A and B give heading, empty line, A, B.
        alertMessage.append(System.getProperty("line.separator"));
        for (String deviceId : mAlarmIds)
        {
            alertMessage.append(System.getProperty("line.separator"));
            alertMessage.append(deviceId);
        }
        mAlertDialog.setMessage(alertMessage);
        if (mAlertDialog != null && !mAlertDialog.isShowing())
        {
            mAlertDialog.show();
        }
    }

    // Callback, ob der Alarm-Dialog weggeklickt wurde
    public interface OnAlertDialogDismissedListener
    {
        /**
         * Called after the user confirms the dialog with OK, once the IDs are cleared.
         */
        void onAlertDialogDismissed();
    }
}
