/*
 * Binds a sectioned list of events. Each SectionedEventModel becomes a header row showing its tag,
 * and each Event becomes a card with a thumbnail, name, date range, countdown label, status and
 * tag chips, and a favourite heart. The library base class maps adapter positions to sections and
 * children, then calls the create and bind methods here. Row taps go to
 * fragmentEventItemInteractionListener. Heart taps flip the icon in place and report the new state
 * to eventLikedInteractionListener. The "Accept-Language" preference is read on every bind and
 * picks the date format and the wording of the countdown.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.intrusoft.sectionedrecyclerview.SectionRecyclerViewAdapter;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.SectionedEventModel;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;
import hu.fenvebex.debrecen.debreceni_programok.utils.TagLayout;

import java.util.Calendar;
import java.util.List;

public class SectionedProgramAdapter extends SectionRecyclerViewAdapter<SectionedEventModel, Event, SectionedProgramAdapter.SectionViewHolder, SectionedProgramAdapter.ChildViewHolder> {

    /**
     * Used for inflation, resources, Glide and preference reads on every bind.
     */
    Context context;
    /**
     * Receives the whole Event when a row's root layout is tapped.
     */
    private ProgramListFragment.FragmentEventItemInteractionListener fragmentEventItemInteractionListener;
    /**
     * Receives the Event with the heart's new state: true when it was just filled, false when it
     * was just emptied.
     */
    private FragmentEventLikedInteractionListener eventLikedInteractionListener;
    /**
     * The list goes to the base class, which derives header and child positions from it; this
     * class itself keeps only the context and the two listeners.
     */
    public SectionedProgramAdapter(Context context, List<SectionedEventModel> sectionedGenreList,
                                   ProgramListFragment.FragmentEventItemInteractionListener fragmentEventItemInteractionListener, FragmentEventLikedInteractionListener eventLikedInteractionListener) {
        super(context, sectionedGenreList);
        this.context = context;
        this.fragmentEventItemInteractionListener = fragmentEventItemInteractionListener;
        this.eventLikedInteractionListener = eventLikedInteractionListener;
    }

    @Override
    public SectionViewHolder onCreateSectionViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_section_header, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.event_list_item, parent, false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindSectionViewHolder(final SectionViewHolder sectionViewHolder, int sectionPosition, SectionedEventModel sectionedGenre) {
        // A header shows only the section model's tag; it holds no other state.
        sectionViewHolder.name.setText(sectionedGenre.getTag());
    }

    @Override
    public void onBindChildViewHolder(final ChildViewHolder childViewHolder, int sectionPosition, int childPosition, final Event event) {
        // An event with an empty or null gallery loads no image, as in the slider adapter.
        String imageURL = event.getGallery() != null && event.getGallery().size() > 0 && event.getGallery().get(0) != null ? event.getGallery().get(0).getThumbnail_url() : null;
        // The favourite dot is hidden on every row of this list, whatever the layout's default.
        childViewHolder.dotLayout.setVisibility(View.GONE);
        // Starting a new Glide load into the view on each bind replaces whatever image a recycled
        // row was showing.
        Glide.with(context).load(imageURL).into(childViewHolder.headerImageView);

        // The drawable id is also stored as the view tag. The heart click handler reads that tag
        // instead of the event, so it must be reset on every bind, or a recycled row would start
        // from the previous event's state.
        if (event.isIs_favorite()) {
            childViewHolder.heartImageView.setBackground(context.getResources().getDrawable(R.drawable.full_heart));
            childViewHolder.heartImageView.setTag(R.drawable.full_heart);
        } else {
            childViewHolder.heartImageView.setBackground(context.getResources().getDrawable(R.drawable.empty_heart));
            childViewHolder.heartImageView.setTag(R.drawable.empty_heart);
        }

        childViewHolder.nameTextView.setText(event.getName());
        // White is only a default; the cancelled branch below overrides it.
        childViewHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        childViewHolder.dateTextView.setText(AppUtils.getDate(event.getStart_time(), event.getEnd_time(), PrefsUtils.getSingleString(context, "Accept-Language")));
        childViewHolder.rootLayout.setOnClickListener(event1 -> fragmentEventItemInteractionListener.onFragmentInteraction(event));

        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarEventDate = Calendar.getInstance();
        calendarEventDate.setTimeInMillis(event.getStart_time()*1000L);
        // printDifference gets the current time in milliseconds and start_time as stored. The
        // branches below read only elements 0, 1 and 4 of its result.
        long[] diifernece = AppUtils.printDifference(calendarNow.getTimeInMillis(), event.getStart_time());

        // The branches are tried in order, so "tomorrow" wins whenever element 0 is 1. Every
        // branch sets the label's visibility, so a reused row never keeps an old countdown.
        if(diifernece[0] == 1){
            childViewHolder.timeReaminTextView.setVisibility(View.VISIBLE);
            childViewHolder.timeReaminTextView.setText(context.getResources().getString(R.string.date_tomorrow));

        }else  if(diifernece[0] == 0 && diifernece[1] > 2) {
            if(PrefsUtils.getSingleString(context, "Accept-Language").equals("hu")){
                childViewHolder. timeReaminTextView.setText( diifernece[1]+" " + context.getResources().getString(R.string.date_hour));
            }else {
                childViewHolder.timeReaminTextView.setText(context.getResources().getString(R.string.date_eng_in) + " " +  diifernece[1]+context.getResources().getString(R.string.date_hour));
            }
            childViewHolder. timeReaminTextView.setVisibility(View.VISIBLE);
        }else  if(diifernece[4] <= 2*60*60*1000 && diifernece[4] >= 0){

            childViewHolder.timeReaminTextView.setVisibility(View.VISIBLE);
            if(PrefsUtils.getSingleString(context, "Accept-Language").equals("hu")){
                childViewHolder.timeReaminTextView.setText((int)(diifernece[4]/1000/60 ) +" " +context.getResources().getString(R.string.date_minute));
            }else {

                childViewHolder. timeReaminTextView.setText(context.getResources().getString(R.string.date_eng_in) + " " + (int)(diifernece[4]/1000/60 ) +context.getResources().getString(R.string.date_minute));
            }

        }else {
            childViewHolder.timeReaminTextView.setVisibility(View.GONE);
        }

        // On every path below, all three chip views (status, first tag, second tag) get an
        // explicit visibility, so a recycled holder shows no leftover chip. A cancelled event
        // shows only the red label, on the alternate background.
        if (event.isIs_canceled()) {
            childViewHolder.tagCancelTextView.setVisibility(View.VISIBLE);
            childViewHolder.tagCancelTextView.setText(context.getResources().getString(R.string.label_canceled));
            childViewHolder.tagCancelTextView.setTextColor(context.getResources().getColor(R.color.red));
            childViewHolder.tagCancelTextView.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_red));
            childViewHolder.tagTextView.setVisibility(View.GONE);
            childViewHolder.tagTextView2.setVisibility(View.GONE);
            childViewHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.main_background_color));
        } else {
            childViewHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            // A free event uses the status chip for a green label, so it shows at most the first
            // tag.
            if (event.isIs_free()) {
                childViewHolder.tagCancelTextView.setVisibility(View.VISIBLE);
                childViewHolder.tagCancelTextView.setText(context.getResources().getString(R.string.label_free));
                childViewHolder.tagCancelTextView.setTextColor(context.getResources().getColor(R.color.white));
                childViewHolder.tagCancelTextView.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_green));

                if (event.getTags() != null && event.getTags().size() > 0) {
                    childViewHolder.tagTextView.setVisibility(View.VISIBLE);
                    childViewHolder.tagTextView.setText(event.getTags().get(0));
                    childViewHolder.tagTextView.setBackground(context.getResources().getDrawable(R.drawable.rounded_black_corner));
                    childViewHolder.tagTextView2.setVisibility(View.GONE);

                } else {
                    childViewHolder.tagTextView.setVisibility(View.GONE);
                    childViewHolder.tagTextView2.setVisibility(View.GONE);
                }
            } else {
                childViewHolder.tagCancelTextView.setVisibility(View.GONE);
                // A non-free event hides the status chip and shows up to two tags; with three
                // tags, only the first two appear.
                if (event.getTags() != null && event.getTags().size() > 0) {
                    childViewHolder.tagTextView.setVisibility(View.VISIBLE);
                    childViewHolder.tagTextView.setText(event.getTags().get(0));
                    childViewHolder.tagTextView.setBackground(context.getResources().getDrawable(R.drawable.rounded_black_corner));

                    if (event.getTags().size() > 1) {
                        childViewHolder.tagTextView2.setVisibility(View.VISIBLE);
                        childViewHolder.tagTextView2.setText(event.getTags().get(1));
                        childViewHolder.tagTextView2.setBackground(context.getResources().getDrawable(R.drawable.rounded_black_corner));
                    } else {
                        childViewHolder.tagTextView2.setVisibility(View.GONE);
                    }
                } else {
                    childViewHolder.tagTextView.setVisibility(View.GONE);
                    childViewHolder.tagTextView2.setVisibility(View.GONE);
                }
            }
        }

        // The handler reads the current state from the tag set during bind, then flips the
        // drawable and the tag in place without a rebind before reporting. The event is the one
        // captured at bind time, and the list data is not changed here.
        childViewHolder.heartImageView.setOnClickListener(v -> {
            if((int)childViewHolder.heartImageView.getTag() == R.drawable.empty_heart){
                childViewHolder.heartImageView.setBackground(context.getResources().getDrawable(R.drawable.full_heart) );
                childViewHolder.heartImageView.setTag(R.drawable.full_heart);
                eventLikedInteractionListener.onFragmentInteraction(event, true);
            }else {
                childViewHolder.heartImageView.setBackground(context.getResources().getDrawable(R.drawable.empty_heart));
                childViewHolder.heartImageView.setTag(R.drawable.empty_heart);
                eventLikedInteractionListener.onFragmentInteraction(event, false);
            }
        });
    }

    /**
     * Holds only the section_header text view.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public SectionViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.section_header);
        }
    }

    /**
     * Looks up the views of event_list_item once per inflation, so binds avoid repeated
     * findViewById calls.
     */
    public static class ChildViewHolder extends RecyclerView.ViewHolder {

        private TextView dateTextView, timeReaminTextView, nameTextView, tagCancelTextView, tagTextView, tagTextView2;
        private ImageView headerImageView, heartImageView;
        private TagLayout mAutoLabel;
        private RelativeLayout rootLayout;
        private LinearLayout dotLayout;

        public ChildViewHolder(View itemView) {
            super(itemView);

            dateTextView = (TextView) itemView.findViewById(R.id.date_tv);
            timeReaminTextView = (TextView) itemView.findViewById(R.id.event_time_remain_tv);
            nameTextView = (TextView) itemView.findViewById(R.id.name_tv);
            tagCancelTextView = (TextView) itemView.findViewById(R.id.tagCancelTextView);
            tagTextView = (TextView) itemView.findViewById(R.id.tagTextView);
            tagTextView2 = (TextView) itemView.findViewById(R.id.tagTextView2);
            headerImageView = (ImageView) itemView.findViewById(R.id.image_iv);
            heartImageView = (ImageView) itemView.findViewById(R.id.heart_iv);
            dotLayout = (LinearLayout) itemView.findViewById(R.id.fav_dot_lly);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.root);
            mAutoLabel = (TagLayout) itemView.findViewById(R.id.label_view);
        }
    }
}
