/*
 * Drives a channel detail screen from a channel parsed out of JSON. It shows that copy at once,
 * then replaces it with a copy fetched from the network. Taps on back, share, follow, more, genre
 * and artist become view calls, MainActivity calls or EventBus posts. Follow state lives in the
 * one channel object held here. It is kept in step across screens through SubscribeChannelEvent,
 * which this presenter both posts and receives while it is registered, from attachView to
 * detachView.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action0;

import vn.syvira.tevi.R;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.Genre;
import vn.syvira.tevi.model.UserAccount;
import vn.syvira.tevi.model.eventbus.HideChannelFullDescriptionEvent;
import vn.syvira.tevi.model.eventbus.ShareFbEvent;
import vn.syvira.tevi.model.eventbus.ShowArtistDetailEvent;
import vn.syvira.tevi.model.eventbus.ShowGenreEvent;
import vn.syvira.tevi.model.eventbus.SubscribeChannelEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.ChannelDetailView;

public class ChannelDetailPresenter extends BasePresenter<ChannelDetailView> {
    /**
     * Replaced whole by a successful detail fetch, and its isSubscribed flag is changed in place
     * by the follow flow and by incoming events. This same instance is what gets posted in
     * SubscribeChannelEvent.
     */
    private Channel channel;

    public ChannelDetailPresenter(String channelJson) {
        // Parsed with the application's shared Gson instance, so the JSON must match the Channel
        // model's field names.
        this.channel = TeviApplication.GSON.fromJson(channelJson, Channel.class);
    }

    public Channel getChannel() {
        return channel;
    }

    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            // Casting the view to Fragment means any ChannelDetailView given to this presenter
            // must also be a Fragment, or this throws ClassCastException.
            Util.notifyGA(((Fragment) getView()).getContext(), "Android.Channel");
            // Showing the parsed copy first gives the screen content before the network answers.
            // getChannelDetail then redraws with the fuller record.
            getView().displayChannelDetail(channel);
            getChannelDetail();
        }
    }

    public void getChannelDetail() {
        if (isViewAttached()) {
            addSubscription(
                    NetworkService.getChannelDetail(channel.id)
                            .doOnSubscribe(new Action0() {
                                @Override
                                public void call() {
                                    // Loading shows when the request is subscribed to. Both onNext
                                    // and onError hide it again, so a failed fetch does not leave
                                    // the spinner up.
                                    getView().showLoading();
                                }
                            })
                            .subscribe(new SubscriberImpl<Channel>() {
                                @Override
                                public void onNext(Channel channelDetail) {
                                    // The server copy replaces the local one, including
                                    // isSubscribed, so any follow change made before this answer
                                    // arrives is overwritten by the server's value.
                                    channel = channelDetail;
                                    getView().hideLoading();
                                    getView().displayChannelDetail(channel);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    getView().hideLoading();
                                    // On failure the earlier copy stays on screen; only a message
                                    // is shown.
                                    getView().showCrouton(R.string.get_channel_detail_fail, false);
                                }
                            })
            );
        }
    }

    public void onBtnBackPressed() {
        if (isViewAttached()) {
            ((Fragment) getView()).getActivity().onBackPressed();
        }
    }

    public void onBtnShareClicked() {
        if (isViewAttached()) {
            // The share sheet is offered only when the channel has a share link. A null or empty
            // link gets a message instead.
            if (Util.isNullOrEmpty(channel.linkShare)) {
                getView().showCrouton(R.string.channel_link_share_empty, false);
            } else {
                getView().showActionSheetShareOptions();
            }
        }
    }

    public void onShareOptionsClicked(int position) {
        if (isViewAttached()) {
            // The position follows the share sheet's order: 0 posts a Facebook share event, 1
            // copies the link through MainActivity, and any other index does nothing. The cast
            // requires the hosting activity to be MainActivity.
            switch (position) {
                case 0:
                    EventBus.getDefault().post(new ShareFbEvent(channel.linkShare));
                    break;
                case 1:
                    ((MainActivity) ((Fragment) getView()).getActivity()).copyLink(channel.linkShare);
                    break;
                default:
                    break;
            }
        }
    }

    public void onBtnFollowClicked() {
        if (isViewAttached()) {
            addSubscription(
                    ((MainActivity) ((Fragment) getView()).getActivity()).loginWithDialogIfNeed()
                            .subscribe(new SubscriberImpl<UserAccount>() {
                                @Override
                                public void onNext(UserAccount userAccount) {
                                    // The current local flag picks the direction: subscribed means
                                    // unsubscribe, otherwise subscribe.
                                    if (channel.isSubscribed) {
                                        addSubscription(
                                                NetworkService.unsubscribeChannel(channel.id)
                                                        .subscribe(new SubscriberImpl<Boolean>() {
                                                            @Override
                                                            public void onNext(Boolean success) {
                                                                // A false answer leaves isSubscribed unchanged and
                                                                // posts no event, so the follow icon keeps its
                                                                // state.
                                                                if (success) {
                                                                    channel.isSubscribed = false;

                                                                    getView().showCrouton(R.string.unfollow_channel_success, true);
                                                                    EventBus.getDefault().post(new SubscribeChannelEvent(channel));
                                                                } else {
                                                                    getView().showCrouton(R.string.unfollow_channel_fail, false);
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                // On an error the flag is set back to true and
                                                                // posted, so this screen and others redraw the icon
                                                                // as still followed.
                                                                channel.isSubscribed = true;
                                                                getView().showCrouton(R.string.unfollow_channel_fail, false);
                                                                EventBus.getDefault().post(new SubscribeChannelEvent(channel));
                                                            }
                                                        })
                                        );
                                    } else {
                                        Util.notifyGA(((Fragment) getView()).getContext(), "Android_channel_follow");

                                        addSubscription(
                                                NetworkService.subscribeChannel(channel.id)
                                                        .subscribe(new SubscriberImpl<Boolean>() {
                                                            @Override
                                                            public void onNext(Boolean success) {
                                                                // The server's answer is stored as is: true marks
                                                                // the channel followed, while false keeps it
                                                                // unfollowed but still posts the event.
                                                                channel.isSubscribed = success;
                                                                getView().showCrouton(success ? R.string.follow_channel_success : R.string.follow_channel_fail, success);
                                                                EventBus.getDefault().post(new SubscribeChannelEvent(channel));
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                channel.isSubscribed = false;
                                                                getView().showCrouton(R.string.follow_channel_fail, false);
                                                                EventBus.getDefault().post(new SubscribeChannelEvent(channel));
                                                            }
                                                        })
                                        );
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    getView().showCrouton(R.string.login_fail, false);
                                }
                            })
            );
        }
    }

    public void onDescriptionBtnMoreClicked() {
        if (isViewAttached()) {
            getView().showFullDescription(channel);
        }
    }

    public void onGenreClicked(Genre genre) {
        if (isViewAttached()) {
            EventBus.getDefault().post(new ShowGenreEvent(genre));
        }
    }

    public void onArtistClicked(Artist artist) {
        if (isViewAttached()) {
            EventBus.getDefault().post(new ShowArtistDetailEvent(artist));
        }
    }

    @Override
    public void attachView(ChannelDetailView view) {
        super.attachView(view);
        // The icon is never changed directly after a follow call. The SubscribeChannelEvent posted
        // there comes back to this registered handler, which calls changeBtnFollowIcon.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Unregistering before the base detach stops bus events from arriving during teardown.
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeChannelEvent(SubscribeChannelEvent event) {
        // Matching is by id, not by object, because the event may carry another screen's copy of
        // the same channel. Example: channel "7" followed elsewhere updates this screen only when
        // this channel's id is also "7".
        if (isViewAttached() && channel.id.equals(event.channel.id)) {
            channel.isSubscribed = event.channel.isSubscribed;
            getView().changeBtnFollowIcon(channel.isSubscribed);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideChannelFullDescriptionEvent(HideChannelFullDescriptionEvent event) {
        if (isViewAttached()) {
            // ChannelFullDescriptionPresenter posts this event when its title is tapped.
            getView().hideFullDescription();
        }
    }
}
