/*
 * Mutable holder pairing an inventory code with the list of ad sizes to request for one banner
 * slot. The constructor and setter store the given list itself, and the getter returns it, so a
 * change to that list is seen by everyone holding this config.
 */
package nl.bririlio.fashionchick.advertisement;

import com.appnexus.opensdk.AdSize;

import java.util.ArrayList;

public class AppNexusBannerConfig {

    private String inventoryCode;
    private ArrayList<AdSize> adSizes;

    public AppNexusBannerConfig(String inventoryCode, ArrayList<AdSize> adSizes) {
        this.inventoryCode = inventoryCode;
        this.adSizes = adSizes;
    }

    public String getInventoryCode() {
        return inventoryCode;
    }

    public void setInventoryCode(String inventoryCode) {
        this.inventoryCode = inventoryCode;
    }

    public ArrayList<AdSize> getAdSizes() {
        return adSizes;
    }

    public void setAdSizes(ArrayList<AdSize> adSizes) {
        this.adSizes = adSizes;
    }
}
