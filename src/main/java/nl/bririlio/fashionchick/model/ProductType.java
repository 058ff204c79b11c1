package nl.bririlio.fashionchick.model;

/**
 * The product list types, by the type names the shop API takes.
 */
public enum ProductType {
    Category("category"),
    Brand("brands"),
    Shop("shops");

    private final String name;

    ProductType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
