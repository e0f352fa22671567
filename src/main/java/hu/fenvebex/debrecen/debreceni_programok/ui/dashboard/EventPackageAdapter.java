/*
 * Binds event packages to tiles showing a name and an image, and reports a tapped tile's EPackage
 * to the DashboardFragment's EPackageClickedListener. Real packages show their name and the first
 * gallery thumbnail through Glide. Mock packages show no name and a bundled picture chosen by the
 * stored Accept-Language preference.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hu.fenvebex.debrecen.debreceni_programok.R;
import hu.fenvebex.debrecen.debreceni_programok.data.model.eventPackage.EPackage;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;

import java.util.List;

public class EventPackageAdapter extends RecyclerView.Adapter<EventPackageAdapter.PackageViewholder> {

    public static final String TAG = EventPackageAdapter.class.getName();

    private Context context;
    private List<EPackage> models;
    private DashboardFragment.EPackageClickedListener ePackageClickedListener;

    public EventPackageAdapter(Context context, List<EPackage> models, DashboardFragment.EPackageClickedListener ePackageClickedListener) {
        this.context = context;
        this.models = models;
        this.ePackageClickedListener = ePackageClickedListener;
    }

    @NonNull
    @Override
    public PackageViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_event_package_item, parent, false);
        return new PackageViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewholder viewholder, int position) {

        if (models != null) {
            // Final so the click listener below captures the package bound to this position at
            // bind time.
            final EPackage ep = models.get(position);

            // Mock entries show a bundled image and an empty name.
            if (ep.isMock()) {
                viewholder.nameTv.setText("");
                // Only the exact value hu picks the Hungarian image; any other value, such as en
                // or de, gets the English one.
                if (PrefsUtils.getSingleString(context, "Accept-Language").equals("hu")) {
                    viewholder.packageIv.setImageResource(R.drawable.all_events_img);
                } else {
                    viewholder.packageIv.setImageResource(R.drawable.all_events_en_img);
                }
            } else {
                // Without a thumbnail the image is cleared, so a recycled view shows no other
                // package's picture.
                if (ep.getGallery() != null && ep.getGallery().size() > 0) {
                    // Only the first gallery entry is shown; further images are not used here.
                    Glide.with(context).load(ep.getGallery().get(0).getThumbnail_url()).into(viewholder.packageIv);
                } else Glide.with(context).clear(viewholder.packageIv);
                viewholder.nameTv.setText(ep.getName());
            }

            // Set on every bind, replacing a recycled tile's previous listener, so a tap reports
            // the package currently shown; mock packages are reported too.
            viewholder.rootRly.setOnClickListener((view) -> {
                ePackageClickedListener.onFragmentInteraction(ep);
            });
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Looks up the root layout, name and image once per inflated tile, for reuse across rebinds.
     */
    static class PackageViewholder extends RecyclerView.ViewHolder {

        private RelativeLayout rootRly;
        private TextView nameTv;
        private ImageView packageIv;

        PackageViewholder(View view) {
            super(view);
            init();
        }

        private void init() {
            rootRly = itemView.findViewById(R.id.package_root_rly);
            nameTv = itemView.findViewById(R.id.package_name_tv);
            packageIv = itemView.findViewById(R.id.package_iv);
        }
    }
}
