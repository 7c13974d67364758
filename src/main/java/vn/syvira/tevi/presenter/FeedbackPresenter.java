/*
 * Runs the feedback form: it loads the subject list into the view, keeps the description prefilled
 * with the selected subject's title until the user types, and validates and sends feedback. It
 * also enforces a 60-second wait between sends. The last-send time is stored through PrefUtil and
 * is the state the methods share. onBtnSendFeedbackClicked writes it before sending,
 * getWaitTimeRemaining reads it on every countdown tick and when a new view state starts, and a
 * failed send resets it to 0. The subjects field holds the last fetched list; validateData and
 * onSubjectClicked both read it.
 */
package vn.syvira.tevi.presenter;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import vn.syvira.tevi.R;
import vn.syvira.tevi.base.SubscriberImpl;
import vn.syvira.tevi.model.FeedbackSubject;
import vn.syvira.tevi.service.NetworkService;
import vn.syvira.tevi.util.AccentRemover;
import vn.syvira.tevi.util.PrefUtil;
import vn.syvira.tevi.util.Util;
import vn.syvira.tevi.view.FeedbackView;

public class FeedbackPresenter extends BasePresenter<FeedbackView> {
    /**
     * Null until getFeedbackSubjects succeeds, and while it is null validateData rejects every
     * subject id.
     */
    public List<FeedbackSubject> subjects;

    /**
     * Measured from the timestamp stored through PrefUtil, not from when the countdown started, so
     * the wait outlasts the view.
     */
    private static final int FEEDBACK_WAIT_SECONDS = 60;
    /**
     * Held apart from the other subscriptions so the countdown can be stopped on its own without
     * cancelling a load or a send.
     */
    private Subscription countDownSubscription;

    /**
     * Resumes a countdown only if the last send was under 60 s ago. After a send 20 s earlier, the
     * first tick one second later shows 39. A stored 0 (never sent, or reset after a failure)
     * makes the elapsed time the whole clock value, so the remaining time clamps to 0 and no
     * countdown starts.
     */
    public void onNewViewStateInstance() {
        if (isViewAttached()) {
            getFeedbackSubjects();
            int timeRemaining = getWaitTimeRemaining();
            if (timeRemaining > 0) {
                getView().showCountDown(false);
                startCountDown();
            }
        }
    }

    public void getFeedbackSubjects() {
        if (isViewAttached()) {
            addSubscription(
                NetworkService.getFeedbackSubjects()
                    .doOnSubscribe(() -> getView().showLoadingFeedbackSubjects())
                    .subscribe(new SubscriberImpl<List<FeedbackSubject>>() {
                        @Override
                        public void onNext(List<FeedbackSubject> feedbackSubjects) {
                            subjects = feedbackSubjects;
                            getView().hideLoadingFeedbackSubjects();
                            getView().displayFeedbackSubjects(subjects);
                            // Indexes the new list with the view's selected position to prefill
                            // the description with that subject's title.
                            getView().setDescriptionContent(subjects.get(getView().getSelectedSubjectIndex()).title);
                        }

                        @Override
                        public void onError(Throwable e) {
                            getView().hideLoadingFeedbackSubjects();
                            getView().showCrouton(R.string.load_data_fail, false);
                        }
                    }));
        }
    }

    public void onSubjectClicked(FeedbackSubject oldSubject, FeedbackSubject newSubject) {
        if (isViewAttached()) {
            // Accents are stripped from both sides and case is ignored. A description that differs
            // from the old title only in diacritics or case still counts as untouched and is
            // replaced, while any other typed text is kept.
            String content = AccentRemover.removeAccent(getView().getDescriptionContent().trim());
            String oldTitle = AccentRemover.removeAccent(oldSubject.title);
            if (Util.isNullOrEmpty(content) || content.equalsIgnoreCase(oldTitle)) {
                // last item
                getView().setDescriptionContent((getView().getSelectedSubjectIndex() != subjects.size() - 1)
                    ? newSubject.title : "");
            }
        }
    }

    public void onBtnSendFeedbackClicked(int subjectId, String content, String phone) {
        if (isViewAttached()) {
            // -1 means the input is valid; any other value is a string resource id to show.
            int errMsg = validateData(subjectId, content, phone);

            if (errMsg != -1) {
                getView().showCrouton(errMsg, false);
            } else {
                // The timestamp is stored before startCountDown so the first tick already measures
                // from this send. The countdown then runs during the request whatever the result.
                getView().showCountDown(true);
                PrefUtil.setFeedbackLastSentTimestamp(System.currentTimeMillis());
                startCountDown();
                sendFeedback(subjectId, content, phone);
            }
        }
    }

