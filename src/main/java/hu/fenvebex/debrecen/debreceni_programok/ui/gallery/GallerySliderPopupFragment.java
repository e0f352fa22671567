/*
 * Shows a full-screen dialog that pages through the images of one event or place, with a TabLayout
 * bound to the pager as page indicators. newInstance stores id, type and a starting page index;
 * onCreateView calls init, which finds the pager and tabs and then fills them through
 * populateSlidingPager. The record is loaded through EventDao when type is "event" and through
 * PlaceDao otherwise, and tapping any image dismisses the dialog.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.gallery;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.EventDao;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.PlaceDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;

public class GallerySliderPopupFragment extends DialogFragment {

    public static final String TAG = "hu.fenvebex.debrecen.debreceni_programok.ui.gallery.GallerySliderPopupFragment";

    private View view;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * A selectedId of -1 leaves the pager on its first page; GalleryFragment passes the tapped
     * grid position here.
     */
    public static GallerySliderPopupFragment newInstance(int id, int selectedId, String type) {
        GallerySliderPopupFragment eventFragment = new GallerySliderPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("type", type);
        bundle.putInt("selectedId", selectedId);
        eventFragment.setArguments(bundle);
        return eventFragment;
    }

    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.layout_gallery_pager, container, false);
        init();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void init() {
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabDots);
        populateSlidingPager();
    }

    private void populateSlidingPager() {
        // The gallery list is picked inline: "event" reads the event's gallery, and any other type
        // value reads the place's gallery.
        GallerySliderAdapter gallerySliderAdapter = new GallerySliderAdapter(
                getArguments().getString("type").equals("event") ? getEvent(getArguments().getInt("id")).getGallery() : getPlace(getArguments().getInt("id")).getGallery(),
                getActivity(),
                new GalleryItemInteratcionListener() {
                    // The positional callback has no body here; only the no-argument form, fired
                    // by the slider adapter on each image tap, has an effect.
                    @Override
                    public void onGalleryItemClicked(int position) {

                    }


                    @Override
                    public void onGalleryItemClicked() {
                        dismiss();
                    }
                });

        viewPager.setAdapter(gallerySliderAdapter);
        // The adapter is set on the pager first so the tabs are built from its pages; the second
        // argument makes the tabs follow later adapter changes.
        tabLayout.setupWithViewPager(viewPager, true);

        if (getArguments().getInt("selectedId") != -1) {
            viewPager.setCurrentItem(getArguments().getInt("selectedId"));
            // Moves the tab indicator to the same index without animation; for example selectedId
            // 2 shows page 2 and marks the third tab.
            tabLayout.setScrollPosition(getArguments().getInt("selectedId"), 0, false);

        }
    }

    private Event getEvent(int id) {
        EventDao eventDao = new EventDao();
        return eventDao.getOneById(id);
    }

    private Place getPlace(int id) {
        PlaceDao placeDao = new PlaceDao();
        return placeDao.getOneById(id);
    }

}
