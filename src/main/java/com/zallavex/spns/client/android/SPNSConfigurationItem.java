package com.zallavex.spns.client.android;

/**
 * One feature switch of the server configuration. On unless the server says otherwise, as the
 * stored switches are.
 */
class SPNSConfigurationItem {

    private boolean enabled;

    SPNSConfigurationItem() {
        this(true);
    }

    SPNSConfigurationItem(final boolean enabled) {
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
