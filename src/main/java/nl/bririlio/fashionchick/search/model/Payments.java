/*
 * Payment options facet of a product list's filter: the shared position and image plus its payment
 * values.
 */
package nl.bririlio.fashionchick.search.model;

import java.util.List;

/**
 * The payment options facet.
 */
public class Payments extends AbstractFilter {

    private static final long serialVersionUID = 1L;

    private List<Payment> payments;

    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }
}
