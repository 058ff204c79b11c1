package nl.bririlio.fashionchick.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A payment option of a shop, read by plain Gson.
 */
public class PaymentOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    @SerializedName("image")
    private String imageURL;

    public String getImageURL() {
        return imageURL;
    }
}
