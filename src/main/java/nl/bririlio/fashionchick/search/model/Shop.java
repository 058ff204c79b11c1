/*
 * Sub-filter for a shop that adds one string value, responsiveReady, stored and returned as given
 * without parsing.
 */
package nl.bririlio.fashionchick.search.model;

/**
 *
 * entity class to hold a Shop object
 *
 */
public class Shop extends AbstractSubFilter {

    private static final long serialVersionUID = 1L;

    private String responsiveReady;

    public String getResponsiveReady() {
        return responsiveReady;
    }

    public void setResponsiveReady(String responsiveReady) {
        this.responsiveReady = responsiveReady;
    }

}
