package nl.bririlio.fashionchick.search.model;

/**
 *
 * entity class to hold a category object
 *
 */
public class Category extends AbstractSubFilter {

    /**
     * Fixed version so serialized categories stay compatible across builds.
     */
    private static final long serialVersionUID = 1L;

}
