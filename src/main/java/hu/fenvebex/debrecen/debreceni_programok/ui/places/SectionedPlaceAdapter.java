/*
 * Turns a list of tagged sections of places into a sectioned RecyclerView. Each section gets a
 * header row showing its tag, and each place gets a child row. Place rows reuse the event row
 * layout with its event-only parts hidden. A row shows the place's thumbnail, name, AppUtils place
 * text and up to two tags, plus the distance when a current position was given. Row taps and heart
 * taps go to the two fragment listeners passed in, so the adapter only displays favourite state
 * and never stores it.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.places;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.intrusoft.sectionedrecyclerview.SectionRecyclerViewAdapter;
import com.mapbox.mapboxsdk.geometry.LatLng;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.SectionedPlaceModel;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.FragmentPlaceItemInteractionListener;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.FragmentPlaceLikedInteractionListener;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.TagLayout;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The type parameters are, in order, the section model, the child item, the header holder and the
 * row holder, matching the create and bind overrides below.
 */
public class SectionedPlaceAdapter extends SectionRecyclerViewAdapter<SectionedPlaceModel, Place, SectionedPlaceAdapter.SectionViewHolder, SectionedPlaceAdapter.ChildViewHolder > {

    Context context;
    /**
     * Distances are measured from this position; when it is null, every row hides its distance
     * label.
     */
    private LatLng currentLatlng;
    private FragmentPlaceLikedInteractionListener placeLikedInteractionListener;
    private FragmentPlaceItemInteractionListener placeItemInteractionListener;

    /**
     * The section list goes straight to the base class; the listeners are only kept for the click
     * handlers set in onBindChildViewHolder.
     */
    public SectionedPlaceAdapter(Context context, LatLng currentLatlng, @NonNull List<SectionedPlaceModel> sectionItemList, FragmentPlaceItemInteractionListener interactionListener, FragmentPlaceLikedInteractionListener fragmentPlaceLikedInteractionListener) {
        super(context, sectionItemList);
        this.context = context;
        this.currentLatlng = currentLatlng;
        placeItemInteractionListener = interactionListener;
        placeLikedInteractionListener = fragmentPlaceLikedInteractionListener;
    }

