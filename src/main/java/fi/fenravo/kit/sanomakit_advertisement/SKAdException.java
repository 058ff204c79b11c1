package fi.fenravo.kit.sanomakit_advertisement;

/**
 * SK Advertisement exception class
 */
public class SKAdException extends Exception {
    /**
     * Carries a message only; no cause is chained.
     */
    public SKAdException(String message) {
        super(message);
    }
}
