package nl.bririlio.fashionchick.search.model;

import java.io.Serializable;

/**
 * One value of a facet: its id, name, number of products (total) and whether it is selected.
 */
public abstract class AbstractSubFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String total;
    private boolean active;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
