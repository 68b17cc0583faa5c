/*
 * Drives the documentation tab end to end on top of DocumentationScreen: adding a record through
 * the dialog with devices in range, a geocoded place and camera photos; refusing to add without
 * devices; listing stored records with their photos under the date filters; and deleting a record
 * along with its photo file. ShadowTownGeocoder stands in for the geocoder, answering with its
 * TOWN and remembering the coordinates it was asked about. Each check that follows a database
 * write waits in settle first.
 */
package com.dorvavia.igurt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * Documentation tab: records added with the devices in range and photos, listed, filtered and
 * deleted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowTownGeocoder.class)
public class DocumentationTest extends DocumentationScreen {

    @Test
    public void recordTakesTheDevicesCheckedThePlaceAndAPhoto() throws Exception {
        // The location is given to VehicleStatus before the app starts, and the dialog later asks
        // the geocoder for exactly these coordinates, as the asserts on askedLatitude and
        // askedLongitude show.
        Location location = new Location("gps");
        location.setLatitude(51.31);
        location.setLongitude(9.49);
        VehicleStatus.getInstance().updateVehicleStatus(location);
        PackageManager packageManager = host.application.getPackageManager();
        // A camera feature and an activity answering the image capture intent are registered so
        // that the dialog's camera buttons have something to start.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        startOnDocumentationTab(true);

        click(activity.findViewById(R.id.fab_add_record));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ShadowTownGeocoder.TOWN, ((TextInputLayout) dialog.findViewById(R.id.input_location)).getEditText().getText().toString());
        assertEquals(51.31, ShadowTownGeocoder.askedLatitude, 1e-9);
        assertEquals(9.49, ShadowTownGeocoder.askedLongitude, 1e-9);
        LinearLayout devices = dialog.findViewById(R.id.input_list);
        // The device at 150 daN is listed before the one at 350 daN, so the checkbox at index 1 is
        // the 350 daN device that the test later unchecks.
        assertEquals("00-05-54: 150 daN", ((CheckBox) devices.getChildAt(0)).getText().toString());
        assertEquals("00-05-53: 350 daN", ((CheckBox) devices.getChildAt(1)).getText().toString());
        ((TextInputLayout) dialog.findViewById(R.id.input_vehicle_registration)).getEditText().setText("KS-AB 12");

        // the camera writes its photo to the file the dialog hands it, and the dialog keeps a
        // smaller copy
        click(dialog.findViewById(R.id.image_button_camera_1));
        // The output URI comes from the app's FileProvider; writing a photo under its last path
        // segment plays the camera's part before the OK result is delivered.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dorvavia.igurt.fileprovider", output.getAuthority());
        File taken = photo(output.getLastPathSegment());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // After the OK result the preview holds an image and the full-size file is gone, while the
        // path stored later points at a non-empty file.
        assertNotNull(((ImageView) dialog.findViewById(R.id.photo_preview_1)).getDrawable());
        assertFalse(taken.exists());

