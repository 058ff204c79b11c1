/*
 * A read-only feed entry filled by Gson; it has only getters.
 */
package nl.bririlio.fashionchick.model;

import com.google.gson.annotations.SerializedName;

/**
 * A feed (country edition) of translate.json, read by plain Gson.
 */
public class Feed {

    /**
     * Gson fills id from either the id key or the abbr key, so both JSON shapes give the same
     * object.
     */
    @SerializedName(value = "id", alternate = {"abbr"})
    private String id;
    private String name;
    private String country;
    private String flag;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public String getFlag() {
        return flag;
    }
}
