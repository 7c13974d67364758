/*
 * Lists related apps, each with an icon, name, description and one button. The button either opens
 * the app or leads to its download, depending on whether Util finds the app installed from its
 * store link. It carries the row position in its tag, and the two shared click listeners read that
 * tag to find the RelatedApp in the current list.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.RelatedAppViewHolder;
import vn.syvira.tevi.model.network.RelatedApp;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

public class RelatedAppAdapter extends RecyclerView.Adapter<RelatedAppViewHolder> {
    /**
     * Starts empty. setData stores the given reference, possibly null, which getItemCount treats
     * as empty, and does not refresh the list.
     */
    private List<RelatedApp> apps = new ArrayList<>();
    public void setData(List<RelatedApp> apps) {
        this.apps = apps;
    }

    @Override
    public RelatedAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_related_app_item, parent, false);
        return new RelatedAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RelatedAppViewHolder holder, int position) {
        RelatedApp app = apps.get(position);
        ImageLoader.loadImage(app.iconUrl, R.drawable.shape_transparent, ImageLoader.ImageSize.SELF_SIZE, holder.ivIcon);
        holder.tvTitle.setText(app.appName);
        holder.tvDes.setText(app.description);
        // Rewritten on every bind, so a recycled button points at its current row. Both listeners
        // cast the tag back to int.
        holder.btnDownload.setTag(position);
        // Install state is checked at bind time, so the button changes on screen only when the row
        // is rebound.
        if (Util.checkAppInstalledByStoreUrl(holder.btnDownload.getContext(), app.linkDown)) {
            holder.btnDownload.setText(R.string.open_app);
            holder.btnDownload.setBackgroundResource(R.drawable.selector_button_blue);
            holder.btnDownload.setOnClickListener(onOpenAppListener);
        } else {
            holder.btnDownload.setText(R.string.download);
            holder.btnDownload.setBackgroundResource(R.drawable.selector_button_green);
            holder.btnDownload.setOnClickListener(onOpenDownloadAppListener);
        }
    }

    @Override
    public int getItemCount() {
        return apps != null ? apps.size() : 0;
    }

    private View.OnClickListener onOpenDownloadAppListener = v -> {
        int position = (int) v.getTag();
        RelatedApp app = apps.get(position);
        Util.showDownloadAppByStoreUrl(v.getContext(), app.linkDown);
    };

    private View.OnClickListener onOpenAppListener = v -> {
        int position = (int) v.getTag();
        RelatedApp app = apps.get(position);
        Util.openAppByStoreUrl(v.getContext(), app.linkDown);
    };
}
