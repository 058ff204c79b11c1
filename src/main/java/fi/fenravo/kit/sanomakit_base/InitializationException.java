package fi.fenravo.kit.sanomakit_base;

/**
 * Thrown by FenravoKit.getInstance until FenravoKit.init has run. Checked, so callers must catch
 * or declare it.
 */
public class InitializationException extends Exception {

    public InitializationException(String detailMessage) {
        super(detailMessage);
    }
}
