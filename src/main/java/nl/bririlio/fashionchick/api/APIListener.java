package nl.bririlio.fashionchick.api;

/**
 * Receives the answer of an API call on the main thread: the response body as text, or the error.
 */
public interface APIListener {

    void onSuccess(String jsonString);

    void onFailure(Throwable throwable);
}
