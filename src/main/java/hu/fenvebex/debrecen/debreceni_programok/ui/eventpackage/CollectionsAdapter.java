/*
 * Fills a grid of event collections. Each Collection cell shows the thumbnail of the first entry
 * in its gallery, loaded with Glide. A tap anywhere on the cell's root layout hands the whole
 * Collection to the EventPackageFragment.CollectionClickedListener given at construction, which
 * decides where to navigate.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.eventpackage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.eventPackage.Collection;

import java.util.List;

public class CollectionsAdapter extends RecyclerView.Adapter<CollectionsAdapter.Viewholder> {

    public static final String TAG = CollectionsAdapter.class.getCanonicalName();
    private List<Collection> models;
    private Context context;
    private EventPackageFragment.CollectionClickedListener clickedListener;

    public CollectionsAdapter(Context context, List<Collection> models, EventPackageFragment.CollectionClickedListener clickedListener) {
        this.context = context;
        this.models = models;
        this.clickedListener = clickedListener;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView adds the inflated cell to its parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_event_package_time_items, parent, false);
        return new Viewholder(v);
    }

    @Override
    public void onBindViewHolder(Viewholder viewholder, int position) {
        if (this.models != null) {
            // Read once per bind and captured by the click lambda, so a tap reports the collection
            // this holder was last bound to.
            Collection collection = this.models.get(position);
            // A collection with a null or empty gallery clears the image view, so a recycled cell
            // does not keep another collection's thumbnail.
            if (collection.getGallery() != null && collection.getGallery().size() > 0){
                // Only index 0 of the gallery is shown, whatever its size.
                Glide.with(context).load(collection.getGallery().get(0).getThumbnail_url()).into(viewholder.imageView);
            } else {
                Glide.with(context).clear(viewholder.imageView);
            }
            // Set on the root layout rather than the image, so a tap anywhere in the cell counts;
            // it is replaced on each bind to point at the new collection.
            viewholder.rootRly.setOnClickListener(view -> {
                clickedListener.onFragmentInteraction(collection);
            });
        }

    }

    @Override
    public int getItemCount() {
        // One cell per element of models; the constructor keeps the list it was given rather than
        // a copy.
        return models.size();
    }

    static class Viewholder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private RelativeLayout rootRly;

        Viewholder(View itemView) {
            super(itemView);
            init();
        }

        private void init() {
            imageView = itemView.findViewById(R.id.image_iv);
            rootRly = itemView.findViewById(R.id.root_rly);
        }
    }
}
