package nl.bririlio.fashionchick.model;

import java.io.Serializable;
import java.util.List;

/**
 * An outfit, read by plain Gson. Its products are parsed apart (JSONProcessor) and set after,
 * so the field has a name that no JSON key fills.
 */
public class Outfit implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String username;
    private String date;
    private String image;
    private String price;
    private List<Product> productList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }
    public List<Product> getProducts() {
        return productList;
    }

    public void setProducts(List<Product> products) {
        this.productList = products;
    }
}
