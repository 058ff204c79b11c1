package fi.fenravo.kit.sanomakit_analytics_google.events;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

/**
 * The install campaign: the referrer of the install, e.g. "utm_source=a&utm_medium=b".
 */
public class CampaignEvent extends Event {

    private static final long serialVersionUID = -4790283316521532069L;
    private String campaignData;

    public CampaignEvent(String campaignData) {
        this.campaignData = campaignData;
    }

    public String getCampaignData() {
        return campaignData;
    }
}
