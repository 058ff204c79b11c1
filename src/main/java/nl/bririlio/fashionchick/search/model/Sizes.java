/*
 * Holds sizes grouped under string keys; the LinkedHashMap keeps keys in insertion order, and the
 * getter returns the map itself.
 */
package nl.bririlio.fashionchick.search.model;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * entity class to hold size objects grouped by key
 *
 */
public class Sizes extends AbstractFilter {

    private static final long serialVersionUID = 1L;

    private LinkedHashMap<String, List<Size>> sizes;

    public LinkedHashMap<String, List<Size>> getSizes() {
        return sizes;
    }

    public void setSizes(LinkedHashMap<String, List<Size>> sizes) {
        this.sizes = sizes;
    }

}
