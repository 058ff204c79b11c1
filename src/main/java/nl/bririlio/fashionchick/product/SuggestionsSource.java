/*
 * Loads pages of suggested products through ObjectManager.getSuggestions. It uses the page number,
 * a fixed page size of 24 and the optional sort from Source. Search text, extraParams and filter
 * criteria are ignored.
 */
package nl.bririlio.fashionchick.product;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.model.ProdutsObjectListener;
import nl.bririlio.fashionchick.search.FilterCriteria;

public class SuggestionsSource extends Source implements Serializable {

        public SuggestionsSource() {
            numberOfItemsPerPage = 24;
        }

        @Override
        public void load(ProdutsObjectListener<List<Product>> listener, HashMap<String, String> extraParams, FilterCriteria filterCriteria) {
            Map<String, String> productParams = new HashMap<String, String>();
            productParams.put("page", currentPage + "");
            productParams.put("count", numberOfItemsPerPage + "");
            // The sort parameter is only sent when it is non-empty.
            if(sortText != null && sortText.length() > 0) {
                productParams.put("sort", sortText);
            }
            ObjectManager.getInstance().getSuggestions(productParams, getProdutsObjectListener(listener));
        }
    }
