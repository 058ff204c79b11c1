/*
 * Callback for an asynchronous request: onSuccess receives the typed result and onFailure receives
 * the error.
 */
package nl.bririlio.fashionchick.model;

public interface ObjectListener<T> {

    public void onSuccess(T response);

    public void onFailure(Throwable t);
}
