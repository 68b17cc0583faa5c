package com.dorvavia.igurt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Page of the assignment tab. It holds the root_frame in which the trailer design is shown,
 * ATPFragment to begin with; ATPFragment's design switch replaces it there through the same
 * fragment manager.
 */
public class RootDesignFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_root_design, container, false);

        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.root_frame, new ATPFragment());
        transaction.commit();

        return view;
    }
}
