/*
 * Shows each recent search string as a row, and on a tap hands that string to the listener given
 * by the search fragment, which submits it back into the search field.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.fenvebex.debrecen.debreceni_programok.R;

import java.util.List;

public class RecentSearchAdapter extends RecyclerView.Adapter<RecentSearchAdapter.ViewHolder> {

    /**
     * Kept as the reference passed in. getItemCount reads its size directly, so it must not be
     * null when the RecyclerView asks for a count.
     */
    private List<String> recentList;
    private Context ctx;
    private SearchFragment.FragmentSearchRecentItemInteractionListener fragmentSearchRecentItemInteractionListener;

    public RecentSearchAdapter(Context ctx, List<String> recentList,
                               SearchFragment.FragmentSearchRecentItemInteractionListener fragmentSearchRecentItemInteractionListener) {
        this.ctx = ctx;
        this.recentList = recentList;
        this.fragmentSearchRecentItemInteractionListener = fragmentSearchRecentItemInteractionListener;
    }

    @Override
    public RecentSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Rows are inflated from the parent's context, so the stored ctx is not used here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent_search_item, parent, false);

        return new RecentSearchAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecentSearchAdapter.ViewHolder holder, final int pos) {

        if (recentList != null)
        {
            // Text and click handler are both set on every bind, so a recycled row always reflects
            // the string at its current position.
            holder.nameTv.setText(recentList.get(pos));

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is read again at click time using the position captured at bind, so
                    // the listener gets whatever string is at that index when tapped.
                    fragmentSearchRecentItemInteractionListener.onFragmentInteraction(recentList.get(pos));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return  recentList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTv;
        private RelativeLayout root;

        ViewHolder(View itemView) {
            super(itemView);

            init();
        }

        /**
         * Looks up the row's text view and root layout once per holder.
         */
        private void init()
        {
            nameTv = itemView.findViewById(R.id.recent_search_tv);
            root = itemView.findViewById(R.id.root_rly);
        }
    }

}
