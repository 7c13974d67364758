/*
 * Runs the online video player screen: a draggable panel whose top holds a child media player
 * fragment and whose lower part shows detail, playlist and suggested-video child fragments. The
 * arguments carry a video or channel as Gson JSON, and createPresenter uses them to pick a video
 * or a channel presenter. That presenter then drives the screen through the OnlinePlayerView
 * methods, many of which forward to the child player only while it is added. Drag-panel callbacks,
 * clicks, sensor orientation and system UI visibility changes all go back to the presenter. The
 * playlist fragment, added under one tag, keeps its instance while its view is moved between the
 * bottom container and the chapters container inside the player.
 */
package vn.syvira.tevi.fragment;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.pedrovgs.DraggableListener;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.adapter.VideosInSeasonAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.OrientationManager;
import vn.syvira.tevi.base.PlayerInteractionListener;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.Season;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.VideoQuality;
import vn.syvira.tevi.presenter.BaseOnlinePlayerPresenter;
import vn.syvira.tevi.presenter.OnlinePlayerChannelPresenter;
import vn.syvira.tevi.presenter.OnlinePlayerVideoPresenter;
import vn.syvira.tevi.ui.PIPVideoService;
import vn.syvira.tevi.ui.coachmark.BitmapPunchHoleCoachMark;
import vn.syvira.tevi.ui.draggablepanel.CustomDraggableView;
import vn.syvira.tevi.ui.player.MediaService;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.OnlinePlayerView;

