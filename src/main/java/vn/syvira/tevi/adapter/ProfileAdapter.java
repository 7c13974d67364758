/*
 * Feeds a sectioned RecyclerView with two sections, watch history and local notifications, in the
 * declaration order of ProfileHeaderType, so a section index is that enum's ordinal. History
 * videos are packed three to a row, while each notification takes a row of its own. Every header
 * and item view type is a ProfileRowType ordinal, which onCreateViewHolder turns back into a
 * layout. The adapter is itself the click listener for all rows: onClick reads the tapped view's
 * id, converts the RecyclerView adapter position back into a list index and calls the
 * ProfileListener. Callers set the lists and the indicator flag and then refresh the adapter
 * themselves, since the setters trigger no redraw.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.LocalNotificationViewHolder;
import vn.syvira.tevi.adapter.viewholder.LocalNotificationsHeaderViewHolder;
import vn.syvira.tevi.adapter.viewholder.TextWithIconLeftRightViewHolder;
import vn.syvira.tevi.adapter.viewholder.VideoThreeColumnViewHolder;
import vn.syvira.tevi.model.HistoryVideo;
import vn.syvira.tevi.model.LocalNotificationEnt;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.Util;

public class ProfileAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Videos per history row. getItemCount, onBindViewHolder and onClick all divide or multiply by
     * it, and it must match the three cell groups of VideoThreeColumnViewHolder.
     */
    private static final int HISTORY_VIDEOS_COLUMN_SPAN_COUNT = 3;
    /**
     * Ordinals serve as RecyclerView view types for headers and items alike. Reordering the
     * constants changes the numbers but not the mapping, because onCreateViewHolder decodes them
     * with values()[viewType].
     */
    public enum ProfileRowType {
        ROW_HEADER, ROW_LOCAL_NOTIFICATION_HEADER,
        ROW_HISTORY_VIDEO_ITEM, ROW_LOCAL_NOTIFICATION_ITEM,
    }
    /**
     * Each section picks its header row type here. The constant order fixes which section comes
     * first, and onClick assumes history is first, at adapter position 0.
     */
    public enum ProfileHeaderType {
        HISTORY_VIDEOS(ProfileRowType.ROW_HEADER),
        LOCAL_NOTIFICATIONS(ProfileRowType.ROW_LOCAL_NOTIFICATION_HEADER),
        ;
        private ProfileRowType rowType;
        ProfileHeaderType(ProfileRowType rowType) {
            this.rowType = rowType;
        }
        public ProfileRowType getRowType() {
            return rowType;
        }
    }

    public interface ProfileListener {
        void onSectionHistoryVideosClicked();
        void onHistoryVideoClicked(HistoryVideo historyVideo);
        void onSectionLocalNotificationClicked();
        void onLocalNotificationClicked(LocalNotificationEnt localNotificationEnt);
    }

    /**
     * Held only between attach and detach. onClick dereferences it to resolve adapter positions.
     */
    private RecyclerView rvList;
    /**
     * When null, onClick does nothing.
     */
    private ProfileListener listener;

    /**
     * Read when the notifications header binds, so a change shows only after that header is
     * rebound.
     */
    private boolean showLocalNotificationsIndicator;

    public void setLocalNotificationsIndicator(boolean showLocalNotificationsIndicator) {
        this.showLocalNotificationsIndicator = showLocalNotificationsIndicator;
    }

    public void setProfileListener(ProfileListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.rvList = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.rvList = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    private List<HistoryVideo> historyVideoList;
    public List<HistoryVideo> getHistoryVideos() {
        return historyVideoList;
    }
    public void setHistoryVideos(List<HistoryVideo> historyVideoList) {
        // Only stores the reference. Row count and bindings follow the list on the next refresh,
        // and a null list yields zero rows.
        this.historyVideoList = historyVideoList;
    }
    private List<LocalNotificationEnt> localNotificationList;
    public List<LocalNotificationEnt> getLocalNotifications() {
        return localNotificationList;
    }
    public void setLocalNotifications(List<LocalNotificationEnt> localNotificationList) {
        // Stored by reference like the history list, and null counts as empty.
        this.localNotificationList = localNotificationList;
    }

    @Override
    public int getSectionCount() {
        return ProfileHeaderType.values().length;
    }

    @Override
    public int getItemCount(int section) {
        int count = 0;
        ProfileHeaderType headerType = ProfileHeaderType.values()[section];
        switch (headerType) {
            case HISTORY_VIDEOS:
                // Counts rows, not videos: 7 videos give ceil(7 / 3.0) = 3 rows, 6 give 2, and a
                // null list gives 0.
                count = (historyVideoList != null) ? ((int) Math.ceil((historyVideoList.size() / (float) HISTORY_VIDEOS_COLUMN_SPAN_COUNT))) : 0;
                break;

            case LOCAL_NOTIFICATIONS:
                count = (localNotificationList != null) ? localNotificationList.size() : 0;
                break;
        }
        return count;
    }

    @Override
    public int getHeaderViewType(int section) {
        ProfileHeaderType headerType = ProfileHeaderType.values()[section];
        // Header view types come from the same ProfileRowType space as item types, so one switch
        // in onCreateViewHolder serves both.
        return headerType.getRowType().ordinal();
    }

    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        ProfileRowType rowType;
        ProfileHeaderType headerType = ProfileHeaderType.values()[section];
        switch (headerType) {
            case HISTORY_VIDEOS:
                rowType = ProfileRowType.ROW_HISTORY_VIDEO_ITEM;
                break;

            // Every section other than history gets notification rows here.
            default:
                rowType = ProfileRowType.ROW_LOCAL_NOTIFICATION_ITEM;
        }
        return rowType.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        ProfileRowType rowType = ProfileRowType.values()[viewType];

        switch (rowType) {
            case ROW_HEADER:
                holder = new TextWithIconLeftRightViewHolder(
                        inflater.inflate(R.layout.layout_text_with_icon_left_right_padding_top, parent, false)
                );
                // Headers and notification rows listen on the whole row, and onClick tells them
                // apart by the row's root view id.
                holder.itemView.setOnClickListener(this);
                break;

            case ROW_LOCAL_NOTIFICATION_HEADER:
                holder = new LocalNotificationsHeaderViewHolder(
                        inflater.inflate(R.layout.layout_item_local_notifications_header, parent, false)
                );
                holder.itemView.setOnClickListener(this);
                break;

            case ROW_HISTORY_VIDEO_ITEM:
                holder = new VideoThreeColumnViewHolder(
                        inflater.inflate(R.layout.layout_video_three_column_row_item, parent, false)
                );
                VideoThreeColumnViewHolder videoHolder = (VideoThreeColumnViewHolder) holder;
                // Each cell gets its own listener, so the clicked view's id tells which of the
                // three columns was tapped.
                videoHolder.group1.setOnClickListener(this);
                videoHolder.group2.setOnClickListener(this);
                videoHolder.group3.setOnClickListener(this);
                break;

            case ROW_LOCAL_NOTIFICATION_ITEM:
                holder = new LocalNotificationViewHolder(
                        inflater.inflate(R.layout.layout_local_notification_item, parent, false)
                );
                holder.itemView.setOnClickListener(this);
                break;
        }
        return holder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder h, int section) {
        ProfileHeaderType headerType = ProfileHeaderType.values()[section];
        switch (headerType) {
            case HISTORY_VIDEOS:
                TextWithIconLeftRightViewHolder holder = (TextWithIconLeftRightViewHolder) h;
                holder.tvTitle.setText(R.string.history);
                break;

            case LOCAL_NOTIFICATIONS:
                LocalNotificationsHeaderViewHolder notifHolder = (LocalNotificationsHeaderViewHolder) h;
                notifHolder.tvTitle.setText(R.string.notice);
                // The right-hand drawable is the new badge when the flag is set. Passing 0 clears
                // it, so a rebound header drops an old badge.
                notifHolder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, showLocalNotificationsIndicator ? R.drawable.ic_new : 0, 0);
                break;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int section, int relativePosition, int absolutePosition) {
        ProfileHeaderType headerType = ProfileHeaderType.values()[section];
        switch (headerType) {
            case HISTORY_VIDEOS:
                VideoThreeColumnViewHolder holder = (VideoThreeColumnViewHolder) h;
                // Row r shows videos 3r, 3r+1 and 3r+2. With 7 videos, row 2 maps to 6, 7 and 8,
                // so only the first cell is filled.
                int pos1 = relativePosition * HISTORY_VIDEOS_COLUMN_SPAN_COUNT;
                int pos2 = pos1 + 1;
                int pos3 = pos2 + 1;
                HistoryVideo video;
                if (pos1 < historyVideoList.size()) {
                    video = historyVideoList.get(pos1);
                    holder.group1.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(video.getThumbnailUrl(), R.drawable.bg_video_channel_default_small, ImageLoader.ImageSize.MEDIA_THUMBNAIL, holder.ivThumbnail1);
                    holder.tvDuration1.setText(Util.formatDuration(video.getDuration()));
                    holder.tvVideoTitle1.setText(video.getTitle());
                } else {
                    // INVISIBLE rather than GONE keeps the empty cell's space, so the filled cells
                    // stay in their columns. These else branches also hide cells left visible by a
                    // recycled holder.
                    holder.group1.setVisibility(View.INVISIBLE);
                }
                if (pos2 < historyVideoList.size()) {
                    video = historyVideoList.get(pos2);
                    holder.group2.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(video.getThumbnailUrl(), R.drawable.bg_video_channel_default_small, ImageLoader.ImageSize.MEDIA_THUMBNAIL, holder.ivThumbnail2);
                    holder.tvDuration2.setText(Util.formatDuration(video.getDuration()));
                    holder.tvVideoTitle2.setText(video.getTitle());
                } else {
                    holder.group2.setVisibility(View.INVISIBLE);
                }
                if (pos3 < historyVideoList.size()) {
                    video = historyVideoList.get(pos3);
                    holder.group3.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(video.getThumbnailUrl(), R.drawable.bg_video_channel_default_small, ImageLoader.ImageSize.MEDIA_THUMBNAIL, holder.ivThumbnail3);
                    holder.tvDuration3.setText(Util.formatDuration(video.getDuration()));
                    holder.tvVideoTitle3.setText(video.getTitle());
                } else {
                    holder.group3.setVisibility(View.INVISIBLE);
                }
                break;

            case LOCAL_NOTIFICATIONS:
                // Notifications are one per row, so the relative position is the list index
                // directly.
                LocalNotificationEnt localNotificationEnt = localNotificationList.get(relativePosition);
                LocalNotificationViewHolder notifViewHolder = (LocalNotificationViewHolder) h;
                ImageLoader.loadImage(localNotificationEnt.thumbnailUrl, R.drawable.bg_video_channel_default_small, ImageLoader.ImageSize.MEDIA_THUMBNAIL, notifViewHolder.ivThumbnail);
                notifViewHolder.tvMessage.setText(localNotificationEnt.description);
                notifViewHolder.tvDate.setText(Util.formatDate(localNotificationEnt.time));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.rootView:
                    // Views with id rootView are section headers: position 0 is the history
                    // header, and any other position is the notifications header.
                    int position = rvList.getChildAdapterPosition(v);
                    if (position == 0) {
                        listener.onSectionHistoryVideosClicked();
                    } else {
                        listener.onSectionLocalNotificationClicked();
                    }
                    break;

                case R.id.local_notification_rootView:
                    position = rvList.getChildAdapterPosition(v);
                    // offset past the rows shown above the first notification item: the two
                    // headers and every history row
                    position -= getItemCount(ProfileHeaderType.HISTORY_VIDEOS.ordinal()) + 2;
                    // Example: with 7 videos (3 rows), the first notification sits at adapter
                    // position 5, and 5 - (3 + 2) = 0.
                    LocalNotificationEnt localNotificationEnt = localNotificationList.get(position);
                    listener.onLocalNotificationClicked(localNotificationEnt);
                    break;

                case R.id.video_three_column_group1:
                    // getChildAdapterPosition needs the row's root view, so the tapped cell is
                    // walked up to video_three_column_rootView. The decrement removes the history
                    // header at position 0, and row r starts at video 3r.
                    position = rvList.getChildAdapterPosition(Util.getRootView(v, R.id.video_three_column_rootView));
                    position--;
                    position *= HISTORY_VIDEOS_COLUMN_SPAN_COUNT;
                    // Example: a tap in the first cell at adapter position 2 gives (2 - 1) * 3 =
                    // 3, the fourth video.
                    HistoryVideo video = historyVideoList.get(position);
                    listener.onHistoryVideoClicked(video);
                    break;

                case R.id.video_three_column_group2:
                    position = rvList.getChildAdapterPosition(Util.getRootView(v, R.id.video_three_column_rootView));
                    position--;
                    position *= HISTORY_VIDEOS_COLUMN_SPAN_COUNT;
                    // Second column: one past the row's first video.
                    position++;
                    video = historyVideoList.get(position);
                    listener.onHistoryVideoClicked(video);
                    break;

                case R.id.video_three_column_group3:
                    position = rvList.getChildAdapterPosition(Util.getRootView(v, R.id.video_three_column_rootView));
                    position--;
                    position *= HISTORY_VIDEOS_COLUMN_SPAN_COUNT;
                    // Third column: two past the row's first video. At adapter position 3 this
                    // gives (3 - 1) * 3 + 2 = 8.
                    position += 2;
                    video = historyVideoList.get(position);
                    listener.onHistoryVideoClicked(video);
                    break;
            }
        }
    }
}
