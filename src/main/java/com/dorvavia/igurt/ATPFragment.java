/*
 * Shows two rows of slot icons, five on the upper row (HIGH) and four on the lower row (LOW), and
 * lets the user select one slot at a time and assign device ids to it from a live device list.
 * Device updates arrive through an activity-scoped view model. Each update is offered to every
 * slot, repaints the slot icons and, while a slot is selected, refreshes a candidate list and the
 * selected slot's list. A tap in a candidate list adds a device to the selected slot, and a tap in
 * a selected list removes it; each tap changes the in-memory slot lists on the UI thread and
 * inserts or deletes a Position row on a disk thread under the database access lock. At start the
 * stored TRAILERATP rows are read back into the slots, and the selection flags, mSelectedPos and
 * both slot lists are shared by the click handlers, the observer and the paint helpers.
 */
package com.dorvavia.igurt;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;
import java.util.Objects;

/**
 * Fragment whose view holds nine slot icons with count texts, two candidate lists, two selected
 * lists and two panels (viewForHigh, viewForLow) that are shown while a slot on the matching row
 * is selected.
 */
public class ATPFragment extends Fragment {
    /**
     * Trailer type written into every Position row this fragment inserts; when rows are loaded
     * only those with this value are placed into the slots, so rows with other trailer types are
     * skipped.
     */
    static final int TRAILERATP = 1;
    View mView = null;
    /**
     * Selection flags for the lower and upper row. The tap handlers keep at most one of them true:
     * a row's slot taps are ignored while the other row is selected, and an exit button only acts
     * when its own row alone is selected.
     */
    private boolean lowCarSelected = false;
    private boolean highCarSelected = false;
    /**
     * Row codes used both as the level argument of makeFoggy and makeClear and as the side value
     * stored in Position rows, so changing them would send rows saved earlier to the other row on
     * load.
     */
    static final int HIGH = 0;
    static final int LOW = 1;
    /**
     * Slot counts per row; they bound every loop over mIGurtPositionsHigh and mIGurtPositionsLow
     * and match the icon ids car_up_0..4 and car_low_0..3 handled by the paint helpers.
     */
    static final int NUMPOSITIONSHIGH = 5;
    static final int NUMPOSITIONSLOW = 4;
    /**
     * Index of the selected slot within whichever row is selected. One field serves both rows,
     * which holds because only one row can be selected at a time; the exit buttons reset it to 0.
     */
    int mSelectedPos = 0;
    /**
     * The two candidate adapters show the devices of the latest update while their row is
     * selected; the two Selected adapters show the devices held by the selected slot. All four use
     * one adapter class and differ only in the list they are given and the click listener set on
     * them.
     */
    private IGurtPositionSelectRecyclerViewAdapter mIGurtPositionSelectRecyclerViewAdapterLow;
    private IGurtPositionSelectRecyclerViewAdapter mIGurtPositionSelectRecyclerViewAdapterHigh;
    private IGurtPositionSelectRecyclerViewAdapter mIGurtPositionSelectedRecyclerViewAdapterHigh;
    private IGurtPositionSelectRecyclerViewAdapter mIGurtPositionSelectedRecyclerViewAdapterLow;
    /**
     * Assigned by the load task on the disk thread; the UI thread reads it only after mDataLoaded
     * has turned true.
     */
    List<Position> mLoadedPositions;
    LocationDatabase mLocationDatabase;
    LiveData<List<Position>> mPositions;
    /**
     * In-memory slot lists indexed by slot number; each entry holds the devices of one slot and
     * the state that picks its icon colour. These lists, not the database, drive the icons, the
     * counts and the isIdAssigned check.
     */
    private IGurtPositionArrayList mIGurtPositionsLow = new IGurtPositionArrayList(NUMPOSITIONSLOW);
    private IGurtPositionArrayList mIGurtPositionsHigh = new IGurtPositionArrayList(NUMPOSITIONSHIGH);
    /**
     * Set by the load task on the disk thread and polled by the wait loop in onActivityCreated;
     * volatile makes the write visible to the polling UI thread.
     */
    volatile boolean mDataLoaded = false;

    final static String KEY_POSITIONS_LOW = "KEY_POSITIONS_LOW";
    final static String KEY_POSITIONS_HIGH = "KEY_POSITIONS_HIGH";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself; every findViewById below searches this view.
        mView = inflater.inflate(R.layout.fragment_atp, container, false);
        return mView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("my","onActivityCreated ATPFragment");

        // Database singleton; its access lock serialises the load, insert and delete tasks queued
        // below.
        mLocationDatabase = LocationDatabase.getInstance(getActivity());

        // The lower row uses the right-hand lists and the upper row the left-hand lists.
        RecyclerView recyclerViewLow = getView().findViewById(R.id.right_recycler_view);
        RecyclerView recyclerViewHigh = getView().findViewById(R.id.left_recycler_view);

        RecyclerView recyclerSelectedViewLow = getView().findViewById(R.id.right_selected_recycler_view);
        RecyclerView recyclerSelectedViewHigh = getView().findViewById(R.id.left_selected_recycler_view);

        // Only the two candidate lists declare a fixed size, telling RecyclerView that item
        // changes do not resize the list itself.
        recyclerViewLow.setHasFixedSize(true);
        recyclerViewHigh.setHasFixedSize(true);

