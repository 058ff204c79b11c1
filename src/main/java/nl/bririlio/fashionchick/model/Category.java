/*
 * A category read from JSON by Gson, which matches keys by field name except for imageUrl. It
 * implements Serializable with a fixed serialVersionUID, so its serialized form stays readable
 * while the fields stay compatible.
 */
package nl.bririlio.fashionchick.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A category of categories.json, read by plain Gson.
 */
public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    /**
     * Without this annotation Gson would look for a key named imageUrl and leave the field null.
     */
    @SerializedName("image")
    private String imageUrl;
    /**
     * A primitive int, so it reads 0 when the JSON has no position key.
     */
    private int position;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
