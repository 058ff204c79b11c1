package fi.fenravo.kit.sanomakit_advertisement;

import android.support.annotation.Nullable;

import com.appnexus.opensdk.AdView;

/**
 * Enumeration for supported RATAS gender categories
 */
public enum RatasGender {
    /**
     * Only the codes "1" and "2" are recognised; each maps straight to the AppNexus gender.
     */
    MALE("1", AdView.GENDER.MALE),
    FEMALE("2", AdView.GENDER.FEMALE);

    private String value;
    private AdView.GENDER gender;

    RatasGender(String value, AdView.GENDER gender) {
        this.value = value;
        this.gender = gender;
    }

    /**
     * returns gender category by RATAS value
     *
     * @param value RATAS gender value in int {@link String}
     * @return gender category or null if not found
     */
    @Nullable
    public static RatasGender fromRatasValue(String value) {
        // A null or any other code gives null, so callers must check before calling getGender.
        RatasGender g = null;
        for (RatasGender r : values()) {
            if (r.value.equals(value)) {
                g = r;
                break;
            }
        }
        return g;
    }

    public AdView.GENDER getGender() {
        return gender;
    }
}
