package com.dorvavia.igurt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * This class takes care that the correct notifications are displayed. From
 * Android 8.0, notifications are posted on channels with different importance:
 * a low importance channel for the normal state and a high importance channel
 * for alarms.
 */
class IGurtNotification {

    /**
     * The same ID is used for the OK and alarm notifications, so each notify replaces the previous
     * one in place.
     */
    static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL_ID_OK = "NOTIFICATION_CHANNEL_ID_OK";
    private static final String NOTIFICATION_CHANNEL_ID_ALARM = "NOTIFICATION_CHANNEL_ID_ALARM";

    private Context mContext;
    private NotificationCompat.Builder mNotificationBuilder;
    private NotificationCompat.Builder mNotificationBuilderAlarm;
    private IGurt.State mCurrentNotificationState;
    private int mCurrentDeviceCount;
    private int mCurrentDeviceCountOk;

    IGurtNotification(Context context) {
        mCurrentNotificationState = IGurt.State.INACTIVE;
        mCurrentDeviceCount = 0;
        mContext = context;
        createNotificationChannels();
        setupNotifications();
        // NotificationBuilder.setChannelId is only available from API26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID_OK);
            mNotificationBuilderAlarm.setChannelId(NOTIFICATION_CHANNEL_ID_ALARM);
        }
    }

    Notification getNotification() {
        return mNotificationBuilder.build();
    }

    /**
     * Create notification channels (only for API >=26)
     */
    private void createNotificationChannels() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the notification channel.
            CharSequence nameOk = "IGurtNotificationChannelOk";
            CharSequence nameAlarm = "IGurtNotificationChannelAlarm";

            // The user-visible description of the notification channel.
            String descriptionOk = mContext.getText(R.string.channel_description_ok).toString();
            String descriptionAlarm = mContext.getText(R.string.channel_description_alarm).toString();

            // The importance of the notification channel.
            int importanceOk = NotificationManager.IMPORTANCE_LOW;
            int importanceAlarm = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channelOk = new NotificationChannel(NOTIFICATION_CHANNEL_ID_OK, nameOk, importanceOk);
            channelOk.setDescription(descriptionOk);

            // The alarm channel is high importance so its notification can pop up; once created, a
            // channel's importance cannot be changed by recreating it, only the user can change
            // it.
            NotificationChannel channelAlarm = new NotificationChannel(NOTIFICATION_CHANNEL_ID_ALARM, nameAlarm, importanceAlarm);
            channelAlarm.setDescription(descriptionAlarm);

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating an existing channel again is a no-op, so running this on each construction
            // is harmless.
            notificationManager.createNotificationChannel(channelOk);
            notificationManager.createNotificationChannel(channelAlarm);
        }
    }

    /**
     * Set-up the notification with no iGurt found.
     */
    private void setupNotifications() {
        // Create an explicit intent
        Intent notificationIntent = new Intent(mContext, MainActivity.class);
        // Start the Activity as launcher entry in a new task
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions; request code 0
        // is shared by both builders.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        mNotificationBuilder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID_OK)
                .setContentTitle(mContext.getText(R.string.content_title_inactive))
                .setContentText(mContext.getString(R.string.info_text_in_range, 0))
                .setSmallIcon(R.drawable.ic_stat_igurt)
                .setContentIntent(pendingIntent)
                .setTicker(mContext.getText(R.string.ticker_text))
                .setPriority(Notification.PRIORITY_LOW)
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        // Sound and vibration are cleared, so the alarm relies on channel importance, priority and
        // the screen wake.
        mNotificationBuilderAlarm = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID_ALARM)
                .setContentTitle(mContext.getText(R.string.content_title_inactive))
                .setContentText(mContext.getString(R.string.info_text_in_range, 0))
                .setSmallIcon(R.drawable.ic_stat_igurt)
                .setContentIntent(pendingIntent)
                .setTicker(mContext.getText(R.string.ticker_text))
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSound(null)
                .setVibrate(new long[0]);
    }

    /**
     * Set-up the notification with correct colour and text
     */
    void setNotification(int numberOfIGurts, int numberOfIGurtsOk, int numberOfIGurtsAlarm) {
        String contentTitle;

        // Any count other than 1, including 0, uses the formatted plural text; exactly 1 uses the
        // singular resource.
        if (numberOfIGurts != 1) {
            mNotificationBuilder.setContentText(mContext.getString(R.string.info_text_in_range, numberOfIGurts));
            mNotificationBuilderAlarm.setContentText(mContext.getString(R.string.info_text_in_range, numberOfIGurts));
        } else {
            mNotificationBuilder.setContentText(mContext.getText(R.string.info_text_in_range_1));
            mNotificationBuilderAlarm.setContentText(mContext.getText(R.string.info_text_in_range_1));
        }
        if (numberOfIGurtsOk != 1) {
            contentTitle = mContext.getString(R.string.content_title_ok, numberOfIGurtsOk);
        } else {
            contentTitle = mContext.getString(R.string.content_title_ok_1, numberOfIGurtsOk);
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);

        // Alarm takes precedence over OK, and OK over inactive. Re-posting happens only when the
        // state or the device count changes, or in OK state the count of OK devices in the title,
        // so repeated updates stay quiet.
        if (numberOfIGurtsAlarm > 0) {
            // At least one iGurt has an alarm signal
            if (!((mCurrentNotificationState == IGurt.State.ALARM) &&
                    (mCurrentDeviceCount == numberOfIGurts))) {
                // Something has changed. Set-up a new notification with high priority to alert
                // the user.
                mNotificationBuilderAlarm
                        .setChannelId(NOTIFICATION_CHANNEL_ID_ALARM)
                        .setContentTitle(mContext.getText(R.string.content_title_warning))
                        .setColor(ContextCompat.getColor(mContext, R.color.red));
                Notification notification = mNotificationBuilderAlarm.build();
                // Text set above is applied to both builders even when neither is re-posted, so
                // the next build still shows the current counts.
                notificationManagerCompat.notify(NOTIFICATION_ID, notification);
                mCurrentNotificationState = IGurt.State.ALARM;

                // Wake up the screen (if the screen is turned off). The screen
                // should stay on for approx. 10 seconds.
                PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                // Check if screen is already on
                boolean isScreenOn = pm.isInteractive();
                if (!isScreenOn) {
                    // If the screen is off then wake up the screen for 10 seconds
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "iGurt:notificationAlarmWakeLock");
                    wl.acquire(10000);
                }
            }
        } else if (numberOfIGurtsOk > 0) {
            // All iGurts are ok.
            if (!((mCurrentNotificationState == IGurt.State.NORMAL) &&
                    (mCurrentDeviceCount == numberOfIGurts) && (mCurrentDeviceCountOk == numberOfIGurtsOk))) {
                // Something has changed. Set-up a new notification.
                mNotificationBuilder
                        .setChannelId(NOTIFICATION_CHANNEL_ID_OK)
                        .setContentTitle(contentTitle)
                        .setColor(ContextCompat.getColor(mContext, R.color.green));
                Notification notification = mNotificationBuilder.build();
                notificationManagerCompat.notify(NOTIFICATION_ID, notification);
                mCurrentNotificationState = IGurt.State.NORMAL;
            }
        } else {
            // No iGurt with valid data found.
            if (!((mCurrentNotificationState == IGurt.State.INACTIVE) &&
                    (mCurrentDeviceCount == numberOfIGurts))) {
                // Something has changed. Set-up a new notification.
                mNotificationBuilder
                        .setChannelId(NOTIFICATION_CHANNEL_ID_OK)
                        .setContentTitle(mContext.getText(R.string.content_title_inactive))
                        .setColor(ContextCompat.getColor(mContext, R.color.black));
                Notification notification = mNotificationBuilder.build();
                notificationManagerCompat.notify(NOTIFICATION_ID, notification);
                mCurrentNotificationState = IGurt.State.INACTIVE;
            }
        }
        // Updated on every call, so a count change alone triggers a re-post next time.
        mCurrentDeviceCount = numberOfIGurts;
        mCurrentDeviceCountOk = numberOfIGurtsOk;
    }

    /**
     * Delete notification channels
     */
    void disableNotifications() {
        // Deleting the channels also removes the user's per-channel settings; the constructor
        // recreates them with the defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID_OK);
            notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID_ALARM);
        }
    }
}
