/*
 * Holds one letter section of an A-Z list: its heading letter and the brands and shops listed
 * under it. Every field starts filled, so a new section has a heading and two empty lists until a
 * setter replaces them.
 */
package nl.bririlio.fashionchick.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One letter section of the brands or shops A-Z list.
 */
public class StoreAndBrand {

    /**
     * Stays "*" until a letter is set.
     */
    private String startChar = "*";
    private List<Brand> brands = new ArrayList<>();
    private List<Shop> shops = new ArrayList<>();

    public String getStartChar() {
        return startChar;
    }

    public void setStartChar(String startChar) {
        this.startChar = startChar;
    }

    public List<Brand> getBrands() {
        return brands;
    }

    public void setBrands(List<Brand> brands) {
        this.brands = brands;
    }

    public List<Shop> getShops() {
        return shops;
    }

    public void setShops(List<Shop> shops) {
        this.shops = shops;
    }
}
