package fi.fenravo.kit.sanomakit_appreviewflow;

/**
 * The three screens of the App Review Flow: the first question, the feedback request (after
 * 'No') and the rating request (after 'Yes').
 */
public class AppReviewFlowConfigSet {

    private final AppReviewFlowViewConfigSet firstView;
    private final AppReviewFlowViewConfigSet feedbackView;
    private final AppReviewFlowViewConfigSet rateView;

    public AppReviewFlowConfigSet(AppReviewFlowViewConfigSet firstView,
                                  AppReviewFlowViewConfigSet feedbackView,
                                  AppReviewFlowViewConfigSet rateView) {
        this.firstView = firstView;
        this.feedbackView = feedbackView;
        this.rateView = rateView;
    }

    public AppReviewFlowViewConfigSet getFirstView() {
        return firstView;
    }

    public AppReviewFlowViewConfigSet getFeedbackView() {
        return feedbackView;
    }

    public AppReviewFlowViewConfigSet getRateView() {
        return rateView;
    }
}
