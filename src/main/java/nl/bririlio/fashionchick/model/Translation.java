package nl.bririlio.fashionchick.model;

/**
 * One dictionary entry of a language, read by plain Gson.
 */
public class Translation {

    private String key;
    private String text;

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }
}
