package nl.bririlio.fashionchick.model;

import java.io.Serializable;

/**
 * A colour of a product, read by plain Gson; code is the hex code without '#'.
 */
public class Color implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String code;

    public String getCode() {
        return code;
    }
}
