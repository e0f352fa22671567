/*
 * Base fragment that puts every subclass into the options menu and lets it set up the shared
 * toolbar owned by the host activity. changeToolbar looks up the toolbar's icon, down-arrow,
 * header layout and header text views and shows or hides each by its flag. It also switches the
 * navigation button between drawer mode and back-arrow mode through MainActivity's public toggle.
 * A click on the header posts a SearchButtonClickedEvent on the default EventBus, but only while
 * the down icon is showing.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.SearchButtonClickedEvent;
import hu.fenvebex.debrecen.debreceni_programok.ui.activity.MainActivity;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public abstract class FragmentParent extends Fragment {
    /**
     * Called to do initial creation of a fragment. This is called after onAttach(Activity) and before onCreateView(LayoutInflater, ViewGroup, Bundle).
     * Note that this can be called while the fragment's activity is still in the process of being created. As such, you can not rely on things like the
     * activity's content view hierarchy being initialized at this point. If you want to do work once the activity itself is created, see onActivityCreated(Bundle).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets subclasses add and handle toolbar menu items; without it their options menu
        // callbacks are not called.
        setHasOptionsMenu(true);
    }

    public void changeToolbar(boolean iconVisible, boolean favIconVisible, boolean headerVisible,
                              String headerText, boolean showDownIcon, boolean whiteText) {
        // Keeps drawer (hamburger) mode by passing goBack as false.
        changeToolbar(iconVisible, favIconVisible, headerVisible, headerText, showDownIcon, whiteText, false);
    }

    public void changeToolbar(boolean iconVisible, boolean favIconVisible, boolean headerVisible,
                              String headerText, boolean showDownIcon, boolean whiteText, boolean goBack) {
        // The views are looked up on the activity at every call, so this must run after the
        // activity layout is set. The host must be a MainActivity for the casts below.
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        ImageView iv = toolbar.findViewById(R.id.toolbar_header_iv);
        ImageView downIcon = toolbar.findViewById(R.id.down_icon_iv);
        TextView tv = toolbar.findViewById(R.id.list_header_tv);
        LinearLayout list_header_lly = toolbar.findViewById(R.id.list_header_lly);
        if (iconVisible) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
        if (goBack) {
            ((MainActivity) requireActivity()).toggle.setDrawerIndicatorEnabled(false);
            Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        } else {
            // Drawer mode: turns the indicator back on and re-syncs the toggle through
            // setNavigationToggleProperties.
            Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            ((MainActivity) requireActivity()).toggle.setDrawerIndicatorEnabled(true);
            ((MainActivity) requireActivity()).setNavigationToggleProperties();
        }

        if (showDownIcon) {
            downIcon.setVisibility(View.VISIBLE);
        } else {
            downIcon.setVisibility(View.GONE);
        }
        if (headerVisible) {
            list_header_lly.setVisibility(View.VISIBLE);
            // headerText must not be null when headerVisible is true, or toUpperCase throws.
            tv.setText(headerText.toUpperCase());
            if (whiteText) {
                tv.setTextColor(getResources().getColor(R.color.white));
            } else {
                tv.setTextColor(getResources().getColor(R.color.yellow));
            }
            if (goBack) {
                // getDimension already returns pixels, hence COMPLEX_UNIT_PX; back-arrow screens
                // get the smaller 12sdp header, others 15sdp.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._12sdp));
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._15sdp));
            }

            // Each call replaces the earlier listener. The down icon's visibility is read at click
            // time, so the header posts the search event only while that icon shows, and a click
            // is dropped when AppUtils.doubleClickHaldler returns true.
            list_header_lly.setOnClickListener(view -> {
                if (downIcon.getVisibility() == View.VISIBLE) {
                    if (!AppUtils.doubleClickHaldler()) {
                        EventBus.getDefault().post(new SearchButtonClickedEvent(true));
                    }
                }
            });
        } else {
            list_header_lly.setVisibility(View.GONE);
        }
    }
}
