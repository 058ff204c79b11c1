package nl.bririlio.fashionchick.search.model;

/**
 * entity class to hold a Sale object
 *
 */
public class Sale extends AbstractSubFilter {

    /**
     * Explicit version keeps serialized Sale data readable across builds.
     */
    private static final long serialVersionUID = 1L;

}
