package com.dorvavia.igurt;

import androidx.fragment.app.Fragment;

/**
 * The second trailer design. ATPFragment's design switch, which would show it, is switched off.
 */
public class TTPFragment extends Fragment {
}
