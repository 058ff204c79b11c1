/*
 * Pairs a DeepLink with an original URL string; both fields start null and are set only through
 * the setters.
 */
package nl.bririlio.fashionchick.model;

import java.io.Serializable;

/**
 * Java serialization also writes deepLink, so a non-null DeepLink must itself be serializable or
 * writing fails.
 */
public class LinkToReplace implements Serializable {

    private DeepLink deepLink;
    private String originalURL;

    public DeepLink getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(DeepLink deepLink) {
        this.deepLink = deepLink;
    }

    public String getOriginalURL() {
        return originalURL;
    }

    public void setOriginalURL(String originalURL) {
        this.originalURL = originalURL;
    }
}
