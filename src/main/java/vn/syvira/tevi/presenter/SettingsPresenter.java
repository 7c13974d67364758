/*
 * Handles the settings screen: logout, feedback, rating and related-app navigation. The logout
 * button's visibility follows the stored login state when the view is created, and after that it
 * follows UserAccountEvent messages received while attached. Feedback requires a logged-in user,
 * so it can ask the hosting MainActivity to log in first.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

import vn.syvira.tevi.R;
import vn.syvira.tevi.activity.MainActivity;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.UserAccount;
import vn.syvira.tevi.model.eventbus.ShowFeedbackEvent;
import vn.syvira.tevi.model.eventbus.UserAccountEvent;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.SettingsView;

public class SettingsPresenter extends BasePresenter<SettingsView> {

    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            // The view must be a Fragment hosted by MainActivity, since this method and the logout
            // and feedback handlers cast to both.
            Util.notifyGA(((Fragment) getView()).getContext(), "Android.ProfileConfig");
            if (PrefUtil.isUserLogin()) {
                getView().showLogoutButton();
            } else {
                getView().hideLogoutButton();
            }
        }
    }

    public void onBackPressed() {
        if (isViewAttached()) {
            ((Fragment) getView()).getActivity().onBackPressed();
        }
    }

    public void onBtnLogoutClicked() {
        if (isViewAttached()) {
            // The subscriber ignores the result; the button only changes when a UserAccountEvent
            // reaches onUserAccountEvent.
            addSubscription(((MainActivity) ((Fragment) getView()).getActivity()).logout().subscribe(new SubscriberImpl()));
        }
    }

    public void onFeedBackClicked() {
        if (isViewAttached()) {
            // defer reads the login state at subscription time. A logged-in user is emitted at
            // once, and otherwise the activity's login dialog supplies the user.
            addSubscription(Observable.defer(() -> Observable.just(PrefUtil.isUserLogin()))
                    .flatMap(isLogin -> isLogin ? Observable.just(PrefUtil.getCurrentLoginUser()) : ((MainActivity) ((Fragment) getView()).getActivity()).loginWithDialogIfNeed())
                    .subscribe(new SubscriberImpl<UserAccount>() {
                        @Override
                        public void onNext(UserAccount userAccount) {
                            // Feedback opens only once a user is emitted.
                            EventBus.getDefault().post(new ShowFeedbackEvent());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed login shows the login failure message and opens no
                            // feedback.
                            getView().showCrouton(R.string.login_fail, false);
                        }
                    })
            );
        }
    }

    public void onRateAppClicked() {
        if (isViewAttached()) {
            getView().openAppInStore();
        }
    }

    public void onRelatedAppClicked() {
        if (isViewAttached()) {
            getView().navigateToRelatedApps();
        }
    }

    @Override
    public void attachView(SettingsView view) {
        super.attachView(view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        EventBus.getDefault().unregister(this);
        super.detachView(retainInstance);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAccountEvent(UserAccountEvent event) {
        if (isViewAttached()) {
            // A successful login shows the logout button and a successful logout hides it, while
            // any failure shows the logout failure message.
            if (event.success) {
                if (event.login) {
                    getView().showLogoutButton();
                } else {
                    getView().hideLogoutButton();
                }
            } else {
                getView().showCrouton(R.string.logout_fail, false);
            }
        }
    }
}
