/*
 * Holds the lowest and highest price for a price range as two strings, with value equality based
 * only on those two strings.
 */
package nl.bririlio.fashionchick.search.model;

import java.io.Serializable;

/**
 * entity class to hold a price object containing a min and max for a price range
 *
 */
public class Prices extends AbstractFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String minPrice;

    private String maxPrice;

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    /**
     * Equal when both strings match, with null equal to null; this is a text comparison, so "10"
     * and "10.0" differ. The getClass() check keeps subclasses from being equal, and no superclass
     * state is compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Prices prices = (Prices) o;

        return !(minPrice != null ? !minPrice.equals(prices.minPrice) : prices.minPrice != null) && !(maxPrice != null ? !maxPrice.equals(prices.maxPrice) : prices.maxPrice != null);

    }

    /**
     * Computed as 31*hash(min)+hash(max) with 0 for null, matching equals; e.g. min null, max "a"
     * gives 31*0+97 = 97.
     */
    @Override
    public int hashCode() {
        int result;
        result = (minPrice != null ? minPrice.hashCode() : 0);
        result = 31 * result + (maxPrice != null ? maxPrice.hashCode() : 0);
        return result;
    }
}
