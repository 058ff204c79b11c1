/*
 * Builds the custom content of recommendation analytics events as a JSONArray of objects with
 * "key" and "value" fields. List-level site, context and algorithm come first, then the list's
 * custom values, its details under a "recs_details_" prefix, and the custom parameters the event
 * returns for the SAC backend. The last entry, "recs_items", is a table encoded as text:
 * comma-joined rows separated by "|", with a header row naming the columns. Subclasses supply the
 * event type, and the clicked event uses getValuesFromRecommendation to encode its selected item
 * in the same column order.
 */
package fi.fenravo.kit.sanomakit_analytics_sac.events;

import android.text.TextUtils;
import android.util.Log;

import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_sac.model.RecommendationItem;
import fi.fenravo.kit.sanomakit_analytics_sac.model.RecommendationList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecommendationBaseEvent extends Event {

    private static final String TAG = RecommendationBaseEvent.class.getName();
    private static final String KEY_TYPE = "type";
    private static final String KEY_SITE = "recs_site";
    private static final String KEY_CONTEXT = "recs_context";
    private static final String KEY_ALGORITHM = "recs_algorithm";
    private static final String KEY_ITEM = "recs_items";
    private static final String KEY_DETAILS_PREFIX = "recs_details_";

    private static final String KEY_SIT = "sit";
    private static final String KEY_CID = "cid";

    /**
     * Keys written by getCustomContent itself; custom values, details and backend parameters using
     * them are skipped so they cannot repeat those entries.
     */
    private List<String> notAllowedRecommendationListKeys =
            Arrays.asList(
                    KEY_SITE,
                    KEY_CONTEXT,
                    KEY_ALGORITHM,
                    KEY_ITEM
            );
    /**
     * Columns that already lead every item row, so they are never added again as extra item
     * columns.
     */
    private List<String> notAllowedRecommendationItemKeys =
            Arrays.asList(
                    KEY_SIT,
                    KEY_CID,
                    KEY_TYPE
            );

    private RecommendationList recommendationList;

    public RecommendationBaseEvent(RecommendationList recommendationList) {
        this.recommendationList = recommendationList;
    }

    public RecommendationList getRecommendationList() {
        return recommendationList;
    }

    public void setRecommendationList(RecommendationList recommendationList) {
        this.recommendationList = recommendationList;
    }

    public abstract String getType();

    /**
     * Adds recommendation list data to the data that is sent to SA.
     *
     * @return Custom data based on recommendation list data for a JSONArray that is sent to SA.
     */
    public JSONArray getCustomContent() {
        JSONArray customContentArray = new JSONArray();

        // With no list the array stays empty.
        if (recommendationList != null) {
            tryPutValue(getJsonObject(KEY_SITE, recommendationList.getSite()), customContentArray);
            tryPutValue(getJsonObject(KEY_CONTEXT, recommendationList.getContext()), customContentArray);
            tryPutValue(getJsonObject(KEY_ALGORITHM, recommendationList.getAlgorithm()), customContentArray);

            if (recommendationList.getCustomValues() != null &&
                    !recommendationList.getCustomValues().isEmpty()) {
                addRecommendationCustomValuesToArray(customContentArray);
            }

            if (recommendationList.getDetails() != null &&
                    !recommendationList.getDetails().isEmpty()) {
                addRecommendationDetailsToArray(customContentArray);
            }

            Map<String, String> backendCustomParameters = getCustomParameters(BackendType.SAC);
            if (backendCustomParameters != null && !backendCustomParameters.isEmpty()) {
                addBackendCustomParametersToArray(backendCustomParameters, customContentArray);
            }

            // When there are no items getPreparedItems returns null, and JSONObject.put with a
            // null value removes the key, so the entry carries only "key".
            tryPutValue(getJsonObject(KEY_ITEM, getPreparedItems(recommendationList.getRecommendationItems())), customContentArray);
        }

        return customContentArray;
    }

    private void addRecommendationCustomValuesToArray(JSONArray customContentArray) {
        for (Map.Entry<String, String> customValue : recommendationList.getCustomValues().entrySet()) {
            if (isValidKeyValue(customValue)) {
                tryPutValue(getJsonObject(customValue.getKey(), customValue.getValue()), customContentArray);
            }
        }
    }

    private void addRecommendationDetailsToArray(JSONArray customContentArray) {
        for (Map.Entry<String, String> detailValue : recommendationList.getDetails().entrySet()) {
            if (isValidKeyValue(detailValue)) {
                String key = detailValue.getKey();
                StringBuilder keyBuilder = new StringBuilder(key);

                // The reserved-key check in isValidKeyValue runs on the unprefixed key; a key that
                // already has the prefix is kept as it is.
                if (!key.startsWith(KEY_DETAILS_PREFIX)) {
                    keyBuilder.insert(0, KEY_DETAILS_PREFIX);
                }

                tryPutValue(getJsonObject(keyBuilder.toString(), detailValue.getValue()), customContentArray);
            }
        }
    }

    private void addBackendCustomParametersToArray(
            Map<String, String> backendCustomParameters,
            JSONArray customContentArray
    ) {
        for (Map.Entry<String, String> customValue : backendCustomParameters.entrySet()) {
            if (isValidKeyValue(customValue)) {
                tryPutValue(getJsonObject(customValue.getKey(), customValue.getValue()), customContentArray);
            }
        }
    }

    private boolean isValidKeyValue(Map.Entry<String, String> customValue) {
        return !TextUtils.isEmpty(customValue.getKey()) &&
               !TextUtils.isEmpty(customValue.getValue()) &&
               !notAllowedRecommendationListKeys.contains(customValue.getKey());
    }

    void tryPutValue(JSONObject jsonObject, JSONArray arrayToUse) {
        if (arrayToUse != null && jsonObject != null) {
            arrayToUse.put(jsonObject);
        }
    }

    JSONObject getJsonObject(String key, Object value) {
        JSONObject item = new JSONObject();
        try {
            item.put("key", key);
            // A null value leaves the object without "value", and a JSONException still returns
            // the object with whatever fields were set.
            item.put("value", value);

        } catch (JSONException e) {
            Log.e(TAG, "Failed to add key: %s to JSON.", e);
        }

        return item;
    }

    private String getPreparedItems(List<RecommendationItem> items) {
        String result = null;
        if (items != null && !items.isEmpty()) {
            // Room for the header row plus one row per item.
            List<List<String>> recommendationParsed = new ArrayList<>(items.size() + 1);
            // Header column names cover the custom value keys of all items. Each row lists its
            // item's values in header order, empty where the item has no such key.
            List<String> itemKeys = getItemKeys(items);
            Map<String, String> backendCustomParameters = getCustomParameters(BackendType.SAC);
            List<String> header = new ArrayList<>(Arrays.asList(KEY_SIT, KEY_CID, KEY_TYPE));
            // The columns are sit, cid and type, then each custom value key in first-seen order,
            // then the backend parameter keys. For example, item A (s1, 1, t, {pos=2}) and item B
            // (s1, 2, t, no custom values) with no backend parameters encode as
            // "sit,cid,type,pos|s1,1,t,2|s1,2,t,".
            header.addAll(itemKeys);
            // The same map instance is passed to each getAlignedValues call below, so the header
            // keys and the row values are added in one iteration order.
            addValues(backendCustomParameters, header);
            recommendationParsed.add(header);

            for (RecommendationItem item : items) {
                recommendationParsed.add(getAlignedValues(item, itemKeys, backendCustomParameters));
            }

            List<String> parsedRecommendations = new ArrayList<>();

            for (List<String> itemRow : recommendationParsed) {
                parsedRecommendations.add(TextUtils.join(",", itemRow));
            }

            result = TextUtils.join("|", parsedRecommendations);
        }

        return result;
    }

    private List<String> getAlignedValues(RecommendationItem item, List<String> itemKeys,
            Map<String, String> backendCustomParameters) {
        // Every row starts with site, item id and type, matching the first three header columns.
        List<String> values = new ArrayList<>(Arrays.asList(item.getSite(), item.getItemId(), item.getType()));
        Map<String, String> customValues = item.getCustomValues();
        for (String key : itemKeys) {
            // A missing key yields an empty field, so every row has as many columns as the header.
            values.add(customValues != null && customValues.containsKey(key) ? customValues.get(key) : "");
        }
        addFieldValues(backendCustomParameters, values);
        return values;
    }

    private List<String> getItemKeys(List<RecommendationItem> items) {
        List<String> itemKeys = new ArrayList<>();
        for (RecommendationItem item : items) {
            if (item.getCustomValues() != null) {
                for (String key : item.getCustomValues().keySet()) {
                    // Keys are kept in first-seen order across items, and duplicates and reserved
                    // item keys are dropped.
                    if (!notAllowedRecommendationItemKeys.contains(key) && !itemKeys.contains(key)) {
                        itemKeys.add(key);
                    }
                }
            }
        }
        return itemKeys;
    }

    // The item's values in the column order of the items header.
    List<String> getValuesFromRecommendation(RecommendationItem item) {
        // Column keys come from the whole list, so the row matches the recs_items columns; only
        // when there is no list or no items is the item used on its own.
        List<RecommendationItem> items = recommendationList != null && recommendationList.getRecommendationItems() != null
                ? recommendationList.getRecommendationItems() : Collections.singletonList(item);
        return getAlignedValues(item, getItemKeys(items), getCustomParameters(BackendType.SAC));
    }

    private void addValues(Map<String, String> originalValues, List<String> valuesToSend) {
        if (originalValues != null && !originalValues.isEmpty()) {
            // Only keys are added here; addFieldValues adds the matching values for each row by
            // the same filter.
            for (String key : originalValues.keySet()) {
                if (!notAllowedRecommendationItemKeys.contains(key)) {
                    valuesToSend.add(key);
                }
            }
        }
    }

    // Adds the values matching the field names added by addValues.
    private void addFieldValues(Map<String, String> originalValues, List<String> valuesToSend) {
        if (originalValues != null && !originalValues.isEmpty()) {
            for (Map.Entry<String, String> entry : originalValues.entrySet()) {
                if (!notAllowedRecommendationItemKeys.contains(entry.getKey())) {
                    valuesToSend.add(entry.getValue());
                }
            }
        }
    }
}
