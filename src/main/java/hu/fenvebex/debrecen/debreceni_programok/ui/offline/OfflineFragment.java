/*
 * Displays the fragment_no_internet layout as a FragmentParent screen and, while building its
 * view, calls the inherited changeToolbar with a fixed set of flags so the shared toolbar is set
 * up for this screen.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.offline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.ui.FragmentParent;

public class OfflineFragment extends FragmentParent {

    public static final String TAG = OfflineFragment.class.getName();

    private View view;

    public static OfflineFragment newInstance() {
        return new OfflineFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_no_internet, container, false);
        init();
        return view;
    }

    private void init() {
        // Runs inside onCreateView, before the view is returned, so the toolbar is updated as soon
        // as this fragment builds its layout.
        changeToolbar(true, false, false, null, true, false);
    }

}
