package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

/**
 * An event caused in the UI: it carries how the user got there and the navigation position.
 */
public abstract class UiEvent extends Event {

    private static final long serialVersionUID = 2271946317803254421L;
    private ActionRef actionRef;
    private String navPos;

    protected UiEvent(ActionRef actionRef, String navPos) {
        this.actionRef = actionRef;
        this.navPos = navPos;
    }

    public ActionRef getActionRef() {
        return actionRef;
    }
}
