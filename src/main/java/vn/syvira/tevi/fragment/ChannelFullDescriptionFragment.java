/*
 * Shows a channel's name, formatted view count and full description inside the panel that
 * ChannelDetailFragment slides in. The channel is stored as a JSON string in the arguments by
 * newInstance and parsed back in createPresenter. A new view state notifies the presenter, which
 * fills the views through displayChannel. Tapping the title group is reported to the presenter as
 * onTitleClicked.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.presenter.ChannelFullDescriptionPresenter;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.ChannelFullDescriptionView;

public class ChannelFullDescriptionFragment
        extends BaseFragment<ChannelFullDescriptionView, ChannelFullDescriptionPresenter>
        implements ChannelFullDescriptionView, View.OnClickListener {
    private static final String ARG_CHANNEL = "channel";

    private TextView tvChannelTitle, tvChannelViewed, tvDescription;
    private ViewGroup groupTitle;

    /**
     * Serializes the channel with the shared Gson instance under ARG_CHANNEL, so the arguments
     * alone can rebuild the fragment.
     */
    public static ChannelFullDescriptionFragment newInstance(Channel channel) {
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL, TeviApplication.GSON.toJson(channel));

        ChannelFullDescriptionFragment fragment = new ChannelFullDescriptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_channel_detail_full_description;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        groupTitle = (ViewGroup) view.findViewById(R.id.channel_detail_full_description_groupTitle);
        groupTitle.setOnClickListener(this);
        tvChannelTitle = (TextView) view.findViewById(R.id.channel_detail_title_bar_tvChannelTitle);
        tvChannelViewed = (TextView) view.findViewById(R.id.channel_detail_title_bar_tvChannelViewed);
        tvDescription = (TextView) view.findViewById(R.id.channel_detail_full_description_tvDescription);
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void displayChannel(Channel channel) {
        tvChannelTitle.setText(channel.name);
        // The view count is formatted by Util.formatNumberToPrettyString with a second argument of
        // 0 before it is displayed.
        tvChannelViewed.setText(Util.formatNumberToPrettyString(channel.viewed, 0));
        tvDescription.setText(channel.description);
    }

    @NonNull
    @Override
    public ChannelFullDescriptionPresenter createPresenter() {
        // Parses a new Channel from the arguments, so the presenter works on a copy; this requires
        // creation through newInstance.
        String data = getArguments().getString(ARG_CHANNEL);
        return new ChannelFullDescriptionPresenter(TeviApplication.GSON.fromJson(data, Channel.class));
    }

    @Override
    public void onClick(View v) {
        // The title group is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.channel_detail_full_description_groupTitle:
                getPresenter().onTitleClicked();
                break;
        }
    }
}
