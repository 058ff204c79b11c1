package nl.bririlio.fashionchick.search.model;

/**
 *
 * entity class to hold a Payment object
 *
 */
public class Payment extends AbstractSubFilter {

    /**
     * Explicit version keeps serialized Payment data readable across builds.
     */
    private static final long serialVersionUID = 1L;

}
