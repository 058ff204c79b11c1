/*
 * Collects the optional filter groups of a search (brands, prices, shops, payments, sales, price
 * ranges, sizes, colors and subcategories) in one serializable object. Each group is a separate
 * object held by reference and set or read through its own getter and setter pair. Serializing a
 * Filter also writes every non-null group, so each group type in use has to be serializable.
 */
package nl.bririlio.fashionchick.search.model;

import java.io.Serializable;

/**
 * Object to hold all the possible filter parameters
 *
 */
public class Filter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every group field starts null and stays null until its setter runs; getters return the
     * stored object itself, so changes made through them show up in this Filter.
     */
    private Brands brands;

    //Prices needed for overview of min/max price
    private Prices prices;

    private Shops shops;

    private Payments payments;

    private Sales sales;

    private PriceRanges priceRanges;

    private Sizes sizes;

    private Colors colors;

    private SubCategories subCategories;

    public Prices getPrices() {
        return prices;
    }

    public void setPrices(Prices prices) {
        this.prices = prices;
    }

    public Brands getBrands() {
        return brands;
    }

    public void setBrands(Brands brands) {
        this.brands = brands;
    }

    public Shops getShops() {
        return shops;
    }

    public void setShops(Shops shops) {
        this.shops = shops;
    }

    public Payments getPayments() {
        return payments;
    }

    public void setPayments(Payments payments) {
        this.payments = payments;
    }

    public Sales getSales() {
        return sales;
    }

    public void setSales(Sales sales) {
        this.sales = sales;
    }

    public PriceRanges getPriceRanges() {
        return priceRanges;
    }

    public void setPriceRanges(PriceRanges priceRanges) {
        this.priceRanges = priceRanges;
    }

    public Sizes getSizes() {
        return sizes;
    }

    public void setSizes(Sizes sizes) {
        this.sizes = sizes;
    }

    public Colors getColors() {
        return colors;
    }

    public void setColors(Colors colors) {
        this.colors = colors;
    }

    public SubCategories getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(SubCategories subCategories) {
        this.subCategories = subCategories;
    }
}
