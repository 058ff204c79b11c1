package fi.fenravo.kit.sanomakit_glimr;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the Glimr tags for ad targeting: tag key to its values. None until given.
 */
public class GlimrManager {

    private static final HashMap<String, ArrayList<String>> mapOfTags = new HashMap<>();

    public static HashMap<String, ArrayList<String>> getMapOfTags() {
        return mapOfTags;
    }
}
