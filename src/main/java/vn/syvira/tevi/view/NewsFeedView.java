/*
 * Declares the news feed screen as a DataView. Feed data arrives as a NewsFeedWrapper through two
 * separate entry points, and failures arrive as a Throwable rather than a message id.
 */
package vn.syvira.tevi.view;

import vn.syvira.tevi.model.NewsFeedWrapper;

public interface NewsFeedView extends DataView{
    void showLoadMore();
    void hideLoadMore();
    void displayData(NewsFeedWrapper data);
    void displayMoreData(NewsFeedWrapper data);
    void showNotLogin();
    void showLoginDialog();
    void smoothScrollToTop();
    void navigateToHomePage();
    void navigateToSearchPage();
    void showCoachMarkFollowChannel();
    void showLoading();
    void showEmpty();
    void hideLoading();
    void showMessage(Throwable exception);
}
