/*
 * Binds events to slider cards. Each card shows the event's name, a date text built by
 * AppUtils.getDate from the start and end times and the stored Accept-Language preference, and the
 * first gallery thumbnail loaded through Glide. The list is used as given, and the adapter keeps
 * no selection and handles no clicks.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Gallery;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DashboardSliderAdapter extends RecyclerView.Adapter<DashboardSliderAdapter.SliderViewHolder> {

    @SuppressWarnings("unused")
    private static final String TAG = DashboardSliderAdapter.class.getName();

    /**
     * Events in slider order; position indexes it directly and getItemCount reports its size.
     */
    private List<Event> sliderElements;
    private Context context;
    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd.", Locale.getDefault());


    public DashboardSliderAdapter(Context context, List<Event> sliderElements) {
        this.sliderElements = sliderElements;
        this.context = context;
    }

    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching: the parent supplies layout params, and RecyclerView adds the
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_slider_item, parent, false);
        return new SliderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SliderViewHolder holder, int position) {

        if (sliderElements != null) {
            holder.sliderText.setText(sliderElements.get(position).getName());
            // The language preference is read on every bind, so a change shows the next time a
            // card is bound.
            holder.sliderContent.setText(AppUtils.getDate(sliderElements.get(position).getStart_time(), sliderElements.get(position).getEnd_time(), PrefsUtils.getSingleString(context, "Accept-Language")));

            // An empty or null gallery loads nothing, which clears the recycled image.
            List<Gallery> gallery = sliderElements.get(position).getGallery();
            Glide.with(context).load(gallery != null && gallery.size() > 0 && gallery.get(0) != null ? gallery.get(0).getThumbnail_url() : null).into(holder.sliderImage);
        }
    }

    @Override
    public int getItemCount() {
        return sliderElements.size();
    }

    /**
     * Holds the card's three views, looked up once when the layout is inflated and reused on every
     * rebind.
     */
    static class SliderViewHolder extends RecyclerView.ViewHolder {

        private TextView sliderText, sliderContent;
        private ImageView sliderImage;

        SliderViewHolder(View view) {
            super(view);
            init();
        }

        private void init() {
            sliderImage = itemView.findViewById(R.id.slider_iv);
            sliderText = itemView.findViewById(R.id.slider_tv);
            sliderContent = itemView.findViewById(R.id.slider_content_tv);
        }

    }
}
