/*
 * Base for the documentation tab tests: each test starts the app through AndroidHost, optionally
 * feeds it two devices' advertisements, switches the pager to the documentation tab, and then
 * works the screen through the click, filter, row and shown helpers. Records reach the screen
 * either through the add dialog or through insert, which stores them with DocumentationRepository
 * and then waits in settle until the database's background work has arrived on the main looper.
 * The @Before hook empties the shared database first, and the @After hook tears down the activity
 * that startOnDocumentationTab created, so every test must call that method.
 */
package com.dorvavia.igurt;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.concurrent.CompletableFuture;

/**
 * The documentation tab as its tests use it: the app started on that tab with or without
 * devices in range, records stored through DocumentationRepository, and the screen's controls.
 */
abstract class DocumentationScreen {

    /**
     * Shared with the subclasses, which use its application for files, the package manager and the
     * intents the app starts.
     */
    final AndroidHost host = new AndroidHost();
    /**
     * Set only by startOnDocumentationTab; closeTheApp uses it, so a test that never starts the
     * app fails in its teardown.
     */
    private ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * The delete runs off the test thread and get() blocks on it, so the table is empty before the
     * test body starts.
     */
    @Before
    public void startWithoutRecords() throws Exception {
        // the database stays open in a static field from one test to the next
        CompletableFuture.runAsync(() ->
                DocumentationDatabase.getInstance(host.application).documentationDao().deleteAllRecords()).get();
    }

    @After
    public void closeTheApp() {
        // its observers of the database would otherwise outlive the test
        controller.pause().stop().destroy();
    }

    void startOnDocumentationTab(boolean withDevices) {
        controller = host.startApp();
        activity = controller.get();
        // Each device is advertised twice because a device's first packet only registers it with
        // no tension; the second packet is what gives the dialog its 350 and 150 daN readings.
        for (int i = 0; withDevices && i < 2; i++) {
            host.advertise(1, 0, 0x000553, 350, 400, 200, 5);
            host.advertise(1, 0, 0x000554, 150, 400, 200, 3);
        }
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Lets the pager switch and the tab's first layout run before the test looks up its views.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper until the database's background work has reached the screen.
     */
    static void settle() throws InterruptedException {
        // Always runs all 40 rounds, about one second in all: the sleeps give background threads
        // time to finish, and each idle delivers whatever they posted to the main looper.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    /**
     * Gives the moment the given number of days back in the default date-time format, the same
     * form as the fixed date strings the tests store; for example 10 days ago falls inside the
     * month filter but outside the week filter.
     */
    static String date(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return DateFormat.getDateTimeInstance().format(calendar.getTime());
    }

    /**
     * Writes a 40 by 30 red JPEG into the app's external pictures directory under the given name;
     * because the name alone decides the path, a test can create the very file a camera intent was
     * told to write.
     */
    File photo(String name) throws Exception {
        File file = new File(host.application.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Stores one record with a single device 00-05-54 at 150 daN and a fixed place, registration
     * and note; an empty path means no photo in that slot, and settle makes the record appear in
     * the list before the caller goes on.
     */
    void insert(String date, String imageFilePath1, String imageFilePath2) throws Exception {
        DocumentationIGurtSnapshots snapshots = new DocumentationIGurtSnapshots();
        snapshots.addIGurt(new DocumentationIGurtSnapshot("00-05-54", 150));
        new DocumentationRepository(host.application).insert(new DocumentationRecord(date, snapshots, "Kassel",
                "KS-AB 12", "two cars", imageFilePath1, imageFilePath2, ""));
        settle();
    }

    RecyclerView records() {
        return activity.findViewById(R.id.documentation_recycler_view);
    }

    /**
     * Reads from the adapter's current list, so the position counts only the records the active
     * date filter lets through.
     */
    DocumentationRecord shown(int position) {
        return ((DocumentationRecyclerViewAdapter) records().getAdapter()).getRecords().get(position);
    }

    /**
     * The row must already be laid out: findViewHolderForAdapterPosition returns null otherwise,
     * and this call then throws.
     */
    View row(int position) {
        return records().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the filter popup, then calls its item listener directly with the chosen item instead
     * of tapping the menu; the idle lets the new filter reach the list.
     */
    void filter(int itemId) {
        activity.findViewById(R.id.button_filter_time).performClick();
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(popupMenu.getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idling after the click makes any work the click posted run before the next assertion.
     */
    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
