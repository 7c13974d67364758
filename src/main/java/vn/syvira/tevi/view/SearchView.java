/*
 * Declares the search screen's keyboard control, switching between hot keywords and results, and
 * back navigation.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface SearchView extends MvpView {
    void showKeyboard();
    void hideKeyboard();
    void showHotKeywords();
    void showSearchResult();
    void navigateBack();
}
