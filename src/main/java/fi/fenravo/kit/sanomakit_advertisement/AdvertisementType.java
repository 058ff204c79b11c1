package fi.fenravo.kit.sanomakit_advertisement;

/**
 * Enumeration for supported ad types
 */
public enum AdvertisementType {

    /**
     * Refers to banner ad
     */
    BANNER,

    /**
     * Refers to interstitial (full screen) ad
     */
    INTERSTITIAL
}
