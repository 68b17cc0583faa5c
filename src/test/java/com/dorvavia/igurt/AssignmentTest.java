package com.dorvavia.igurt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Assignment tab: devices in range assigned to car positions and removed, kept in
 * LocationDatabase and loaded at the next start; a device held elsewhere is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AssignmentTest {

    private static final int CARS = 1;
    private final AndroidHost host = new AndroidHost();
    private MainActivity activity;

    private void startOnAssignmentTab() {
        activity = host.startApp().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
    }

    private void tap(int viewId) {
        activity.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the tile of the device in the list and waits for the database task it starts.
     */
    private void tapDevice(int listId, String shortId) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            View tile = list.findViewHolderForAdapterPosition(position).itemView;
            if (((TextView) tile.findViewById(R.id.device_id)).getText().toString().equals(shortId)) {
                tile.performClick();
            }
        }
        storedPositions();
        ShadowLooper.idleMainLooper();
    }

    private List<Position> storedPositions() throws Exception {
        return CompletableFuture.supplyAsync(() -> LocationDatabase.getInstance(activity).positionDao().getAll(),
                AppExecutors.getInstance().diskIO()).get();
    }

    private int count(int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    private String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private int carImage(int viewId) {
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void devicesAreAssignedRemovedStoredAndLoadedAgain() throws Exception {
        startOnAssignmentTab();
        for (int i = 0; i < 2; i++) {
            host.advertise(CARS, 0, 0x000553, 350, 400, 200, 5);
            host.advertise(CARS, 0, 0x000554, 150, 400, 200, 3);
        }

        tap(R.id.car_up_1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewForHigh).getVisibility());
        assertEquals(R.drawable.car_gray_foggy, carImage(R.id.car_up_0));
        host.advertise(CARS, 0, 0x000553, 350, 400, 200, 5);
        assertEquals(2, count(R.id.left_recycler_view));

        tapDevice(R.id.left_recycler_view, "54");
        assertEquals(1, count(R.id.left_selected_recycler_view));
        assertEquals("1", text(R.id.text_up_1));
        assertEquals(R.drawable.car_red, carImage(R.id.car_up_1));
        Position stored = storedPositions().get(0);
        assertEquals("00-05-54", stored.id);
        assertEquals(ATPFragment.HIGH, stored.side);
        assertEquals(1, stored.position);
        assertEquals(ATPFragment.TRAILERATP, stored.trailertype);

        tapDevice(R.id.left_selected_recycler_view, "54");
        assertEquals(0, count(R.id.left_selected_recycler_view));
        assertEquals("0", text(R.id.text_up_1));
        assertTrue(storedPositions().isEmpty());

        tapDevice(R.id.left_recycler_view, "53");
        tap(R.id.exitUpSelect);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.viewForHigh).getVisibility());

        // the next start loads the stored position
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        host.advertise(CARS, 0, 0x000553, 350, 400, 200, 5);
        assertEquals("1", text(R.id.text_up_1));
        assertEquals(R.drawable.car_green, carImage(R.id.car_up_1));
    }

    @Test
    public void aDeviceHeldAtAnotherPositionIsRefused() throws Exception {
        startOnAssignmentTab();
        for (int i = 0; i < 2; i++) {
            host.advertise(CARS, 0, 0x000555, 250, 400, 200, 5);
        }
        tap(R.id.car_low_1);
        host.advertise(CARS, 0, 0x000555, 250, 400, 200, 5);
        tapDevice(R.id.right_recycler_view, "55");
        assertEquals(R.drawable.car_yellow, carImage(R.id.car_low_1));
        tap(R.id.exitLowSelect);

        tap(R.id.car_low_0);
        // the empty position shows no devices, not those of the position selected before
        assertEquals(0, count(R.id.right_selected_recycler_view));
        host.advertise(CARS, 0, 0x000555, 250, 400, 200, 5);
        tapDevice(R.id.right_recycler_view, "55");
        assertEquals("Please remove iGurt 00-05-55 at other position", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(R.id.right_selected_recycler_view));
        assertEquals("0", text(R.id.text_low_0));
        for (Position position : storedPositions()) {
            assertTrue(!position.id.equals("00-05-55") || position.position == 1);
        }
    }

    @Test
    public void aDeviceNotInRangeIsRemovedFromItsPosition() throws Exception {
        startOnAssignmentTab();
        for (int i = 0; i < 2; i++) {
            host.advertise(CARS, 0, 0x000556, 250, 400, 200, 5);
        }
        tap(R.id.car_low_2);
        host.advertise(CARS, 0, 0x000556, 250, 400, 200, 5);
        tapDevice(R.id.right_recycler_view, "56");
        tap(R.id.exitLowSelect);
        // a car tap empties the list of devices in range until the next advertisement
        tap(R.id.car_low_2);
        tapDevice(R.id.right_selected_recycler_view, "56");
        assertEquals(0, count(R.id.right_selected_recycler_view));
        assertEquals("0", text(R.id.text_low_2));
        tap(R.id.exitLowSelect);

        tap(R.id.car_up_3);
        host.advertise(CARS, 0, 0x000556, 250, 400, 200, 5);
        tapDevice(R.id.left_recycler_view, "56");
        tap(R.id.exitUpSelect);
        tap(R.id.car_up_3);
        tapDevice(R.id.left_selected_recycler_view, "56");
        assertEquals(0, count(R.id.left_selected_recycler_view));
        assertEquals("0", text(R.id.text_up_3));
        assertTrue(storedPositions().isEmpty());
    }

    private static IGurtArrayList devices(String... ids) {
        IGurtArrayList devices = new IGurtArrayList();
        for (String id : ids) {
            IGurt iGurt = new IGurt();
            iGurt.setDeviceId(id);
            iGurt.setDeviceIdShort(id);
            devices.add(iGurt);
        }
        return devices;
    }

    private static List<String> shown(IGurtPositionSelectRecyclerViewAdapter adapter) {
        List<String> shown = new ArrayList<>();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int position = 0; position < adapter.getItemCount(); position++) {
            IGurtPositionSelectRecyclerViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, position);
            shown.add(((TextView) holder.itemView.findViewById(R.id.device_id)).getText().toString());
        }
        return shown;
    }

    @Test
    public void aPositionListFollowsRemovalsInsertionsAndMoves() {
        IGurtPositionSelectRecyclerViewAdapter adapter =
                new IGurtPositionSelectRecyclerViewAdapter(RuntimeEnvironment.getApplication());
        adapter.setIGurtDevicesList(devices("A", "B"));
        adapter.setIGurtDevicesList(devices("B", "C"));
        assertEquals(List.of("B", "C"), shown(adapter));
        adapter.setIGurtDevicesList(devices("D", "C", "B", "E"));
        assertEquals(List.of("D", "C", "B", "E"), shown(adapter));
    }

    @Test
    public void aChangedValidationOrBatteryAlarmRedrawsTheRow() {
        IGurtPositionSelectRecyclerViewAdapter adapter =
                new IGurtPositionSelectRecyclerViewAdapter(RuntimeEnvironment.getApplication());
        List<Integer> changed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                changed.add(positionStart);
            }
        });
        IGurtArrayList devices = devices("A", "B");
        adapter.setIGurtDevicesList(devices);
        devices.get(1).setValidated(true);
        adapter.setIGurtDevicesList(devices);
        devices.get(0).setBatteryAlarm(true);
        adapter.setIGurtDevicesList(devices);
        assertEquals(List.of(1, 0), changed);
    }
}
