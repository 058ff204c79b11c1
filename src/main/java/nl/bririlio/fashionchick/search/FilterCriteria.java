/*
 * Holds the chosen product filters (category, brands, shops, sizes, colours, price range and sale
 * flag) and turns them into the flat comma-separated string that ProductsSource sends as the
 * "filter" parameter. Criteria are edited through setters or by changing the returned lists.
 * buildQuery then serializes them in a fixed order. getNumberOfFilters counts the active groups
 * and clearAll resets them. The copy constructor, copy and equals/hashCode let criteria be
 * snapshotted and compared.
 */
package nl.bririlio.fashionchick.search;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.search.model.Prices;

/**
 * Class that holds fields used for creating filter queries
 *
 */
public class FilterCriteria implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null means no price filter. When set, it supplies both the minimum and the maximum.
     */
    private Prices prices;
    private List<String> brands;
    private List<String> shops;
    private List<String> sizes;
    private List<String> colour;
    /**
     * This is a boxed Boolean that buildQuery and getNumberOfFilters unbox, so it must be non-null
     * when they run. The default constructor sets it to false.
     */
    private Boolean sales;
    private String subcategory;
    private String searchCategory;

    public FilterCriteria() {
        subcategory = null;
        searchCategory = null;
        // The default constructor starts with empty mutable lists, so buildQuery and clearAll can
        // run immediately.
        brands = new ArrayList<>();
        shops = new ArrayList<>();
        sizes = new ArrayList<>();
        colour = new ArrayList<>();
        prices = null;
        sales = false;
    }

    /**
     * Copying constructor
     *
     * @param from
     */
    public FilterCriteria(FilterCriteria from) {
        // The Prices object is shared rather than copied. The lists are copied into new
        // ArrayLists, so editing the copy's lists leaves the source unchanged. Null lists stay
        // null.
        prices = from.prices;
        brands = from.brands != null ? new ArrayList<>(from.brands) : null;
        shops = from.shops != null ? new ArrayList<>(from.shops) : null;
        sales = from.sales;
        sizes = from.sizes != null ? new ArrayList<>(from.sizes) : null;
        colour = from.colour != null ? new ArrayList<>(from.colour) : null;
        subcategory = from.subcategory;
        searchCategory = from.getSearchCategory();
    }

    /**
     * Produces key and value tokens separated by commas, with each group key followed by its
     * values. For example, subcategory "12", brands ["a","b"] and sales true give
     * "category,12,brand,a,b,sale,1". Every other token is followed by a comma, so the result ends
     * with a comma unless sale is set. Empty criteria give "".
     */
    public String buildQuery() {
        StringBuilder bld = new StringBuilder();
        boolean isCategoryAdded = false;
        // adding category
        if (subcategory != null && !subcategory.isEmpty()) {
            bld.append("category,").append(subcategory).append(",");
            isCategoryAdded = true;
        }

        // The search category shares one "category," key with the subcategory. With subcategory
        // "5" and search category "9", the result starts "category,5,9,".
        if (searchCategory != null && !searchCategory.isEmpty()) {
            if (!isCategoryAdded) {
                bld.append("category,");
            }
            bld.append(searchCategory).append(",");
        }

        // adding brands
        if (brands != null && brands.size() > 0) {
            // A single "brand," key is followed by every brand value. Shops below follow the same
            // pattern.
            String l = "";
            for (String brand : brands) {
                l += brand + ",";
            }

            if(!l.isEmpty()) {
                bld.append("brand,").append(l);
            }

        }

        if (shops != null && shops.size() > 0) {
            String l = "";
            for (String shop : shops) {
                l += shop + ",";
            }

            if(!l.isEmpty()) {
                bld.append("shop,").append(l);
            }

        }

        // adding colors
        if (colour != null && !colour.isEmpty()) {
            bld.append("color,");
            for (String color : colour) {
                bld.append(color).append(",");
            }
        }

        // adding prices
        if (prices != null) {
            // Both bounds are written together whenever prices is set. For example, min 10 and max
            // 50 give "min_price,10,max_price,50,".
            bld.append("min_price,").append(prices.getMinPrice()).append(",").append("max_price,").append(prices.getMaxPrice()).append(",");
        }

        // adding size
        if (sizes != null && !sizes.isEmpty()) {
            bld.append("size,");
            for (String size : sizes) {
                bld.append(size).append(",");
            }
        }

        // adding sales
        if (sales) {
            // The sale pair is written last and carries no trailing comma.
            bld.append("sale,1");
        }

        return bld.toString();
    }

    /**
     * Cleans up all fields
     */
    public void clearAll() {
        subcategory = null;
        searchCategory = null;
        // Lists are cleared in place. Lists passed to setters must be non-null and mutable.
        brands.clear();
        shops.clear();
        sizes.clear();
        colour.clear();
        prices = null;
        sales = false;
    }

    /**
     * Counts filter groups, not values, so three brands count as one. The search category is not
     * counted.
     */
    public int getNumberOfFilters() {
        int filterNumber = 0;

        if (subcategory != null && !subcategory.isEmpty()) {
            filterNumber++;
        }

        if (brands != null && !brands.isEmpty()) {
            filterNumber++;
        }

        if (shops != null && !shops.isEmpty()) {
            filterNumber++;
        }

        if (sizes != null && !sizes.isEmpty()) {
            filterNumber++;
        }

        if (colour != null && !colour.isEmpty()) {
            filterNumber++;
        }

        if (sales) {
            filterNumber++;
        }

        if (prices != null) {
            filterNumber++;
        }

        return filterNumber;
    }

    public Prices getPrices() {
        return prices;
    }

    public void setPrices(Prices prices) {
        this.prices = prices;
    }

    public List<String> getBrands() {
        return brands;
    }

    public void setBrands(List<String> brands) {
        this.brands = brands;
    }

    public List<String> getShops() {
        return shops;
    }

    public void setShops(List<String> shops) {
        this.shops = shops;
    }

    public Boolean isSales() {
        return sales;
    }

    public void setSales(Boolean sales) {
        this.sales = sales;
    }

    public List<String> getSizes() {
        return sizes;
    }

    public void setSizes(List<String> sizes) {
        this.sizes = sizes;
    }

    public List<String> getColour() {
        // Only this getter creates a missing list. The other getters return whatever is stored,
        // which can be null after the copy constructor or a setter.
        if (colour == null) {
            colour = new ArrayList<>();
        }
        return colour;
    }

    public void setColour(List<String> colour) {
        this.colour = colour;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getSearchCategory() {
        return searchCategory;
    }

    public void setSearchCategory(String searchCategory) {
        this.searchCategory = searchCategory;
    }

    public FilterCriteria copy() {
        // Makes a deep copy by serializing to JSON with Gson and back. Nested objects such as
        // Prices are rebuilt rather than shared.
        String json = new Gson().toJson(this);
        FilterCriteria newObject = new Gson().fromJson(json, FilterCriteria.class);
        return newObject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FilterCriteria that = (FilterCriteria) o;

        // Compares all eight fields null-safely. Lists must hold the same elements in the same
        // order, so ["a","b"] does not equal ["b","a"].
        if (prices != null ? !prices.equals(that.prices) : that.prices != null) return false;
        if (brands != null ? !brands.equals(that.brands) : that.brands != null) return false;
        if (shops != null ? !shops.equals(that.shops) : that.shops != null) return false;
        if (sales != null ? !sales.equals(that.sales) : that.sales != null) return false;
        if (sizes != null ? !sizes.equals(that.sizes) : that.sizes != null) return false;
        if (colour != null ? !colour.equals(that.colour) : that.colour != null) return false;
        if (subcategory != null ? !subcategory.equals(that.subcategory) : that.subcategory != null)
            return false;
        return !(searchCategory != null ? !searchCategory.equals(that.searchCategory) : that.searchCategory != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields as equals, so equal criteria always produce equal hash
        // codes.
        int result = prices != null ? prices.hashCode() : 0;
        result = 31 * result + (brands != null ? brands.hashCode() : 0);
        result = 31 * result + (shops != null ? shops.hashCode() : 0);
        result = 31 * result + (sales != null ? sales.hashCode() : 0);
        result = 31 * result + (sizes != null ? sizes.hashCode() : 0);
        result = 31 * result + (colour != null ? colour.hashCode() : 0);
        result = 31 * result + (subcategory != null ? subcategory.hashCode() : 0);
        result = 31 * result + (searchCategory != null ? searchCategory.hashCode() : 0);
        return result;
    }
}