        // Two-span grids laid out horizontally: items fill two rows and the list scrolls sideways.
        RecyclerView.LayoutManager layoutManagerLow = new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false);
        recyclerViewLow.setLayoutManager(layoutManagerLow);
        RecyclerView.LayoutManager layoutManagerHigh = new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false);
        recyclerViewHigh.setLayoutManager(layoutManagerHigh);

        RecyclerView.LayoutManager layoutSelectedManagerLow = new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false);
        recyclerSelectedViewLow.setLayoutManager(layoutSelectedManagerLow);
        RecyclerView.LayoutManager layoutSelectedManagerHigh = new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false);
        recyclerSelectedViewHigh.setLayoutManager(layoutSelectedManagerHigh);

        // Each adapter is created and attached only while its field is still null.
        if (mIGurtPositionSelectRecyclerViewAdapterLow == null) {
            mIGurtPositionSelectRecyclerViewAdapterLow = new IGurtPositionSelectRecyclerViewAdapter(getContext());
            recyclerViewLow.setAdapter(mIGurtPositionSelectRecyclerViewAdapterLow);
        }
        if (mIGurtPositionSelectRecyclerViewAdapterHigh == null) {
            mIGurtPositionSelectRecyclerViewAdapterHigh = new IGurtPositionSelectRecyclerViewAdapter(getContext());
            recyclerViewHigh.setAdapter(mIGurtPositionSelectRecyclerViewAdapterHigh);
        }
        if (mIGurtPositionSelectedRecyclerViewAdapterLow == null) {
            mIGurtPositionSelectedRecyclerViewAdapterLow = new IGurtPositionSelectRecyclerViewAdapter(getContext());
            recyclerSelectedViewLow.setAdapter(mIGurtPositionSelectedRecyclerViewAdapterLow);
        }
        if (mIGurtPositionSelectedRecyclerViewAdapterHigh == null) {
            mIGurtPositionSelectedRecyclerViewAdapterHigh = new IGurtPositionSelectRecyclerViewAdapter(getContext());
            recyclerSelectedViewHigh.setAdapter(mIGurtPositionSelectedRecyclerViewAdapterHigh);
        }

        // Slot icons; tapping one selects that slot, and the paint helpers look up the same ids
        // again when repainting.
        ImageView carLow0 = requireView().findViewById(R.id.car_low_0);
        ImageView carLow1 = requireView().findViewById(R.id.car_low_1);
        ImageView carLow2 = requireView().findViewById(R.id.car_low_2);
        ImageView carLow3 = requireView().findViewById(R.id.car_low_3);
        ImageView carUp0 = requireView().findViewById(R.id.car_up_0);
        ImageView carUp1 = requireView().findViewById(R.id.car_up_1);
        ImageView carUp2 = requireView().findViewById(R.id.car_up_2);
        ImageView carUp3 = requireView().findViewById(R.id.car_up_3);
        ImageView carUp4 = requireView().findViewById(R.id.car_up_4);

        ImageView exitUpSelect = requireView().findViewById(R.id.exitUpSelect);
        ImageView exitLowSelect = requireView().findViewById(R.id.exitLowSelect);

        // Closes the upper-row panel: hides it, drops the selection, repaints all five upper slots
        // and empties the upper candidate list.
        exitUpSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("MY","exit up selected");
                // Acts only when the upper row alone is selected; in every other case the tap does
                // nothing.
                if ((!lowCarSelected)&&(highCarSelected)){
                    LinearLayout r = requireView().findViewById(R.id.viewForHigh);
                    r.setVisibility(View.INVISIBLE);
                    // The flag is cleared before the repaint so makeClear with forceClear 0 turns
                    // inactive upper slots foggy gray; with the flag still set an inactive slot
                    // would keep its current image. Example: inactive slot 3 shown plain gray
                    // while selected becomes car_gray_foggy after exit.
                    highCarSelected = false;
                    makeClear(HIGH,0,0);
                    makeClear(HIGH,1,0);
                    makeClear(HIGH,2,0);
                    makeClear(HIGH,3,0);
                    makeClear(HIGH,4,0);
                    mSelectedPos = 0;

                    Parcelable recyclerViewState;
                    // The layout manager state is saved before the adapter gets a new list and
                    // restored afterwards, so the list keeps its scroll position across the
                    // refresh; every list update in this fragment follows this save, set, restore
                    // order.
                    recyclerViewState = Objects.requireNonNull(recyclerViewHigh.getLayoutManager()).onSaveInstanceState();
                    // An empty list clears the upper candidate list, so it stays empty until a
                    // slot is selected and the next device update refills it.
                    mIGurtPositionSelectRecyclerViewAdapterHigh.setIGurtDevicesList(new IGurtArrayList());
                    recyclerViewHigh.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            }
        });

        exitLowSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lower-row mirror of the upper exit handler: acts only when the lower row alone
                // is selected, clears lowCarSelected before repainting the four lower slots, and
                // empties the lower candidate list.
                if ((lowCarSelected)&&(!highCarSelected)){
                    LinearLayout r = requireView().findViewById(R.id.viewForLow);
                    r.setVisibility(View.INVISIBLE);
                    lowCarSelected = false;
                    makeClear(LOW,0,0);
                    makeClear(LOW,1,0);
                    makeClear(LOW,2,0);
                    makeClear(LOW,3,0);
                    mSelectedPos = 0;

                    Parcelable recyclerViewState;
                    recyclerViewState = Objects.requireNonNull(recyclerViewLow.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectRecyclerViewAdapterLow.setIGurtDevicesList(new IGurtArrayList());
                    recyclerViewLow.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            }
        });

        // Selects lower slot 0. The four lower slot handlers differ only in the index they store,
        // paint clear and load into the selected list.
        carLow0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while an upper slot is selected; tapping another lower slot while one is
                // already selected just moves the selection.
                if (!highCarSelected) {
                    lowCarSelected = true;
                    mSelectedPos = 0;
                    // Worked example: tapping slot 0 sets mSelectedPos to 0, paints slot 0 forced
                    // clear (plain gray if inactive, its state colour otherwise) and slots 1 to 3
                    // foggy in their state colours, each with its device count.
                    makeClear(LOW, 0, 1);
                    makeFoggy(LOW, 1);
                    makeFoggy(LOW, 2);
                    makeFoggy(LOW, 3);

                    Parcelable recyclerViewState;
                    recyclerViewState = Objects.requireNonNull(recyclerViewLow.getLayoutManager()).onSaveInstanceState();
                    // The candidate list is emptied on every selection; the observer fills it with
                    // the full device list on the next update.
                    mIGurtPositionSelectRecyclerViewAdapterLow.setIGurtDevicesList(new IGurtArrayList());
                    recyclerViewLow.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    recyclerViewState = Objects.requireNonNull(recyclerSelectedViewLow.getLayoutManager()).onSaveInstanceState();
                    // The selected list shows the devices slot 0 already holds, including any
                    // restored from the database at start.
                    mIGurtPositionSelectedRecyclerViewAdapterLow.setIGurtDevicesList(mIGurtPositionsLow.get(0).getIGurts());
                    recyclerSelectedViewLow.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    // Only the lower exit button hides viewForLow again; moving between lower
                    // slots leaves it shown.
                    LinearLayout r = requireView().findViewById(R.id.viewForLow);
                    r.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same steps as slot 0 with index 1: slot 1 forced clear, slots 0, 2 and 3 foggy.
        carLow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!highCarSelected) {
                    lowCarSelected = true;
                    mSelectedPos = 1;
                    makeFoggy(LOW, 0);
                    makeClear(LOW, 1, 1);
                    makeFoggy(LOW, 2);
                    makeFoggy(LOW, 3);

                    Parcelable recyclerViewState;
                    recyclerViewState = Objects.requireNonNull(recyclerViewLow.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectRecyclerViewAdapterLow.setIGurtDevicesList(new IGurtArrayList());
                    recyclerViewLow.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    recyclerViewState = Objects.requireNonNull(recyclerSelectedViewLow.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectedRecyclerViewAdapterLow.setIGurtDevicesList(mIGurtPositionsLow.get(1).getIGurts());
                    recyclerSelectedViewLow.getLayoutManager().onRestoreInstanceState(recyclerViewState);


                    LinearLayout r = requireView().findViewById(R.id.viewForLow);
                    r.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same steps with index 2: slot 2 forced clear, the other three lower slots foggy.
        carLow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!highCarSelected) {
                    lowCarSelected = true;
                    mSelectedPos = 2;
                    makeFoggy(LOW, 0);
                    makeFoggy(LOW, 1);
                    makeClear(LOW, 2, 1);
                    makeFoggy(LOW, 3);

                    Parcelable recyclerViewState;
                    recyclerViewState = Objects.requireNonNull(recyclerViewLow.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectRecyclerViewAdapterLow.setIGurtDevicesList(new IGurtArrayList());
                    recyclerViewLow.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    recyclerViewState = Objects.requireNonNull(recyclerSelectedViewLow.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectedRecyclerViewAdapterLow.setIGurtDevicesList(mIGurtPositionsLow.get(2).getIGurts());
                    recyclerSelectedViewLow.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    LinearLayout r = requireView().findViewById(R.id.viewForLow);
                    r.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same steps with index 3, the last lower slot, since NUMPOSITIONSLOW is 4 and indexes run
        // from 0 to 3.
        carLow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!highCarSelected) {
                    lowCarSelected = true;
                    mSelectedPos = 3;
                    makeFoggy(LOW, 0);
                    makeFoggy(LOW, 1);
                    makeFoggy(LOW, 2);
                    makeClear(LOW, 3, 1);

                    Parcelable recyclerViewState;
                    recyclerViewState = Objects.requireNonNull(recyclerViewLow.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectRecyclerViewAdapterLow.setIGurtDevicesList(new IGurtArrayList());
                    recyclerViewLow.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    recyclerViewState = Objects.requireNonNull(recyclerSelectedViewLow.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectedRecyclerViewAdapterLow.setIGurtDevicesList(mIGurtPositionsLow.get(3).getIGurts());
                    recyclerSelectedViewLow.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    LinearLayout r = requireView().findViewById(R.id.viewForLow);
                    r.setVisibility(View.VISIBLE);
                }
            }
        });

        // Selects upper slot 0. The five upper handlers follow the lower ones but gate on
        // lowCarSelected, paint five icons and use the left-hand lists and viewForHigh.
        carUp0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while a lower slot is selected.
                if (!lowCarSelected) {
                    highCarSelected = true;
                    mSelectedPos = 0;
                    // Worked example: upper slot 0 is painted forced clear and upper slots 1 to 4
                    // foggy, so exactly one upper icon stands out.
                    makeClear(HIGH, 0, 1);
                    makeFoggy(HIGH, 1);
                    makeFoggy(HIGH, 2);
                    makeFoggy(HIGH, 3);
                    makeFoggy(HIGH, 4);

                    Parcelable recyclerViewState;
                    recyclerViewState = Objects.requireNonNull(recyclerViewHigh.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectRecyclerViewAdapterHigh.setIGurtDevicesList(new IGurtArrayList());
                    recyclerViewHigh.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    recyclerViewState = Objects.requireNonNull(recyclerSelectedViewHigh.getLayoutManager()).onSaveInstanceState();
                    // The selected list shows the devices upper slot 0 holds.
                    mIGurtPositionSelectedRecyclerViewAdapterHigh.setIGurtDevicesList(mIGurtPositionsHigh.get(0).getIGurts());
                    recyclerSelectedViewHigh.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    LinearLayout r = requireView().findViewById(R.id.viewForHigh);
                    r.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same as upper slot 0 with index 1: slot 1 forced clear, slots 0, 2, 3 and 4 foggy.
        carUp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!lowCarSelected) {
                    highCarSelected = true;
                    mSelectedPos = 1;
                    makeFoggy(HIGH, 0);
                    makeClear(HIGH, 1, 1);
                    makeFoggy(HIGH, 2);
                    makeFoggy(HIGH, 3);
                    makeFoggy(HIGH, 4);

                    Parcelable recyclerViewState;
                    recyclerViewState = Objects.requireNonNull(recyclerViewHigh.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectRecyclerViewAdapterHigh.setIGurtDevicesList(new IGurtArrayList());
                    recyclerViewHigh.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    recyclerViewState = Objects.requireNonNull(recyclerSelectedViewHigh.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectedRecyclerViewAdapterHigh.setIGurtDevicesList(mIGurtPositionsHigh.get(1).getIGurts());
                    recyclerSelectedViewHigh.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    LinearLayout r = requireView().findViewById(R.id.viewForHigh);
                    r.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same steps with upper index 2.
        carUp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!lowCarSelected) {
                    highCarSelected = true;
                    mSelectedPos = 2;
                    makeFoggy(HIGH, 0);
                    makeFoggy(HIGH, 1);
                    makeClear(HIGH, 2, 1);
                    makeFoggy(HIGH, 3);
                    makeFoggy(HIGH, 4);

                    Parcelable recyclerViewState;
                    recyclerViewState = Objects.requireNonNull(recyclerViewHigh.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectRecyclerViewAdapterHigh.setIGurtDevicesList(new IGurtArrayList());
                    recyclerViewHigh.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    recyclerViewState = Objects.requireNonNull(recyclerSelectedViewHigh.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectedRecyclerViewAdapterHigh.setIGurtDevicesList(mIGurtPositionsHigh.get(2).getIGurts());
                    recyclerSelectedViewHigh.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    LinearLayout r = requireView().findViewById(R.id.viewForHigh);
                    r.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same steps with upper index 3.
        carUp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!lowCarSelected) {
                    highCarSelected = true;
                    mSelectedPos = 3;
                    makeFoggy(HIGH, 0);
                    makeFoggy(HIGH, 1);
                    makeFoggy(HIGH, 2);
                    makeClear(HIGH, 3, 1);
                    makeFoggy(HIGH, 4);

                    Parcelable recyclerViewState;
                    recyclerViewState = Objects.requireNonNull(recyclerViewHigh.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectRecyclerViewAdapterHigh.setIGurtDevicesList(new IGurtArrayList());
                    recyclerViewHigh.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    recyclerViewState = Objects.requireNonNull(recyclerSelectedViewHigh.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectedRecyclerViewAdapterHigh.setIGurtDevicesList(mIGurtPositionsHigh.get(3).getIGurts());
                    recyclerSelectedViewHigh.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    LinearLayout r = requireView().findViewById(R.id.viewForHigh);
                    r.setVisibility(View.VISIBLE);
                }
            }
        });
        // Index 4 is the last upper slot, since NUMPOSITIONSHIGH is 5.
        carUp4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!lowCarSelected) {
                    highCarSelected = true;
                    mSelectedPos = 4;
                    makeFoggy(HIGH, 0);
                    makeFoggy(HIGH, 1);
                    makeFoggy(HIGH, 2);
                    makeFoggy(HIGH, 3);
                    makeClear(HIGH, 4, 1);

                    Parcelable recyclerViewState;
                    recyclerViewState = Objects.requireNonNull(recyclerViewHigh.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectRecyclerViewAdapterHigh.setIGurtDevicesList(new IGurtArrayList());
                    recyclerViewHigh.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    recyclerViewState = Objects.requireNonNull(recyclerSelectedViewHigh.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectedRecyclerViewAdapterHigh.setIGurtDevicesList(mIGurtPositionsHigh.get(4).getIGurts());
                    recyclerSelectedViewHigh.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    LinearLayout r = requireView().findViewById(R.id.viewForHigh);
                    r.setVisibility(View.VISIBLE);
                }
            }
        });

        // The view model is scoped to the activity, so its device list is shared with other
        // fragments of the same activity and outlives this fragment's view.
        IGurtViewModel iGurtViewModel = new ViewModelProvider(getActivity()).get(IGurtViewModel.class);

        // Observed with the view lifecycle owner, so delivery stops when this fragment's view is
        // destroyed; LiveData calls onChanged on the main thread, the same thread on which the
        // click handlers change the slot lists.
        iGurtViewModel.getIGurtList().observe(getViewLifecycleOwner(),

                new Observer<IGurtArrayList>() {
            @Override
            public void onChanged(IGurtArrayList iGurts) {

                // Every incoming device is offered to all nine slots through validateData; the
                // isHasNewData flag read below then decides which slots get repainted.
                for (int cntIG = 0; cntIG < iGurts.size(); cntIG++) {
                    for (int cnt = 0; cnt < NUMPOSITIONSLOW; cnt++) {
                        mIGurtPositionsLow.get(cnt).validateData(iGurts.get(cntIG));
                    }
                    //ToDo avoid cnt for high and low
                    for (int cnt = 0; cnt < NUMPOSITIONSHIGH; cnt++) {
                        mIGurtPositionsHigh.get(cnt).validateData(iGurts.get(cntIG));
                    }
                }

                // Only slots flagged with new data are repainted, and each flag is cleared right
                // after, so the next update repaints only the slots it flags again.
                for (int cnt = 0; cnt < NUMPOSITIONSLOW; cnt++) {
                    if (mIGurtPositionsLow.get(cnt).isHasNewData()) {
                        // A flagged slot is painted foggy when its row is selected and it is not
                        // the selected slot; otherwise it is painted clear without forcing.
                        // Example: lower row selected with mSelectedPos 1; flagged slot 2 gets
                        // makeFoggy(LOW, 2), flagged slot 1 gets makeClear(LOW, 1, 0), which
                        // leaves an inactive slot's image as it is. With no lower selection, an
                        // inactive flagged slot turns foggy gray.
                        if ((lowCarSelected) && (mSelectedPos!=cnt)) {
                            makeFoggy(LOW, cnt);
                        } else {
                            makeClear(LOW, cnt, 0);
                        }
                        mIGurtPositionsLow.get(cnt).clearHasNewData();
                    }
                }

                for (int cnt = 0; cnt < NUMPOSITIONSHIGH; cnt++) {
                    if (mIGurtPositionsHigh.get(cnt).isHasNewData()) {
                        if ((highCarSelected) && (mSelectedPos!=cnt)) {
                            makeFoggy(HIGH, cnt);
                        } else {
                            makeClear(HIGH, cnt, 0);
                        }
                        mIGurtPositionsHigh.get(cnt).clearHasNewData();
                    }
                }


                // While an upper slot is selected, the candidate list shows the whole incoming
                // list and the devices stored in the selected slot are refreshed from it.
                if (highCarSelected) {
                // 1) in showedDevices update states
                    Log.d("MY","incomming iGurt data in high Car Recycler view");
                    Parcelable recyclerViewState;
                    recyclerViewState = Objects.requireNonNull(recyclerViewHigh.getLayoutManager()).onSaveInstanceState();
                    // The upper candidate list gets the full update, so it lists every device
                    // reported, including ones already assigned to a slot.
                    mIGurtPositionSelectRecyclerViewAdapterHigh.setIGurtDevicesList(iGurts);
                    recyclerViewHigh.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    // For each incoming device that the selected slot also holds, the stored
                    // device is updated from the incoming one and its state recomputed; devices
                    // the slot holds but this update lacks keep their earlier values.
                    for (int cnt = 0; cnt < iGurts.size(); cnt++) {
                        if(mIGurtPositionsHigh.get(mSelectedPos).getIGurts().containsId(iGurts.get(cnt).getDeviceId())) {
                            int pos = mIGurtPositionsHigh.get(mSelectedPos).getIGurts().getPositionOfItemWithId(iGurts.get(cnt).getDeviceId());
                            // The id at the found index is checked again with String.matches, a
                            // whole-string regular-expression match, before the stored device is
                            // updated.
                            if (mIGurtPositionsHigh.get(mSelectedPos).getIGurts().get(pos).getDeviceId().matches(iGurts.get(cnt).getDeviceId())) {
                                mIGurtPositionsHigh.get(mSelectedPos).getIGurts().get(pos).update(iGurts.get(cnt));
                                mIGurtPositionsHigh.get(mSelectedPos).getIGurts().get(pos).updateState();
                            }
                        }
                    }
                    // The selected list is reloaded after the merge so it shows the values just
                    // copied in.
                    recyclerViewState = Objects.requireNonNull(recyclerSelectedViewHigh.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectedRecyclerViewAdapterHigh.setIGurtDevicesList(mIGurtPositionsHigh.get(mSelectedPos).getIGurts());
                    recyclerSelectedViewHigh.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }

                // Same refresh for the lower row with the right-hand lists; at most one of the two
                // blocks runs per update, because at most one row is selected.
                if (lowCarSelected) {
                    // 1) in showedDevices update states
                    Parcelable recyclerViewState;
                    recyclerViewState = Objects.requireNonNull(recyclerViewLow.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectRecyclerViewAdapterLow.setIGurtDevicesList(iGurts);
                    recyclerViewLow.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    for (int cnt = 0; cnt < iGurts.size(); cnt++) {
                        if(mIGurtPositionsLow.get(mSelectedPos).getIGurts().containsId(iGurts.get(cnt).getDeviceId())) {
                            int pos = mIGurtPositionsLow.get(mSelectedPos).getIGurts().getPositionOfItemWithId(iGurts.get(cnt).getDeviceId());
                            if (mIGurtPositionsLow.get(mSelectedPos).getIGurts().get(pos).getDeviceId().matches(iGurts.get(cnt).getDeviceId())) {
                                mIGurtPositionsLow.get(mSelectedPos).getIGurts().get(pos).update(iGurts.get(cnt));
                                mIGurtPositionsLow.get(mSelectedPos).getIGurts().get(pos).updateState();
                            }
                        }
                    }
                    recyclerViewState = Objects.requireNonNull(recyclerSelectedViewLow.getLayoutManager()).onSaveInstanceState();
                    mIGurtPositionSelectedRecyclerViewAdapterLow.setIGurtDevicesList(mIGurtPositionsLow.get(mSelectedPos).getIGurts());
                    recyclerSelectedViewLow.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                }
            }
        });

        // Tap on a device in the lower candidate list: assigns it to the selected lower slot, as a
        // database row on the disk thread and as an in-memory entry on the UI thread. Taps while
        // no lower slot is selected are ignored.
        mIGurtPositionSelectRecyclerViewAdapterLow.setIGurtClickListener(new IGurtPositionSelectRecyclerViewAdapter.OnIGurtClickListener() {
            @Override
            public void onIGurtClick(String deviceId) {
                if (lowCarSelected) {
                    // The slot index is copied into a final local so the disk task stores the slot
                    // selected at tap time, even if mSelectedPos changes before the task runs.
                    final int selectedPos = mSelectedPos;
                    // Update Database
                    AppExecutors.getInstance().diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Holding the database access lock keeps this read, check and insert
                            // from interleaving with the load, insert and delete tasks that take
                            // the same lock.
                            synchronized (mLocationDatabase.getAccessLock()) {
                                PositionDao positionDao = mLocationDatabase.positionDao();
                                List<Position> positions = positionDao.getAll();
                                boolean iGurtIsAssigned = false;
                                if (positions != null) {
                                    for (Position position : positions
                                    ) {
                                        Log.d("logdatabase", position.id + " trailer: " + position.trailertype + " side: " + position.side + " pos: " + position.position);
                                        // Any stored row with this id blocks the insert, whatever
                                        // its trailer type, side or slot, so this task never adds
                                        // a second row for an id already stored.
                                        if (position.id.matches(deviceId)) {
                                            Log.d("logdatabase", "iGurt was already assigned");
                                            iGurtIsAssigned = true;
                                        } else {
                                            Log.d("logdatabase", "iGurt was not already assigned");
                                        }
                                    }
                                } else {
                                    Log.d("logdatabase", "null");
                                    Log.d("logdatabase", "iGurt was not already assigned");
                                }
                                // A new row is inserted only when the scan found no row with this
                                // id; otherwise the database is left unchanged.
                                if (!iGurtIsAssigned) {
                                    // A new row records the selected position index, the side and
                                    // TRAILERATP; the position is the one selected when the tap
                                    // happened.
                                    Position newPosition = new Position();
                                    newPosition.position = selectedPos;
                                    newPosition.side = LOW;
                                    newPosition.trailertype = TRAILERATP;
                                    newPosition.id = deviceId;
                                    positionDao.insertAll(newPosition);
                                    Log.d("logdatabase", "added " + deviceId);

                                    // All rows are read again only to be logged.
                                    positions = positionDao.getAll();
                                    if (positions != null) {
                                        for (Position position : positions
                                        ) {
                                            Log.d("logdatabase", position.id + " trailer: " + position.trailertype + " side: " + position.side + " pos: " + position.position);
                                        }
                                    } else {
                                        Log.d("logdatabase", "null");
                                    }
                                }
                            }
                        }
                    });

                    Log.d("logdatabase", "starting GUI assignment to selected");
                    // The UI assignment runs right after the disk task is queued, without waiting
                    // for it, and decides from the in-memory slots of both rows.
                    if (isIdAssigned(deviceId)) {
                        // A device already held by any slot on either row is refused with a short
                        // toast naming its id, and nothing else changes on screen.
                        Context context = getContext();
                        CharSequence text = "Please remove iGurt " + deviceId + " at other position";
                        int duration = Toast.LENGTH_SHORT;

                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                    } else {
                        //Master
                        mIGurtPositionsLow.get(mSelectedPos).addIGurt(mIGurtPositionSelectRecyclerViewAdapterLow.getIGurt(deviceId));

                        //Repaint icons
                        makeClear(LOW, mSelectedPos, 1);

                        //Repaint Selected
                        Parcelable recyclerViewState;
                        // After the candidate adapter's device is added to the selected slot and
                        // the slot is repainted forced clear with its new count, the selected list
                        // is reloaded from the slot.
                        recyclerViewState = Objects.requireNonNull(recyclerSelectedViewLow.getLayoutManager()).onSaveInstanceState();
                        mIGurtPositionSelectedRecyclerViewAdapterLow.setIGurtDevicesList(mIGurtPositionsLow.get(mSelectedPos).getIGurts());
                        recyclerSelectedViewLow.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                    }
                 }
            }
        });

        // Upper-row counterpart of the lower candidate tap: the same checks in the same order,
        // with side HIGH stored and the left-hand selected list refreshed.
        mIGurtPositionSelectRecyclerViewAdapterHigh.setIGurtClickListener(new IGurtPositionSelectRecyclerViewAdapter.OnIGurtClickListener() {
            @Override
            public void onIGurtClick(String deviceId) {
                if (highCarSelected) {
                    final int selectedPos = mSelectedPos;
                    // Update Database
                    AppExecutors.getInstance().diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mLocationDatabase.getAccessLock()) {
                                PositionDao positionDao = mLocationDatabase.positionDao();
                                List<Position> positions = positionDao.getAll();
                                boolean iGurtIsAssigned = false;
                                if (positions != null) {
                                    for (Position position : positions
                                    ) {
                                        Log.d("logdatabase", position.id + " trailer: " + position.trailertype + " side: " + position.side + " pos: " + position.position);
                                        if (position.id.matches(deviceId)) {
                                            Log.d("logdatabase", "iGurt was already assigned");
                                            iGurtIsAssigned = true;
                                        } else {
                                            Log.d("logdatabase", "iGurt was not already assigned");
                                        }
                                    }
                                } else {
                                    Log.d("logdatabase", "null");
                                    Log.d("logdatabase", "iGurt was not already assigned");
                                }
                                if (!iGurtIsAssigned) {
                                    Position newPosition = new Position();
                                    newPosition.position = selectedPos;
                                    // Storing side HIGH is what places this device into
                                    // mIGurtPositionsHigh when rows are loaded at the next start.
                                    newPosition.side = HIGH;
                                    newPosition.trailertype = TRAILERATP;
                                    newPosition.id = deviceId;
                                    positionDao.insertAll(newPosition);
                                    Log.d("logdatabase", "added " + deviceId);

                                    positions = positionDao.getAll();
                                    if (positions != null) {
                                        for (Position position : positions
                                        ) {
                                            Log.d("logdatabase", position.id + " trailer: " + position.trailertype + " side: " + position.side + " pos: " + position.position);
                                        }
                                    } else {
                                        Log.d("logdatabase", "null");
                                    }
                                }
                            }
                        }
                    });

                    Log.d("logdatabase", "starting GUI assignment to selected");
                    // Same in-memory check across both rows as in the lower handler, so a device
                    // held by a lower slot is refused here too.
                    if (isIdAssigned(deviceId)) {
                        Context context = getContext();
                        CharSequence text = "Please remove iGurt " + deviceId + " at other position";
                        int duration = Toast.LENGTH_SHORT;

                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                    } else {
                        //Master
                        mIGurtPositionsHigh.get(mSelectedPos).addIGurt(mIGurtPositionSelectRecyclerViewAdapterHigh.getIGurt(deviceId));

                        //Repaint icons
                        makeClear(HIGH, mSelectedPos, 1);

                        //Repaint Selected
                        Parcelable recyclerViewState;
                        recyclerViewState = Objects.requireNonNull(recyclerSelectedViewHigh.getLayoutManager()).onSaveInstanceState();
                        mIGurtPositionSelectedRecyclerViewAdapterHigh.setIGurtDevicesList(mIGurtPositionsHigh.get(mSelectedPos).getIGurts());
                        recyclerSelectedViewHigh.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                    }
                }
            }
        });

        // Tap on a device in the lower selected list: removes it from the selected lower slot,
        // deleting the matching row on the disk thread and the in-memory entry on the UI thread.
        mIGurtPositionSelectedRecyclerViewAdapterLow.setIGurtClickListener(new IGurtPositionSelectRecyclerViewAdapter.OnIGurtClickListener() {
            @Override
            public void onIGurtClick(String deviceId) {
                if (lowCarSelected) {
                    final int selectedPos = mSelectedPos;
                    // Update Database
                    AppExecutors.getInstance().diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mLocationDatabase.getAccessLock()) {
                                PositionDao positionDao = mLocationDatabase.positionDao();
                                List<Position> positions = positionDao.getAll();
                                boolean iGurtIsAssigned = false;
                                if (positions != null) {
                                    for (Position position : positions
                                    ) {
                                        Log.d("logdatabase", position.id + " trailer: " + position.trailertype + " side: " + position.side + " pos: " + position.position);
                                        // Unlike the insert check, a row counts only when id,
                                        // trailer type, side LOW and the captured slot all match,
                                        // so a row for this id at another slot or row is not
                                        // deleted.
                                        if (position.id.matches(deviceId) && position.trailertype == TRAILERATP
                                                && position.side == LOW && position.position == selectedPos) {
                                            Log.d("logdatabase", "iGurt was already assigned");
                                            iGurtIsAssigned = true;
                                        } else {
                                            Log.d("logdatabase", "iGurt was not already assigned");
                                        }
                                    }
                                } else {
                                    Log.d("logdatabase", "null");
                                    Log.d("logdatabase", "iGurt was not already assigned");
                                }
                                // Only when a row with this trailer, side, selected position and
                                // id is stored is it looked up and deleted.
                                if (iGurtIsAssigned) {
                                    // Only the first row the DAO query returns is deleted; the
                                    // scan just above, run under the same lock, found a row with
                                    // these four values.
                                    Position storedPosition = positionDao.getIgurtIdsAtPositionForTrailer(TRAILERATP, LOW, selectedPos, deviceId).get(0);
                                    positionDao.delete(storedPosition);
                                    Log.d("logdatabase", "deleted " + deviceId);

                                    // All rows are read again only to be logged.
                                    positions = positionDao.getAll();
                                    if (positions != null) {
                                    for (Position position : positions
                                    ) {
                                        Log.d("logdatabase", position.id + " trailer: " + position.trailertype + " side: " + position.side + " pos: " + position.position);
                                     }
                                    } else {
                                    Log.d("logdatabase", "null");
                                    }
                                }
                            }
                        }
                    });
                    // The in-memory removal runs without waiting for the disk task.
                    Log.d("logdatabase", "starting GUI assignment remove selected");
                    // In-memory removal happens only if the id is held at some position; the
                    // device object is looked up by id in the selected list it was tapped in.
                    if (isIdAssigned(deviceId)) {

                        //Master
                        mIGurtPositionsLow.get(mSelectedPos).removeIGurt(mIGurtPositionSelectedRecyclerViewAdapterLow.getIGurt(deviceId));

                        //Repaint icons
                        makeClear(LOW, mSelectedPos, 1);

                        //Repaint Selected
                        Parcelable recyclerViewState;
                        // After the device is removed from the slot and the slot is repainted
                        // forced clear with its new count, the selected list is reloaded from the
                        // slot's list.
                        recyclerViewState = Objects.requireNonNull(recyclerSelectedViewLow.getLayoutManager()).onSaveInstanceState();
                        mIGurtPositionSelectedRecyclerViewAdapterLow.setIGurtDevicesList(mIGurtPositionsLow.get(mSelectedPos).getIGurts());
                        recyclerSelectedViewLow.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                    }
                }
            }
        });

        // Upper-row counterpart of the lower removal: side HIGH in the database check and the
        // left-hand selected list on screen.
        mIGurtPositionSelectedRecyclerViewAdapterHigh.setIGurtClickListener(new IGurtPositionSelectRecyclerViewAdapter.OnIGurtClickListener() {
            @Override
            public void onIGurtClick(String deviceId) {
                if (highCarSelected) {
                    final int selectedPos = mSelectedPos;
                    // Update Database
                    AppExecutors.getInstance().diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mLocationDatabase.getAccessLock()) {
                                PositionDao positionDao = mLocationDatabase.positionDao();
                                List<Position> positions = positionDao.getAll();
                                boolean iGurtIsAssigned = false;
                                if (positions != null) {
                                    for (Position position : positions
                                    ) {
                                        Log.d("logdatabase", position.id + " trailer: " + position.trailertype + " side: " + position.side + " pos: " + position.position);
                                        // Requires side HIGH and the captured slot, so a row for
                                        // the same id at another slot or on the lower row is left
                                        // in place.
                                        if (position.id.matches(deviceId) && position.trailertype == TRAILERATP
                                                && position.side == HIGH && position.position == selectedPos) {
                                            Log.d("logdatabase", "iGurt was already assigned");
                                            iGurtIsAssigned = true;
                                        } else {
                                            Log.d("logdatabase", "iGurt was not already assigned");
                                        }
                                    }
                                } else {
                                    Log.d("logdatabase", "null");
                                    Log.d("logdatabase", "iGurt was not already assigned");
                                }
                                if (iGurtIsAssigned) {
                                    // As in the lower handler, only the first row returned by the
                                    // DAO query is deleted.
                                    Position storedPosition = positionDao.getIgurtIdsAtPositionForTrailer(TRAILERATP, HIGH, selectedPos, deviceId).get(0);
                                    positionDao.delete(storedPosition);
                                    Log.d("logdatabase", "deleted " + deviceId);

                                    positions = positionDao.getAll();
                                    if (positions != null) {
                                    for (Position position : positions
                                    ) {
                                        Log.d("logdatabase", position.id + " trailer: " + position.trailertype + " side: " + position.side + " pos: " + position.position);
                                     }
                                    } else {
                                    Log.d("logdatabase", "null");
                                    }
                                }
                            }
                        }
                    });
                    Log.d("logdatabase", "starting GUI assignment remove selected");
                    // The in-memory removal needs the id to be held by some slot on either row,
                    // not necessarily by the selected upper slot.
                    if (isIdAssigned(deviceId)) {

                        //Master
                        mIGurtPositionsHigh.get(mSelectedPos).removeIGurt(mIGurtPositionSelectedRecyclerViewAdapterHigh.getIGurt(deviceId));

                        //Repaint icons
                        makeClear(HIGH, mSelectedPos, 1);

                        //Repaint Selected
                        Parcelable recyclerViewState;
                        recyclerViewState = Objects.requireNonNull(recyclerSelectedViewHigh.getLayoutManager()).onSaveInstanceState();
                        mIGurtPositionSelectedRecyclerViewAdapterHigh.setIGurtDevicesList(mIGurtPositionsHigh.get(mSelectedPos).getIGurts());
                        recyclerSelectedViewHigh.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                    }
                }
            }
        });


        //----------------------------------------------------------------------------------------
        // Load Positions
        //----------------------------------------------------------------------------------------
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Reads every stored row on the disk thread under the access lock; mDataLoaded is
                // set inside the lock only after mLoadedPositions has been assigned.
                synchronized (mLocationDatabase.getAccessLock()) {
                    PositionDao positionDao = mLocationDatabase.positionDao();
                    mLoadedPositions = positionDao.getAll();
                    mDataLoaded = true;
                }
            }
        });

        // Spins until the disk task sets mDataLoaded, so the loop below reads mLoadedPositions
        // only after the task has assigned it.
        while (!mDataLoaded) {
        }

        // Rebuilds slot contents from the stored rows: each TRAILERATP row becomes a new device
        // object carrying only its id, placed in the row named by side at the slot index named by
        // position.
        for (Position p : mLoadedPositions) {
            if (p.trailertype == TRAILERATP) {
                IGurt iGurt = new IGurt();
                iGurt.setDeviceId(p.id);
                iGurt.update(iGurt);
                iGurt.updateState();
                iGurt.updateState();
                // Side values other than HIGH and LOW fall to default and are skipped; position
                // has to be a valid slot index for its row, 0 to 4 upper or 0 to 3 lower.
                switch (p.side) {
                    case HIGH:
                        mIGurtPositionsHigh.get(p.position).addIGurt(iGurt);
                        mIGurtPositionsHigh.get(p.position).evaluate();
                        break;
                    case LOW:
                        mIGurtPositionsLow.get(p.position).addIGurt(iGurt);
                        mIGurtPositionsLow.get(p.position).evaluate();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns true when any slot of either row holds deviceId, by OR-ing containsId over all nine
     * slots. Example: an id held only by upper slot 2 leaves the lower loop false, turns true at
     * upper slot 2, and the short-circuit skips the containsId calls for slots 3 and 4.
     */
    private boolean isIdAssigned(String deviceId) {
        boolean iGurtIsAssigned = false;

        for (int cnt = 0; cnt < NUMPOSITIONSLOW; cnt++) {
            iGurtIsAssigned = iGurtIsAssigned || mIGurtPositionsLow.get(cnt).getIGurts().containsId(deviceId);
        }

        for (int cnt = 0; cnt < NUMPOSITIONSHIGH; cnt++) {
            iGurtIsAssigned = iGurtIsAssigned || mIGurtPositionsHigh.get(cnt).getIGurts().containsId(deviceId);
        }

        if (iGurtIsAssigned) {
            Log.d("logdatabase", "iGurt was already assigned in GUI");
        } else {
            Log.d("logdatabase", "iGurt was not assigned in GUI");
        }
        return iGurtIsAssigned;
    }

    /**
     * Note that the second listener set on fabSwitchDesign replaces the first, so the final listener
     * does nothing.
     */
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onActivityCreated(savedInstanceState);

        FloatingActionButton fabSwitchDesign = requireView().findViewById(R.id.fab_switch_design);
        fabSwitchDesign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces whatever fragment sits in root_frame with a new TTPFragment; the
                // transaction is not added to the back stack.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.root_frame, new TTPFragment());
                transaction.commit();
            }
        });

        fabSwitchDesign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    /**
     * Paints one slot foggy and writes its device count: the position switch maps the slot to its
     * icon and count text ids, then the overload below picks the drawable from the slot state.
     */
    private void makeFoggy(int level, int position) {
        TextView text = null;
        Log.d("MY", String.valueOf(level) + " " + String.valueOf(position));
        switch (level) {
            case HIGH:
                // Upper level
                Log.d("MY", "UP");
                // Positions outside 0 to 4 match no case, so text stays null and neither the icon
                // nor the count changes.
                switch (position) {
                    case 0:
                        ImageView car_up_0 = requireView().findViewById(R.id.car_up_0);
                        text = requireView().findViewById(R.id.text_up_0);
                        makeFoggy(level, car_up_0, position);
                        break;
                    case 1:
                        ImageView car_up_1 = requireView().findViewById(R.id.car_up_1);
                        text = requireView().findViewById(R.id.text_up_1);
                        makeFoggy(level, car_up_1, position);
                        break;
                    case 2:
                        ImageView car_up_2 = requireView().findViewById(R.id.car_up_2);
                        text = requireView().findViewById(R.id.text_up_2);
                        makeFoggy(level, car_up_2, position);
                        break;
                    case 3:
                        ImageView car_up_3 = requireView().findViewById(R.id.car_up_3);
                        text = requireView().findViewById(R.id.text_up_3);
                        makeFoggy(level, car_up_3, position);
                        break;
                    case 4:
                        ImageView car_up_4 = requireView().findViewById(R.id.car_up_4);
                        text = requireView().findViewById(R.id.text_up_4);
                        makeFoggy(level, car_up_4, position);
                        break;
                }
                // The count shown is getCount of the same upper slot whose state picked the icon.
                if (text != null) {
                    text.setText(String.valueOf(mIGurtPositionsHigh.get(position).getCount()));
                }
                break;
            case LOW:
                // Lower level
                Log.d("MY", "DOWN");
                // The lower row maps only positions 0 to 3; any other index leaves text null and
                // the slot untouched.
                switch (position) {
                    case 0:
                        ImageView car_low_0 = requireView().findViewById(R.id.car_low_0);
                        text = requireView().findViewById(R.id.text_low_0);
                        makeFoggy(level, car_low_0, position);
                        break;
                    case 1:
                        ImageView car_low_1 = requireView().findViewById(R.id.car_low_1);
                        text = requireView().findViewById(R.id.text_low_1);
                        makeFoggy(level, car_low_1, position);
                        break;
                    case 2:
                        ImageView car_low_2 = requireView().findViewById(R.id.car_low_2);
                        text = requireView().findViewById(R.id.text_low_2);
                        makeFoggy(level, car_low_2, position);
                        break;
                    case 3:
                        ImageView car_low_3 = requireView().findViewById(R.id.car_low_3);
                        text = requireView().findViewById(R.id.text_low_3);
                        makeFoggy(level, car_low_3, position);
                        break;
                }
                if (text != null) {
                    text.setText(String.valueOf(mIGurtPositionsLow.get(position).getCount()));
                }
                break;
        }
    }

    /**
     * Picks the foggy drawable from the slot's state: gray for INACTIVE, green for NORMAL, yellow
     * for WARNING, red for ALARM; a level other than HIGH or LOW leaves the icon unchanged.
     */
    private  void makeFoggy(int level, ImageView car, int position) {
        Log.d("MY", String.valueOf(level) + " " + String.valueOf(position));
        switch (level) {
            case HIGH:
                Log.d("MY", "UP");
                // The state is read from the slot list at paint time, so a repaint after
                // validateData, addIGurt or removeIGurt shows the slot's current state.
                switch (mIGurtPositionsHigh.get(position).getState()) {
                    case INACTIVE:
                        car.setImageResource(R.drawable.car_gray_foggy);
                        break;
                    case NORMAL:
                        car.setImageResource(R.drawable.car_green_foggy);
                        break;
                    case WARNING:
                        car.setImageResource(R.drawable.car_yellow_foggy);
                        break;
                    case ALARM:
                        car.setImageResource(R.drawable.car_red_foggy);
                        break;
                }
                break;
            case LOW:
                // Lower level
                Log.d("MY", "DOWN");
                switch (mIGurtPositionsLow.get(position).getState()) {
                    case INACTIVE:
                        car.setImageResource(R.drawable.car_gray_foggy);
                        break;
                    case NORMAL:
                        car.setImageResource(R.drawable.car_green_foggy);
                        break;
                    case WARNING:
                        car.setImageResource(R.drawable.car_yellow_foggy);
                        break;
                    case ALARM:
                        car.setImageResource(R.drawable.car_red_foggy);
                        break;
                }
                break;
        }
    }

    /**
     * Clear counterpart of makeFoggy(int, int): maps the slot to its icon and count text ids,
     * passes forceClear on to the drawable choice, and updates the count; positions without a
     * mapping change nothing.
     */
    private void makeClear(int level, int position, int forceClear) {
        TextView text = null;
        switch (level) {
            case LOW:
                // Lower level
                switch (position) {
                    case 0:
                        ImageView car_low_0 = requireView().findViewById(R.id.car_low_0);
                        text = requireView().findViewById(R.id.text_low_0);
                        makeClear(level, car_low_0, position, forceClear);
                        break;
                    case 1:
                        ImageView car_low_1 = requireView().findViewById(R.id.car_low_1);
                        text = requireView().findViewById(R.id.text_low_1);
                        makeClear(level, car_low_1, position, forceClear);
                        break;
                    case 2:
                        ImageView car_low_2 = requireView().findViewById(R.id.car_low_2);
                        text = requireView().findViewById(R.id.text_low_2);
                        makeClear(level, car_low_2, position, forceClear);
                        break;
                    case 3:
                        ImageView car_low_3 = requireView().findViewById(R.id.car_low_3);
                        text = requireView().findViewById(R.id.text_low_3);
                        makeClear(level, car_low_3, position, forceClear);
                        break;
                }
                // The lower count text is written from the same slot list entry whose state chose
                // the icon.
                if (text != null) {
                    text.setText(String.valueOf(mIGurtPositionsLow.get(position).getCount()));
                }
                break;
            case HIGH:
                // Upper level
                switch (position) {
                    case 0:
                        ImageView car_up_0 = requireView().findViewById(R.id.car_up_0);
                        text = requireView().findViewById(R.id.text_up_0);
                        makeClear(level, car_up_0, position, forceClear);
                        break;
                    case 1:
                        ImageView car_up_1 = requireView().findViewById(R.id.car_up_1);
                        text = requireView().findViewById(R.id.text_up_1);
                        makeClear(level, car_up_1, position, forceClear);
                        break;
                    case 2:
                        ImageView car_up_2 = requireView().findViewById(R.id.car_up_2);
                        text = requireView().findViewById(R.id.text_up_2);
                        makeClear(level, car_up_2, position, forceClear);
                        break;
                    case 3:
                        ImageView car_up_3 = requireView().findViewById(R.id.car_up_3);
                        text = requireView().findViewById(R.id.text_up_3);
                        makeClear(level, car_up_3, position, forceClear);
                        break;
                    case 4:
                        ImageView car_up_4 = requireView().findViewById(R.id.car_up_4);
                        text = requireView().findViewById(R.id.text_up_4);
                        makeClear(level, car_up_4, position, forceClear);
                        break;
                }
                if (text != null) {
                    text.setText(String.valueOf(mIGurtPositionsHigh.get(position).getCount()));
                }
                break;
        }
    }

    /**
     * Picks the clear drawable from the slot's state. NORMAL, WARNING and ALARM always get their
     * full-colour icon; only INACTIVE depends on forceClear and the row's selection flag.
     */
    private void makeClear(int level, ImageView car, int position, int forceClear) {
        switch (level) {
            case LOW:
                switch (mIGurtPositionsLow.get(position).getState()) {
                    case INACTIVE:
                        // forceClear above zero, passed by slot taps and by assignment changes,
                        // gives an inactive slot the plain gray icon.
                        if (forceClear > 0) {
                            car.setImageResource(R.drawable.car_gray);
                        } else {
                            // With forceClear 0 an inactive slot turns foggy gray only when no
                            // lower slot is selected; while one is, its icon is left as it is, so
                            // an update does not overwrite the plain gray a tap gave the selected
                            // slot. Example: lower slot 1 selected and inactive, an update flags
                            // it, makeClear(LOW, 1, 0) leaves car_gray in place.
                            if (!lowCarSelected) {
                                car.setImageResource(R.drawable.car_gray_foggy);
                            }
                        }
                        break;
                    case NORMAL:
                        car.setImageResource(R.drawable.car_green);
                        break;
                    case WARNING:
                        car.setImageResource(R.drawable.car_yellow);
                        break;
                    case ALARM:
                        car.setImageResource(R.drawable.car_red);
                        break;
                }
                break;
            case HIGH:
                // Upper level
                switch (mIGurtPositionsHigh.get(position).getState()) {
                    case INACTIVE:
                        // Same rule for the upper row: forceClear above zero gives plain gray, and
                        // with forceClear 0 the foggy gray is set only while highCarSelected is
                        // false.
                        if (forceClear > 0) {
                            car.setImageResource(R.drawable.car_gray);
                        } else {
                            if (!highCarSelected) {
                                car.setImageResource(R.drawable.car_gray_foggy);
                            }
                        }
                        break;
                    case NORMAL:
                        car.setImageResource(R.drawable.car_green);
                        break;
                    case WARNING:
                        car.setImageResource(R.drawable.car_yellow);
                        break;
                    case ALARM:
                        car.setImageResource(R.drawable.car_red);
                        break;
                }
                break;
        }
    }

}
