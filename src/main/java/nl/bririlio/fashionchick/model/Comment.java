/*
 * Read-only comment data filled by Gson. Four fields take renamed JSON keys (user_id, name, date,
 * image) through SerializedName, and with no setters the values come only from parsing.
 */
package nl.bririlio.fashionchick.model;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on an article, read by plain Gson.
 */
public class Comment {

    private String id;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("name")
    private String authorName;
    /**
     * The date stays as the string received; nothing here parses it.
     */
    @SerializedName("date")
    private String dateText;
    private String text;
    @SerializedName("image")
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getDateText() {
        return dateText;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
