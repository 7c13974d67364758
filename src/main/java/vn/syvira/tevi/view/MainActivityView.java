/*
 * MVP view contract for the main activity, which can show an ads popup.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import vn.syvira.tevi.model.network.PopupEnt;

public interface MainActivityView extends MvpView {

    void showAdsPopup(PopupEnt adsPopup);
}
