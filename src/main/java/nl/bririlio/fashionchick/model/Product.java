/*
 * A mutable product record with a private field and a getter and setter pair for each value.
 * Price, old price, delivery price and loves are stored and returned as strings, so any arithmetic
 * or formatting means parsing them first. It implements Serializable with a fixed
 * serialVersionUID; serializing it needs its nested Color and PaymentOption entries to be
 * Serializable, as both are, and similars nests further Product objects.
 */
package nl.bririlio.fashionchick.model;

import java.io.Serializable;
import java.util.List;

/**
 * A product of the shop API (products, search, product, closet).
 * added is the date it was liked (yyyy-MM-dd); status 1 means in stock.
 */
public class Product implements Serializable {

    /**
     * Fixed, so that serialized products stay readable while the class changes only in compatible
     * ways.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String imageURL;
    private String price;
    private String oldPrice;
    private String currency;
    private String currencyPosition;
    /**
     * Set apart from imageURL and never derived from it; either may be null on its own.
     */
    private String bigImageUrl;
    private String description;
    private String introText;
    private String url;
    private String loves;
    private String deliveryPrice;
    /**
     * Stored as text, so sorting or comparing by date needs parsing; string order matches date
     * order only while the yyyy-MM-dd form holds.
     */
    private String added;
    /**
     * Integer rather than int, so a missing status stays null and getStatus can return null;
     * unboxing it into an int without a check throws NullPointerException.
     */
    private Integer status;
    /**
     * A primitive, so it is false until setAvailable is called. It is set apart from status, and
     * nothing here keeps the two in agreement.
     */
    private boolean available;
    /**
     * Shop and brand details are separate string fields on each product, not shared objects.
     */
    private String shopName;
    private String shopDescription;
    private String shopId;
    private String shopImageURL;
    private String brandName;
    private String brandDescription;
    private String brandId;
    private String brandImageURL;
    private String deliveryReturningDays;
    /**
     * Like the other lists, stored by reference and null until its setter is called.
     */
    private List<String> sizes;
    private List<Color> colors;
    private List<PaymentOption> paymentOptions;
    /**
     * Each similar product can carry its own similars, so serializing one product writes that
     * whole nested graph.
     */
    private List<Product> similars;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrencyPosition() {
        return currencyPosition;
    }

    public void setCurrencyPosition(String currencyPosition) {
        this.currencyPosition = currencyPosition;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIntroText() {
        return introText;
    }

    public void setIntroText(String introText) {
        this.introText = introText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLoves() {
        return loves;
    }

    public void setLoves(String loves) {
        this.loves = loves;
    }

    public String getDeliveryPrice() {
        return deliveryPrice;
    }

    public void setDeliveryPrice(String deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public String getAdded() {
        return added;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Accepts null, which getStatus then returns as is.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopDescription() {
        return shopDescription;
    }

    public void setShopDescription(String shopDescription) {
        this.shopDescription = shopDescription;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopImageURL() {
        return shopImageURL;
    }

    public void setShopImageURL(String shopImageURL) {
        this.shopImageURL = shopImageURL;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandDescription() {
        return brandDescription;
    }

    public void setBrandDescription(String brandDescription) {
        this.brandDescription = brandDescription;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandImageURL() {
        return brandImageURL;
    }

    public void setBrandImageURL(String brandImageURL) {
        this.brandImageURL = brandImageURL;
    }

    public String getDeliveryReturningDays() {
        return deliveryReturningDays;
    }

    public void setDeliveryReturningDays(String deliveryReturningDays) {
        this.deliveryReturningDays = deliveryReturningDays;
    }

    public List<String> getSizes() {
        return sizes;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show on the
     * product.
     */
    public void setSizes(List<String> sizes) {
        this.sizes = sizes;
    }

    public List<Color> getColors() {
        return colors;
    }

    public void setColors(List<Color> colors) {
        this.colors = colors;
    }

    public List<PaymentOption> getPaymentOptions() {
        return paymentOptions;
    }

    public void setPaymentOptions(List<PaymentOption> paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

    public List<Product> getSimilars() {
        return similars;
    }

    /**
     * Stored by reference like the other lists; a product placed in its own similars list would
     * make the graph refer back to itself.
     */
    public void setSimilars(List<Product> similars) {
        this.similars = similars;
    }
}
