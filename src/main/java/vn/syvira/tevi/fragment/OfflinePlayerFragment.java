/*
 * Plays a downloaded video inside a draggable panel, with the video title and a list of other
 * downloaded videos beneath it. The video arrives as JSON in the arguments and is parsed into the
 * presenter when the presenter is created. The presenter drives the screen through the
 * OfflinePlayerView methods here. Most of them forward to the child OfflineMediaPlayerFragment,
 * skipped unless it is added, or to the draggable view. Events flow back the other way to the
 * presenter: panel drags, sensor orientation, system UI visibility, list taps and download-store
 * changes. The download observer is live only between onStart and onStop.
 */
package vn.syvira.tevi.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.pedrovgs.DraggableListener;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.adapter.DownloadedVideosAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.OrientationManager;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.presenter.OfflinePlayerPresenter;
import vn.syvira.tevi.ui.DividerDecoration;
import vn.syvira.tevi.ui.PIPVideoService;
import vn.syvira.tevi.ui.draggablepanel.CustomDraggableView;
import vn.syvira.tevi.ui.player.MediaService;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.util.DownloadUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.OfflinePlayerView;

public class OfflinePlayerFragment extends BaseFragment<OfflinePlayerView, OfflinePlayerPresenter>
        implements OfflinePlayerView, DraggableListener, OrientationManager.OrientationListener,
        View.OnSystemUiVisibilityChangeListener, DownloadedVideosAdapter.DownloadedVideosListener {

    /**
     * Bundle key that newInstance writes the video JSON under and createPresenter reads it back
     * from.
     */
    private static final String ARG_VIDEO = "video";

    private OrientationManager orientationManager;
    private OfflineMediaPlayerFragment offlineMediaPlayerFragment;
    private CustomDraggableView draggableView;
    private DownloadedVideosAdapter adapter;
    private TextView tvVideoTitle;
    private RecyclerView rvList;

    /**
     * Captured once when the view is created; resizeMediaPlayer derives the player height from
     * screenWidth.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Serializes the video with the shared Gson instance, so createPresenter can rebuild an equal
     * Video from the string.
     */
    public static OfflinePlayerFragment newInstance(Video video) {
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO, TeviApplication.GSON.toJson(video));
        OfflinePlayerFragment fragment = new OfflinePlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_offline_player;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Point screenSize = Util.getScreenSize(getActivity());
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        // The child player is looked up by its container id, so it must be declared in the layout.
        // The calls below dereference it, and every later forwarding method assumes this ran.
        offlineMediaPlayerFragment = (OfflineMediaPlayerFragment) getChildFragmentManager().findFragmentById(R.id.player_mediaContainer);
        draggableView = (CustomDraggableView) view.findViewById(R.id.player_draggableView);

        draggableView.setDraggableListener(this);
        // Hands the child's seek bar to the draggable view's ignore list; this has to come after
        // the child lookup above.
        draggableView.addIgnoreView(offlineMediaPlayerFragment.getSeekBar());
        // The manager reports sensor orientation back through onOrientationChange, but only after
        // the presenter calls enableOrientationManager.
        orientationManager = new OrientationManager(getContext(), SensorManager.SENSOR_DELAY_NORMAL, this);
        adapter = new DownloadedVideosAdapter();
        adapter.setShowStorageCounterBar(false);
        adapter.setDownloadedVideosListener(this);
        rvList = (RecyclerView) view.findViewById(R.id.offline_player_rvList);
        rvList.addItemDecoration(new DividerDecoration(getContext(), R.drawable.shape_divider));
        rvList.setAdapter(adapter);

        tvVideoTitle = (TextView) view.findViewById(R.id.offline_player_tvVideoTitle);
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onResume();
        // Pushes the decor view's current flags once on every resume. The visibility listener
        // reports only later changes, and only after listenToSystemUiVisibilityChange installs it.
        getPresenter().onSystemUiVisibilityChange(getActivity().getWindow().getDecorView().getSystemUiVisibility());
    }

    @Override
    public void onDestroyView() {
        // The presenter is told before super runs, so the views still exist while it reacts. The
        // decor view's listener, set again by its portrait reset, is dropped after it.
        getPresenter().onDestroyView();
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        super.onDestroyView();
    }

    /**
     * Its handler is bound to the main looper, so onChange and the presenter reload run on the UI
     * thread whatever thread the change is reported on.
     */
    private final ContentObserver updateDownloadVideosContentObserver
            = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            getPresenter().onDownloadedVideosUpdate();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registering with notifyForDescendants true makes changes under any child URI of the
        // download manager's content URI trigger a reload too; onStop removes it.
        getContext().getContentResolver().registerContentObserver(DownloadUtil.getDownloadManager().getContentUri(), true, updateDownloadVideosContentObserver);
    }

    @Override
    public void onStop() {
        // Unregistered before super so the observer lives exactly between onStart and onStop; a
        // start without this stop would register it twice.
        getContext().getContentResolver().unregisterContentObserver(updateDownloadVideosContentObserver);
        super.onStop();
    }

    @Override
    @NonNull
    public OfflinePlayerPresenter createPresenter() {
        OfflinePlayerPresenter presenter = new OfflinePlayerPresenter();
        String data = getArguments().getString(ARG_VIDEO);
        // Gson returns null for a null string, so a missing argument leaves the presenter without
        // a video instead of throwing here.
        Video video = TeviApplication.GSON.fromJson(data, Video.class);
        if (video != null) {
            presenter.setVideo(video);
        }
        return presenter;
    }

    @Override
    public void playVideo(String filePath) {
        // The isAdded guard skips the call while the child is detached. The field itself is not
        // null-checked, so this needs onViewCreated to have run.
        if (offlineMediaPlayerFragment.isAdded())
            offlineMediaPlayerFragment.getPresenter().playVideo(filePath);
    }

    @Override
    public void setStartPosition(int startPosition) {
        // A null check is used here rather than isAdded, so the start position is stored even when
        // the child is not yet attached.
        if (offlineMediaPlayerFragment != null)
            offlineMediaPlayerFragment.setStartPosition(startPosition);
    }

    @Override
    public int getCurrentPlayingPosition() {
        // Reports 0 before the child has been looked up, so callers never see a missing position.
        return offlineMediaPlayerFragment != null ? offlineMediaPlayerFragment.getCurrentSeekBarPosition() : 0;
    }

    @Override
    public void showLoadingVideo() {
        if (offlineMediaPlayerFragment.isAdded())
            offlineMediaPlayerFragment.showLoadingVideo();
    }

    @Override
    public void hideLoadingVideo() {
        if (offlineMediaPlayerFragment.isAdded())
            offlineMediaPlayerFragment.hideLoadingVideo();
    }

    @Override
    public void changeButtonPlayPauseIcon(boolean isPlaying) {
        if (offlineMediaPlayerFragment.isAdded())
            offlineMediaPlayerFragment.changeButtonPlayPauseIcon(isPlaying);
    }

    @Override
    public void showFailToPlayVideo(Throwable throwable) {
        if (offlineMediaPlayerFragment.isAdded())
            offlineMediaPlayerFragment.showFailToPlayVideo();
    }

    @Override
    public void maximizePlayer() {
        if (draggableView != null)
            draggableView.maximize();
    }

    @Override
    public void minimizePlayer() {
        if (draggableView != null)
            draggableView.minimize();
    }

    @Override
    public void closePlayerToLeft() {
        if (draggableView != null)
            draggableView.closeToLeft();
    }

    @Override
    public void closePlayerToRight() {
        if (draggableView != null)
            draggableView.closeToRight();
    }

    @Override
    public boolean isPlayerMaximized() {
        // Reads false until onViewCreated assigns the draggable view.
        return draggableView != null && draggableView.isMaximized();
    }

    @Override
    public boolean isPlayerMinimized() {
        return draggableView != null && draggableView.isMinimized();
    }

    /**
     * Casts the host to MainActivity; hosting this fragment in any other activity throws
     * ClassCastException here.
     */
    @Override
    public void hidePlayer() {
        ((MainActivity) getActivity()).hidePlayerFragment();
    }

    @Override
    public void setBlockBackButtonPress(boolean isBlock) {
        // Stores into the flag inherited from BaseFragment.
        blockBackButtonPressed = isBlock;
    }

    @Override
    public void showMediaControls(boolean animated) {
        if (offlineMediaPlayerFragment.isAdded())
            offlineMediaPlayerFragment.showControlButtons(animated);
    }

    @Override
    public void hideMediaControls(boolean animated) {
        if (offlineMediaPlayerFragment.isAdded())
            offlineMediaPlayerFragment.hideControlButtons(animated);
    }

    @Override
    public boolean isShowMediaControls() {
        return offlineMediaPlayerFragment.isAdded() && offlineMediaPlayerFragment.isShowingMediaControls();
    }

    @Override
    public void displayVideoInfo(Video video) {
        tvVideoTitle.setText(video.getTitle());
        if (offlineMediaPlayerFragment.isAdded())
            offlineMediaPlayerFragment.displayVideoInfo(video);
    }

    @Override
    public void enableOrientationManager() {
        orientationManager.enable();
    }

    @Override
    public void disableOrientationManager() {
        orientationManager.disable();
    }

    @Override
    public void stopPlayingVideo() {
        if (offlineMediaPlayerFragment.isAdded())
            offlineMediaPlayerFragment.stopVideo();
    }

    @Override
    public void setStatusBarVisibility(boolean isVisible) {
        ((MainActivity) getActivity()).setStatusBarVisible(isVisible);
    }

    @Override
    public void requestOrientation(int orientation) {
        getActivity().setRequestedOrientation(orientation);
    }

    @Override
    public void listenToSystemUiVisibilityChange() {
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    public boolean isPlayerInPortrait() {
        // Both portrait and reversed portrait count as portrait; either landscape value or any
        // other state returns false.
        return orientationManager.screenOrientation == OrientationManager.ScreenOrientation.PORTRAIT
                || orientationManager.screenOrientation == OrientationManager.ScreenOrientation.REVERSED_PORTRAIT;
    }

    @Override
    public void enableDragVideoView() {
        draggableView.setEnabled(true);
    }

    @Override
    public void disableDragVideoView() {
        draggableView.setEnabled(false);
    }

    @Override
    public void listenToVideoViewClick() {
        if (offlineMediaPlayerFragment.isAdded())
            offlineMediaPlayerFragment.listenToVideoViewClick();
    }

    @Override
    public void removeListenToVideoViewClick() {
        if (offlineMediaPlayerFragment.isAdded())
            offlineMediaPlayerFragment.removeListenToVideoViewClick();
    }

    @Override
    public void resizeMediaPlayer(boolean isFullscreen) {
        // Fullscreen sets the top view's height to the captured width; otherwise it uses a 16:9
        // height with integer division. For example, with screenWidth 1080, fullscreen gives 1080
        // and the normal mode gives 1080 * 9 / 16 = 9720 / 16 = 607.
        if (isFullscreen)
            draggableView.setTopViewHeight(screenWidth);
        else
            draggableView.setTopViewHeight(screenWidth * 9 / 16);
    }

    @Override
    public void changeBtnOrientationIcon(boolean isFullscreen) {
        if (offlineMediaPlayerFragment.isAdded())
            offlineMediaPlayerFragment.changeBtnOrientationIcon(isFullscreen);
    }

    @Override
    public OrientationManager.ScreenOrientation getCurrentOrientation() {
        return orientationManager.screenOrientation;
    }

    @Override
    public void setOrientation(OrientationManager.ScreenOrientation orientation) {
        // Writes straight into the manager's field, replacing the last sensor-reported value that
        // getCurrentOrientation and isPlayerInPortrait read.
        orientationManager.screenOrientation = orientation;
    }

    @Override
    public void showVideoTopTitle() {
        if (offlineMediaPlayerFragment.isAdded())
            offlineMediaPlayerFragment.showVideoTopTitle();
    }

    @Override
    public void hideVideoTopTitle() {
        if (offlineMediaPlayerFragment.isAdded())
            offlineMediaPlayerFragment.hideVideoTopTitle();
    }

    @Override
    public void showCrouton(int id, boolean success) {
        DialogUtil.showCrouton(getActivity(), id, success);
    }

    @Override
    public void showGroupGesture() {
        if (offlineMediaPlayerFragment.isAdded())
            offlineMediaPlayerFragment.showGroupGesture();
    }

    @Override
    public void hideGroupGesture() {
        if (offlineMediaPlayerFragment.isAdded())
            offlineMediaPlayerFragment.hideGroupGesture();
    }

    @Override
    public void showPlayerInPIPMode() {
        // Hands playback to PIPVideoService: the current video as JSON, the child seek bar
        // position to resume from, and the offline flag.
        Intent intent = new Intent(getContext(), PIPVideoService.class);
        intent.setAction(PIPVideoService.ACTION_PLAY);
        intent.putExtra(PIPVideoService.KEY_VIDEO, TeviApplication.GSON.toJson(getPresenter().getVideo()));
        intent.putExtra(PIPVideoService.KEY_VIDEO_POSITION, offlineMediaPlayerFragment.getCurrentSeekBarPosition());
        intent.putExtra(PIPVideoService.KEY_PLAY_OFFLINE, true);
        getActivity().startService(intent);
    }

    @Override
    public void seekTo(int position) {
        if (offlineMediaPlayerFragment != null)
            offlineMediaPlayerFragment.seekVideoTo(position);
    }

    @Override
    public void setSeekBarProgress(int progress) {
        if (offlineMediaPlayerFragment != null) {
            // Redraws the bar using the child's own duration first, then moves playback to the
            // same position.
            offlineMediaPlayerFragment.updateVideoProgress(progress, offlineMediaPlayerFragment.getVideoDuration());
            offlineMediaPlayerFragment.seekVideoTo(progress);
        }
    }

    @Override
    public boolean isMediaServiceRunning() {
        return Util.isServiceRunning(getContext(), MediaService.class);
    }

    @Override
    public void onMaximized() {
        getPresenter().onPlayerMaximized();
    }

    @Override
    public void onMinimized() {
        getPresenter().onPlayerMinimized();
    }

    /**
     * Both close directions end in the same presenter call; direction is not passed on.
     */
    @Override
    public void onClosedToLeft() {
        getPresenter().onPlayerClosed();
    }

    @Override
    public void onClosedToRight() {
        getPresenter().onPlayerClosed();
    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
        getPresenter().onOrientationChange(screenOrientation);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        getPresenter().onSystemUiVisibilityChange(visibility);
    }

    @Override
    public void onDownloadingVideoBarClicked() {

    }

    @Override
    public void onDownloadedVideoClicked(int position) {
        getPresenter().onDownloadedVideoClicked(position);
    }

    @Override
    public void updateDownloadedVideos(List<Video> videos) {
        // Replaces the whole list, so a full refresh is issued rather than per-item notifications.
        adapter.setDownloadedVideos(videos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void displayCurrentPlayingVideo(String videoId) {
        // A full refresh redraws both the previously marked row and the newly playing one.
        adapter.setCurrentPlayingVideoId(videoId);
        adapter.notifyDataSetChanged();
    }
}
