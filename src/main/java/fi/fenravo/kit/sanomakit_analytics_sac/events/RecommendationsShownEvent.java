/*
 * Event for a recommendation list being displayed, sending the base recommendation content
 * unchanged with type "recs_shown".
 */
package fi.fenravo.kit.sanomakit_analytics_sac.events;

import fi.fenravo.kit.sanomakit_analytics_sac.model.RecommendationList;

public class RecommendationsShownEvent extends RecommendationBaseEvent {

    public RecommendationsShownEvent(RecommendationList recommendationList) {
        super(recommendationList);
    }

    @Override
    public String getType() {
        return "recs_shown";
    }
}
