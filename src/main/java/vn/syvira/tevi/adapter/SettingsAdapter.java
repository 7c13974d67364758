/*
 * Drives a fixed settings list whose rows are the constants of SettingsItemType in declaration
 * order, so a row's adapter position equals its enum ordinal. Each row constant names one of three
 * layouts through SettingsItemViewType. Toggle rows read and write preferences through PrefUtil,
 * and arrow rows pass taps on to a SettingsListener. The click and toggle callbacks turn a view
 * back into a position through rvList, which is only set while the adapter is attached to a
 * RecyclerView.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rey.material.widget.Switch;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.TextLeftRightViewHolder;
import vn.syvira.tevi.adapter.viewholder.TextToggleViewHolder;
import vn.syvira.tevi.adapter.viewholder.TextWithIconLeftRightViewHolder;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.util.Util;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Switch.OnCheckedChangeListener, View.OnClickListener {

    /**
     * onClick returns early while this is null, so arrow-row taps are dropped until a listener is
     * set.
     */
    private SettingsListener listener;
    /**
     * Kept from attach to detach so the shared callbacks can map a tapped view back to its adapter
     * position; it is cleared on detach.
     */
    private RecyclerView rvList;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rvList = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        rvList = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public void setSettingsListener(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        // viewType is the ordinal returned by getItemViewType, so indexing values() recovers the
        // layout kind; for example, FEEDBACK gives TEXT_ARROW, whose ordinal is 1.
        SettingsItemViewType itemType = SettingsItemViewType.values()[viewType];
        switch (itemType) {
            case TEXT_TOGGLE:
                view = inflater.inflate(R.layout.layout_settings_item_text_toggle, parent, false);
                TextToggleViewHolder textToggleViewHolder = new TextToggleViewHolder(view);
                // This one adapter listens to every switch, so no row is captured here;
                // onCheckedChanged works the row out later from the view.
                textToggleViewHolder.toggle.setOnCheckedChangeListener(this);
                holder = textToggleViewHolder;
                break;
            case TEXT_ARROW:
                view = inflater.inflate(R.layout.layout_text_with_icon_left_right_padding_top, parent, false);
                TextWithIconLeftRightViewHolder arrowViewHolder = new TextWithIconLeftRightViewHolder(view);
                // Every arrow row hides the indicator when it is created, and binding never shows
                // it again.
                arrowViewHolder.indicator.setVisibility(View.GONE);
                // The listener sits on the row's root view, so a tap anywhere on the row reaches
                // onClick.
                arrowViewHolder.itemView.setOnClickListener(this);
                holder = arrowViewHolder;
                break;
            case TEXT_LEFT_RIGHT:
                view = inflater.inflate(R.layout.layout_settings_item_text_2_lines, parent, false);
                // No listener is attached here, so the support phone row only displays text.
                holder = new TextLeftRightViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes SettingsItemType directly because getItemCount and getItemViewType
        // use the same one-row-per-constant mapping; reordering the constants reorders the rows.
        SettingsItemType itemType = SettingsItemType.values()[position];
        switch (itemType) {
            case ALLOW_3G:
                TextToggleViewHolder toggleViewHolder = (TextToggleViewHolder) holder;
                toggleViewHolder.tvTitle.setText(R.string.allow_3g);
                // Goes through internalCheck so that loading the stored value into a recycled
                // switch does not fire onCheckedChanged and write the same value back.
                internalCheck(toggleViewHolder.toggle, PrefUtil.getAllowDownloadVia3G());
                break;
            case ALLOW_NOTIF:
                toggleViewHolder = (TextToggleViewHolder) holder;
                toggleViewHolder.tvTitle.setText(R.string.allow_notif);
                internalCheck(toggleViewHolder.toggle, PrefUtil.getAllowNotification());
                break;
            case FEEDBACK:
                TextWithIconLeftRightViewHolder arrowViewHolder = (TextWithIconLeftRightViewHolder) holder;
                // FEEDBACK keeps the layout's top margin, set again because a recycled holder may
                // carry the zero margin of RATE_APP or RELATED_APP.
                arrowViewHolder.setMarginTop((int) holder.itemView.getResources().getDimension(R.dimen.padding_normal));
                arrowViewHolder.tvTitle.setText(R.string.feedback);
                break;
            case RATE_APP:
                arrowViewHolder = (TextWithIconLeftRightViewHolder) holder;
                // Only RATE_APP and RELATED_APP set a zero top margin.
                arrowViewHolder.setMarginTop(0);
                arrowViewHolder.tvTitle.setText(R.string.rate_app);
                break;
            case RELATED_APP:
                arrowViewHolder = (TextWithIconLeftRightViewHolder) holder;
                arrowViewHolder.setMarginTop(0);
                arrowViewHolder.tvTitle.setText(R.string.related_app);
                break;
            case SUPPORT_PHONE:
                TextLeftRightViewHolder leftRightViewHolder = (TextLeftRightViewHolder) holder;
                leftRightViewHolder.tvLeft.setText(R.string.support_user);
                leftRightViewHolder.tvRight.setText(TeviApplication.hotLine);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One row per constant, which is six rows.
        return SettingsItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 5 is SUPPORT_PHONE, whose layout is TEXT_LEFT_RIGHT with ordinal
        // 2.
        return SettingsItemType.values()[position].getViewType().ordinal();
    }

    @Override
    public void onCheckedChanged(Switch view, boolean checked) {
        // Toggle rows are resolved through the id settings_item_rootView, and the view found that
        // way is what getChildAdapterPosition is asked about.
        View rootView = Util.getRootView(view, R.id.settings_item_rootView);
        int position = rvList.getChildAdapterPosition(rootView);
        // A view with no adapter position gives NO_POSITION (-1). Returning here keeps -1 from
        // being used to index values().
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        SettingsItemType itemType = SettingsItemType.values()[position];
        // Only the two toggle rows write preferences; any other row is ignored.
        switch (itemType) {
            case ALLOW_3G:
                PrefUtil.setAllowDownloadVia3G(checked);
                break;
            case ALLOW_NOTIF:
                PrefUtil.setAllowNotification(checked);
        }
    }

    // Updates the switch without triggering the change listener
    private void internalCheck(Switch toggle, boolean checked) {
        // The listener must be put back afterwards, or later changes the user makes to this switch
        // would not be saved.
        toggle.setOnCheckedChangeListener(null);
        toggle.setCheckedImmediately(checked);
        toggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        // Arrow rows are resolved through the id rootView, which differs from the id used for
        // toggle rows.
        View rootView = Util.getRootView(v, R.id.rootView);
        int position = rvList.getChildAdapterPosition(rootView);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        SettingsItemType itemType = SettingsItemType.values()[position];
        switch (itemType) {
            case FEEDBACK:
                listener.onFeedBackClicked();
                break;
            case RATE_APP:
                listener.onRateAppClicked();
                break;
            case RELATED_APP:
                listener.onRelatedAppClicked();
                break;
        }
    }

    /**
     * The declaration order fixes the row order and each row's position, and each constant carries
     * the layout kind its row uses.
     */
    public enum SettingsItemType {
        ALLOW_3G(SettingsItemViewType.TEXT_TOGGLE),
        ALLOW_NOTIF(SettingsItemViewType.TEXT_TOGGLE),
        FEEDBACK(SettingsItemViewType.TEXT_ARROW),
        RATE_APP(SettingsItemViewType.TEXT_ARROW),
        RELATED_APP(SettingsItemViewType.TEXT_ARROW),
        SUPPORT_PHONE(SettingsItemViewType.TEXT_LEFT_RIGHT);

        private SettingsItemViewType viewType;

        SettingsItemType(SettingsItemViewType viewType) {
            this.viewType = viewType;
        }

        public SettingsItemViewType getViewType() {
            return viewType;
        }
    }

    /**
     * These ordinals are the view-type ints; onCreateViewHolder and getItemViewType both go
     * through ordinal(), so the two stay in step.
     */
    public enum SettingsItemViewType {
        TEXT_TOGGLE,
        TEXT_ARROW,
        TEXT_LEFT_RIGHT;
    }

    public interface SettingsListener {
        void onFeedBackClicked();

        void onRateAppClicked();

        void onRelatedAppClicked();
    }
}
