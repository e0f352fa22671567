/*
 * Turns a list of gallery entries into grid cells, one image each, loaded from the entry's
 * thumbnail URL. The layout id given to the constructor is inflated for every new cell and must
 * contain an ImageView with the id image_iv; recycled cells are reused as they are.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Gallery;

import java.util.List;

/**
 * Grid adapter of the gallery screen: one thumbnail per gallery entry.
 */
public class GalleryAdapter extends ArrayAdapter<Gallery> {

    private int layoutResourceId;

    public GalleryAdapter(Context context, int layoutResourceId, List<Gallery> galleries) {
        super(context, layoutResourceId, galleries);
        this.layoutResourceId = layoutResourceId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        ImageView imageView = view.findViewById(R.id.image_iv);
        // Glide loads the image asynchronously, and a new load into a recycled ImageView replaces
        // the earlier request for that view.
        Glide.with(getContext()).load(getItem(position).getThumbnail_url()).into(imageView);
        return view;
    }
}
