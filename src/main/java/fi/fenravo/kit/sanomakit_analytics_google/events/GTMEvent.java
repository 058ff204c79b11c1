/*
 * Event for Google Tag Manager whose category, action and label are fixed at construction, while
 * ten page-describing strings are optional and set afterwards. Every field stays null until it is
 * given a value, and nothing checks or formats any of them.
 */
package fi.fenravo.kit.sanomakit_analytics_google.events;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

/**
 * An event for Google Tag Manager: category, action and label, and the page it happened on.
 */
public class GTMEvent extends Event {

    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -6213385573512745592L;
    private String category;
    private String action;
    private String label;
    /**
     * From here on, no field has a constructor parameter, so each stays null unless its setter is
     * called.
     */
    private String viewPath;
    private String pageID;
    /**
     * Kept as a plain string; no date format is parsed or enforced.
     */
    private String publishedDate;
    private String pageName;
    private String author;
    /**
     * One string, not a list, so any separator between the tags is up to the caller.
     */
    private String themeTags;
    private String source;
    private String categoryId;
    /**
     * Independent of categoryId; setting one does not fill the other.
     */
    private String fullCategory;
    private String pageType;

    public GTMEvent(String category, String action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public String getViewPath() {
        return viewPath;
    }

    public void setViewPath(String viewPath) {
        this.viewPath = viewPath;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getThemeTags() {
        return themeTags;
    }

    public void setThemeTags(String themeTags) {
        this.themeTags = themeTags;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getFullCategory() {
        return fullCategory;
    }

    public void setFullCategory(String fullCategory) {
        this.fullCategory = fullCategory;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }
}
