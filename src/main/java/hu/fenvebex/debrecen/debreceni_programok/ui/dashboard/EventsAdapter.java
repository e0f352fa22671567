/*
 * Binds a list of Event objects into RecyclerView rows inflated from event_list_item, filling each
 * row's image, name, date or distance, a countdown label and up to two tag labels. The constructor
 * stores the screen settings (event type, list screen type, tag, location) and three listeners.
 * onBindViewHolder gives CUSTOM rows a heart toggle and other rows a popup dot menu, and passes
 * row, heart and menu clicks to those listeners. getItemCount limits the row count by the tag.
 * Each bind also reports the row's laid-out height to the application object.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mapbox.mapboxsdk.geometry.LatLng;

import hu.fenvebex.debrecen.debreceni_programok.DebrecenApplication;
import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.enums.DotType;
import hu.fenvebex.debrecen.debreceni_programok.enums.EventType;
import hu.fenvebex.debrecen.debreceni_programok.enums.ListScreenType;
import hu.fenvebex.debrecen.debreceni_programok.ui.eventpackage.EventPackageFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.eventpackage.EventsCollectionsFragment;
import hu.fenvebex.debrecen.debreceni_programok.ui.favourites.FavoriteFragment;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.TagLayout;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventsViewHolder> {

    /**
     * Receives the event of a tapped row.
     */
    private FragmentEventItemInteractionListener itemInteractionListener;
    /**
     * Receives heart toggles; only CUSTOM rows set up the heart click handler.
     */
    private FragmentEventLikedInteractionListener eventLikedInteractionListener;

    private Context context;
    /**
     * Only CUSTOM is told apart: it gets the heart, and any other value gets the dot menu.
     */
    private EventType eventType;
    /**
     * Stored by reference. Heart and row clicks read it again at click time by the bound position,
     * so replacing it with setEventsList changes which event a later click reports.
     */
    private List<Event> eventsList;
    /**
     * DISTANCE shows the place and the distance from currentLatlng; any other value shows the date
     * and a countdown.
     */
    private ListScreenType listScreenType;
    private FavouriteDotInteractionListener favListener;
    /**
     * Matched against fragment TAG constants in getItemCount to choose how many rows appear.
     */
    private String tag;
    /**
     * Origin for the distance label; when it is null, DISTANCE rows hide that label.
     */
    private LatLng currentLatlng;
    /**
     * Gets the measured row height; the layout callback skips the call when this is null.
     */
    private DebrecenApplication application;

    public EventsAdapter(Context context, EventType eventType, List<Event> eventsList, ListScreenType listScreenType, String tag, LatLng currentLatlng, FragmentEventItemInteractionListener itemInteractionListener, FragmentEventLikedInteractionListener eventLikedInteractionListener, FavouriteDotInteractionListener favListener) {
        this.context = context;
        this.eventType = eventType;
        this.eventsList = eventsList;
        this.listScreenType = listScreenType;
        this.tag = tag;
        this.currentLatlng = currentLatlng;
        this.itemInteractionListener = itemInteractionListener;
        this.eventLikedInteractionListener = eventLikedInteractionListener;
        this.favListener = favListener;

        application = DebrecenApplication.getInstance();
    }

    @Override
    public EventsAdapter.EventsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_list_item, parent, false);
        return new EventsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(EventsViewHolder holder, int position) {

        if (eventsList != null) {
            Event event = eventsList.get(position);

            // An event without gallery entries loads no image, which clears the recycled one.
            String url = event.getGallery() != null && event.getGallery().size() > 0 && event.getGallery().get(0) != null ? event.getGallery().get(0).getThumbnail_url() : null;
            Glide.with(context).load(url).into(holder.headerImageView);

            // CUSTOM rows hide the dot menu and start the heart from the event's is_favorite flag.
            if (eventType == eventType.CUSTOM) {
                holder.dotLayout.setVisibility(View.GONE);
                if (event.isIs_favorite()) {
                    holder.heartImageView.setBackground(context.getResources().getDrawable(R.drawable.full_heart));
                    // The drawable id is kept as the view tag so the click handler can read the
                    // shown state without asking the event.
                    holder.heartImageView.setTag(R.drawable.full_heart);
                } else {
                    holder.heartImageView.setBackground(context.getResources().getDrawable(R.drawable.empty_heart));
                    holder.heartImageView.setTag(R.drawable.empty_heart);
                }
                // Debounce: a click is taken only if more than 400 ms have passed since the last
                // accepted one, e.g. accepted at 1000, ignored at 1300 (300 ms), taken at 1500
                // (500 ms).
                holder.heartImageView.setOnClickListener(view -> {
                    long clickTime = System.currentTimeMillis();
                    if (clickTime - LAST_CLICK_TIME > mDoubleClickInterval) {
                        LAST_CLICK_TIME = clickTime;
                        // Flips the icon first and then reports the new state; the event's own
                        // is_favorite flag is not changed here.
                        if (((Integer) holder.heartImageView.getTag()) == R.drawable.empty_heart) {
                            holder.heartImageView.setBackground(context.getResources().getDrawable(R.drawable.full_heart));
                            holder.heartImageView.setTag(R.drawable.full_heart);

                            eventLikedInteractionListener.onFragmentInteraction(eventsList.get(position), true);
                        } else {
                            holder.heartImageView.setBackground(context.getResources().getDrawable(R.drawable.empty_heart));
                            holder.heartImageView.setTag(R.drawable.empty_heart);

                            eventLikedInteractionListener.onFragmentInteraction(eventsList.get(position), false);
                        }
                    }
                });
            } else {
                holder.dotLayout.setVisibility(View.VISIBLE);
                // Non-CUSTOM rows keep the heart's space but hide it, and offer the dot menu
                // instead.
                holder.heartImageView.setVisibility(View.INVISIBLE);
                holder.dotLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PopupMenu pm = new PopupMenu(context, holder.dotLayout);

                        pm.inflate(R.menu.favourites_list_menu);

                        // Hides the call entry, so from this menu only share and delete can be
                        // chosen.
                        MenuItem menuItem = pm.getMenu().findItem(R.id.favourite_call);
                        menuItem.setVisible(false);

                        pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.favourite_share:
                                        // Unlike the heart and row clicks, the menu passes the
                                        // event captured at bind time rather than reading
                                        // eventsList again.
                                        favListener.onFragmentInteraction(DotType.SHARE, event);
                                        return true;
                                    case R.id.favourite_delete:
                                        favListener.onFragmentInteraction(DotType.DELETE, event);
                                        return true;
                                    case R.id.favourite_call:
                                        favListener.onFragmentInteraction(DotType.CALL, event);
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        });
                        pm.show();
                    }
                });
            }
            holder.nameTextView.setText(event.getName());

            // Reset to white here; the cancel check further down sets the colour again.
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            // A one-shot listener: it removes itself on the first layout pass, so the height is
            // recorded once per bind, and the next bind adds a new one.
            holder.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    holder.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (application != null) {
                        application.setItemHeight(holder.rootLayout.getHeight());
                    }
                }
            });

            if (listScreenType == ListScreenType.DISTANCE) {
                holder.dateTextView.setText(AppUtils.getEventPlace(event.getPlace()));
                if (currentLatlng != null) {
                    holder.timeReaminTextView.setVisibility(View.VISIBLE);
                    DecimalFormat df = new DecimalFormat("#.#");
                    // distanceTo returns metres; dividing by 1000 gives km, rounded to one
                    // decimal. For example, 2345 m becomes 2.345, then 2.3 and shows "2.3"; 3000 m
                    // shows "3", because "#.#" drops a trailing zero.
                    double dist = currentLatlng.distanceTo(new LatLng(event.getPlace().getLatitude(), event.getPlace().getLongitude()));
                    dist = dist / 1000;
                    holder.timeReaminTextView.setText(df.format(round(dist, 1)).concat(" ").concat(context.getResources().getString(R.string.distance)));
                } else {
                    holder.timeReaminTextView.setVisibility(View.GONE);
                }
            } else {
                // Non-distance screens show the start–end date range in the language stored under
                // "Accept-Language".
                holder.dateTextView.setText(AppUtils.getDate(event.getStart_time(), event.getEnd_time(), PrefsUtils.getSingleString(context, "Accept-Language")));

                Calendar c = Calendar.getInstance();
                Calendar futureDate = Calendar.getInstance();
                futureDate.setTimeZone(TimeZone.getTimeZone("UTC"));
                // start_time is in seconds, so it is scaled to milliseconds; the UTC calendar
                // feeds only the isTomorrow check.
                futureDate.setTimeInMillis(event.getStart_time() * 1000L);

                // The branches below read element 0 as days, 1 as hours shown with the hour label,
                // and 4 as milliseconds (7200000 ms being two hours).
                long difference[] = AppUtils.printDifference(c.getTimeInMillis(), event.getStart_time());

                // One day ahead and also on the next calendar day gives the "tomorrow" label.
                if (difference[0] == 1 && AppUtils.isTomorrow(futureDate.getTime())) {
                    holder.timeReaminTextView.setVisibility(View.VISIBLE);
                    holder.timeReaminTextView.setText(context.getResources().getString(R.string.date_tomorrow));
                } else if (difference[0] == 0 && (difference[1] > 2 || (difference[1] == 2 && difference[2] > 0))) {
                    // Hungarian puts the number before the unit; other languages add the "in"
                    // prefix.
                    if (PrefsUtils.getSingleString(context, "Accept-Language").equals("hu")) {
                        holder.timeReaminTextView.setText(difference[1] + " " + context.getResources().getString(R.string.date_hour));
                    } else {
                        holder.timeReaminTextView.setText(context.getResources().getString(R.string.date_eng_in)+ " " + difference[1] + context.getResources().getString(R.string.date_hour));
                    }
                    holder.timeReaminTextView.setVisibility(View.VISIBLE);
                } else if (difference[4] <= 7200000 && difference[4] >= 0) {
                    holder.timeReaminTextView.setVisibility(View.VISIBLE);
                    if (PrefsUtils.getSingleString(context, "Accept-Language").equals("hu")) {
                        holder.timeReaminTextView.setText((int) (difference[4] / 1000 / 60) + " " + context.getResources().getString(R.string.date_minute));
                    } else {
                        holder.timeReaminTextView.setText(context.getResources().getString(R.string.date_eng_in) + " " +(int) (difference[4] / 1000 / 60) + context.getResources().getString(R.string.date_minute));
                    }
                } else {
                    holder.timeReaminTextView.setVisibility(View.GONE);
                }
            }

            // The position is captured at bind time and the event is looked up when the row is
            // tapped.
            holder.rootLayout.setOnClickListener(view -> itemInteractionListener.onFragmentInteraction(eventsList.get(position)));


            // Cancelled events take priority over free events: a red label, no tags, and the
            // main_background_color background.
            if (event.isIs_canceled()) {
                holder.tagCancelTextView.setVisibility(View.VISIBLE);
                holder.tagCancelTextView.setText(context.getResources().getString(R.string.label_canceled));
                holder.tagCancelTextView.setTextColor(context.getResources().getColor(R.color.red));
                holder.tagCancelTextView.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_red));

                holder.tagTextView.setVisibility(View.GONE);
                holder.tagTextView2.setVisibility(View.GONE);

                holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.main_background_color));
            } else {
                holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                // Free events show a green label and at most the first tag, never the second.
                if (event.isIs_free()) {
                    holder.tagCancelTextView.setVisibility(View.VISIBLE);
                    holder.tagCancelTextView.setText(context.getResources().getString(R.string.label_free));
                    holder.tagCancelTextView.setTextColor(context.getResources().getColor(R.color.white));
                    holder.tagCancelTextView.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_green));

                    if (event.getTags() != null && event.getTags().size() > 0) {

                        holder.tagTextView.setVisibility(View.VISIBLE);
                        holder.tagTextView.setText(event.getTags().get(0));
                        holder.tagTextView.setBackground(context.getResources().getDrawable(R.drawable.rounded_black_corner));
                        holder.tagTextView2.setVisibility(View.GONE);
                    } else {
                        holder.tagTextView.setVisibility(View.GONE);
                        holder.tagTextView2.setVisibility(View.GONE);
                    }

                } else {
                    // Events that are neither cancelled nor free have no label and show up to two
                    // tags.
                    holder.tagCancelTextView.setVisibility(View.GONE);

                    if (event.getTags() != null && event.getTags().size() > 0) {
                        holder.tagTextView.setVisibility(View.VISIBLE);
                        holder.tagTextView.setText(event.getTags().get(0));
                        holder.tagTextView.setBackground(context.getResources().getDrawable(R.drawable.rounded_black_corner));

                        if (event.getTags().size() > 1) {
                            holder.tagTextView2.setVisibility(View.VISIBLE);
                            holder.tagTextView2.setText(event.getTags().get(1));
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
        }
    }

    public List<Event> getEventsList() {
        // Returns the same list the adapter binds from, not a copy.
        return eventsList;
    }

    public void setEventsList(List<Event> eventsList) {
        // Does not notify the RecyclerView, so the caller must trigger a refresh for the change to
        // appear.
        this.eventsList = eventsList;
    }

    /**
     * Scales by 10^places, rounds half up with Math.round and scales back: round(2.345, 1) gives
     * 23.45, then 23, then 2.3.
     */
    private static double round(double value, int places) {
        double scale = (int) Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    @Override
    public int getItemCount() {

        if (tag.equals(ProgramListFragment.TAG) || tag.equals(FavoriteFragment.TAG) || tag.equals(EventPackageFragment.TAG) || tag.equals(EventsCollectionsFragment.TAG)) {
            return eventsList.size();
        } else if (tag.equals(DashboardFragment.TAG)) {
            if (eventsList.size() < 5) {
                return eventsList.size();
            }
            return 5;
        } else {
            return 1;
        }
    }

    /**
     * Looks up the child views once per inflated row so that binding does not repeat findViewById.
     */
    static class EventsViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout dotLayout;
        private RelativeLayout rootLayout;
        private TagLayout mAutoLabel;

        private TextView dateTextView, timeReaminTextView, nameTextView, tagTextView, tagTextView2, tagCancelTextView;
        private ImageView headerImageView, heartImageView;

        EventsViewHolder(View rootView) {
            super(rootView);

            init();
        }

        private void init() {
            tagCancelTextView = itemView.findViewById(R.id.tagCancelTextView);
            tagTextView = itemView.findViewById(R.id.tagTextView);
            tagTextView2 = itemView.findViewById(R.id.tagTextView2);
            dateTextView = itemView.findViewById(R.id.date_tv);
            timeReaminTextView = itemView.findViewById(R.id.event_time_remain_tv);
            nameTextView = itemView.findViewById(R.id.name_tv);
            headerImageView = itemView.findViewById(R.id.image_iv);
            heartImageView = itemView.findViewById(R.id.heart_iv);
            dotLayout = itemView.findViewById(R.id.fav_dot_lly);
            rootLayout = itemView.findViewById(R.id.root);
            mAutoLabel = itemView.findViewById(R.id.label_view);
        }
    }

    /**
     * Static, so one timestamp is shared by every row and every adapter instance: a heart click in
     * one list blocks the next 400 ms of clicks in all lists.
     */
    private static long LAST_CLICK_TIME = 0;
    /**
     * Debounce window in milliseconds, compared against LAST_CLICK_TIME.
     */
    private final int mDoubleClickInterval = 400;
}
