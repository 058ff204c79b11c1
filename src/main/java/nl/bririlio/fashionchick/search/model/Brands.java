/*
 * Brands facet of a product list's filter: the position and image every facet has, plus its brand
 * values.
 */
package nl.bririlio.fashionchick.search.model;

import java.util.List;

/**
 * The brands facet.
 */
public class Brands extends AbstractFilter {

    private static final long serialVersionUID = 1L;

    private List<Brand> brands;

    public List<Brand> getBrands() {
        return brands;
    }

    public void setBrands(List<Brand> brands) {
        this.brands = brands;
    }
}