    /**
     * Ticks once per second on the main thread, with the first tick after 1 s. Any running
     * countdown is cancelled first, so only one is ever active. It stops itself when the remaining
     * time reaches 0, and with the view's other subscriptions when the view detaches.
     */
    private void startCountDown() {
        safelyUnsubscribeCountDown();
        countDownSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberImpl<Long>() {
                    @Override
                    public void onNext(Long tick) {
                        // Recomputed from the clock on each tick instead of decremented, so
                        // delayed ticks cannot make the shown value drift.
                        int timeRemaining = getWaitTimeRemaining();
                        getView().updateCountDownTime(timeRemaining);
                        // Because getWaitTimeRemaining clamps at 0, this is reached once 60 s have
                        // passed and the countdown stops itself.
                        if (timeRemaining == 0) {
                            safelyUnsubscribeCountDown();
                            getView().hideCountDown();
                        }
                    }
                });
        addSubscription(countDownSubscription);
    }

    /**
     * Seconds still to wait, clamped at 0. Example: sent 25,400 ms ago → 25 s → 35
     * remaining. If the clock is earlier than the stored time, the elapsed value is negative and
     * the result exceeds 60.
     */
    private int getWaitTimeRemaining() {
        long currentTimestamp = System.currentTimeMillis();
        long lastTimestamp = PrefUtil.getFeedbackLastSentTimestamp();
        int seconds = (int) ((currentTimestamp - lastTimestamp) / 1000);
        int timeRemaining = FEEDBACK_WAIT_SECONDS - seconds;
        return (timeRemaining > 0) ? timeRemaining : 0;
    }

    public void onMorphToProgressEnd() {
        if (isViewAttached()) {
            // Sets the countdown text at once from the stored timestamp rather than waiting up to
            // a second for the next tick.
            getView().updateCountDownTime(getWaitTimeRemaining());
        }
    }

    private void safelyUnsubscribeCountDown() {
        // The field is cleared only when a live subscription was cancelled; an already finished
        // one keeps its reference until startCountDown replaces it.
        if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
            countDownSubscription.unsubscribe();
            countDownSubscription = null;
        }
    }

    /**
     * Checks the subject first, so if both subject and content are missing only the subject error
     * is returned. The phone argument is not checked.
     */
    private int validateData(int subjectId, String content, String phone) {
        boolean hadChooseSubject = false;
        if (subjects != null) {
            for (FeedbackSubject subject : subjects) {
                if (subject.id == subjectId) {
                    hadChooseSubject = true;
                    break;
                }
            }
        }

        return (!hadChooseSubject) ? R.string.feedback_subject_empty :
                (Util.isNullOrEmpty(content)) ? R.string.feedback_content_empty : -1;
    }

    /**
     * Success clears the inputs and leaves the countdown running. A false result or an error stops
     * and hides the countdown, and clears the send time, so a recreated view does not resume it.
     */
    private void sendFeedback(int subjectId, String content, String phone) {
        if (isViewAttached()) {
            addSubscription(NetworkService.sendFeedback(subjectId, content, phone)
                    .subscribe(new SubscriberImpl<Boolean>() {
                        @Override
                        public void onNext(Boolean success) {
                            if (isViewAttached()) {
                                if (success) {
                                    getView().clearInputData();
                                    getView().showCrouton(R.string.send_feedback_success, true);
                                } else {
                                    getView().showCrouton(R.string.send_feedback_fail, false);
                                    // Resetting to 0 makes getWaitTimeRemaining return 0, which
                                    // lets the user resend at once.
                                    PrefUtil.setFeedbackLastSentTimestamp(0);
                                    safelyUnsubscribeCountDown();
                                    getView().hideCountDown();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isViewAttached()) {
                                getView().showCrouton(R.string.send_feedback_fail, false);
                                PrefUtil.setFeedbackLastSentTimestamp(0);
                                safelyUnsubscribeCountDown();
                                getView().hideCountDown();
                            }
                        }
                    }));
        }
    }

    public void onBtnBackClicked() {
        if (isViewAttached()) {
            getView().navigateBack();
        }
    }
}
