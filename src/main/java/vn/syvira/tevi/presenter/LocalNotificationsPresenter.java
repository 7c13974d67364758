/*
 * Loads the local notification list through NetworkService and hands it to a
 * LocalNotificationsView, which shows a loading, list, empty or error state. After a non-empty
 * list is shown, the key of every notification in it is saved with PrefUtil. The profile indicator
 * is then switched off in two ways: through the static TeviApplication flag and through a
 * ToggleProfileIndicatorEvent on the default EventBus. Clicks on a notification are not handled
 * here but passed on as a PlayLocalNotificationEvent.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action0;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.LocalNotificationEnt;
import vn.syvira.tevi.model.eventbus.PlayLocalNotificationEvent;
import vn.syvira.tevi.model.eventbus.ToggleProfileIndicatorEvent;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.LocalNotificationsView;

public class LocalNotificationsPresenter extends DataPresenter<LocalNotificationsView> {

    @Override
    public void onNewViewStateInstance() {
        // The base class step runs first. The analytics screen hit is sent only while a view is
        // attached, because the view is cast to a Fragment to get its Context.
        super.onNewViewStateInstance();
        if (isViewAttached()) {
            Util.notifyGA(((Fragment) getView()).getContext(), "Android.ProfileNotification");
        }
    }

    @Override
    public void loadData() {
        // The loading state is shown when the request is subscribed, not when it is built. A
        // null page size leaves pagesize out of the query.
        addSubscription(NetworkService.getLocalNotifications(null)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        getView().showLoading();
                    }
                })
                .subscribe(new SubscriberImpl<List<LocalNotificationEnt>>() {
                    @Override
                    public void onNext(List<LocalNotificationEnt> localNotificationEnts) {
                        getView().hideLoading();
                        // A null list and an empty list both end in the empty state. Only a list
                        // with at least one entry is displayed and marked as seen.
                        if (localNotificationEnts != null && localNotificationEnts.size() > 0) {
                            getView().displayLocalNotifications(localNotificationEnts);

                            // Keys are copied in list order, so three notifications keyed a, b and
                            // c are saved as [a, b, c].
                            List<String> ids = new ArrayList<>(localNotificationEnts.size());
                            for (LocalNotificationEnt notif : localNotificationEnts) {
                                ids.add(notif.key);
                            }
                            PrefUtil.setProfileNewNotificationIds(ids);

                            // Disable profile indicator after viewing notifications
                            TeviApplication.enableProfileIndicator = false;
                            EventBus.getDefault().post(new ToggleProfileIndicatorEvent(false));
                        } else {
                            getView().showEmpty(R.string.local_notifications_empty, R.drawable.ic_notice_big);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Loading is hidden before the error is shown, so the spinner does not
                        // stay over the error state.
                        getView().hideLoading();
                        getView().showError(e);
                    }
                })
        );
    }

    public void onLocalNotificationClicked(LocalNotificationEnt localNotificationEnt) {
        if (isViewAttached()) {
            // Nothing is posted when the view is detached, so a click that arrives after detach
            // has no effect.
            EventBus.getDefault().post(new PlayLocalNotificationEvent(localNotificationEnt));
        }
    }
}
