/*
 * Runs the search screen: keyword changes in the edit text reach the presenter in two ways, after
 * typing pauses and when the keyboard's search or Enter action fires. The presenter answers
 * through the SearchView methods here, which swap either the hot-keywords child or the
 * search-result child into one shared container. Both text subscriptions are created in
 * onViewCreated, kept in compositeSubscription and released together in onDestroy. Cancel clicks
 * go to the presenter, which may call navigateBack.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.concurrent.TimeUnit;

import rx.subscriptions.CompositeSubscription;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.presenter.SearchPresenter;
import vn.syvira.tevi.ui.QuickDeleteEditText;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.SearchView;

public class SearchFragment extends BaseFragment<SearchView, SearchPresenter> implements SearchView, View.OnClickListener {

    private static final String HOT_KEYWORDS_TAG = "hot_keywords";
    private static final String SEARCH_RESULT_TAG = "search_result";
    /**
     * Debounce window in milliseconds. For example, typing "abc" with gaps under 300 ms gives one
     * onSearchKeyword("abc") call, 300 ms after the last keystroke.
     */
    private static final int SEARCH_DELAY_TIME = 300;
    private QuickDeleteEditText etSearch;
    /**
     * Holds the text-change and editor-action subscriptions so one unsubscribe call ends both.
     */
    private CompositeSubscription compositeSubscription;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //initialize components
        etSearch = (QuickDeleteEditText) view.findViewById(R.id.search_etSearch);
        etSearch.requestFocus(); //focus to keyword input edit text
        TextView tvCancel = (TextView) view.findViewById(R.id.search_tvCancel);

        tvCancel.setOnClickListener(this);

        compositeSubscription = new CompositeSubscription();
        //search/filter keywords when text changed in edit text
        compositeSubscription.add(RxTextView.afterTextChangeEvents(etSearch)
                .debounce(SEARCH_DELAY_TIME, TimeUnit.MILLISECONDS)
                .map(textViewAfterTextChangeEvent -> textViewAfterTextChangeEvent.editable().toString().trim())
                .subscribe(new SubscriberImpl<String>() {
                    @Override
                    public void onNext(String keyword) {
                        // Typing and the keyboard action both end in this same presenter call.
                        // Only the keyboard path also hides the keyboard.
                        getPresenter().onSearchKeyword(keyword);
                    }
                }));

        //search keyword when click enter in soft keyboard or click search button on soft keyboard
        compositeSubscription.add(RxTextView.editorActionEvents(etSearch)
                .filter(textViewEditorActionEvent -> textViewEditorActionEvent.actionId() == EditorInfo.IME_ACTION_SEARCH
                        || textViewEditorActionEvent.actionId() == EditorInfo.IME_ACTION_UNSPECIFIED)
                .map(textViewEditorActionEvent -> {
                    // Hides the keyboard as a side effect inside map, before the keyword is
                    // emitted. It then reads the edit text directly instead of the event.
                    Util.hideKeyboard(getActivity());
                    return etSearch.getText().toString().trim();
                })
                .subscribe(new SubscriberImpl<String>() {
                    @Override
                    public void onNext(String keyword) {
                        getPresenter().onSearchKeyword(keyword);
                    }
                }));
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void onDestroyView() {
        // The presenter is told before super tears down the view.
        getPresenter().onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }

    @NonNull
    @Override
    public SearchPresenter createPresenter() {
        return new SearchPresenter();
    }

    @Override
    public void showHotKeywords() {
        // Reuses the tagged child if the child FragmentManager still holds it. replace removes
        // whatever sits in search_contentView, so only one of the two children is shown at a time.
        Fragment hotKeywordsFragment = getChildFragmentManager().findFragmentByTag(HOT_KEYWORDS_TAG);
        if (hotKeywordsFragment == null) {
            hotKeywordsFragment = new HotKeywordsFragment();
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.search_contentView, hotKeywordsFragment, HOT_KEYWORDS_TAG)
                .commit();
    }

    @Override
    public void showSearchResult() {
        Fragment searchResultFragment = getChildFragmentManager().findFragmentByTag(SEARCH_RESULT_TAG);
        if (searchResultFragment == null) {
            // The current trimmed text goes into the arguments only when a new result fragment is
            // built. A reused one is not given the new text here.
            searchResultFragment = SearchResultFragment.newInstance(etSearch.getText().toString().trim());
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.search_contentView, searchResultFragment, SEARCH_RESULT_TAG)
                .commit();
    }

    @Override
    public void showKeyboard() {
        Util.showKeyboard(getContext(), etSearch);
    }

    @Override
    public void hideKeyboard() {
        Util.hideKeyboard(getContext(), etSearch);
    }

    @Override
    public void navigateBack() {
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view is handled. Other ids fall through.
        switch (v.getId()) {
            case R.id.search_tvCancel:
                getPresenter().onBtnCancelClicked();
                break;
        }
    }
}
