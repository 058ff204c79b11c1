/*
 * Event for a click on one item of a recommendation list. It records the selected item and its
 * position, and appends a "recs_item_selected" entry after the base content. That entry holds the
 * index followed by the item's values in the recs_items column order. The identifier constructor
 * looks the item up in the list and throws when it is absent; the other constructor takes the item
 * and index as given.
 */
package fi.fenravo.kit.sanomakit_analytics_sac.events;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_sac.exception.RecommendationEventException;
import fi.fenravo.kit.sanomakit_analytics_sac.model.RecommendationItem;
import fi.fenravo.kit.sanomakit_analytics_sac.model.RecommendationList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RecommendationsClickedEvent extends RecommendationBaseEvent {

    private static final String KEY_SELECTED_ITEM = "recs_item_selected";

    private RecommendationItem selectedRecommendation;
    private int indexOfSelectedItem;

    /**
     * Constructor for clicked event.
     *
     * @throws RecommendationEventException in case a valid recommendation item could not be found
     *                             with the given identifier.
     */
    public RecommendationsClickedEvent(
            @NonNull RecommendationList recommendationList,
            @NonNull String selectedRecommendationIdentifier
    ) throws RecommendationEventException {
        super(recommendationList);

        if (recommendationList.getRecommendationItems() != null &&
                !recommendationList.getRecommendationItems().isEmpty()) {
            // Only the identifier is set, so the lookup depends on RecommendationItem.equals
            // matching an item by that field; the first match wins.
            RecommendationItem temporaryItem = new RecommendationItem("", selectedRecommendationIdentifier, "");
            int index = recommendationList.getRecommendationItems().indexOf(temporaryItem);

            if (index != -1) {
                selectedRecommendation = recommendationList.getRecommendationItems().get(index);
                // The position is the item's zero-based index in the list.
                indexOfSelectedItem = index;

            } else {
                throw new RecommendationEventException(
                        "The given item id could not be found in the provided list."
                );
            }
        } else {
            throw new RecommendationEventException("No recommendation list is available.");
        }
    }

    /**
     * Neither the item nor the index is checked against the list.
     */
    public RecommendationsClickedEvent(
            @NonNull  RecommendationList recommendationList,
            @NonNull  RecommendationItem selectedRecommendation,
                      int indexOfSelectedItem
    ) {
        super(recommendationList);
        this.selectedRecommendation = selectedRecommendation;
        this.indexOfSelectedItem = indexOfSelectedItem;
    }

    public RecommendationItem getSelectedRecommendation() {
        return selectedRecommendation;
    }

    public void setSelectedRecommendation(RecommendationItem selectedRecommendation) {
        // Only the item is replaced; indexOfSelectedItem keeps its earlier value.
        this.selectedRecommendation = selectedRecommendation;
    }

    @Override
    public String getType() {
        return "recs_clicked";
    }

    @Override
    public JSONArray getCustomContent() {
        JSONArray customContentArray = super.getCustomContent();

        // Added last, after recs_items.
        tryPutValue(getJsonObject(KEY_SELECTED_ITEM, getSelectedItemContent()), customContentArray);

        return customContentArray;
    }

    private String getSelectedItemContent() {
        List<String> selectedRecommendationValues = getValuesFromRecommendation(selectedRecommendation);
        String result = "";

        if (selectedRecommendationValues != null && !selectedRecommendationValues.isEmpty()) {
            List<String> values = new ArrayList<>();
            values.add(String.valueOf(indexOfSelectedItem));
            // The index leads the row. For example, index 0 with item (s1, 1, t, {pos=2}) in a
            // list whose only extra column is pos gives "0,s1,1,t,2".
            values.addAll(selectedRecommendationValues);

            result = TextUtils.join(",", values);
        }

        return result;
    }
}