public class OnlinePlayerFragment extends BaseFragment<OnlinePlayerView, BaseOnlinePlayerPresenter>
		implements OnlinePlayerView, PlayerInteractionListener, DraggableListener, View.OnClickListener,
		OrientationManager.OrientationListener, View.OnSystemUiVisibilityChangeListener {

	/**
	 * These keys hold the fragment arguments: video, quality and channel as Gson JSON strings and
	 * the start position as an int; createPresenter reads them back with the same keys.
	 */
	private static final String ARG_VIDEO = "video";
	private static final String ARG_VIDEO_QUALITY = "video_quality";
	private static final String ARG_START_POSITION = "start_position";
	private static final String ARG_CHANNEL = "channel";

	/**
	 * The playlist fragment is added under this tag so later calls find the same instance by tag,
	 * wherever its view has been moved.
	 */
	private static final String PLAYLIST_TAG = "playlist_fragment";

	private OnlineMediaPlayerFragment onlineMediaPlayerFragment;

	private CustomDraggableView draggableView;
	/**
	 * Set only in onViewCreated from the screen size at that moment; resizeMediaPlayer derives
	 * both player heights from screenWidth.
	 */
	private int screenWidth;
	private int screenHeight;

	private ViewGroup groupSeasonTitle;
	private TextView tvSeasonTitle;
	private TextView tvVideoOrdinal;
	private ImageView ivVideoOrdinalArrow;

	/**
	 * One animator is reused for every arrow flip, so each start rotates from the arrow's current
	 * angle to the new target.
	 */
	private ObjectAnimator videoOrdinalArrowAnimator;

	private OrientationManager orientationManager;

	/**
	 * Parallel arrays for the share sheet, matched by index. The clicked index goes to the
	 * presenter unchanged, so their order must match what onShareOptionsClicked expects.
	 */
	private static final int[] TITLE_IDS = {R.string.share_fb, R.string.copy_link};
	private static final int[] ICON_IDS = {R.drawable.selector_button_share, R.drawable.selector_button_copy_link};

	/**
	 * Non-null from its build in showCoachMarkPlayingVideos until its dismiss listener clears it.
	 */
	private BitmapPunchHoleCoachMark coachMark;

	private ImageButton btnSort;

	/**
	 * No quality is stored, so createPresenter skips setVideoQuality for a fragment made here.
	 */
	public static OnlinePlayerFragment newInstance(Video video, int startPosition) {
		Bundle bundle = new Bundle();
		bundle.putString(ARG_VIDEO, TeviApplication.GSON.toJson(video));
		bundle.putInt(ARG_START_POSITION, startPosition);
		OnlinePlayerFragment fragment = new OnlinePlayerFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public static OnlinePlayerFragment newInstance(Video video, VideoQuality videoQuality, int startPosition) {
		Bundle bundle = new Bundle();
		bundle.putString(ARG_VIDEO, TeviApplication.GSON.toJson(video));
		bundle.putString(ARG_VIDEO_QUALITY, TeviApplication.GSON.toJson(videoQuality));
		bundle.putInt(ARG_START_POSITION, startPosition);
		OnlinePlayerFragment fragment = new OnlinePlayerFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Stores only the channel. createPresenter reads a start position only on the video path, and
	 * the first-video presenter it builds from a channel gets none set.
	 */
	public static OnlinePlayerFragment newInstance(Channel channel) {
		Bundle bundle = new Bundle();
		bundle.putString(ARG_CHANNEL, TeviApplication.GSON.toJson(channel));
		OnlinePlayerFragment fragment = new OnlinePlayerFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_player;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Measured once here; this class does not update the fields on later rotation.
		Point screenSize = Util.getScreenSize(getActivity());
		screenWidth = screenSize.x;
		screenHeight = screenSize.y;

		// The player fragment is looked up by container id in the child manager, so it must exist
		// once the view is created. Its seek bar is handed to the drag view just below, so this
		// lookup has to come first.
		onlineMediaPlayerFragment = (OnlineMediaPlayerFragment) getChildFragmentManager()
				.findFragmentById(R.id.player_mediaContainer);

		// configure for draggable view
		draggableView = (CustomDraggableView) view.findViewById(R.id.player_draggableView);
		draggableView.setDraggableListener(this);
		draggableView.addIgnoreView(onlineMediaPlayerFragment.getSeekBar());

		groupSeasonTitle = (ViewGroup) view.findViewById(R.id.player_groupSeasonTitle);
		groupSeasonTitle.setOnClickListener(this);

		tvSeasonTitle = (TextView) groupSeasonTitle.findViewById(R.id.player_tvSeasonTitle);
		tvVideoOrdinal = (TextView) groupSeasonTitle.findViewById(R.id.player_tvVideoOrdinal);
		ivVideoOrdinalArrow = (ImageView) groupSeasonTitle.findViewById(R.id.player_ivVideoOrdinalArrow);

		// With a single value the animator starts from the arrow's current rotation;
		// changeVideoOrdinalIcon sets the actual target.
		videoOrdinalArrowAnimator = ObjectAnimator.ofFloat(ivVideoOrdinalArrow, "rotation", 0f);
		videoOrdinalArrowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		videoOrdinalArrowAnimator.setDuration(300);

		btnSort = (ImageButton) view.findViewById(R.id.video_in_season_ckbSort);
		btnSort.setOnClickListener(v -> getPresenter().onSortClicked());

		// Created with this fragment as listener but not enabled here; sensing starts only when
		// the presenter calls enableOrientationManager.
		orientationManager = new OrientationManager(getContext(), SensorManager.SENSOR_DELAY_NORMAL, this);
	}

	@Override
	public void onNewViewStateInstance() {
		super.onNewViewStateInstance();
		// The presenter's first-time setup runs only for a new view state, after the base class
		// has handled it.
		getPresenter().onNewViewStateInstance();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sends the window's current system UI flags to the presenter on every resume, so it
		// starts from the real state instead of waiting for the next change callback.
		getPresenter().onSystemUiVisibilityChange(getActivity().getWindow().getDecorView().getSystemUiVisibility());
	}

	@Override
	public void onDestroyView() {
		// The coach mark is dismissed before the view goes away, because it was built on this
		// fragment's view; after the presenter, whose portrait reset would show it again. The
		// decor view's listener, set again by that reset, is dropped after it too.
		getPresenter().onDestroyView();
		getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
		if(coachMark != null) {
			coachMark.dismiss();
		}
		super.onDestroyView();
	}

	@NonNull
	@Override
	public BaseOnlinePlayerPresenter createPresenter() {
		// Video arguments win over channel arguments. A video gets a video presenter with its
		// start position and, when present, its quality. A channel with a non-empty firstVideoKey
		// gets a video presenter for a Video carrying only that id; any other channel gets a
		// channel presenter. With no arguments, or when neither value decodes, null is returned.
		BaseOnlinePlayerPresenter presenter = null;
		if(getArguments() != null) {
			// A missing key gives a null string, which Gson decodes to null, so an absent value
			// falls through to the next case.
			Video video = TeviApplication.GSON.fromJson(getArguments().getString(ARG_VIDEO), Video.class);
			Channel channel = TeviApplication.GSON.fromJson(getArguments().getString(ARG_CHANNEL), Channel.class);
			if (video != null) {
				presenter = new OnlinePlayerVideoPresenter();
				presenter.setVideo(video);
				presenter.setStartPosition(getArguments().getInt(ARG_START_POSITION));
				VideoQuality videoQuality = TeviApplication.GSON.fromJson(getArguments().getString(ARG_VIDEO_QUALITY), VideoQuality.class);
				if (videoQuality != null) {
					presenter.setVideoQuality(videoQuality);
				}
			} else if (channel != null) {
				if (channel.firstVideoKey != null && channel.firstVideoKey.length() > 0) {
					Video firstVideo = new Video();
					firstVideo.setVideoId(channel.firstVideoKey);
					presenter = new OnlinePlayerVideoPresenter();
					presenter.setVideo(firstVideo);
				} else {
					presenter = new OnlinePlayerChannelPresenter();
					presenter.setChannel(channel);
				}
			}
		}
		return presenter;
	}

	@Override
	public void playVideo(String url) {
		// Like most view methods below, this reaches the child player only while it is added;
		// otherwise the request is dropped silently.
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.getPresenter().playVideo(url);
		}
	}

	@Override
	public void showLoadingVideo() {
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.showLoadingVideo();
		}
	}

	@Override
	public void hideLoadingVideo() {
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.hideLoadingVideo();
		}
	}

	@Override
	public void changeButtonPlayPauseIcon(boolean playing) {
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.changeButtonPlayPauseIcon(playing);
		}
	}

	@Override
	public void showFailToPlayVideo(Throwable throwable) {
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.showFailToPlayVideo();
		}
	}

	@Override
	public void showDetailFragment() {
		// The first call creates the detail fragment in its container. Later calls reuse the
		// existing one and slide it back in with show.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		BaseFragment fragment = (BaseFragment) getChildFragmentManager()
				.findFragmentById(R.id.player_detail_container);
		if (fragment == null) {
			fragment = new PlayerDetailFragment();
			ft.replace(R.id.player_detail_container, fragment);
		} else {
			ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.stand_still);
			ft.show(fragment);
		}
		ft.commit();
	}

	@Override
	public void showPlaylistFragment() {
		// The first call adds a white-themed playlist under its tag. Later calls retheme it white
		// and move its view back to the bottom container, where showListChaptersFragment may have
		// taken it away. Either way the detail fragment is hidden with a slide-out in the same
		// transaction.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		PlayerPlaylistFragment fragment = (PlayerPlaylistFragment) getChildFragmentManager()
				.findFragmentById(R.id.player_playlist_container);
		if (fragment == null) {
			fragment = PlayerPlaylistFragment.newInstance(VideosInSeasonAdapter.VideoItemTheme.WHITE);
			ft.replace(R.id.player_playlist_container, fragment, PLAYLIST_TAG);
		} else {
			fragment.changeVideoItemTheme(VideosInSeasonAdapter.VideoItemTheme.WHITE);
			removeAndAddPlaylistFragmentToView(fragment, R.id.player_playlist_container);
		}
		Fragment detailFragment = getChildFragmentManager().findFragmentById(R.id.player_detail_container);
		ft.setCustomAnimations(R.anim.stand_still, R.anim.slide_out_bottom)
				.hide(detailFragment)
				.commit();
	}

	/**
	 * Moves the fragment's view between parents without a fragment transaction, so the same
	 * instance stays registered while its view appears elsewhere. Nothing happens if the fragment
	 * is not added, has no view, or its view already sits in the container with targetViewId. The
	 * new parent is searched in this fragment's view, so the target must be inside it.
	 */
	public void removeAndAddPlaylistFragmentToView(PlayerPlaylistFragment playlistFragment, int targetViewId) {
		if(playlistFragment.isAdded() && playlistFragment.getView() != null) {
			View playlistFragmentView = playlistFragment.getView();
			ViewGroup parent = (ViewGroup) playlistFragmentView.getParent();
			if(parent.getId() != targetViewId) {
				parent.removeView(playlistFragmentView);
				ViewGroup newParent = (ViewGroup) getView().findViewById(targetViewId);
				newParent.addView(playlistFragmentView, playlistFragmentView.getLayoutParams());
			}
		}
	}

	@Override
	public boolean isShowDetailFragment() {
		Fragment detailFragment = getChildFragmentManager().findFragmentById(R.id.player_detail_container);
		// Counts as shown only when the fragment exists, is added and is visible; after
		// showPlaylistFragment hides it, this returns false.
		if(detailFragment != null && detailFragment.isAdded() && detailFragment.isVisible()) {
			return true;
		}
		return false;
	}

	@Override
	public void showSuggestedVideosFragment() {
		// Each call replaces any previous instance with one built from the presenter's current
		// video id and list, so the presenter must hold a video by then.
		getChildFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_bottom, R.anim.stand_still)
				.replace(R.id.player_suggested_videos_container,
						SuggestedVideosFragment.newInstance(getPresenter().getVideo().getVideoId(),
								getPresenter().getListVideoEnt()))
				.commit();
	}

	@Override
	public void hideSuggestedVideosFragment() {
		// With no fragment in the container there is nothing to remove, so repeated calls do
		// nothing.
		Fragment suggestedVideosFragment = getChildFragmentManager().findFragmentById(R.id.player_suggested_videos_container);
		if(suggestedVideosFragment != null) {
			getChildFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.stand_still, R.anim.slide_out_bottom)
					.remove(suggestedVideosFragment)
					.commit();
		}
	}

	@Override
	public void maximizePlayer() {
		// Drag calls check the drag view for null, so calls made before onViewCreated do nothing.
		if (draggableView != null) {
			draggableView.maximize();
		}
	}

	@Override
	public void minimizePlayer() {
		if (draggableView != null) {
			draggableView.minimize();
		}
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
		// Both report false while the drag view does not exist.
		return draggableView != null && draggableView.isMaximized();
	}

	@Override
	public boolean isPlayerMinimized() {
		return draggableView != null && draggableView.isMinimized();
	}

	/**
	 * The host activity must be MainActivity; the cast fails for any other host, and
	 * setStatusBarVisibility below relies on the same cast.
	 */
	@Override
	public void hidePlayer() {
		((MainActivity) getActivity()).hidePlayerFragment();
	}

	@Override
	public void setBlockBackButtonPress(boolean block) {
		// Sets the back-press flag kept by the base class.
		this.blockBackButtonPressed = block;
	}

	@Override
	public void showMediaControls(boolean animated) {
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.showControlButtons(animated);
		}
	}

	@Override
	public void hideMediaControls(boolean isAnimated) {
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.getPresenter().hideMediaControlButtons(isAnimated);
		}
	}

	@Override
	public boolean isShowMediaControls() {
		// Reports false whenever the child player is not added.
		return onlineMediaPlayerFragment.isAdded() && onlineMediaPlayerFragment.isShowingMediaControls();
	}

	@Override
	public void displayVideoInfo(Video video) {
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.displayVideoInfo(video);
		}
	}

	@Override
	public void displaySeasonInfo(Season season) {
		tvSeasonTitle.setText(season.name);
	}

	@Override
	public void updateVideoOrdinal(Video video, Season season) {
		// Finds the video's index in the season by id and shows it as a one-based position.
		// Example: with 10 videos and a match at index 2 the pattern gets 3 and 10; with the
		// reverse flag set the index becomes 10 - 1 - 2 = 7, shown as 8 and 10. When no id
		// matches, current stays 0, giving the first position, or the last when reversed.
		int current = 0;
		for(int i=0; i<season.videos.size(); i++){
			Video seasonVideo = season.videos.get(i);
			if(video.getVideoId().equals(seasonVideo.getVideoId())){
				current = i;
				break;
			}
		}
		if(getPresenter().isReverseListVideos) {
			current = season.videos.size() - 1 - current;
		}
		tvVideoOrdinal.setText(getString(R.string.video_ordinal_pattern, current + 1, season.videos.size()));
	}

	@Override
	public void changeVideoOrdinalIcon(boolean isUp) {
		// isUp true turns the arrow back to 0 degrees and false turns it to 180.
		videoOrdinalArrowAnimator.setFloatValues(isUp ? 0 : 180);
		videoOrdinalArrowAnimator.start();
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
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.stopVideo();
		}
	}

	@Override
	public void setStatusBarVisibility(boolean visible) {
		((MainActivity) getActivity()).setStatusBarVisible(visible);
	}

	@Override
	public void onMaximized() {
		// Drag-panel callbacks become presenter events; both close directions end in the same
		// onPlayerClosed.
		getPresenter().onPlayerMaximized();
	}

	@Override
	public void onMinimized() {
		getPresenter().onPlayerMinimized();
	}

	@Override
	public void onClosedToLeft() {
		getPresenter().onPlayerClosed();
	}

	@Override
	public void onClosedToRight() {
		getPresenter().onPlayerClosed();
	}

	@Override
	public void onClick(View v) {
		// In this class only the season title group registers this listener, so any other id is
		// ignored.
		switch (v.getId()) {
			case R.id.player_groupSeasonTitle:
				getPresenter().onSeasonTitleClicked();
				break;
		}
	}

	@Override
	public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
		getPresenter().onOrientationChange(screenOrientation);
	}

	@Override
	public void requestOrientation(int orientation) {
		// Passes the presenter's ActivityInfo orientation value straight to the activity.
		getActivity().setRequestedOrientation(orientation);
	}

	@Override
	public void listenToSystemUiVisibilityChange() {
		// The decor view listener is set only when the presenter asks, and onDestroyView clears
		// it.
		getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
	}

	@Override
	public boolean isPlayerInPortrait() {
		// Both portrait directions count as portrait; any other value in the field gives false.
		return orientationManager.screenOrientation == OrientationManager.ScreenOrientation.PORTRAIT ||
				orientationManager.screenOrientation == OrientationManager.ScreenOrientation.REVERSED_PORTRAIT;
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
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.listenToVideoViewClick();
		}
	}

	@Override
	public void removeListenToVideoViewClick() {
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.removeListenToVideoViewClick();
		}
	}

	@Override
	public void resizeMediaPlayer(boolean isFullscreen) {
		// The height change is posted to the drag view's queue and runs later on the UI thread.
		// Example with screenWidth 1080: fullscreen sets the top view to 1080 px; otherwise 1080 *
		// 9 / 16 gives 607 px after integer division.
		draggableView.post(() -> {
			if (isFullscreen) {
				draggableView.setTopViewHeight(screenWidth);
			} else {
				// 16:9 video height for the screen width
				draggableView.setTopViewHeight(screenWidth * 9 / 16);
			}
		});
	}

	@Override
	public void changeBtnOrientationIcon(boolean isFullscreen) {
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.changeBtnOrientationIcon(isFullscreen);
		}
	}

	@Override
	public OrientationManager.ScreenOrientation getCurrentOrientation() {
		// The orientation lives in the manager's field, so setOrientation can overwrite it without
		// any sensor event.
		return orientationManager.screenOrientation;
	}

	@Override
	public void setOrientation(OrientationManager.ScreenOrientation screenOrientation) {
		orientationManager.screenOrientation = screenOrientation;
	}

	@Override
	public void showVideoTopTitle() {
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.showVideoTopTitle();
		}
	}

	@Override
	public void hideVideoTopTitle() {
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.hideVideoTopTitle();
		}
	}

	@Override
	public void showCrouton(int msg, boolean success) {
		DialogUtil.showCrouton(getActivity(), msg, success);
	}

	@Override
	public void showGroupGesture() {
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.showGroupGesture();
		}
	}

	@Override
	public void hideGroupGesture() {
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.hideGroupGesture();
		}
	}

	@Override
	public void showRatingDialog() {
		DialogUtil.showRatingDialog(getContext(),
				Constants.CHANNEL_RATING_DESCRIPTIONS,
				Constants.CHANNEL_RATING_DESCRIPTIONS_COLOR,
				rate -> {
					// The chosen rating goes straight to the presenter.
					getPresenter().onRatingComplete(rate);
				});
	}

	@Override
	public VideoQuality getCurrentPlayingQuality() {
		// Null when the child player is not added, so callers must handle null.
		VideoQuality videoQuality = null;
		if(onlineMediaPlayerFragment.isAdded()) {
			videoQuality = onlineMediaPlayerFragment.getCurrentPlayingVideoQuality();
		}
		return videoQuality;
	}

	@Override
	public void updateCurrentPlayingQuality(VideoQuality videoQuality) {
		if(onlineMediaPlayerFragment.isAdded()) {
			// The player's stored quality and its popup selection are updated together.
			onlineMediaPlayerFragment.updateCurrentPlayingVideoQuality(videoQuality);
			onlineMediaPlayerFragment.updateCurrentPlayingVideoQualityPopup(videoQuality);
		}
	}

	@Override
	public void showPopupQuality(List<VideoQuality> videoQualities) {
		if(onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.showPopupQuality(videoQualities);
		}
	}

	@Override
	public void showGroupChapters() {
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.showGroupChapters();
		}
	}

	@Override
	public void hideGroupChapters() {
		if (onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.hideGroupChapters();
		}
	}

	@Override
	public void hidePopupQuality() {
		if(onlineMediaPlayerFragment.isAdded()) {
			onlineMediaPlayerFragment.hidePopupQuality();
		}
	}

	@Override
	public void showListChaptersFragment() {
		// Finds the playlist by tag. If it is missing, it is created black-themed in the bottom
		// container, and executePendingTransactions commits that now so its view exists; without
		// it, the move below would find no view and do nothing. In both cases the view then moves
		// into the player's chapters container, while the fragment stays registered under the
		// bottom container.
		PlayerPlaylistFragment playlistFragment = (PlayerPlaylistFragment) getChildFragmentManager().findFragmentByTag(PLAYLIST_TAG);
		if(playlistFragment == null) {
			playlistFragment = PlayerPlaylistFragment.newInstance(VideosInSeasonAdapter.VideoItemTheme.BLACK);
			getChildFragmentManager().beginTransaction()
					.replace(R.id.player_playlist_container, playlistFragment, PLAYLIST_TAG)
					.commit();
			getChildFragmentManager().executePendingTransactions();
		} else {
			playlistFragment.changeVideoItemTheme(VideosInSeasonAdapter.VideoItemTheme.BLACK);
		}
		removeAndAddPlaylistFragmentToView(playlistFragment, R.id.media_player_chaptersFragmentContainer);
	}

	@Override
	public void showPlaylistFragmentAtBottom() {
		// Undoes showListChaptersFragment: the playlist is rethemed white and its view goes back
		// to the bottom container. Nothing happens if the playlist was never created.
		PlayerPlaylistFragment playlistFragment = (PlayerPlaylistFragment) getChildFragmentManager().findFragmentByTag(PLAYLIST_TAG);
		if(playlistFragment != null) {
			playlistFragment.changeVideoItemTheme(VideosInSeasonAdapter.VideoItemTheme.WHITE);
			removeAndAddPlaylistFragmentToView(playlistFragment, R.id.player_playlist_container);
		}
	}

	@Override
	public void showPlaylistItemDivider() {
		// These two do nothing until the playlist fragment exists.
		PlayerPlaylistFragment playlistFragment = (PlayerPlaylistFragment) getChildFragmentManager().findFragmentByTag(PLAYLIST_TAG);
		if(playlistFragment != null) {
			playlistFragment.showListItemIndicator();
		}
	}

	@Override
	public void hidePlaylistItemDivider() {
		PlayerPlaylistFragment playlistFragment = (PlayerPlaylistFragment) getChildFragmentManager().findFragmentByTag(PLAYLIST_TAG);
		if(playlistFragment != null) {
			playlistFragment.hideListItemIndicator();
		}
	}

	@Override
	public void showActionSheetQualities(List<VideoQuality> qualities) {
		// Titles keep the list order, so the clicked position the presenter receives is the index
		// into qualities.
		String[] titles = new String[qualities.size()];
		for(int i=0; i<qualities.size(); i++) {
			VideoQuality videoQuality = qualities.get(i);
			titles[i] = videoQuality.type;
		}
		DialogUtil.showActionSheetDialog(getContext(), titles, null, (recyclerView, clickedView, position) -> {
			// Clicks arriving once this fragment is no longer added are ignored.
			if(isAdded()) getPresenter().onVideoQualityDownloadClicked(position);
		});
	}

	@Override
	public void showActionSheetShareOptions() {
		DialogUtil.showActionSheetDialog(getContext(), TITLE_IDS, ICON_IDS,
				(recyclerView, clickedView, position) -> getPresenter().onShareOptionsClicked(position));
	}

	@Override
	public boolean isUsing3G() {
		return Util.isUsing3G(getContext());
	}

	@Override
	public void showDialogConfirmDownloadVia3G(int videoQualityPosition) {
		// Cancel has no listener; only the download button reports back, passing the quality
		// position captured when the dialog was built.
		DialogUtil.showTwoButtonDialog(getContext(),
				getString(R.string.notice),
				getString(R.string.download_via_3g_prompt),
				true,
				getString(R.string.cancel),
				null,
				getString(R.string.download),
				(dialog, which) -> getPresenter().onConfirmDownloadVia3G(videoQualityPosition));
	}

	@Override
	public void showCoachMarkPlayingVideos() {
		// The coach mark is built over this fragment's view and points at the ordinal arrow. A tap
		// on the target or anywhere else records the dismissal under the playing-videos key and
		// closes it, and the dismiss listener clears the field.
		BitmapPunchHoleCoachMark.BitmapPunchHoleCoachMarkBuilder builder = (BitmapPunchHoleCoachMark.BitmapPunchHoleCoachMarkBuilder) new BitmapPunchHoleCoachMark.BitmapPunchHoleCoachMarkBuilder(
				getContext(),
				getView(),
				R.layout.layout_coachmark_player_content,
				R.drawable.ic_coachmark_circle4,
				R.drawable.ic_coachmark_circle4_full)
				.setOverlayColor(getResources().getColor(R.color.coachmark_mask))
				.setTargetView(ivVideoOrdinalArrow)
				.setOnTargetClickListener(v -> {
					getPresenter().onCoachMarkDismiss(PrefUtil.COACHMARK_PLAYING_VIDEOS);
					coachMark.dismiss();
				})
				.setOnGlobalClickListener(v -> {
					getPresenter().onCoachMarkDismiss(PrefUtil.COACHMARK_PLAYING_VIDEOS);
					coachMark.dismiss();
				})
				.setOnDismissListener(() -> coachMark = null)
				.setTimeout(0)
				.setAnimation(R.style.CoachMarkAnimation);
		builder.setPaddingOffset((int) -getResources().getDimension(R.dimen.padding_medium), 0);
		coachMark = (BitmapPunchHoleCoachMark) builder.build();
		// Showing is posted to the content view's queue; the null check skips it if the coach mark
		// was dismissed and cleared before the post ran.
		coachMark.getContentView().post(() -> {
			if(coachMark != null) {
				coachMark.show();
			}
		});
	}

	@Override
	public boolean isShowCoachMark() {
		return coachMark != null && coachMark.isShowing();
	}

	@Override
	public void hideCoachMark() {
		// Dismissing also clears the field through the dismiss listener set at build time.
		if(coachMark != null) {
			coachMark.dismiss();
		}
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		// Called only once listenToSystemUiVisibilityChange has registered this fragment on the
		// decor view.
		getPresenter().onSystemUiVisibilityChange(visibility);
	}

	@Override
	public Video getVideo() {
		// Video, channel and season are held by the presenter, not here; these accessors read and
		// write its values.
		return getPresenter().getVideo();
	}

	@Override
	public void setVideo(Video video) {
		getPresenter().setVideo(video);
	}

	@Override
	public Channel getChannel() {
		return getPresenter().getChannel();
	}

	@Override
	public void setChannel(Channel channel) {
		getPresenter().setChannel(channel);
	}

	@Override
	public Season getSeason() {
		return getPresenter().getSeason();
	}

	@Override
	public void setSeason(Season season) {
		getPresenter().setSeason(season);
	}

	@Override
	public void onBtnShareClicked() {
		// Button events from the player controls pass to the presenter unchanged.
		getPresenter().onBtnShareClicked();
	}

	@Override
	public void onBtnDownloadClicked() {
		getPresenter().onBtnDownloadClicked();
	}

	@Override
	public void onBtnViewLaterClicked() {
		getPresenter().onBtnViewLaterClicked();
	}

	@Override
	public void onBtnFollowClicked() {
		getPresenter().onBtnFollowClicked();
	}

	@Override
	public void onChannelTitleClicked() {
		getPresenter().onChannelTitleClicked();
	}

	@Override
	public void onRatingClicked() {
		getPresenter().onRatingClicked();
	}

	@Override
	public void onBtnQualityClicked() {
		getPresenter().onBtnQualityClicked();
	}

	@Override
	public void showPlayerInPIPMode() {
		// Starts the picture-in-picture service with the video and current quality as Gson JSON,
		// the current seek bar position, and the offline flag set to false.
		Intent intent = new Intent(getContext(), PIPVideoService.class);
		intent.setAction(PIPVideoService.ACTION_PLAY);
		intent.putExtra(PIPVideoService.KEY_VIDEO, TeviApplication.GSON.toJson(getPresenter().getVideo()));
		intent.putExtra(PIPVideoService.KEY_VIDEO_QUALITY, TeviApplication.GSON.toJson(onlineMediaPlayerFragment.getCurrentPlayingVideoQuality()));
		intent.putExtra(PIPVideoService.KEY_VIDEO_POSITION, onlineMediaPlayerFragment.getCurrentSeekBarPosition());
		intent.putExtra(PIPVideoService.KEY_PLAY_OFFLINE, false);

		getActivity().startService(intent);
	}

	@Override
	public void seekTo(int position) {
		// These two check the child for null rather than isAdded, so they reach it even when it is
		// not added.
		if(onlineMediaPlayerFragment != null){
			onlineMediaPlayerFragment.seekVideoTo(position);
		}
	}

	@Override
	public void setSeekBarProgress(int progress) {
		if(onlineMediaPlayerFragment != null) {
			// The seek bar is updated first, using the player's current duration, and playback
			// then seeks to the same progress.
			onlineMediaPlayerFragment.updateVideoProgress(progress, onlineMediaPlayerFragment.getVideoDuration());
			onlineMediaPlayerFragment.seekVideoTo(progress);
		}
	}

	@Override
	public boolean isMediaServiceRunning() {
		// Asks Util whether MediaService is running in this context.
		return Util.isServiceRunning(getContext(), MediaService.class);
	}
}
