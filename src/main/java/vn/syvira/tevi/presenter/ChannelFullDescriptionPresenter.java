/*
 * Shows the channel it was given in a full-description view. A title tap posts
 * HideChannelFullDescriptionEvent, which ChannelDetailPresenter handles by hiding that
 * description.
 */
package vn.syvira.tevi.presenter;

import org.greenrobot.eventbus.EventBus;

import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.eventbus.HideChannelFullDescriptionEvent;
import vn.syvira.tevi.view.ChannelFullDescriptionView;

public class ChannelFullDescriptionPresenter extends BasePresenter<ChannelFullDescriptionView> {

    private Channel channel;

    public ChannelFullDescriptionPresenter(Channel channel) {
        this.channel = channel;
    }

    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            getView().displayChannel(channel);
        }
    }

    public void onTitleClicked() {
        if (isViewAttached()) {
            EventBus.getDefault().post(new HideChannelFullDescriptionEvent());
        }
    }
}
