/*
 * Caches the icon, title, description and download button of one related-app row, each found once
 * when the holder is built.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vn.syvira.tevi.R;

public class RelatedAppViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivIcon;
    public TextView tvTitle;
    public TextView tvDes;
    public Button btnDownload;

    public RelatedAppViewHolder(View itemView) {
        super(itemView);

        ivIcon = (ImageView) itemView.findViewById(R.id.related_app_ivIcon);
        tvTitle = (TextView) itemView.findViewById(R.id.related_app_tvTitle);
        tvDes = (TextView) itemView.findViewById(R.id.related_app_tvDes);
        // The holder sets no click listener on the download button; any handler comes from the
        // code that binds the row.
        btnDownload = (Button) itemView.findViewById(R.id.related_app_btnDownload);
    }
}
