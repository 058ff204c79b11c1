/*
 * Price ranges facet of a product list's filter: the shared position and image plus its price
 * range values.
 */
package nl.bririlio.fashionchick.search.model;

import java.util.List;

/**
 * The price ranges facet.
 */
public class PriceRanges extends AbstractFilter {

    private static final long serialVersionUID = 1L;

    private List<PriceRange> priceRanges;

    public void setPriceRanges(List<PriceRange> priceRanges) {
        this.priceRanges = priceRanges;
    }
}
