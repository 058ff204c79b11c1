/*
 * Subcategories facet of a product list's filter: the shared position and image plus its
 * subcategory values, kept in a field named categories.
 */
package nl.bririlio.fashionchick.search.model;

import java.util.List;

/**
 * The subcategories facet.
 */
public class SubCategories extends AbstractFilter {

    private static final long serialVersionUID = 1L;

    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
}
