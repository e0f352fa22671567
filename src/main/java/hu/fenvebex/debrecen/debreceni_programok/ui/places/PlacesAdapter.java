/*
 * Binds a list of Place objects to RecyclerView rows of the event_list_item layout, showing each
 * place's first gallery image, name, AppUtils.getPlace text, an optional distance from
 * currentLatlng and up to two tags. The eventType passed in chooses the row's action: CUSTOM shows
 * a heart that toggles and reports to placeLikedInteractionListener, while any other type hides
 * the heart and shows a dot menu whose delete, call and share items report to favListener. Tapping
 * the row reports the place to itemInteractionListener.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.places;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.squareup.picasso.Picasso;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;
import hu.fenvebex.debrecen.debreceni_programok.enums.DotType;
import hu.fenvebex.debrecen.debreceni_programok.enums.EventType;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.FavouriteDotInteractionPlaceListener;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.FragmentPlaceItemInteractionListener;
import hu.fenvebex.debrecen.debreceni_programok.ui.dashboard.FragmentPlaceLikedInteractionListener;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.TagLayout;

import java.text.DecimalFormat;
import java.util.List;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.ViewHolder> {
    private Context context;

    private List<Place> places;
    private EventType eventType;
    /**
     * A null location hides the distance text on every row.
     */
    private LatLng currentLatlng;

    private FragmentPlaceItemInteractionListener itemInteractionListener;
    private FragmentPlaceLikedInteractionListener placeLikedInteractionListener;
    private FavouriteDotInteractionPlaceListener favListener;

    public PlacesAdapter(Context context, List<Place> places, EventType eventType,
                         LatLng currentLatlng,
                         FragmentPlaceItemInteractionListener itemInteractionListener,
                         FragmentPlaceLikedInteractionListener placeLikedInteractionListener,
                         FavouriteDotInteractionPlaceListener favListener) {
        this.context = context;
        this.places = places;
        this.eventType = eventType;
        this.currentLatlng = currentLatlng;
        this.itemInteractionListener = itemInteractionListener;
        this.placeLikedInteractionListener = placeLikedInteractionListener;
        this.favListener = favListener;
    }

    /**
     * Caches the row's views once per inflated row so binding does not repeat findViewById
     * lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;
        private ImageView headerImageView;
        private ImageView heartImageView;
        private TextView dateTextView;
        private TextView timeReaminTextView;
        private TextView nameTextView;
        private LinearLayout dotLayout;
        private TagLayout mAutoLabel;
        private TextView tagCancelTextView;
        private TextView tagTextView;
        private TextView tagTextView2;

        ViewHolder(View v) {
            super(v);
            init();
        }

        private void init() {
            dateTextView = itemView.findViewById(R.id.date_tv);
            timeReaminTextView = itemView.findViewById(R.id.event_time_remain_tv);
            nameTextView = itemView.findViewById(R.id.name_tv);
            headerImageView = itemView.findViewById(R.id.image_iv);
            heartImageView = itemView.findViewById(R.id.heart_iv);
            rootLayout = itemView.findViewById(R.id.root);
            dotLayout = itemView.findViewById(R.id.fav_dot_lly);

            mAutoLabel = itemView.findViewById(R.id.label_view);
            tagCancelTextView = itemView.findViewById(R.id.tagCancelTextView);
            tagTextView = itemView.findViewById(R.id.tagTextView);
            tagTextView2 = itemView.findViewById(R.id.tagTextView2);
        }
    }

    @Override
    public PlacesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false);
        PlacesAdapter.ViewHolder vh = new PlacesAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(PlacesAdapter.ViewHolder holder, int position) {

        if (places != null) {
            // The distance and tag views are set to shown or hidden on every bind because holders
            // are reused across positions and would otherwise keep an earlier place's state.
            final Place place = places.get(position);


            // The header always uses the first gallery entry, so each place is expected to have at
            // least one image; an empty gallery would make get(0) throw.
            String url = place.getGallery().get(0).getThumbnail_url();
            Picasso.get().load(url).into(holder.headerImageView);

            if (currentLatlng!=null){
                holder.timeReaminTextView.setVisibility(View.VISIBLE);
                DecimalFormat df = new DecimalFormat("#.#");

                // The distanceTo result is divided by 1000, rounded to one decimal and formatted
                // with #.#, which drops a trailing zero: 2345 becomes 2.345, then 2.3, shown as
                // "2.3" plus the distance string; 3000 becomes 3.0, shown as "3".
                double distance=1.0*currentLatlng.distanceTo(new LatLng(place.getLatitude(),place.getLongitude()))/1000;
                holder.timeReaminTextView.setText(df.format(round(distance,1)).concat(" ")
                        .concat(context.getResources().getString(R.string.distance)));
            }
            else {
                holder.timeReaminTextView.setVisibility(View.GONE);
            }



            if (eventType == EventType.CUSTOM) {
                holder.dotLayout.setVisibility(View.GONE);
                if (place.isIs_favorite()) {
                    holder.heartImageView.setBackground(context.getResources().getDrawable(R.drawable.full_heart));
                    // The drawable id is stored as the tag so the click handler can read the
                    // heart's current state from the view instead of from the place.
                    holder.heartImageView.setTag(R.drawable.full_heart);
                } else {
                    holder.heartImageView.setBackground(context.getResources().getDrawable(R.drawable.empty_heart));
                    holder.heartImageView.setTag(R.drawable.empty_heart);
                }

                holder.heartImageView.setOnClickListener(v -> {
                    // The toggle flips the icon first and then reports the new liked value, true
                    // after filling the heart and false after emptying it.
                    if ((int) holder.heartImageView.getTag() == R.drawable.empty_heart) {
                        holder.heartImageView.setBackground(context.getResources().getDrawable(R.drawable.full_heart));
                        holder.heartImageView.setTag(R.drawable.full_heart);
                        placeLikedInteractionListener.onFragmentInteraction(place, true);
                    } else {
                        holder.heartImageView.setBackground(context.getResources().getDrawable(R.drawable.empty_heart));
                        holder.heartImageView.setTag(R.drawable.empty_heart);
                        placeLikedInteractionListener.onFragmentInteraction(place, false);
                    }
                });
            } else {
                holder.dotLayout.setVisibility(View.VISIBLE);
                // INVISIBLE hides the heart but keeps its space in the row.
                holder.heartImageView.setVisibility(View.INVISIBLE);
                holder.dotLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new popup is built on each tap, anchored to the dot layout, so the
                        // call item's visibility is decided from the place's current contact
                        // fields.
                        PopupMenu popup = new PopupMenu(context, holder.dotLayout);
                        //inflating menu from xml resource
                        popup.inflate(R.menu.favourites_list_menu);
                        //adding click listener

                        if (place.getContact_phone() == null && place.getContact_mobile() == null) {
                            // The call item is hidden only when both the phone and the mobile
                            // number are null; if either one is set, the item stays.
                            Menu menu = popup.getMenu();
                            menu.findItem(R.id.favourite_call).setVisible(false);
                        }

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Each known item forwards its DotType and the place to
                                // favListener and returns true to mark the click handled; any
                                // other item returns false.
                                switch (item.getItemId()) {
                                    case R.id.favourite_delete:
                                        favListener.onFragmentInteraction(DotType.DELETE, place);
                                        return true;
                                    case R.id.favourite_call:
                                        favListener.onFragmentInteraction(DotType.CALL, place);
                                        return true;
                                    case R.id.favourite_share:
                                        favListener.onFragmentInteraction(DotType.SHARE, place);
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        });
                        //displaying the popup
                        popup.show();
                    }
                });
            }

            holder.nameTextView.setText(place.getName());
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));

            holder.dateTextView.setText(AppUtils.getPlace(place));

            // The row click is registered again on every bind so the lambda captures the place now
            // at this position.
            holder.rootLayout.setOnClickListener(view -> {
                itemInteractionListener.onFragmentInteraction(place);
            });

            // The cancel tag is hidden for every place row.
            holder.tagCancelTextView.setVisibility(View.GONE);



            // Only the first two tags are shown: one tag shows tagTextView alone, two or more show
            // both, and a null or empty list hides both.
            if (place.getTags() != null && place.getTags().size() > 0) {
                holder.tagTextView.setVisibility(View.VISIBLE);
                holder.tagTextView.setText(place.getTags().get(0));
                holder.tagTextView.setBackground(context.getResources().getDrawable(R.drawable.rounded_black_corner));
                if (place.getTags().size() > 1) {
                    holder.tagTextView2.setVisibility(View.VISIBLE);
                    holder.tagTextView2.setText(place.getTags().get(1));
                    holder.tagTextView2.setBackground(context.getResources().getDrawable(R.drawable.rounded_black_corner));
                } else {
                    holder.tagTextView2.setVisibility(View.GONE);
                }
            } else {
                holder.tagTextView.setVisibility(View.GONE);
                holder.tagTextView2.setVisibility(View.GONE);
            }
        }
    }

    private static double round(double value, int places) {
        // scale is 10 to the power of places, so places 1 gives 10: 2.345 times 10 is 23.45,
        // Math.round gives 23, and dividing by 10 returns 2.3.
        double scale = (int) Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    @Override
    public int getItemCount() {
        // Counts the list directly, so the adapter expects a non-null list whenever the
        // RecyclerView asks for its size.
        return places.size();
    }

    /**
     * Only replaces the list reference; rows change after the caller notifies the adapter of the
     * change.
     */
    public void setPlaces(List<Place> places) {
        this.places = places;
    }
}
