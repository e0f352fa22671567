/*
 * Feeds a RecyclerView of place search results. Each row inflates layout_searched_item and shows
 * the place name, the text AppUtils.getPlace builds for the place, and a round 100×100 thumbnail
 * from the first gallery entry. A tap on a row reports the place to the listener passed in. The
 * list is held by reference and may be null, which shows no rows. Replacing the list through
 * setPlaces changes only the reference, so the caller must tell the adapter to redraw.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;

import java.util.List;

/**
 * SearchPlaceAdapter adapter for place searching list
 */
public class SearchPlaceAdapter extends RecyclerView.Adapter<SearchPlaceAdapter.ViewHolder> {
    /**
     * May be null; getItemCount and onBindViewHolder both treat null as no rows.
     */
    private List<Place> places;
    private Context ctx;
    /**
     * Receives the Place of a tapped row.
     */
    private SearchFragment.FragmentPlaceItemInteractionListener placeItemInteractionListener;

    public SearchPlaceAdapter(Context ctx, List<Place> places, SearchFragment.FragmentPlaceItemInteractionListener placeItemInteractionListener) {
        this.ctx = ctx;
        this.places = places;
        this.placeItemInteractionListener = placeItemInteractionListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_searched_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // With a null list getItemCount is 0, so a bind normally does not reach this point; the
        // guard keeps a null list from throwing here.
        if(this.places != null){
            Place place = places.get(position);
            holder.nameTv.setText(place.getName());
            // The field named dateTextView holds whatever AppUtils.getPlace returns for the place.
            holder.dateTextView.setText(AppUtils.getPlace(place));
            // The image is loaded only when the gallery has a first entry; otherwise the image a
            // recycled holder showed is cleared. getGallery() must not return null, or this line
            // throws.
            if(!place.getGallery().isEmpty() && place.getGallery().get(0) != null)
                Picasso.get().load(place.getGallery().get(0).getThumbnail_url()).resize(100,100).into(holder.circleImageView);
            else {
                Picasso.get().cancelRequest(holder.circleImageView);
                holder.circleImageView.setImageDrawable(null);
            }
            // The lambda captures this bind's place, so a recycled holder reports the place it was
            // last bound to.
            holder.root.setOnClickListener(view -> placeItemInteractionListener.onFragmentInteraction(place));
        }
    }

    @Override
    public int getItemCount() {
        // Example: a null list gives 0 rows, and a list of 3 places gives 3.
        return this.places == null ? 0 : places.size();
    }

    /**
     * Does not notify the RecyclerView; the caller has to do that after swapping the list.
     */
    public void setPlaces(List<Place> places){
        this.places = places;
    }

    public List<Place> getPlaces(){
        return this.places;
    }

    static class ViewHolder  extends RecyclerView.ViewHolder{
        private View bottomLine;
        private TextView nameTv;
        private TextView dateTextView;
        private RelativeLayout root;
        private CircleImageView circleImageView;
        /**
         * Looks up the child views once, so each bind only sets values on cached references.
         */
        ViewHolder(View view){
            super(view);
            init();
        }
        private void init(){
            this.nameTv = itemView.findViewById(R.id.search_tv);
            this.dateTextView = itemView.findViewById(R.id.searched_date_tv);
            this.bottomLine = itemView.findViewById(R.id.bottom_line);
            this.root = itemView.findViewById(R.id.root_rly);
            this.circleImageView = itemView.findViewById(R.id.search_icon_iv);
        }
    }
}
