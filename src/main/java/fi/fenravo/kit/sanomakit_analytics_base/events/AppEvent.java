/*
 * App lifecycle event that holds one AppEventType and turns it into the matching type string for
 * sending.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

public class AppEvent extends Event {

    public static final String TYPE_LAUNCH      = "app_launch";
    public static final String TYPE_CLOSE       = "app_close";
    public static final String TYPE_ACTIVATION  = "app_activation";
    public static final String TYPE_DEACTIVATION= "app_deactivation";

    private static final long serialVersionUID = -5568968720997156220L;
    public enum AppEventType { Launch, Close, Activation, Deactivation }

    private AppEventType appEventType;

    public AppEvent(AppEventType type){
        appEventType = type;
    }

    public AppEventType getAppEventType(){
        return appEventType;
    }

    public void setAppEventType(AppEventType appEventType){
        this.appEventType = appEventType;
    }

    /**
     * Each of the four enum values maps to one TYPE_ constant, so the empty starting value is
     * never returned for a set type; a null type throws NullPointerException when the switch runs.
     */
    public String getAppEventTypeString() {

        String str = "";
        AppEventType etype = this.getAppEventType();

        switch(etype) {
            case Launch:
                str = TYPE_LAUNCH;
                break;
            case Close:
                str = TYPE_CLOSE;
                break;
            case Activation:
                str = TYPE_ACTIVATION;
                break;
            case Deactivation:
                str = TYPE_DEACTIVATION;
                break;
        }
        return str;
    }
}
