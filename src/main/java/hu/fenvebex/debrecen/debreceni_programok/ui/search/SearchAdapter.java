/*
 * Lists events found by a search, one row per event. Each row shows the event name and a date
 * range formatted by AppUtils in the language stored under "Accept-Language". It also shows a
 * 100×100 thumbnail loaded by Picasso. The fragment swaps result lists in through setEventList and
 * must call notifyDataSetChanged itself, and a row tap passes the event to the listener.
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
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * Holds whatever the caller passed, which may be null; getItemCount treats null as zero rows.
     */
    private List<Event> eventList;
    private Context ctx;
    private SearchFragment.FragmentEventItemInteractionListener eventItemInteractionListener;

    public SearchAdapter(Context ctx, List<Event> eventList, SearchFragment.FragmentEventItemInteractionListener eventItemInteractionListener){
        this.ctx = ctx;
        this.eventList = eventList;
        this.eventItemInteractionListener = eventItemInteractionListener;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_searched_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // getItemCount already returns zero for a null list, so this guard only protects the
        // binding itself.
        if (eventList != null)
        {
            Event event = eventList.get(position);
            holder.nameTv.setText(event.getName());
            // The stored language preference is passed through to AppUtils.getDate, which formats
            // the start and end times.
            holder.dateTextView.setText(AppUtils.getDate(event.getStart_time(), event.getEnd_time(), PrefsUtils.getSingleString(ctx, "Accept-Language")));
            // Events without a usable first gallery entry skip the image load and clear the
            // picture a recycled row showed.
            if (event.getGallery() != null && event.getGallery().size() > 0 && event.getGallery().get(0) != null)
            {
                Picasso.get().load(event.getGallery().get(0).getThumbnail_url()).resize(100, 100).into(holder.circleImageView);
            }
            else
            {
                Picasso.get().cancelRequest(holder.circleImageView);
                holder.circleImageView.setImageDrawable(null);
            }

            // The lambda captures this event object rather than the position, so the listener
            // receives exactly the event shown when the row was bound.
            holder.root.setOnClickListener(v -> eventItemInteractionListener.onFragmentInteraction(event));
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which lets the adapter be attached before any search has
        // run.
        return eventList == null ? 0 : eventList.size();
    }

    public List<Event> getEventList() {
        return eventList;
    }

    /**
     * Only replaces the reference; callers must notify the adapter afterwards so the rows are
     * rebound.
     */
    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameTv, dateTextView;
        private CircleImageView circleImageView;
        private RelativeLayout root;

        ViewHolder(View itemView) {
            super(itemView);

            init();
        }

        /**
         * Caches the row's views once per holder.
         */
        private void init()
        {
            nameTv = itemView.findViewById(R.id.search_tv);
            dateTextView = itemView.findViewById(R.id.searched_date_tv);
            root = itemView.findViewById(R.id.root_rly);
            circleImageView = itemView.findViewById(R.id.search_icon_iv);

        }
    }
}
