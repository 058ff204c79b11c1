/*
 * Holds one menu entry's name, order, and image URLs for normal, selected and four density
 * variants, with equality defined by id alone.
 */
package nl.bririlio.fashionchick.model;

import android.text.TextUtils;

public class MenuItem {

    private String id;
    private String name;
    private String imageURL;
    private String selectedImageURL;
    private String order;
    private String androidImageMdpiURL;
    private String androidImageHdpiURL;
    private String androidImageXhdpiURL;
    private String androidImageXxhdpiURL;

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

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getSelectedImageURL() {
        return selectedImageURL;
    }

    public void setSelectedImageURL(String selectedImageURL) {
        this.selectedImageURL = selectedImageURL;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getAndroidImageMdpiURL() {
        return androidImageMdpiURL;
    }

    public void setAndroidImageMdpiURL(String androidImageMdpiURL) {
        this.androidImageMdpiURL = androidImageMdpiURL;
    }

    public String getAndroidImageHdpiURL() {
        return androidImageHdpiURL;
    }

    public void setAndroidImageHdpiURL(String androidImageHdpiURL) {
        this.androidImageHdpiURL = androidImageHdpiURL;
    }

    public String getAndroidImageXhdpiURL() {
        return androidImageXhdpiURL;
    }

    public void setAndroidImageXhdpiURL(String androidImageXhdpiURL) {
        this.androidImageXhdpiURL = androidImageXhdpiURL;
    }

    public String getAndroidImageXxhdpiURL() {
        return androidImageXxhdpiURL;
    }

    public void setAndroidImageXxhdpiURL(String androidImageXxhdpiURL) {
        this.androidImageXxhdpiURL = androidImageXxhdpiURL;
    }

    /**
     * Two items are equal when the other item has a non-empty id equal to this one's, whatever
     * their other fields. An item whose id is null or empty equals nothing, not even itself, so
     * List.contains and indexOf never find it.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MenuItem && !TextUtils.isEmpty(((MenuItem)o).getId())
                && ((MenuItem) o).getId().equals(getId());
    }

    /**
     * Consistent with equals: equal items share an id and therefore a hash. A null id hashes to 0,
     * and so does an empty id, since an empty string's hashCode is 0.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
