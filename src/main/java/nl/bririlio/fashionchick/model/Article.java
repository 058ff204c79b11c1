/*
 * Holds one article as plain fields that a separate deserializer fills through setters and callers
 * read back through matching getters. The publication date stays text and is never parsed here.
 * Comments and the link-replacement list are stored as given, so either may be null if never set,
 * and code that iterates them must check first.
 */
package nl.bririlio.fashionchick.model;

import java.util.List;

/**
 * A news article (ArticleDeserializer).
 */
public class Article {

    private String id;
    private String title;
    private String intro;
    private String text;
    /**
     * Stored unchanged as a string; nothing here checks that it is a valid URL.
     */
    private String imageURL;
    private String publicationDateText;
    private String category;
    private String blogger;
    /**
     * The setter stores the caller's list itself, so later changes to that list show through
     * getComments.
     */
    private List<Comment> comments;
    /**
     * Filled only through setLinkToReplaceList, and returned as the same reference.
     */
    private List<LinkToReplace> linkToReplaceList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getPublicationDateText() {
        return publicationDateText;
    }

    public void setPublicationDateText(String publicationDateText) {
        this.publicationDateText = publicationDateText;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBlogger() {
        return blogger;
    }

    public void setBlogger(String blogger) {
        this.blogger = blogger;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public List<LinkToReplace> getLinkToReplaceList() {
        return linkToReplaceList;
    }

    public void setLinkToReplaceList(List<LinkToReplace> linkToReplaceList) {
        this.linkToReplaceList = linkToReplaceList;
    }
}
