package nl.bririlio.fashionchick.search.model;

/**
 *
 * entity class to hold a size object
 *
 */
public class Size extends AbstractSubFilter {

    /**
     * Fixed version so serialized sizes stay compatible across builds.
     */
    private static final long serialVersionUID = 1L;

}
