/*
 * Builds the request parameters for one page of products from a category, shop or brand, or for a
 * text search, and passes them to the shared ObjectManager. The page number, page size, sort and
 * search text come from the paging state inherited from Source. Results come back through the
 * Source wrapper listener, which stores the list and page counts before passing the products on.
 * Set search and sort text before calling reloadProducts or loadNextPage, which set currentPage
 * and then call load.
 */
package nl.bririlio.fashionchick.product;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.bririlio.fashionchick.model.Brand;
import nl.bririlio.fashionchick.model.Category;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.model.ProdutsObjectListener;
import nl.bririlio.fashionchick.model.Shop;
import nl.bririlio.fashionchick.search.FilterCriteria;

/**
 * Represents source of data for lists of products.
 */
public class ProductsSource extends Source implements Serializable {
    /**
     * Sent as the "type" parameter. The typed constructors use "category", "shops" or "brands",
     * and the two-string constructor accepts any value.
     */
    private String type;
    private String id;

    public ProductsSource(Category category) {
        this("category", category.getId());
    }

    public ProductsSource(Shop shop) {
        // The shop id is joined with an empty string to get a String, so an id of 7 becomes "7".
        this("shops", shop.id + "");
    }
    public ProductsSource(Brand brand) {
        this("brands", brand.getId() + "");
    }

    public ProductsSource(String type, String id) {
        this.type = type;
        this.id = id;
        // The page size is fixed at 24 and is sent as the "count" parameter.
        numberOfItemsPerPage = 24;
    }

    @Override
    public void load(ProdutsObjectListener<List<Product>> listener, HashMap<String, String> extraParams, FilterCriteria filterCriteria) {
        Map<String, String> productParams = new HashMap<String, String>();
        productParams.put("page", currentPage + "");
        productParams.put("count", numberOfItemsPerPage + "");

        // A "filter" entry in extraParams overwrites the search category of the given criteria, so
        // buildQuery below includes it. The criteria object is changed in place and keeps that
        // value after the call.
        if(extraParams != null && extraParams.containsKey("filter") && filterCriteria != null) {
            filterCriteria.setSearchCategory(extraParams.get("filter"));
        }
        // The filter parameter is left out when the built query is an empty string.
        if(filterCriteria != null && !filterCriteria.buildQuery().isEmpty()) {
            productParams.put("filter", filterCriteria.buildQuery());
        }

        if(sortText != null && !sortText.isEmpty()) {
            productParams.put("sort", sortText);
        }
        // Without search text, the request lists this source's own type and id.
        if(searchText == null || searchText.equals("")) {
            productParams.put("id", id);
            productParams.put("type", type);
            ObjectManager.getInstance().getProducts(productParams, getProdutsObjectListener(listener));
        } else {
            productParams.put("q", searchText);
            // A search with a non-null "filter" entry replaces type and id with "category" and "1"
            // and asks for a non-native search. Otherwise only q and the shared parameters are
            // sent. In both cases this source's own id and type are not used.
            boolean isNativeSearch = true;
            if(extraParams != null && extraParams.containsKey("filter") && extraParams.get("filter") != null) {
                if(extraParams.containsKey("filter")) {
                    productParams.put("type", "category");
                    productParams.put("id", "1");
                    isNativeSearch = false;
                }
            }
            ObjectManager.getInstance().getProducts(isNativeSearch, productParams, getProdutsObjectListener(listener));
        }
    }
}
