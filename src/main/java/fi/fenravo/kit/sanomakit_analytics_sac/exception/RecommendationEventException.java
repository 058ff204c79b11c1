/*
 * Checked exception type whose only state is the message passed to its constructor.
 */
package fi.fenravo.kit.sanomakit_analytics_sac.exception;

public class RecommendationEventException extends Exception {

    public RecommendationEventException(String s) {
        super(s);
    }
}
