package nl.bririlio.fashionchick.model;

import nl.bririlio.fashionchick.search.model.Filter;

/**
 * onFilterListLoaded is always called right after onSuccess, with that response's filter.
 */
public interface ProdutsObjectListener<T> {

    /**
     * Fires on success.
     *
     * @param result
     */
    public void onSuccess(T result);

    /**
     * Fires on failure.
     *
     * @param throwable
     */
    public void onFailure(Throwable throwable);

    /**
     * Fires when the filter list is parsed.
     *
     *
     * @param filter
     */
    public void onFilterListLoaded(Filter filter);
}
