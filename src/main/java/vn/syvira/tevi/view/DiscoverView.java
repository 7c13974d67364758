/*
 * DataView for the discover page, covering the loading state, page data, error messages and
 * scrolling back to the top.
 */
package vn.syvira.tevi.view;

import vn.syvira.tevi.model.DiscoverPageEnt;

public interface DiscoverView extends DataView {

    void showLoading();

    void hideLoading();

    void displayData(DiscoverPageEnt discoverPageEnt);

    void showError(int messageId);

    void smoothScrollToTop();
}
