/*
 * Builds the settings screen: a top bar with a back button, a list of rows from SettingsAdapter, a
 * logout button, the app version and a network toggle. Row taps come back here through the
 * SettingsListener methods and are forwarded to the presenter. The presenter answers through the
 * SettingsView methods to show or hide logout, show croutons, open the store or post a
 * related-apps event. The network switch bypasses the presenter and goes straight to
 * NetworkService.
 */
package vn.syvira.tevi.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rey.material.widget.Switch;

import org.greenrobot.eventbus.EventBus;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.SettingsAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.eventbus.ShowRelatedAppsEvent;
import vn.syvira.tevi.presenter.SettingsPresenter;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.ui.DividerDecoration;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.SettingsView;

public class SettingsFragment extends BaseFragment<SettingsView, SettingsPresenter> implements SettingsView, View.OnClickListener, SettingsAdapter.SettingsListener {

    private SettingsAdapter adapter;
    /**
     * Kept as a field because the presenter changes its visibility after the view is built.
     */
    private Button btnLogout;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //initialize components
        TextView tvTitle = (TextView) view.findViewById(R.id.top_bar_tvTitle);
        ImageButton btnBack = (ImageButton) view.findViewById(R.id.top_bar_btnLeft);

        RecyclerView rvList = (RecyclerView) view.findViewById(R.id.settings_rvList);

        btnLogout = (Button) view.findViewById(R.id.settings_btnLogout);

        //app version text view
        TextView tvAppVersion = (TextView) view.findViewById(R.id.settings_tvAppVersion);

        tvTitle.setText(R.string.setting);

        btnBack.setImageResource(R.drawable.ic_back);

        //recycler view settings
        adapter = new SettingsAdapter();
        adapter.setSettingsListener(this);

        rvList.addItemDecoration(new DividerDecoration(getContext(), R.drawable.shape_divider));
        rvList.setAdapter(adapter);

        //app version
        tvAppVersion.setText(String.format("v%s", TeviApplication.deviceInfo.appVersion));

        ((Switch) view.findViewById(R.id.settings_switchNetworkToggle))
                .setOnCheckedChangeListener(SettingsFragment::onSwitchNetworkToggleChanged);

        //set click listener
        btnLogout.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    /**
     * Static because it reads no fragment state. It only receives the new checked value.
     */
    private static void onSwitchNetworkToggleChanged(Switch view, boolean checked) {
        NetworkService.switchMode(checked);
    }

    private void onClearAppDataClicked(View view) {
        // clearApplicationUserData wipes all of the app's data, and the system then kills the
        // app's process.
        ActivityManager activityService = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityService.clearApplicationUserData();
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        getPresenter().onNewViewStateInstance();
    }

    @NonNull
    @Override
    public SettingsPresenter createPresenter() {
        return new SettingsPresenter();
    }

    /**
     * Logout and the top-bar back button both route through the presenter, which decides what
     * follows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_btnLogout:
                getPresenter().onBtnLogoutClicked();
                break;
            case R.id.top_bar_btnLeft:
                getPresenter().onBackPressed();
                break;
        }
    }

    @Override
    public void showLogoutButton() {
        btnLogout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLogoutButton() {
        // GONE also removes the button from layout, so it leaves no blank space.
        btnLogout.setVisibility(View.GONE);
    }

    @Override
    public void showCrouton(int msgId, boolean success) {
        DialogUtil.showCrouton(getActivity(), msgId, success);
    }

    @Override
    public void openAppInStore() {
        // Opens the store entry for this app's own package name.
        Util.showDownloadApp(getContext(), getContext().getPackageName());
    }

    @Override
    public void navigateToRelatedApps() {
        // Only posts to the default EventBus. Whichever subscriber receives ShowRelatedAppsEvent
        // does the navigation.
        EventBus.getDefault().post(new ShowRelatedAppsEvent());
    }

    /**
     * Row callbacks from SettingsAdapter are forwarded unchanged to the matching presenter
     * methods.
     */
    @Override
    public void onFeedBackClicked() {
        getPresenter().onFeedBackClicked();
    }

    @Override
    public void onRateAppClicked() {
        getPresenter().onRateAppClicked();
    }

    @Override
    public void onRelatedAppClicked() {
        getPresenter().onRelatedAppClicked();
    }
}
