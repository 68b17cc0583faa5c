/*
 * Feeds simulated advertisements through the shared host and checks what reaches the service, the
 * shared view model, the notification, the overview tiles, the details screen and the alarm
 * dialog. Each test gets a new host, since JUnit builds a new instance per test method, and most
 * start the app first. Devices appear from their second advertisement and leave on an error byte
 * other than 0xFF or after five unheard minutes. The service also takes commands sent straight to
 * onStartCommand, with no activity bound.
 */
package com.dorvavia.igurt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The sensor jobs through the app's own joins: advertisement, service, view model, screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorJobsTest {

    /**
     * Product type passed as the first advertisement argument; with it the details screen shows
     * the car view.
     */
    private static final int CARS = 1;
    private final AndroidHost host = new AndroidHost();

    /**
     * A device's first advertisement only registers it; the second gives its readings.
     */
    private void advertiseTwice(int id, int currentTension, int counter) {
        for (int i = 0; i < 2; i++) {
            host.advertise(CARS, 0, id, currentTension, 400, 200, counter);
        }
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
     * works only for tiles currently on screen.
     */
    private static String tileText(RecyclerView tiles, int position, int viewId) {
        View tile = tiles.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) tile.findViewById(viewId)).getText().toString();
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    @Test
    public void receivingShowsSortedTilesCountersAndNotification() {
        MainActivity activity = host.startApp().get();
        advertiseTwice(0x000553, 350, 5);
        advertiseTwice(0x000554, 150, 3);

        RecyclerView tiles = activity.findViewById(R.id.recycler_view);
        // Device 0x000553 shows on its tile as "53"; its 350 of a 400 daN target counts as OK,
        // while 54 at 150 daN counts as not OK and neither as a warning.
        assertEquals(2, tiles.getAdapter().getItemCount());
        // the smaller counter of the target tension first
        assertEquals("54", tileText(tiles, 0, R.id.device_id));
        assertEquals("150 daN", tileText(tiles, 0, R.id.current_tension));
        assertEquals("53", tileText(tiles, 1, R.id.device_id));
        assertEquals("350 daN", tileText(tiles, 1, R.id.current_tension));
        assertEquals("1", text(activity, R.id.num_ok));
        assertEquals("0", text(activity, R.id.num_warning));
        assertEquals("1", text(activity, R.id.num_not_ok));

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getNotification(IGurtNotification.NOTIFICATION_ID);
        assertEquals("iGurt alarm: tension too low", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification title names the low tension, and its text counts both devices in range.
        assertEquals("2 iGurts in range", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // error byte 0xFF keeps the device, any other removes it
        host.advertise(CARS, 0xFF, 0x000553, 350, 400, 200, 5);
        assertEquals(2, tiles.getAdapter().getItemCount());
        host.advertise(CARS, 0x05, 0x000553, 350, 400, 200, 5);
        // Error byte 0x05 removes 53, leaving 54 as the only tile.
        assertEquals(1, tiles.getAdapter().getItemCount());
        assertEquals("54", tileText(tiles, 0, R.id.device_id));
    }

    @Test
    public void alarmVibratesRingsAndPopsUpUntilOk() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer as it is created, so a second ring can be told apart from the
        // first one still playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        host.startApp();
        // the advertisement that finds the device in ALARM raises the alarm
        for (int i = 0; i < 3; i++) {
            host.advertise(CARS, 0, 0x000554, 150, 400, 200, 3);
        }

        Vibrator vibrator = (Vibrator) host.application.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(players.get(0).isReallyPlaying());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog message ends with a blank line and the short id of the device in alarm.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("\n\n54"));

        // recovering tension stops the service's alarm for that device
        host.advertise(CARS, 0, 0x000554, 350, 400, 200, 3);
        // Recovery to 350 daN clears 54 from the alarm ids held by the shared view model.
        assertTrue(IGurtViewModel.getInstance().getAlarmIds().getValue().isEmpty());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming sends exactly one command to the service, STOP_ALARM, and closes the dialog.
        assertEquals(Arrays.asList(Constants.Action.STOP_ALARM), host.deliverStartedIntents());
        assertFalse(dialog.isShowing());

        // once confirmed, the next alarm rings again at once
        for (int i = 0; i < 3; i++) {
            host.advertise(CARS, 0, 0x000555, 150, 400, 200, 3);
        }
        // Device 55 in alarm creates a second MediaPlayer, and that one plays.
        assertEquals(2, players.size());
        assertTrue(players.get(1).isReallyPlaying());
    }

    @Test
    public void tappingATileOpensItsDetailsUntilTheDeviceGoes() {
        MainActivity activity = host.startApp().get();
        advertiseTwice(0x000553, 350, 5);
        shadowOf(host.application).clearNextStartedActivities();

        RecyclerView tiles = activity.findViewById(R.id.recycler_view);
        View tile = tiles.findViewHolderForAdapterPosition(0).itemView;
        // Tapping the first tile starts the details screen with the full dashed id "00-05-53" as
        // its extra.
        tile.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("00-05-53", intent.getStringExtra(IGurtDetailsActivity.ARG_CURRENT_DEVICE_ID));

        // Robolectric records started activities without launching them, so the details activity
        // is built from the captured intent.
        IGurtDetailsActivity details = Robolectric.buildActivity(IGurtDetailsActivity.class, intent).setup().get();
        assertEquals("ID 00-05-53", text(details, R.id.num_id));
        assertEquals("Target 400 daN", text(details, R.id.start_value));
        assertEquals("350 daN", text(details, R.id.current_value));
        assertEquals("78 %", text(details, R.id.battery_value));
        // The header background is checked by the drawable resource it was created from, the green
        // up area for this OK reading.
        assertEquals(R.drawable.area_up_green,
                shadowOf(details.findViewById(R.id.header).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, details.findViewById(R.id.car).getVisibility());

        host.advertise(CARS, 0x05, 0x000553, 350, 400, 200, 5);
        // Removal by error byte leaves the open details screen finishing.
        assertTrue(details.isFinishing());
        // the tile of the device that went opens nothing
        tile.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bluetoothOffAsksToEnableAndScansOnceEnabled() {
        // With Bluetooth off before the start, the activity must ask to enable it and must not
        // register a scan yet.
        shadowOf(host.adapter).setEnabled(false);
        MainActivity activity = host.startApp().get();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertTrue(shadowOf(host.adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        shadowOf(host.adapter).setEnabled(true);
        // The adapter is switched on before the result arrives, as after a user's consent; the
        // activity then sends BLUETOOTH_ENABLED and exactly one scan starts.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(Constants.Action.BLUETOOTH_ENABLED), host.deliverStartedIntents());
        assertEquals(1, shadowOf(host.adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void theOverviewShowsTheDevicesAgainAfterItsViewIsRebuilt() {
        MainActivity activity = host.startApp().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        View overview = activity.findViewById(R.id.recycler_view);
        // Moving two pages away and back, with the looper idled each time, lets the pager drop and
        // recreate the overview page, so a new RecyclerView replaces the old one.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        assertNotSame(overview, activity.findViewById(R.id.recycler_view));
        advertiseTwice(0x000553, 350, 5);
        // Tiles reach the rebuilt list, so updates are not tied to the first view.
        assertEquals("53", tileText(activity.findViewById(R.id.recycler_view), 0, R.id.device_id));
    }

    private void command(String action) {
        // Calls the service directly with start id 1, then idles the main looper so work it posts
        // has run before the next step.
        host.service.onStartCommand(new Intent(action), 0, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theServiceTakesItsCommandsWithoutAClient() {
        shadowOf(host.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowBluetoothLeScanner scanner = shadowOf(host.adapter.getBluetoothLeScanner());
        // Begins from a stopped service, so no earlier scan is registered.
        command(Constants.Action.STOP_FOREGROUND_SERVICE);

        // Bluetooth switched on in the phone's settings after a start with Bluetooth off
        shadowOf(host.adapter).setEnabled(false);
        // Scanning is asked for while Bluetooth is off; after it is switched on the service is
        // stopped again before the real start.
        command(Constants.Action.START_BLE_SCANNING);
        shadowOf(host.adapter).setEnabled(true);
        command(Constants.Action.STOP_FOREGROUND_SERVICE);

        command(Constants.Action.START_BLE_SCANNING);
        // A repeated start must not register a second scan callback.
        command(Constants.Action.START_BLE_SCANNING);
        assertEquals(1, scanner.getScanCallbacks().size());
        advertiseTwice(0x000553, 350, 5);
        assertEquals("00-05-53", host.service.getIGurtList().get(0).getDeviceId());
        command(Constants.Action.STOP_FOREGROUND_SERVICE);
        // Stopping the service unregisters its scan callback.
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    @Test
    public void deviceUnheardForFiveMinutesLeavesWithItsAlarm() {
        MainActivity activity = host.startApp().get();
        for (int i = 0; i < 3; i++) {
            host.advertise(CARS, 0, 0x000554, 150, 400, 200, 3);
        }
        // Three advertisements put 54 in alarm, as in the alarm test.
        assertTrue(IGurtViewModel.getInstance().getAlarmIds().getValue().contains("54"));

        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        RecyclerView tiles = activity.findViewById(R.id.recycler_view);
        // After four unheard minutes the device is still listed; the fifth minute removes it along
        // with its alarm id.
        assertEquals(1, tiles.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(0, tiles.getAdapter().getItemCount());
        assertFalse(IGurtViewModel.getInstance().getAlarmIds().getValue().contains("54"));
    }

    @Test
    public void leavingTheAppStopsTheService() {
        ActivityController<MainActivity> controller = host.startApp();
        // finish() first, so isFinishing() is true while the activity goes through pause, stop and
        // destroy.
        controller.get().finish();
        controller.pause().stop().destroy();

        // Leaving sends only STOP_FOREGROUND_SERVICE, and the service stops itself on it.
        assertEquals(Arrays.asList(Constants.Action.STOP_FOREGROUND_SERVICE), host.deliverStartedIntents());
        assertTrue(shadowOf(host.service).isStoppedBySelf());
    }
}
