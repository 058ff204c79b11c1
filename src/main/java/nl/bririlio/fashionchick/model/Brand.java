/*
 * A brand's numeric id, its name and a flag, all set through setters; the flag is read through
 * isIstop and is false until set.
 */
package nl.bririlio.fashionchick.model;

/**
 * A brand of brands.json (BrandDeserializer).
 */
public class Brand {

    private long id;
    private String name;
    private boolean istop;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIstop() {
        return istop;
    }

    public void setIstop(boolean istop) {
        this.istop = istop;
    }
}