    @Override
    public SectionViewHolder onCreateSectionViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_section_header, viewGroup, false );
        return new SectionViewHolder(view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
        // Place rows share the event row layout, and onBindChildViewHolder hides the parts that
        // only events use.
        View view = LayoutInflater.from(context).inflate(R.layout.event_list_item, viewGroup, false );
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindSectionViewHolder(SectionViewHolder sectionViewHolder, int sectionPosition, SectionedPlaceModel section) {
        sectionViewHolder.name.setText(section.getTag());
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childViewHolder, int sectionPosition, int childPosition, Place place_object) {
        // Takes the thumbnail from the first gallery entry, so each place is expected to carry at
        // least one gallery item.
        String thumbnail = place_object.getGallery().get(0).getThumbnail_url();
        // Every visibility and background below is set in both branches, so a recycled holder
        // never keeps what its previous place showed.
        childViewHolder.dotLayout.setVisibility(View.GONE);
        Glide.with(context).load(thumbnail).into(childViewHolder.headerImageView);

        // The heart's drawable id is also stored as the view tag; the click handler reads that tag
        // to learn the current state instead of asking the place again.
        if (place_object.isIs_favorite()) {
            childViewHolder.heartImageView.setBackground(context.getResources().getDrawable(R.drawable.full_heart));
            childViewHolder.heartImageView.setTag(R.drawable.full_heart);
        }
        else {
            childViewHolder.heartImageView.setBackground(context.getResources().getDrawable(R.drawable.empty_heart));
            childViewHolder.heartImageView.setTag(R.drawable.empty_heart);
        }

        childViewHolder.nameTextView.setText(place_object.getName());
        childViewHolder.rootLayout.setBackgroundColor(
                context.getResources().getColor(R.color.white));
        childViewHolder.dateTextView.setText(AppUtils.getPlace(place_object));
        if (currentLatlng != null) {
            childViewHolder.timeReaminTextView.setVisibility(View.VISIBLE);
            // distanceTo gives metres, so dividing by 1000 yields kilometres. For example, 2345 m
            // becomes 2.345, which round turns into 2.3 and the "#.#" pattern prints as "2.3"; 3.0
            // prints as "3" because the pattern drops a zero fraction.
            double distance = (currentLatlng.distanceTo(new LatLng(place_object.getLatitude(), place_object.getLongitude())))/1000;
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            childViewHolder.timeReaminTextView.setText(decimalFormat.format(round(distance,1)) +" "+ context.getResources().getString(R.string.distance));
        }
        else {
            childViewHolder.timeReaminTextView.setVisibility(View.GONE);
        }
        // Tapping anywhere on the row passes this place to the item listener.
        childViewHolder.rootLayout.setOnClickListener(v -> placeItemInteractionListener.onFragmentInteraction(place_object));
        childViewHolder.tagCancelTextView.setVisibility(View.GONE);
        // Only the first two tags are shown, and a null or empty tag list hides both labels.
        if (place_object.getTags() != null && place_object.getTags().size() > 0)
        {
            childViewHolder.tagTextView.setVisibility(View.VISIBLE);
            childViewHolder.tagTextView.setText(place_object.getTags().get(0));
            childViewHolder.tagTextView.setBackground(context.getResources().getDrawable(R.drawable.rounded_black_corner));
            if (place_object.getTags().size() > 1)
            {
                childViewHolder.tagTextView2.setVisibility(View.VISIBLE);
                childViewHolder.tagTextView2.setText(place_object.getTags().get(1));
                childViewHolder.tagTextView2.setBackground(context.getResources().getDrawable(R.drawable.rounded_black_corner));
            }
            else
            {
                childViewHolder.tagTextView2.setVisibility(View.GONE);
            }
        }
        else
        {
            childViewHolder.tagTextView.setVisibility(View.GONE);
            childViewHolder.tagTextView2.setVisibility(View.GONE);
        }
        // Toggles the heart from its tag rather than from isIs_favorite, so repeated taps
        // alternate even though the place object is not updated here. The liked listener gets true
        // when the heart becomes full and false when it empties.
        childViewHolder.heartImageView.setOnClickListener(v -> {
            if ((int)childViewHolder.heartImageView.getTag() == R.drawable.empty_heart)
            {
                childViewHolder.heartImageView.setBackground(context.getResources().getDrawable(R.drawable.full_heart));
                childViewHolder.heartImageView.setTag(R.drawable.full_heart);
                placeLikedInteractionListener.onFragmentInteraction(place_object, true);
            }
            else
            {
                childViewHolder.heartImageView.setBackground(context.getResources().getDrawable(R.drawable.empty_heart));
                childViewHolder.heartImageView.setTag(R.drawable.empty_heart);
                placeLikedInteractionListener.onFragmentInteraction(place_object, false);
            }
        });
    }

    /**
     * Rounds to the given number of decimals by scaling by 10^places, rounding to a whole number
     * with Math.round and scaling back. With places 1, 1.26 becomes 12.6, then 13, then 1.3.
     */
    private static double round(double value, int places) {
        double temp = value * (int)Math.pow(10,places);
        return Math.round(temp) / (double) (int)Math.pow(10,places);
    }

    /**
     * Holder for a section header; only its header text view is bound.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        public SectionViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.section_header);
        }
    }

    /**
     * Holds the views of one place row, looked up once at creation so that binding needs no
     * findViewById calls.
     */
    public static class ChildViewHolder extends RecyclerView.ViewHolder {

        private TextView dateTextView,
                timeReaminTextView, nameTextView, tagCancelTextView, tagTextView, tagTextView2;
        private ImageView headerImageView;
        private ImageView heartImageView;
        private LinearLayout dotLayout;
        private RelativeLayout rootLayout;
        private TagLayout mAutoLabel;
        public ChildViewHolder(View view) {
            super(view);
            dateTextView = view.findViewById(R.id.date_tv);
            timeReaminTextView = view.findViewById(R.id.event_time_remain_tv);
            nameTextView = view.findViewById(R.id.name_tv);
            tagCancelTextView = view.findViewById(R.id.tagCancelTextView);
            tagTextView = view.findViewById(R.id.tagTextView);
            tagTextView2 = view.findViewById(R.id.tagTextView2);
            headerImageView = view.findViewById(R.id.image_iv);
            heartImageView = view.findViewById(R.id.heart_iv);
            dotLayout = view.findViewById(R.id.fav_dot_lly);
            rootLayout = view.findViewById(R.id.root);
            mAutoLabel = view.findViewById(R.id.label_view);
        }
    }
}
