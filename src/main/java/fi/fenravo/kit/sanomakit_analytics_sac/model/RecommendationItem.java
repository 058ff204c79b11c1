/*
 * Recommended item with a site, an id, a type and optional custom values. The custom values stay
 * null when the three-argument constructor is used.
 */
package fi.fenravo.kit.sanomakit_analytics_sac.model;

import java.util.Map;

/**
 * One recommended item. Items are equal when their item ids are, so a list finds an item by id.
 */
public class RecommendationItem {

    private String site;
    private String itemId;
    private String type;
    /**
     * Stored and returned as the very map passed in, with no copy.
     */
    private Map<String, String> customValues;

    public RecommendationItem(String site, String itemId, String type) {
        this.site = site;
        this.itemId = itemId;
        this.type = type;
    }

    public RecommendationItem(String site, String itemId, String type, Map<String, String> customValues) {
        this(site, itemId, type);
        this.customValues = customValues;
    }

    public String getSite() {
        return site;
    }

    public String getItemId() {
        return itemId;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getCustomValues() {
        return customValues;
    }

    @Override
    public boolean equals(Object o) {
        // Only itemId is compared, so items with the same id but different sites or types are
        // equal. With a null itemId, equals returns false for every argument.
        return o instanceof RecommendationItem && itemId != null && itemId.equals(((RecommendationItem) o).itemId);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
        return itemId == null ? 0 : itemId.hashCode();
    }
}
