package nl.bririlio.fashionchick.search.model;

/**
 * entity class to hold a Brand object
 *
 */
public class Brand extends AbstractSubFilter {

    /**
     * Explicit version keeps serialized Brand data readable across builds.
     */
    private static final long serialVersionUID = 1L;

}
