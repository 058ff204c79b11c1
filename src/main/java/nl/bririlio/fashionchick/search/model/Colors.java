/*
 * Colours facet of a product list's filter: the position and image every facet has, plus its
 * colour values, null until set.
 */
package nl.bririlio.fashionchick.search.model;

import java.util.List;

/**
 * The colours facet.
 */
public class Colors extends AbstractFilter {

    private static final long serialVersionUID = 1L;

    private List<Color> colors;

    public List<Color> getColors() {
        return colors;
    }

    public void setColors(List<Color> colors) {
        this.colors = colors;
    }
}
