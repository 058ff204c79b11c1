/*
 * Checked exception whose four constructors pass an optional detail message and an optional cause
 * straight to Exception.
 */
package fi.fenravo.kit.sanomakit_base;

public class TimerInitializationException extends Exception {

    public TimerInitializationException() {
        super();
    }

    public TimerInitializationException(String detailMessage) {
        super(detailMessage);
    }

    public TimerInitializationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TimerInitializationException(Throwable throwable) {
        super(throwable);
    }
}
