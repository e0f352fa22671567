/*
 * Supplies ViewPager pages for a gallery, one per Gallery entry, each page being an inflated image
 * view filled by Glide from the entry's thumbnail URL. A tap on any image is passed to the
 * listener's no-argument onGalleryItemClicked.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.gallery;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Gallery;

import io.realm.RealmList;

public class GallerySliderAdapter extends PagerAdapter {

    private Context context;

    private RealmList<Gallery> gallerys = new RealmList<>();

    private LayoutInflater inflater;

    private GalleryItemInteratcionListener itemInteractionListener;

    public GallerySliderAdapter(RealmList<Gallery> gallerys, Context context, GalleryItemInteratcionListener itemInteractionListener) {
        this.gallerys = gallerys;
        this.context = context;
        this.itemInteractionListener = itemInteractionListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return gallerys.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.layout_gallery_slider_item, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.slider_item_iv);

        Glide.with(context).load(gallerys.get(position).getThumbnail_url()).into(imageView);
        imageView.setOnClickListener(view1 -> {
            itemInteractionListener.onGalleryItemClicked();
        });
        // The page view is both added to the container and returned as the page key, which is why
        // isViewFromObject can compare the view with the key directly and destroyItem can cast the
        // key back to a View to remove it.
        container.addView(view, 0);

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    /**
     * Returning null here and ignoring restoreState means the adapter keeps no state across
     * recreation, and the pager rebuilds its pages from the list.
     */
    @Nullable
    @Override
    public Parcelable saveState() {
        return null;
    }

}
