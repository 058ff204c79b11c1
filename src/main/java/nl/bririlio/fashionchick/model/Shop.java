/*
 * Plain shop record with public id, name and URL fields.
 */
package nl.bririlio.fashionchick.model;

public class Shop {

    public long id;

    public String name;

    public String url;
}
