/*
 * MVP view contract for the feedback form. It covers loading and selecting a subject list and
 * reading and writing the description text through the view. It also includes a send button whose
 * enabled state the presenter sets, and a countdown that is shown with a morphToProgress flag and
 * updated with a total in seconds.
 */
package vn.syvira.tevi.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import vn.syvira.tevi.model.FeedbackSubject;

public interface FeedbackView extends MvpView {
    void navigateBack();
    void changeBtnSendFeedbackState(boolean isEnabled);
    void showCrouton(int messageId, boolean isSuccess);
    void showCountDown(boolean morphToProgress);
    void hideCountDown();
    void updateCountDownTime(int totalSeconds);
    void clearInputData();
    void displayFeedbackSubjects(List<FeedbackSubject> data);
    String getDescriptionContent();
    void setDescriptionContent(String content);
    void showLoadingFeedbackSubjects();
    void hideLoadingFeedbackSubjects();
    int getSelectedSubjectIndex();
}
