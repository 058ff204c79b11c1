/*
 * Sale facet of a product list's filter: the position and image every facet has, plus its sale
 * values.
 */
package nl.bririlio.fashionchick.search.model;

import java.util.List;

/**
 * The sale facet.
 */
public class Sales extends AbstractFilter {

    private static final long serialVersionUID = 1L;

    private List<Sale> sales;

    public List<Sale> getSales() {
        return sales;
    }

    public void setSales(List<Sale> sales) {
        this.sales = sales;
    }
}
