/*
 * Runs a feedback form: a grid of selectable subjects, description and phone fields, and a
 * morphing progress button that also shows a countdown. The presenter loads the subjects while the
 * loading view is visible, then fills the grid. showCountDown morphs the button into indeterminate
 * progress, and the presenter is told when that morph finishes so follow-up work waits for the
 * animation. updateCountDownTime writes the remaining time into the button and hideCountDown
 * returns it to idle. Send clicks are ignored until subjects have been set on the adapter.
 */
package vn.syvira.tevi.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.FeedbackSubjectsAdapter;
import vn.syvira.tevi.base.BaseFragment;
import vn.syvira.tevi.model.FeedbackSubject;
import vn.syvira.tevi.presenter.FeedbackPresenter;
import vn.syvira.tevi.ui.GridSpacingItemDecoration;
import vn.syvira.tevi.ui.progressbutton.CircularProgressButton;
import vn.syvira.tevi.util.DialogUtil;
import vn.syvira.tevi.view.FeedbackView;

public class FeedbackFragment extends BaseFragment<FeedbackView, FeedbackPresenter>
        implements FeedbackView, View.OnClickListener, FeedbackSubjectsAdapter.FeedbackSubjectsListener {

    private FeedbackSubjectsAdapter adapter;
    private EditText etDescription, etPhone;
    private CircularProgressButton btnSendFeedback;
    private View loadingView;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = (TextView) view.findViewById(R.id.top_bar_tvTitle);
        tvTitle.setText(R.string.feedback);

        ImageButton btnBack = (ImageButton) view.findViewById(R.id.top_bar_btnLeft);
        btnBack.setImageResource(R.drawable.ic_back);
        btnBack.setOnClickListener(this);

        adapter = new FeedbackSubjectsAdapter();
        adapter.setFeedbackSubjectsListener(this);
        RecyclerView rvSubject = (RecyclerView) view.findViewById(R.id.feedback_rvList);
        // The span count is read from the layout manager, which is not set here. The RecyclerView
        // must already have a GridLayoutManager from its layout, otherwise this cast throws.
        rvSubject.addItemDecoration(new GridSpacingItemDecoration(((GridLayoutManager) rvSubject.getLayoutManager()).getSpanCount(),
                (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                false));
        rvSubject.setAdapter(adapter);

        etDescription = (EditText) view.findViewById(R.id.feedback_etDescription);
        etPhone = (EditText) view.findViewById(R.id.feedback_etPhone);

        btnSendFeedback = (CircularProgressButton) view.findViewById(R.id.feedback_btnSendFeedback);
        // Only the end of the morph to progress is reported to the presenter; the end of the morph
        // back to idle is ignored.
        btnSendFeedback.setMorphAnimationListener(new CircularProgressButton.MorphAnimationListener() {
            @Override
            public void onMorphToProgressEnd() {
                getPresenter().onMorphToProgressEnd();
            }

            @Override
            public void onMorphToIdleEnd() {

            }
        });
        btnSendFeedback.setOnClickListener(this);

        loadingView = view.findViewById(R.id.loadingView);
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        getPresenter().onNewViewStateInstance();
    }

    @Override
    public void showLoadingFeedbackSubjects() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingFeedbackSubjects() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showCrouton(int msgId, boolean success) {
        DialogUtil.showCrouton(getActivity(), msgId, success);
    }

    @Override
    public void displayFeedbackSubjects(List<FeedbackSubject> subjects) {
        adapter.setFeedbackSubjects(subjects);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setDescriptionContent(String content) {
        etDescription.setText(content);
        // This puts the cursor after the new text, so content must be non-null.
        etDescription.setSelection(content.length());
    }

    @Override
    public String getDescriptionContent() {
        return etDescription.getText().toString();
    }

    @Override
    public int getSelectedSubjectIndex() {
        return adapter.getSelectedSubjectIndex();
    }

    @Override
    public void changeBtnSendFeedbackState(boolean enabled) {
        btnSendFeedback.setEnabled(enabled);
    }

    @Override
    public void clearInputData() {
        etDescription.setText("");
        // The description is emptied and the selection reset to the first subject, index 0; the
        // phone field is left as typed.
        adapter.selectSubject(0);
    }

    @Override
    public void showCountDown(boolean morphToProgress) {
        btnSendFeedback.setIndeterminateProgressMode(true);
        // Progress 1 here and progress 0 in hideCountDown are the two button states this fragment
        // switches between, and morphToProgress is passed through as given.
        btnSendFeedback.setProgress(1, morphToProgress);
    }

    @Override
    public void hideCountDown() {
        btnSendFeedback.setProgress(0, true);
        // White restores the idle text colour that updateCountDownTime changed to black.
        btnSendFeedback.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void updateCountDownTime(int timeRemaining) {
        btnSendFeedback.setTextColor(getResources().getColor(R.color.black));
        // Values above zero are shown as the number, for example 5 shows "5"; zero or below clears
        // the text.
        btnSendFeedback.setText(timeRemaining > 0 ? String.valueOf(timeRemaining) : "");
    }

    @Override
    public void navigateBack() {
        getActivity().onBackPressed();
    }

    @Override
    @NonNull
    public FeedbackPresenter createPresenter() {
        return new FeedbackPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_btnSendFeedback:
                // The null check drops send clicks made before the subjects have loaded. The
                // description and phone are trimmed, so "  hi " is sent as "hi".
                if(adapter.getFeedbackSubjects() != null) {
                    getPresenter().onBtnSendFeedbackClicked(adapter.getSelectedSubjectId(), etDescription.getText().toString().trim(), etPhone.getText().toString().trim());
                }
                break;
            case R.id.top_bar_btnLeft:
                getPresenter().onBtnBackClicked();
                break;
        }
    }

    @Override
    public void onSubjectClicked(FeedbackSubject oldSubject, FeedbackSubject newSubject) {
        // Both the previously selected subject and the new one are passed on.
        getPresenter().onSubjectClicked(oldSubject, newSubject);
    }
}
