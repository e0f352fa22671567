/*
 * Feeds a ViewPager with one page per event, showing its name, date range and first gallery
 * thumbnail. Tapping the image sends that event to the listener. Pages are inflated on demand in
 * instantiateItem and removed in destroyItem. isViewFromObject works because instantiateItem
 * returns the page view itself as the key. No pager state is saved or restored.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.dashboard;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;

import java.util.List;

public class SlidingImageAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Event> sliderElements;
    private FragmentEventItemInteractionListener itemInteractionListener;

    public SlidingImageAdapter(Context context, List<Event> sliderElements, FragmentEventItemInteractionListener itemInteractionListener) {
        this.context = context;
        this.sliderElements = sliderElements;
        this.itemInteractionListener = itemInteractionListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // There is one page per list element; the adapter reads the list it was given by
        // reference.
        return sliderElements.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.layout_slider_item, container, false);
        ImageView iv = (ImageView) itemView.findViewById(R.id.slider_iv);
        TextView tv = (TextView) itemView.findViewById(R.id.slider_tv);
        TextView tv1 = (TextView) itemView.findViewById(R.id.slider_content_tv);
        tv.setText(sliderElements.get(position).getName());
        tv1.setText(AppUtils.getDate(sliderElements.get(position).getStart_time(), sliderElements.get(position).getEnd_time(), PrefsUtils.getSingleString(context, "Accept-Language")));

        // The image loads only when every link in this chain is non-null. Otherwise the ImageView
        // keeps whatever the layout sets.
        if (sliderElements.get(position) != null && sliderElements.get(position).getGallery() != null
                && sliderElements.get(position).getGallery().size() > 0
                && sliderElements.get(position).getGallery().get(0) != null
                && sliderElements.get(position).getGallery().get(0).getThumbnail_url() != null){
            Glide.with(context)
                    .load(sliderElements.get(position).getGallery().get(0).getThumbnail_url())
                    .into(iv);
        }

        // The lambda looks up the element by position at tap time, not at creation.
        iv.setOnClickListener(v -> itemInteractionListener.onFragmentInteraction(sliderElements.get(position)));
        container.addView(itemView, 0);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its key only when it is the same view that was returned.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null here, together with the empty restoreState, means the pager keeps no
        // state across recreation.
        return null;
    }
}
