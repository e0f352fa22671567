/*
 * Shows a full-screen dialog with a grid of gallery images for one event or place, chosen by the
 * id and type stored through newInstance. onCreateView inflates the layout, then init looks the
 * record up through EventDao or PlaceDao, sets its name as the title and hands its gallery list to
 * a GalleryAdapter, and actions wires the clicks. Tapping a grid cell opens
 * GallerySliderPopupFragment with the same id and type plus the tapped position, and the back
 * button dismisses this dialog.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.gallery;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.EventDao;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.PlaceDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Gallery;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;

import io.realm.RealmList;

public class GalleryFragment extends DialogFragment {

    public static final String TAG = "hu.fenvebex.debrecen.debreceni_programok.ui.gallery.GalleryFragment";

    private View view;

    private TextView backButton;
    private GridView gridView;

    private GalleryAdapter galleryAdapter;

    private TextView galleryName;

    /**
     * Arguments must be set here before the fragment is shown, since init reads "id" and "type"
     * from them without checks.
     */
    public static GalleryFragment newInstance(int id, String type) {
        GalleryFragment eventFragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("type", type);
        eventFragment.setArguments(bundle);
        return eventFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_gallery, container, false);
        // init must run before actions, because actions attaches listeners to the views that init
        // looks up.
        init();
        actions();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void init() {
        backButton = (TextView) view.findViewById(R.id.back_btn);
        gridView = (GridView) view.findViewById(R.id.gridView);
        galleryName = (TextView) view.findViewById(R.id.gallery_name_tv);
        // Only the exact string "event" loads an event; every other type value, such as "place",
        // falls through to the place lookup, and the type must not be null because equals is
        // called on it.
        if (getArguments().getString("type").equals("event")) {
            Event event = getEventById(getArguments().getInt("id"));
            galleryName.setText(event.getName());
            initializeGallery(event.getGallery());
        } else {
            Place place = getPlaceById(getArguments().getInt("id"));
            galleryName.setText(place.getName());
            initializeGallery(place.getGallery());
        }
    }

    private void initializeGallery(RealmList<Gallery> galleries) {
        galleryAdapter = new GalleryAdapter(requireActivity(), R.layout.layout_gallery_item, galleries);
        gridView.setAdapter(galleryAdapter);
    }

    private void actions() {
        // The grid position is passed on as the slider's starting page, so tapping the third image
        // (position 2) opens the pager on page 2.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            Gallery item = (Gallery) parent.getItemAtPosition(position);
            showGallerySliderDialog(getArguments().getInt("id"),position);
        });

        backButton.setOnClickListener(view -> {
            dismiss();
        });
    }

    private void showGallerySliderDialog(int id, int selectedId) {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        GallerySliderPopupFragment gallerySliderDialogFragment = GallerySliderPopupFragment.newInstance(id, selectedId,getArguments().getString("type"));
        gallerySliderDialogFragment.show(fm, "fragment_edit_name");
    }

    private Event getEventById(int id) {
        EventDao eventDao = new EventDao();
        return eventDao.getOneById(id);
    }

    private Place getPlaceById(int id) {
        PlaceDao placeDao = new PlaceDao();
        return placeDao.getOneById(id);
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
            // Sets the window to match parent in both directions so the dialog covers the screen;
            // the null check skips this when the fragment has no dialog.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
