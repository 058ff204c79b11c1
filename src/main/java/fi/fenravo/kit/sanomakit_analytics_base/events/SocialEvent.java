/*
 * Share, like or comment action on an item, with the network used and the item's section path. The
 * two string getters turn the enums into lowercase names for sending.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

public class SocialEvent extends Event {

    private static final long serialVersionUID = -6360144379321354817L;
    public enum SocialEventAction { Share, Like, Comment }
    public enum SocialEventNetwork { Unknown, Facebook, Twitter, GooglePlus, LinkedIn, Mail, Sms, Other }

    private SocialEventAction action;
    private SocialEventNetwork network;
    private String id;
    private String[] sectionHierarchy;

    /**
     * Stores the sections array as passed; with no trailing arguments it is a zero-length array.
     */
    public SocialEvent(String id, SocialEventAction action, SocialEventNetwork network,
                       String... sections) {
        this.id = id;
        this.action = action;
        this.network = network;
        this.sectionHierarchy = sections;
    }

    public SocialEventAction getAction() {
        return action;
    }

    public void setAction(SocialEventAction action) {
        this.action = action;
    }

    public SocialEventNetwork getNetwork() {
        return network;
    }

    public void setNetwork(SocialEventNetwork network) {
        this.network = network;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String[] getSectionHierarchy() {
        return sectionHierarchy;
    }

    public void setSectionHierarchy(String[] sectionHierarchy) {
        this.sectionHierarchy = sectionHierarchy;
    }

    /**
     * Each of the three actions maps to its lowercase name; a null action throws
     * NullPointerException at the switch.
     */
    public String getSocialActionString() {

        String str = "";
        SocialEvent.SocialEventAction action = this.getAction();

        switch(action) {
            case Share:
                str = "share";
                break;
            case Like:
                str = "like";
                break;
            case Comment:
                str = "comment";
                break;
        }
        return str;
    }

    /**
     * Named networks map to their own lowercase names and Unknown to "unknown", while Other
     * reaches the default branch and gives "other"; a null network throws NullPointerException.
     */
    public String getSocialNetworkString() {

        String str = "";
        SocialEvent.SocialEventNetwork network = this.getNetwork();

        switch(network) {

            case Facebook:
                str = "facebook";
                break;
            case Twitter:
                str = "twitter";
                break;
            case GooglePlus:
                str = "googleplus";
                break;
            case LinkedIn:
                str = "linkedin";
                break;
            case Mail:
                str = "mail";
                break;
            case Sms:
                str = "sms";
                break;
            case Unknown:
                str = "unknown";
                break;
            default:
                str = "other";
        }
        return str;
    }
}
