package fi.fenravo.kit.sanomakit_advertisement;

import android.support.annotation.Nullable;

/**
 * Enumeration for supported RATAS age categories
 */
public enum RatasAge {
    /**
     * Each constant pairs the RATAS code matched by fromRatasValue with the age range string that
     * getAge returns.
     */
    LESS_THAN_FIFTEEN("1", "0-14"),
    BETWEEN_FIFTEEN_AND_TWENTY_FOUR("2", "15-24"),
    BETWEEN_TWENTY_FIVE_AND_THIRTY_FOUR("3", "25-34"),
    BETWEEN_THIRTY_FIVE_AND_FORTY_FOUR("4", "35-44"),
    BETWEEN_FORTY_FIVE_AND_FIFTY_FOUR("5", "45-54"),
    BETWEEN_FIFTY_FIVE_AND_SIXTY_FOUR("6", "55-64"),
    BETWEEN_SIXTY_FIVE_AND_SEVENTY_FOUR("7", "65-74"),
    ABOVE_SEVENTY_FOUR("8", "75-200");

    private String value;
    private String age;

    RatasAge(String value, String age) {
        this.value = value;
        this.age = age;
    }

    /**
     * returns age category by RATAS value
     *
     * @param value RATAS age value in int {@link String}
     * @return age category or null if not found
     */
    @Nullable
    public static RatasAge fromRatasValue(String value) {
        // The lookup scans all constants; a null or unknown code gives null rather than an
        // exception.
        RatasAge age = null;
        for (RatasAge r : values()) {
            if (r.value.equals(value)) {
                age = r;
                break;
            }
        }
        return age;
    }

    public String getAge() {
        return age;
    }
}
