/*
 * Shows a list of hot keywords and passes keyword taps to a HotKeywordsPresenter. The presenter
 * calls displayHotKeywords with the loaded list, and switches between list and error through
 * showContentView and showErrorView. onViewCreated builds the adapter and binds the three views,
 * so these view methods can only run after it.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.HotKeywordsAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.model.TopKeywordEnt;
import vn.syvira.tevi.presenter.HotKeywordsPresenter;
import vn.syvira.tevi.view.HotKeywordsView;

public class HotKeywordsFragment extends BaseFragment<HotKeywordsView, HotKeywordsPresenter> implements HotKeywordsView, HotKeywordsAdapter.OnHotKeywordClickedListener {

    private HotKeywordsAdapter adapter;

    private RecyclerView contentView;
    private View loadingView;
    private TextView errorView;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_hot_keywords;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment listens for keyword taps and hands each tapped keyword to the presenter
        // unchanged.
        adapter = new HotKeywordsAdapter();
        adapter.setHotKeywordClickedListener(this);

        contentView = (RecyclerView) view.findViewById(R.id.hot_keywords_rvList);
        contentView.setAdapter(adapter);

        loadingView = view.findViewById(R.id.loadingView);
        errorView = (TextView) view.findViewById(R.id.errorView);
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void displayHotKeywords(List<TopKeywordEnt> hotKeywords) {
        // Replaces the adapter's whole list and redraws every row.
        adapter.setHotKeywords(hotKeywords);
        adapter.notifyDataSetChanged();
    }

    @Override
    public HotKeywordsPresenter createPresenter() {
        // A fresh presenter is built on each call.
        return new HotKeywordsPresenter();
    }

    @Override
    public void onHotKeywordClicked(TopKeywordEnt keyword) {
        getPresenter().onHotKeywordClicked(keyword);
    }

    @Override
    public boolean hasDataOnUI() {
        // Any keyword at all counts as data on screen.
        return adapter.getItemCount() > 0;
    }

    @Override
    public void showErrorView(@DrawableRes int imgResId, @StringRes int msgResId) {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        // The icon goes in the top slot, above the message text.
        errorView.setCompoundDrawablesWithIntrinsicBounds(0, imgResId, 0, 0);
        errorView.setText(msgResId);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContentView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }
}
