package nl.bririlio.fashionchick.search.model;

/**
 * entity class to hold a PriceRange object
 *
 */
public class PriceRange extends AbstractSubFilter {

    /**
     * Fixed version so serialized price ranges stay compatible across builds.
     */
    private static final long serialVersionUID = 1L;

}
