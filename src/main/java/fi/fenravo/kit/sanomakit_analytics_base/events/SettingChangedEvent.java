/*
 * Event recording a setting's name and its new value as two strings fixed at construction. Neither
 * is checked or converted, and only getters expose them.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

/**
 * A changed setting, e.g. name "opt-out" with new value "location".
 */
public class SettingChangedEvent extends Event {

    private static final long serialVersionUID = -1772905318566437071L;
    private String name;
    private String newValue;

    public SettingChangedEvent(String name, String newValue) {
        this.name = name;
        this.newValue = newValue;
    }

    public String getName() {
        return name;
    }

    public String getNewValue() {
        return newValue;
    }
}
