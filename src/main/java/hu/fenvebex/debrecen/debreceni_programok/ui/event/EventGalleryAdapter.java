/*
 * Shows an event's gallery as a list of thumbnail images. Each Gallery entry becomes one cell, and
 * Picasso loads that entry's thumbnail URL into the cell's ImageView. Tapping a cell passes its
 * adapter position to the GalleryItemInteratcionListener given at construction.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Gallery;
import hu.fenvebex.debrecen.debreceni_programok.ui.gallery.GalleryItemInteratcionListener;

import java.util.List;

public class EventGalleryAdapter extends RecyclerView.Adapter<EventGalleryAdapter.GalleryViewHolder> {
    private Context context;
    private List<Gallery> gallery;
    private GalleryItemInteratcionListener itemInteractionListener;

    public EventGalleryAdapter(Context context, List<Gallery> gallery, GalleryItemInteratcionListener itemInteractionListener) {
        this.context = context;
        this.gallery = gallery;
        this.itemInteractionListener = itemInteractionListener;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the cell itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.galleri_item_view, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, final int pos) {
        if (gallery != null) {
            // Picasso loads asynchronously, and binding a recycled holder starts a new load into
            // the same ImageView that replaces the earlier request for that view.
            Picasso.get().load(gallery.get(pos).getThumbnail_url()).into(holder.galleryItemIv);
            holder.galleryItemIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set again on every bind, so the position it reports is the
                    // one this holder was most recently bound to.
                    itemInteractionListener.onGalleryItemClicked(pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return gallery.size();
    }

    static
    class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView galleryItemIv;

        GalleryViewHolder(View itemView) {
            super(itemView);
            init();
        }

        private void init() {
            // Looked up once per holder, so each bind reuses the reference instead of searching
            // the item view.
            galleryItemIv = itemView.findViewById(R.id.galleri_item_iv);
        }
    }
}
