/*
 * Shows feedback subjects as checkboxes that behave as a single choice. selectedSubjectIndex,
 * starting at 0, alone decides which box is checked. onBindViewHolder checks only the row at that
 * index, using internalCheck so binding does not fire the change handler. When a box becomes
 * checked, onCheckedChanged moves the index, rebinds every row and reports the old and new
 * subjects. Unchecking the selected box is undone, so the choice can never be empty, and
 * selectSubject drives the same path for a row that is on screen.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.FeedbackSubjectViewHolder;
import vn.syvira.tevi.model.FeedbackSubject;

public class FeedbackSubjectsAdapter
        extends RecyclerView.Adapter<FeedbackSubjectViewHolder>
        implements CompoundButton.OnCheckedChangeListener {
    private RecyclerView rvList;
    private FeedbackSubjectsListener listener;

    private List<FeedbackSubject> subjects;
    /**
     * getSelectedSubjectId reads subjects at this index, so subjects must be set and non-empty
     * first.
     */
    private int selectedSubjectIndex = 0;

    public List<FeedbackSubject> getFeedbackSubjects() {
        return subjects;
    }

    public void setFeedbackSubjects(List<FeedbackSubject> subjects) {
        this.subjects = subjects;
    }

    public int getSelectedSubjectId() {
        return subjects.get(selectedSubjectIndex).id;
    }

    public int getSelectedSubjectIndex() {
        return selectedSubjectIndex;
    }

    public void setFeedbackSubjectsListener(FeedbackSubjectsListener listener) {
        this.listener = listener;
    }

    public void selectSubject(int index) {
        if (subjects != null && subjects.size() > 0 && index < subjects.size()) {
            // Only a row that is currently laid out has a holder; for any other index nothing
            // changes.
            FeedbackSubjectViewHolder holder = (FeedbackSubjectViewHolder) rvList.findViewHolderForAdapterPosition(index);
            if (holder != null) {
                // Unchecking silently first makes the next setChecked(true) a real change, so
                // onCheckedChanged runs even if the box was already checked.
                internalCheck(holder.ckbSubject, false);
                holder.ckbSubject.setChecked(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (subjects != null ? subjects.size() : 0);
    }

    @Override
    public FeedbackSubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feedback_subject_item, parent, false);
        FeedbackSubjectViewHolder holder = new FeedbackSubjectViewHolder(view);
        // Attached once per holder; internalCheck detaches it only while a bind sets the state.
        holder.ckbSubject.setOnCheckedChangeListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(FeedbackSubjectViewHolder holder, int position) {
        FeedbackSubject subject = subjects.get(position);

        holder.ckbSubject.setText(subject.title);

        internalCheck(holder.ckbSubject, position == selectedSubjectIndex);
    }

    private void internalCheck(CompoundButton compoundButton, boolean checked) {
        compoundButton.setOnCheckedChangeListener(null);
        compoundButton.setChecked(checked);
        compoundButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        rvList = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        rvList = null;

        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int position = rvList.getChildAdapterPosition(buttonView);
        if (isChecked) {
            FeedbackSubject oldSubject = subjects.get(selectedSubjectIndex);
            FeedbackSubject currentSubject = subjects.get(position);

            selectedSubjectIndex = position;

            // Rebinding all rows unchecks the previously selected box through onBindViewHolder.
            notifyDataSetChanged();

            if (listener != null)
                listener.onSubjectClicked(oldSubject, currentSubject);
        } else {
            // Re-checks the selected box silently, for example when the user taps it again, so it
            // stays selected.
            if (position == selectedSubjectIndex) {
                internalCheck(buttonView, true);
            }
        }
    }

    public interface FeedbackSubjectsListener {
        /**
         * Called when a Feedback Subject is tapped
         *
         * @param oldSubject     Previous Feedback Subject
         * @param currentSubject Current Feedback Subject
         */
        void onSubjectClicked(FeedbackSubject oldSubject, FeedbackSubject currentSubject);
    }
}
