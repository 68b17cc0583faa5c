/*
 * Shows all devices as a grid of tiles and opens the detail screen when a tile is clicked. Once
 * the view exists, it sizes the grid from the screen width, attaches the adapter, and observes the
 * activity-scoped view model's device list. Each list change updates the summary counts and hands
 * the list to the adapter while keeping the scroll position.
 */
package com.dorvavia.igurt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

//------------------------------------------------
// Hauptfragment mit der IGurt-Liste
//------------------------------------------------

public class IGurtFragment extends Fragment
{
    private IGurtRecyclerViewAdapter mIGurtRecyclerViewAdapter;
    private IGurtGeneralInfo mIGurtGeneralInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        return inflater.inflate(R.layout.fragment_igurt, container, false);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mIGurtGeneralInfo = new IGurtGeneralInfo(getContext());

        // RecyclerView mit LayoutManager und Adapter
        final RecyclerView recyclerView = getView().findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Integer division of screen width by tile width, both in dp; e.g. 411 dp over a 200 dp
        // tile gives 2 columns. GridLayoutManager needs a result of at least 1.
        int spanCount = (getResources().getConfiguration().screenWidthDp) / (getResources().getInteger(R.integer.tile_width));
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created once per fragment instance and attached to every new view.
        if (mIGurtRecyclerViewAdapter == null)
        {
            mIGurtRecyclerViewAdapter = new IGurtRecyclerViewAdapter(getContext());
        }
        recyclerView.setAdapter(mIGurtRecyclerViewAdapter);

       // Scoped to the activity, so the list outlives this fragment's view and is shared within
       // that activity.
       IGurtViewModel iGurtViewModel = new ViewModelProvider(getActivity()).get(IGurtViewModel.class);
       // Observing with the view lifecycle removes the observer when the view is destroyed, so a
       // recreated view does not add a second one.
       iGurtViewModel.getIGurtList().observe(getViewLifecycleOwner(), new Observer<IGurtArrayList>()
       {
           @Override
           public void onChanged(final IGurtArrayList iGurts)
           {
               // Statistik
               mIGurtGeneralInfo.updateDisplayDevicesOk(iGurts);
               mIGurtGeneralInfo.updateDisplayDevicesInRange(iGurts);
               // Scrollposition beim Aktualisieren der Liste erhalten
               Parcelable recyclerViewState = Objects.requireNonNull(recyclerView.getLayoutManager()).onSaveInstanceState();
               mIGurtRecyclerViewAdapter.setIGurtDevicesList(iGurts);
               recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
           }
       });

        // auf Klick wird die Detailansicht geöffnet
        mIGurtRecyclerViewAdapter.setIGurtClickListener(new IGurtRecyclerViewAdapter.OnIGurtClickListener()
        {
            @Override
            public void onIGurtClick(String deviceId)
            {
                openDetailActivity(deviceId);
            }
        });
    }

    // Detailansicht wird geöffnet
    private void openDetailActivity(String deviceId)
    {
        // The ID travels as an intent extra under the key the detail activity reads.
        Intent intent = new Intent(getContext(), IGurtDetailsActivity.class);
        intent.putExtra(IGurtDetailsActivity.ARG_CURRENT_DEVICE_ID, deviceId);
        startActivity(intent);
    }

    @Override
	public void onStart()
    {
		super.onStart();
	}
}
