/*
 * Fragment for a profile screen: a header with avatar and name, shortcut buttons, and a sectioned
 * list of history videos and local notifications. Clicks, adapter callbacks and swipe-to-refresh
 * are all forwarded to ProfilePresenter, which answers through the ProfileView methods below to
 * fill the adapter, toggle the spinner, show croutons or navigate. The window's status bar is
 * tinted while this view exists and set back to black in onDestroyView. The coachMark field is
 * shared by the coach-mark builder, its listeners, onDestroyView and onBackPressed.
 */
package vn.syvira.tevi.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import vn.syvira.tevi.R;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.adapter.ProfileAdapter;
import vn.syvira.tevi.adapter.viewholder.TextWithIconLeftRightViewHolder;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.model.HistoryVideo;
import vn.syvira.tevi.model.LocalNotificationEnt;
import vn.syvira.tevi.model.UserAccount;
import vn.syvira.tevi.model.eventbus.ShowSettingsEvent;
import vn.syvira.tevi.presenter.ProfilePresenter;
import vn.syvira.tevi.ui.DividerDecoration;
import vn.syvira.tevi.ui.coachmark.BitmapPunchHoleCoachMark;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.util.ImageLoader;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.view.ProfileView;

public class ProfileFragment extends BaseFragment<ProfileView, ProfilePresenter> implements ProfileView, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        ProfileAdapter.ProfileListener {

    /**
     * Kept as a field because smoothScrollToTop and the coach-mark lookup use it after
     * onViewCreated.
     */
    RecyclerView rvList;
    private ProfileAdapter profileAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ImageView ivAvatar;
    private TextView tvUsername;

