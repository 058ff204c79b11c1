/*
 * Holds a recommendation list's site, context, algorithm, two string maps and its items, all set
 * once in the constructor with no setters. The maps and the list are stored and returned as the
 * same references, so changes made through a getter's result show up in this object.
 */
package fi.fenravo.kit.sanomakit_analytics_sac.model;

import java.util.List;
import java.util.Map;

/**
 * A list of recommendations: where and how it was made, and its items.
 */
public class RecommendationList {

    private String site;
    /**
     * A plain String, not an Android Context.
     */
    private String context;
    private String algorithm;
    private Map<String, String> customValues;
    private Map<String, String> details;
    private List<RecommendationItem> recommendationItems;

    /**
     * No argument is checked; any may be null, and its getter then returns null.
     */
    public RecommendationList(String site, String context, String algorithm, Map<String, String> customValues,
                              Map<String, String> details, List<RecommendationItem> recommendationItems) {
        this.site = site;
        this.context = context;
        this.algorithm = algorithm;
        this.customValues = customValues;
        this.details = details;
        this.recommendationItems = recommendationItems;
    }

    public String getSite() {
        return site;
    }

    public String getContext() {
        return context;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public Map<String, String> getCustomValues() {
        return customValues;
    }

    public Map<String, String> getDetails() {
        return details;
    }

    public List<RecommendationItem> getRecommendationItems() {
        return recommendationItems;
    }
}
