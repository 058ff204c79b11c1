package nl.bririlio.fashionchick.search.model;

/**
 * A colour of the colours facet; code is a colour string with '#', image the swatch when there
 * is no code.
 */
public class Color extends AbstractSubFilter {

    private static final long serialVersionUID = 1L;

    private String code;
    private String image;
    private String red;
    private String green;
    private String blue;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setRed(String red) {
        this.red = red;
    }

    public void setGreen(String green) {
        this.green = green;
    }

    public void setBlue(String blue) {
        this.blue = blue;
    }
}
