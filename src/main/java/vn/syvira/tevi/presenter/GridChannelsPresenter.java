/*
 * Contract for a channel grid presenter covering first-view setup, initial and paged loading, and
 * channel clicks.
 */
package vn.syvira.tevi.presenter;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;

import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.view.GridChannelsView;

public interface GridChannelsPresenter extends MvpPresenter<GridChannelsView> {

    void onNewViewStateInstance();

    void loadData();

    void loadMoreData();

    void onChannelClicked(Channel channel);
}
