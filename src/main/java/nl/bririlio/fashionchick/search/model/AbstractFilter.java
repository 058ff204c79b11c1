package nl.bririlio.fashionchick.search.model;

import java.io.Serializable;

/**
 * A facet of the filters of a product list; position orders the facets in the filter dialog.
 */
public abstract class AbstractFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer position = 0;
    private String imageUrl;

    public Integer getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
