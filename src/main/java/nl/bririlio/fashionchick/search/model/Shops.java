/*
 * Shops facet of a product list's filter: the position and image every facet has, plus its shop
 * values.
 */
package nl.bririlio.fashionchick.search.model;

import java.util.List;

/**
 * The shops facet.
 */
public class Shops extends AbstractFilter {

    private static final long serialVersionUID = 1L;

    private List<Shop> shops;

    public List<Shop> getShops() {
        return shops;
    }

    public void setShops(List<Shop> shops) {
        this.shops = shops;
    }
}
