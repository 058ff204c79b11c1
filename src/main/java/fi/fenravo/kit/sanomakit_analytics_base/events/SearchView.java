/*
 * Search event holding the terms and category exactly as passed to the constructor. Neither is
 * checked, so either may be null, and both are fixed after construction.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

/**
 * A search with its terms and an optional category.
 */
public class SearchView extends Event {

    private static final long serialVersionUID = 6092345787163327750L;
    private String terms;
    private String category;

    public SearchView(String terms, String category) {
        this.terms = terms;
        this.category = category;
    }

    public String getTerms() {
        return terms;
    }

    public String getCategory() {
        return category;
    }
}
