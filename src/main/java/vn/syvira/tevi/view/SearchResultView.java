/*
 * Declares a single operation that takes the search keyword as a string.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface SearchResultView extends MvpView {
    void setKeywordToAdapter(String keyword);
}
