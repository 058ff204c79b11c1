/*
 * Pairs a carousel image URL with the DeepLink it opens. The id is a long that reads 0 until set,
 * and deeplink stays null until its setter is called.
 */
package nl.bririlio.fashionchick.model;

/**
 * A home carousel page with the in-app page it links to.
 */
public class CarouselPage {

    private long id;
    private String imageURL;
    private DeepLink deeplink;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public DeepLink getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(DeepLink deeplink) {
        this.deeplink = deeplink;
    }
}