    /**
     * Assigned when the history coach mark is built and set to null by its dismiss listener; while
     * it is non-null, onBackPressed consumes the back key.
     */
    BitmapPunchHoleCoachMark coachMark;


    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_profile;
    }

    @NonNull
    @Override
    public ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStatusBarColor(R.color.profile_status_bar_color);

        ImageButton btnSettings = view.findViewById(R.id.profile_btnSettings);
        btnSettings.setOnClickListener(this);

        swipeRefreshLayout = view.findViewById(R.id.profile_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors)); //Set the progress colors
        swipeRefreshLayout.setOnRefreshListener(this); // Call listener when swipe to refresh

        rvList = view.findViewById(R.id.profile_rvList);
        rvList.addItemDecoration(new DividerDecoration(getContext(), R.drawable.shape_divider));
        profileAdapter = new ProfileAdapter();
        // Asks the adapter to show section headers even for sections with no items.
        profileAdapter.shouldShowHeadersForEmptySections(true);
        profileAdapter.setProfileListener(this);

        rvList.setAdapter(profileAdapter);
        // Pull-to-refresh only while the first item is fully visible
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast requires the list's layout manager to be a LinearLayoutManager. With
                // the first row fully visible the position is 0 and refresh is enabled; after
                // scrolling one row down it is 1, and with no row fully visible it is -1, both of
                // which disable refresh.
                if (swipeRefreshLayout != null) {
                    int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    swipeRefreshLayout.setEnabled(firstCompletelyVisibleItemPosition == 0);
                }
            }
        });

        // Header
        ivAvatar = view.findViewById(R.id.profile_ivAvatar);
        // Avatar and username share one click path, both handled by onAvatarClicked in onClick.
        ivAvatar.setOnClickListener(this);
        tvUsername = view.findViewById(R.id.profile_tvUsername);
        tvUsername.setOnClickListener(this);

        TextView tvViewLaterVideos = view.findViewById(R.id.profile_top_buttons_tvViewLater);
        tvViewLaterVideos.setOnClickListener(this);
        TextView tvFollowedChannel = view.findViewById(R.id.profile_top_buttons_tvFollow);
        tvFollowedChannel.setOnClickListener(this);
        TextView tvDownloadedVideos = view.findViewById(R.id.profile_top_buttons_tvDownload);
        tvDownloadedVideos.setOnClickListener(this);

    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        // The presenter starts its initial load when a new view state is created.
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    public void onDestroyView() {
        // Dismissed before super.onDestroyView so the overlay does not outlive the view it points
        // at; the status bar is then returned to black for whatever screen follows.
        if(coachMark != null) coachMark.dismiss();
        setStatusBarColor(R.color.black);
        getPresenter().onDestroyView();
        super.onDestroyView();
    }

    /**
     * Does nothing below API 21. Clearing the translucent flag and adding the draw-backgrounds
     * flag are both needed for setStatusBarColor to take effect. Requires the fragment to be
     * attached, since it reads the activity's window.
     */
    private void setStatusBarColor(@ColorRes int colorId) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
            window.setStatusBarColor(getActivity().getResources().getColor(colorId));
        }
    }


    //-----------------------------------------------------           ---------------------------------------------
    // ---------------------------------------------- ProfileView Implementation --------------------------------------------------
    //-----------------------------------------------------           ---------------------------------------------

    @Override
    public void showLoading() {
        // Show is delayed 100 ms and hide 600 ms, so quick loads still flash the spinner in order:
        // show at t=0 and hide at t=50 give refreshing true at 100 ms and false at 650 ms.
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(true), 100);
    }

    @Override
    public void hideLoading() {
        swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 600);
    }


    @Override
    public void showError(Throwable e) {
        // The throwable is not used; only a generic load-failure crouton is shown.
        DialogUtil.showCrouton(getActivity(), R.string.load_data_fail, false);
    }

    @Override
    public void displayHistory(List<HistoryVideo> historyVideoList) {
        // Replaces the history section and rebinds the whole list.
        profileAdapter.setHistoryVideos(historyVideoList);
        profileAdapter.notifyDataSetChanged();
    }

    @Override
    public void displayLocalNotifications(List<LocalNotificationEnt> localNotificationList) {
        profileAdapter.setLocalNotifications(localNotificationList);
        profileAdapter.notifyDataSetChanged();
    }

    /**
     * The avatar loads with a default placeholder. The name shows displayName only when PrefUtil
     * reports a logged-in user, otherwise the login label.
     */
    @Override
    public void displayUserInfo(UserAccount userAccount) {
        // AVATAR
        ImageLoader.loadImage(userAccount.avatarUrl, R.drawable.ic_my_avatar_default, ImageLoader.ImageSize.SELF_SIZE, ivAvatar);

        // DISPLAY NAME
        tvUsername.setText(PrefUtil.isUserLogin() ? userAccount.displayName : getString(R.string.login));
    }

    @Override
    public void showLoginError(Throwable e) {
        DialogUtil.showCrouton(getActivity(), R.string.login_fail, false);

    }

    @Override
    public void smoothScrollToTop() {
        rvList.smoothScrollToPosition(0);

    }

    @Override
    public void navigateToSettings() {
        // Posts to the default EventBus; the subscriber that opens settings lives outside this
        // fragment.
        EventBus.getDefault().post(new ShowSettingsEvent());
    }

    /**
     * The cast requires the host activity to be MainActivity.
     */
    @Override
    public void navigateToDownloadedVideosPage() {
        ((MainActivity)getActivity()).selectTab(Constants.MainTab.DOWNLOADED_VIDEOS);
    }

    @Override
    public void showCoachMarkProfileHistory() {
        // Posted so it runs after pending layout, when the holder at adapter position 0 can exist.
        // If that position is not bound, the holder is null and no coach mark is shown. The cast
        // requires the row at position 0 to be a TextWithIconLeftRightViewHolder.
        rvList.post(new Runnable() {
            @Override
            public void run() {
                TextWithIconLeftRightViewHolder viewHolder = ((TextWithIconLeftRightViewHolder) rvList.findViewHolderForAdapterPosition(0));
                if (viewHolder != null) {
                    //noinspection unchecked
                    BitmapPunchHoleCoachMark.BitmapPunchHoleCoachMarkBuilder builder = ((BitmapPunchHoleCoachMark.BitmapPunchHoleCoachMarkBuilder) new BitmapPunchHoleCoachMark.BitmapPunchHoleCoachMarkBuilder(getContext(), getActivity().findViewById(R.id.coachmark_container), R.layout.layout_coachmark_profile_history, R.drawable.ic_coachmark_circle3, R.drawable.ic_coachmark_circle3_full)
                            .setOverlayColor(getResources().getColor(R.color.coachmark_mask))
                            .setTargetView(viewHolder.tvTitle)
                            .setOnTargetClickListener(view -> {
                                // Tapping the target or anywhere else does the same thing: the
                                // presenter records the dismissal under COACHMARK_PROFILE, then
                                // the overlay closes.
                                getPresenter().onCoachMarkDismiss(PrefUtil.COACHMARK_PROFILE);
                                coachMark.dismiss();
                            })
                            .setOnGlobalClickListener(view -> {
                                getPresenter().onCoachMarkDismiss(PrefUtil.COACHMARK_PROFILE);
                                coachMark.dismiss();
                            })
                            .setOnDismissListener(() -> {
                                // Clearing the field lets onBackPressed stop consuming back
                                // presses.
                                coachMark = null;
                            })
                            .setTimeout(0)
                            .setAnimation(R.style.CoachMarkAnimation));
                    // Width is halved with integer division before the float dimension is
                    // subtracted and the result truncated. For example, width 1081 and padding 16
                    // give 540 - 16.0 = 524.
                    builder.setPaddingOffset((int) (getView().getWidth() / 2 - getResources().getDimension(R.dimen.padding_medium)), 0);
                    // Assigned before show so the click listeners above can reach it through the
                    // field.
                    coachMark = (BitmapPunchHoleCoachMark)builder.build();
                    coachMark.show();
                }
            }
        });
    }

    @Override
    public void reloadLocalNotificationsHeader(boolean showIndicator) {
        // Only toggles the notifications header indicator, but still rebinds the whole list.
        profileAdapter.setLocalNotificationsIndicator(showIndicator);
        profileAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean localNotificationsLoaded() {
        // Null means notifications have never been delivered; an empty list still counts as
        // loaded.
        return profileAdapter.getLocalNotifications() != null;
    }

    //-----------------------------------------------------           ---------------------------------------------
    // ---------------------------------------------- Listener Implementation --------------------------------------------------
    //-----------------------------------------------------           ---------------------------------------------


    @Override
    public void onRefresh() {
        // Swipe refresh reruns the same initial load as a new view state.
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_ivAvatar:
            case R.id.profile_tvUsername:
                getPresenter().onAvatarClicked();
                break;
            case R.id.profile_btnSettings:
                getPresenter().onBtnSettingsClicked();
                break;
            case R.id.profile_top_buttons_tvViewLater:
                getPresenter().onBtnViewLaterVideosClicked();
                break;
            case R.id.profile_top_buttons_tvFollow:
                getPresenter().onBtnFollowedChannelsClicked();
                break;
            case R.id.profile_top_buttons_tvDownload:
                getPresenter().onBtnDownloadedVideosClicked();
                break;
            default:
                break;
        }
    }

    /**
     * The adapter callbacks below pass straight through to the presenter without any local
     * handling.
     */
    @Override
    public void onSectionHistoryVideosClicked() {
        getPresenter().onHistoryVideosHeaderClicked();
    }

    @Override
    public void onSectionLocalNotificationClicked() {
        getPresenter().onLocalNotificationsHeaderClicked();
    }

    @Override
    public void onHistoryVideoClicked(HistoryVideo video) {
        getPresenter().onHistoryVideoClicked(video);
    }

    @Override
    public void onLocalNotificationClicked(LocalNotificationEnt localNotificationEnt) {
        getPresenter().onLocalNotificationClicked(localNotificationEnt);
    }

    @Override
    public boolean onBackPressed() {
        // While a coach mark exists, back is consumed without dismissing it here; otherwise
        // BaseFragment decides.
        return coachMark != null || super.onBackPressed();
    }
}
