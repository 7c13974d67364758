/*
 * MVP view contract for a channel grid with paging, empty and error states. It declares the same
 * four connectivity and content methods as DataView but extends MvpView directly, so it is not a
 * DataView.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.Channel;

public interface GridChannelsView extends MvpView {
    void showError();

    void showLoading();

    void hideLoading();

    void displayData(List<Channel> channels);

    void displayMoreData(List<Channel> channels);

    void showEmpty(int message);

    boolean isOnline();

    boolean hasDataOnUI();

    void showContentView();

    void showErrorView(int imgResId, int msgResId);
}
