/*
 * DataView for the home page. It covers navigation to the genres, player and search pages, loading
 * and error display, and the home list. It also handles scrolling to the top with or without
 * smoothing and a no-internet indicator.
 */
package vn.syvira.tevi.view;

import vn.syvira.tevi.model.HomePageViewEnt;

public interface HomeView extends DataView {

    void navigateToGenresPage();

    void navigateToVideoPlayerPage();

    void navigateToSearchPage();

    void showLoading();

    void hideLoading();

    void showError(Throwable throwable);

    void displayHomeList(HomePageViewEnt homePageViewEnt);

    void scrollToTop();

    void smoothScrollToTop();

    void showNoInternet();

    void hideNoInternet();
}
