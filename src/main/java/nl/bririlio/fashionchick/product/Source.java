/*
 * Holds the paging, sorting and search state shared by product list sources, plus the results of
 * the last response. Subclasses implement load to request currentPage. reloadProducts and
 * loadNextPage first set or advance currentPage and then call load. The wrapper listeners write
 * the received product list, total count and page count back into these fields before forwarding
 * them. As a result, hasMore and the getters reflect the latest successful response only once its
 * callback has run.
 */
package nl.bririlio.fashionchick.product;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.model.ProdutsObjectListener;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.search.model.Filter;

/**
 * Represents the source of lists. Hold states for pagination, sorting, etc.
 *
 */
public abstract class Source implements Serializable {
    /**
     * Subclass constructors set this value, and load sends it as the page size.
     */
    protected int numberOfItemsPerPage;
    protected int pages;
    /**
     * Starts at 0 until reloadProducts sets it to 1.
     */
    protected int currentPage;
    protected int totalCount;
    protected String sortText;
    protected String searchText;
    protected List<Product> productList;
    /**
     * Stays false until the first successful response. Failures leave it unchanged, and nothing in
     * this class sets it back to false.
     */
    protected boolean isPagesLoaded = false;

    public List<Product> getProductList() {
        return productList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPages() {
        return pages;
    }

    public abstract void load(ProdutsObjectListener<List<Product>> listener, HashMap<String, String> extraParams, FilterCriteria filterCriteria);

    public void reloadProducts(ProdutsObjectListener<List<Product>> listener, HashMap<String, String> extraParams, FilterCriteria filterCriteria) {
        // Only the page is reset. The pages count and isPagesLoaded from the previous response
        // stay until the new response arrives.
        currentPage = 1;
        load(listener, extraParams, filterCriteria);
    }

    public void loadNextPage(ProdutsObjectListener<List<Product>> listener, HashMap<String, String> extraParams, FilterCriteria filterCriteria) {
        // The page is incremented before the request. A failed request therefore still leaves
        // currentPage advanced.
        currentPage++;
        load(listener, extraParams, filterCriteria);
    }

    public boolean hasMore() {
        // With pages = 3, this returns true after page 2 has loaded and false after page 3. Before
        // any response it returns false.
        return isPagesLoaded && currentPage < pages;
    }

    protected ObjectListener<ProductsResponse> getObjectListener(final ObjectListener<List<Product>> listener) {
        return new ObjectListener<ProductsResponse>() {

            @Override
            public void onSuccess(ProductsResponse productsResponse) {
                // The stored list is replaced, not appended to, so it only ever holds the most
                // recently loaded page.
                productList = productsResponse.getProductList();
                totalCount = productsResponse.getTotalCount();
                pages = productsResponse.getPages();
                isPagesLoaded = true;
                listener.onSuccess(productList);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failure is forwarded without touching the stored paging state.
                listener.onFailure(throwable);
            }
        };
    }

    /**
     * Does the same as getObjectListener but also forwards filter lists. The shown load methods
     * use this variant.
     */
    protected ProdutsObjectListener<ProductsResponse> getProdutsObjectListener(final ProdutsObjectListener<List<Product>> listener) {
        return new ProdutsObjectListener<ProductsResponse>() {

            @Override
            public void onFilterListLoaded(Filter filter) {
                listener.onFilterListLoaded(filter);
            }

            @Override
            public void onSuccess(ProductsResponse productsResponse) {
                productList = productsResponse.getProductList();
                totalCount = productsResponse.getTotalCount();
                pages = productsResponse.getPages();
                isPagesLoaded = true;
                listener.onSuccess(productList);
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        };
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getSortText() {
        return sortText;
    }

    public void setSortText(String sortText) {
        this.sortText = sortText;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }
}
