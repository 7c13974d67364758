/*
 * Fetches the related-apps list from the network service when a new view state is created and
 * keeps the last successful result in a field. onFragmentResume can then redisplay that result
 * without another request. A loading indicator wraps the request, and a failure shows the
 * R.string.load_data_fail message instead of the list.
 */
package vn.syvira.tevi.presenter;

import android.support.v4.app.Fragment;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.network.RelatedApp;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.RelatedAppsView;

public class RelatedAppsPresenter extends BasePresenter<RelatedAppsView> {
    /**
     * Holds the last list received. It stays null until the first request succeeds, and
     * onFragmentResume passes it to the view as it is, including when it is null.
     */
    private List<RelatedApp> relatedApps;

    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            Util.notifyGA(((Fragment) getView()).getContext(), "Android.ProfileConfigRelate");
            getRelatedApps();
        }
    }

    public void onFragmentResume() {
        if (isViewAttached()) {
            getView().displayRelatedApps(relatedApps);
        }
    }

    public void getRelatedApps() {
        if (isViewAttached()) {
            addSubscription(
                    NetworkService.getRelatedApps()
                            .doOnSubscribe(
                                    () -> getView().showLoading()
                            )
                            .subscribe(
                                    new SubscriberImpl<List<RelatedApp>>() {
                                        @Override
                                        public void onNext(List<RelatedApp> relatedApps) {
                                            // The outer class name is needed here because the
                                            // callback parameter shadows the field.
                                            RelatedAppsPresenter.this.relatedApps = relatedApps;
                                            getView().hideLoading();
                                            getView().displayRelatedApps(relatedApps);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            getView().hideLoading();
                                            // A failed request leaves any previously cached list
                                            // in place, so a later resume still shows it.
                                            getView().showCrouton(R.string.load_data_fail, false);
                                        }
                                    })
            );
        }
    }

    public void onBackPressed() {
        if (isViewAttached()) {
            getView().navigateBack();
        }
    }
}
