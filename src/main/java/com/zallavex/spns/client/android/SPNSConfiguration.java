package com.zallavex.spns.client.android;

/**
 * Represents the SPNS configuration downloaded from the server.
 */
class SPNSConfiguration
{
    /**
     * Either item stays null when the response lacks it or it failed to parse, so readers must
     * check for null before use.
     */
    private SPNSConfigurationItem location;
    private SPNSConfigurationItem deliveryStatistics;

    /**
     * Gets configuration for the location feature.
     *
     * @return Location feature configuration; {@code null} if not found.
     */
    SPNSConfigurationItem getLocation()
    {
        return location;
    }

    /**
     * Sets configuration for the location feature.
     *
     * @param location Location feature configuration.
     */
    void setLocation(final SPNSConfigurationItem location)
    {
        this.location = location;
    }

    /**
     * Gets configuration for the delivery statistics feature.
     *
     * @return Delivery statistics feature configuration; {@code null} if not found.
     */
    SPNSConfigurationItem getDeliveryStatistics()
    {
        return deliveryStatistics;
    }

    /**
     * Sets configuration for the delivery statistics feature.
     *
     * @param deliveryStatistics Delivery statistics feature configuration.
     */
    void setDeliveryStatistics(final SPNSConfigurationItem deliveryStatistics)
    {
        this.deliveryStatistics = deliveryStatistics;
    }
}
