/*
 * Mutable holder of six location strings that a geotag provider fills in through setters and
 * callers read back through getters; nothing is validated, normalized or derived, so any field
 * left unset stays null.
 */
package com.zallavex.spns.client.android;

/**
 * The geotags of a location; each may be null or empty.
 */
public class SPNSGeotags {

    /**
     * Stored exactly as set; no country code format is checked.
     */
    private String countryCode;
    private String postalCode;
    /**
     * The administrative, sub-administrative, locality and sub-locality values are independent,
     * and setting one never fills or clears another.
     */
    private String administrativeArea;
    private String subAdministrativeArea;
    private String locality;
    private String subLocality;

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Each setter replaces the value outright, null included.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAdministrativeArea() {
        return administrativeArea;
    }

    public void setAdministrativeArea(String administrativeArea) {
        this.administrativeArea = administrativeArea;
    }

    public String getSubAdministrativeArea() {
        return subAdministrativeArea;
    }

    public void setSubAdministrativeArea(String subAdministrativeArea) {
        this.subAdministrativeArea = subAdministrativeArea;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getSubLocality() {
        return subLocality;
    }

    public void setSubLocality(String subLocality) {
        this.subLocality = subLocality;
    }
}
