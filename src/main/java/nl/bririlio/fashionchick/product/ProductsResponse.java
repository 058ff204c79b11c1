package nl.bririlio.fashionchick.product;

import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.search.model.Filter;

/**
 * One page of a product list: the products, the totals and the filter facets of the list.
 * The filter stays null when the answer has none.
 */
public class ProductsResponse {

    private List<Product> productList = new ArrayList<>();
    private int totalCount;
    private int pages;
    private Filter filter;

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }
}
