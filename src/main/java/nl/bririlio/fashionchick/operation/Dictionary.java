/*
 * Stores translated texts by key, filled from a language's translations and read through the
 * static get. A lookup for a key that was never loaded returns a marked placeholder instead of
 * null.
 */
package nl.bririlio.fashionchick.operation;

import java.util.HashMap;
import java.util.List;

import nl.bririlio.fashionchick.model.Translation;

public class Dictionary {
    private HashMap<String, String> dictionary = new HashMap<>();

    private static volatile Dictionary instance = null;

    public static Dictionary getInstance() {
        if (instance == null) {
            synchronized (Dictionary.class) {
                // double check
                if (instance == null) {
                    instance = new Dictionary();
                }
            }
        }
        return instance;
    }

    public static String get(String key) {
        String retValue = getInstance().dictionary.get(key);

        if (retValue == null) {
            // A missing key such as "login" comes back as "$login$", which makes untranslated
            // texts easy to spot.
            retValue = "$" + key + "$";
        }

        return retValue;
    }

    /**
     * Entries are added or overwritten, never removed, so texts from an earlier language stay
     * until a later one supplies the same key.
     */
    public void initDictionary(List<Translation> translationList) {
        for (Translation translation : translationList) {
            dictionary.put(translation.getKey(), translation.getText());
        }
    }

}
