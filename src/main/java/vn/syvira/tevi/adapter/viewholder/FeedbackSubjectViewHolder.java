/*
 * Holds the checkbox of one feedback-subject row, looked up once when the holder is created so
 * that each bind can reuse it.
 */
package vn.syvira.tevi.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import vn.syvira.tevi.R;

public class FeedbackSubjectViewHolder extends RecyclerView.ViewHolder {

    public CheckBox ckbSubject;

    public FeedbackSubjectViewHolder(View itemView) {
        super(itemView);

        ckbSubject = (CheckBox) itemView.findViewById(R.id.ckbSubject);
    }
}
