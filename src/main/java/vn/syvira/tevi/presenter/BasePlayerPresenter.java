/*
 * Sets the player screen's layout: it switches between portrait and fullscreen landscape UI, maps
 * orientation choices to Activity orientation constants, and handles maximize, minimize,
 * orientation and picture-in-picture events from the default EventBus. Subclasses supply playVideo
 * and use the video and start position fields. Registration happens in attachView and is undone in
 * detachView, so events posted while detached do not reach these handlers.
 */
package vn.syvira.tevi.presenter;

import android.content.pm.ActivityInfo;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.syvira.tevi.base.OrientationManager.ScreenOrientation;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.eventbus.MaximizePlayerEvent;
import vn.syvira.tevi.model.eventbus.MinimizePlayerEvent;
import vn.syvira.tevi.model.eventbus.PIPEvent;
import vn.syvira.tevi.model.eventbus.RequestOrientationEvent;
import vn.syvira.tevi.model.eventbus.ShowHomeLauncherEvent;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.PlayerView;

public abstract class BasePlayerPresenter<V extends PlayerView> extends BasePresenter<V> {

    protected Video video;
    protected int startPosition;

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public abstract void playVideo(String videoId);

    /**
     * A fresh view starts in the non-fullscreen size with the orientation manager on, gestures
     * hidden and video taps listened to.
     */
    public void onNewViewStateInstance() {
        if (!isViewAttached()) return;
        getView().resizeMediaPlayer(false);
        getView().enableOrientationManager();
        getView().hideGroupGesture();
        getView().listenToVideoViewClick();
    }

    /**
     * Portrait UI is restored before the orientation manager is turned off.
     */
    public void onDestroyView() {
        if (!isViewAttached()) return;
        changeUIToPortrait();
        getView().disableOrientationManager();
    }

    public void onPlayerClosed() {
        if (!isViewAttached()) return;
        getView().hidePlayer();
    }

    public void onPlayerMaximized() {

    }

    public void onPlayerMinimized() {
        if (!isViewAttached()) return;
        if (getView().isShowMediaControls()) {
            getView().hideMediaControls(true);
        }
    }

    /**
     * REVERSED_PORTRAIT matches no case here, so it requests no orientation.
     */
    public void requestOrientation(ScreenOrientation screenOrientation) {
        if (!isViewAttached()) return;
        switch (screenOrientation) {
            case PORTRAIT:
                getView().requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case LANDSCAPE:
            case REVERSED_LANDSCAPE:
                getView().requestOrientation(screenOrientation == ScreenOrientation.LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    /**
     * Both portrait variants give the portrait UI; each landscape variant goes fullscreen on its
     * own side.
     */
    public void onOrientationChange(ScreenOrientation screenOrientation) {
        switch (screenOrientation) {
            case PORTRAIT:
            case REVERSED_PORTRAIT:
                changeUIToPortrait();
                break;
            case LANDSCAPE:
            case REVERSED_LANDSCAPE:
                changeUIToFullscreen(screenOrientation);
                break;
        }
    }

    /**
     * Turns gestures off and video-tap listening back on, and requests portrait before resizing
     * the player to its non-fullscreen size.
     */
    protected void changeUIToPortrait() {
        if (!isViewAttached()) return;
        getView().setStatusBarVisibility(true);
        getView().setOrientation(ScreenOrientation.PORTRAIT);
        getView().hideVideoTopTitle();
        getView().changeBtnOrientationIcon(false);
        getView().enableDragVideoView();
        getView().hideGroupGesture();
        getView().listenToVideoViewClick();
        getView().listenToSystemUiVisibilityChange();
        requestOrientation(ScreenOrientation.PORTRAIT);
        getView().resizeMediaPlayer(false);
    }

    /**
     * Does nothing while minimized. If the player is not maximized it only maximizes and returns,
     * so going fullscreen takes another call once maximized. Fullscreen swaps video-tap listening
     * for the gesture group.
     */
    protected void changeUIToFullscreen(ScreenOrientation screenOrientation) {
        if (!isViewAttached() || getView().isPlayerMinimized()) return;
        if (!getView().isPlayerMaximized()) {
            getView().maximizePlayer();
            return;
        }
        getView().setStatusBarVisibility(false);
        getView().setOrientation(screenOrientation);
        getView().showVideoTopTitle();
        getView().changeBtnOrientationIcon(true);
        getView().disableDragVideoView();
        getView().showGroupGesture();
        getView().removeListenToVideoViewClick();
        requestOrientation(screenOrientation);
        getView().resizeMediaPlayer(true);
    }

    /**
     * When the status bar reappears (FULLSCREEN flag cleared) outside portrait, it is hidden again
     * after 2000 ms unless the player has returned to portrait by then.
     */
    public void onSystemUiVisibilityChange(int visibility) {
        if (!isViewAttached()) return;
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            if (!getView().isPlayerInPortrait()) {
                addSubscription(Util.delayExecute(2000).subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long tick) {
                        if (getView().isPlayerInPortrait()) return;
                        getView().setStatusBarVisibility(false);
                    }
                }));
            }
        }
    }

    @Override
    public void attachView(V view) {
        super.attachView(view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMaximizePlayerEvent(MaximizePlayerEvent event) {
        if (!isViewAttached()) return;
        getView().maximizePlayer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMinimizePlayerEvent(MinimizePlayerEvent event) {
        if (!isViewAttached()) return;
        getView().minimizePlayer();
    }

    /**
     * Toggles the layout: from portrait UI it goes fullscreen, keeping reversed landscape when the
     * device is already in it and using LANDSCAPE otherwise; from fullscreen it returns to
     * portrait.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestOrientationEvent(RequestOrientationEvent event) {
        if (!isViewAttached()) return;
        if (getView().isPlayerInPortrait()) {
            ScreenOrientation screenOrientation = getView().getCurrentOrientation();
            switch (screenOrientation) {
                case PORTRAIT:
                case LANDSCAPE:
                case REVERSED_PORTRAIT:
                    changeUIToFullscreen(ScreenOrientation.LANDSCAPE);
                    break;
                case REVERSED_LANDSCAPE:
                    changeUIToFullscreen(ScreenOrientation.REVERSED_LANDSCAPE);
                    break;
            }
        } else {
            changeUIToPortrait();
        }
    }

    /**
     * ShowHomeLauncherEvent is posted before the view switches to picture-in-picture mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPIPEvent(PIPEvent event) {
        if (!isViewAttached()) return;
        EventBus.getDefault().post(new ShowHomeLauncherEvent());
        getView().showPlayerInPIPMode();
    }

}