        // The second camera button hides while its capture is pending and comes back when the
        // capture is cancelled, which leaves the second photo slot empty.
        click(dialog.findViewById(R.id.image_button_camera_2));
        assertEquals(View.GONE, dialog.findViewById(R.id.image_button_camera_2).getVisibility());
        capture = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.image_button_camera_2).getVisibility());

        ((CheckBox) devices.getChildAt(1)).setChecked(false);
        // With 00-05-53 unchecked, saving stores only 00-05-54 at 150 daN, the geocoded town, the
        // typed registration and the first photo, as the checks below trace.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();

        assertEquals(1, records().getAdapter().getItemCount());
        DocumentationRecord record = shown(0);
        assertEquals(1, record.getIGurts().getIGurts().size());
        assertEquals("00-05-54", record.getIGurts().get(0).getId());
        assertEquals(150, record.getIGurts().get(0).getTension());
        assertEquals(ShadowTownGeocoder.TOWN, record.getLocation());
        assertEquals("KS-AB 12", record.getVehicleRegistration());
        assertTrue(new File(record.getImageFilePath1()).length() > 0);
        assertEquals("", record.getImageFilePath2());
    }

    @Test
    public void withoutADeviceListTheDialogSaysSoAndStoresNothing() throws Exception {
        startOnDocumentationTab(false);
        click(activity.findViewById(R.id.fab_add_record));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no devices in range the dialog shows only this message; its positive button closes
        // it, and the list is still empty after settle.
        assertEquals("No iGurts in range.", shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        assertEquals(0, records().getAdapter().getItemCount());
    }

    @Test
    public void recordsAreListedWithTheirPhotosAndFilteredByDate() throws Exception {
        startOnDocumentationTab(false);
        // Records dated today, 10 and 40 days ago: the week filter keeps one, the month filter
        // two, and item_all brings back all three.
        String today = date(0);
        insert(today, photo("one.jpg").getPath(), photo("two.jpg").getPath());
        insert(date(10), "", "");
        insert(date(40), "", "");
        assertEquals(3, records().getAdapter().getItemCount());

        filter(R.id.item_week);
        assertEquals(1, records().getAdapter().getItemCount());
        // The label switches to its active text while a date filter is chosen.
        assertEquals("Filter active", ((TextView) activity.findViewById(R.id.label_filter_time)).getText().toString());
        View row = row(0);
        // The row shows the stored date without its last three characters, and the devices as id,
        // tension and unit, each followed by a newline.
        assertEquals(today.substring(0, today.length() - 3), ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals("Kassel", ((TextView) row.findViewById(R.id.location)).getText().toString());
        assertEquals("KS-AB 12", ((TextView) row.findViewById(R.id.vehicle_registration)).getText().toString());
        assertEquals("two cars", ((TextView) row.findViewById(R.id.note)).getText().toString());
        assertEquals("00-05-54: 150 daN\n", ((TextView) row.findViewById(R.id.list_igurts)).getText().toString());

        // Expanding the row makes visible the area that holds the photo pager.
        click(row.findViewById(R.id.image_button_expand));
        assertEquals(View.VISIBLE, row.findViewById(R.id.expand_area).getVisibility());

        // the arrows page through the two photos and wrap around
        ViewPager photos = row.findViewById(R.id.image_view_pager);
        assertEquals(View.VISIBLE, photos.getVisibility());
        // With two photos, right from 0 goes to 1, right from 1 wraps to 0, and left from 0 wraps
        // to 1.
        click(row.findViewById(R.id.image_button_right));
        assertEquals(1, photos.getCurrentItem());
        click(row.findViewById(R.id.image_button_right));
        assertEquals(0, photos.getCurrentItem());
        click(row.findViewById(R.id.image_button_left));
        assertEquals(1, photos.getCurrentItem());

        // The screen-wide image toggle hides the pager in the rows and changes its own text to
        // Show images.
        click(activity.findViewById(R.id.button_set_image));
        assertEquals(View.GONE, row(0).findViewById(R.id.image_view_pager).getVisibility());
        assertEquals("Show images", ((TextView) activity.findViewById(R.id.button_set_image)).getText().toString());

        // Month and then all widen the list again, and all restores the label's inactive text.
        filter(R.id.item_month);
        assertEquals(2, records().getAdapter().getItemCount());
        filter(R.id.item_all);
        assertEquals(3, records().getAdapter().getItemCount());
        assertEquals("Filter by date", ((TextView) activity.findViewById(R.id.label_filter_time)).getText().toString());
    }

    @Test
    public void deletingTheShownRecordRemovesItAndItsPhoto() throws Exception {
        startOnDocumentationTab(false);
        File photo = photo("one.jpg");
        insert(date(0), photo.getPath(), "");
        // an old record that the date order puts first and the week filter hides
        insert("Apr 1, 2020, 10:00:00 AM", "", "");

        // The week filter leaves today's record at row zero, so the delete button acts on the
        // record with the photo.
        filter(R.id.item_week);
        // Robolectric's bitmap decoder makes an empty file where it finds none: the photo is
        // not shown while it goes
        click(activity.findViewById(R.id.button_set_image));
        // The delete button asks for confirmation first; its positive button removes the record,
        // and settle waits for the database.
        click(row(0).findViewById(R.id.button_delete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        settle();

        // Under all filters again, only the old record remains, and the photo file of the deleted
        // one is gone from disk.
        filter(R.id.item_all);
        assertEquals(1, records().getAdapter().getItemCount());
        assertEquals("Apr 1, 2020, 10:00:00 AM", shown(0).getDate());
        assertFalse(photo.exists());
    }
}
