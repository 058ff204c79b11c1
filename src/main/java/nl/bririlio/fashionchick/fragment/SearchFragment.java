/*
 * Builds a search screen with a text field, five tappable trending keywords and a two-column grid
 * of category checkboxes led by an All box, then opens a product list for the entered text.
 * doBackgroundJob looks up the widgets and fills the grid from the stored search categories.
 * onClick and onEditorAction both lead to search, which turns the checkbox state into a
 * comma-separated category filter and hands it to sendSearch. The All box and the category boxes
 * are kept in step: checking All clears every category, and any category click sets All to checked
 * exactly when no category remains checked.
 */
package nl.bririlio.fashionchick.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCCheckBox;
import nl.bririlio.fashionchick.component.FCEditText;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.model.Category;
import nl.bririlio.fashionchick.model.MainCategory;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.storage.TempStorage;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;

public class SearchFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener{

    public static final String TAG = "SearchFragment";

    /**
     * Creates the fragment with its page history attached and the inherited hamburgerMenu flag set
     * to true.
     */
    public static SearchFragment newInstance(PageHistory pageHistory){
        SearchFragment fragment = new SearchFragment();
        fragment.setPageHistory(pageHistory);
        fragment.hamburgerMenu = true;
        return fragment;
    }

    private FCCheckBox checkBoxAll;
    private FCEditText text;
    private LinearLayout checkboxCoulumn1;
    private LinearLayout checkboxCoulumn2;

    /**
     * The five keyword labels are looked up in the Dictionary when each fragment instance is
     * constructed, not when its view is built.
     */
    private final String KEYWORD1 = Dictionary.get("KEYWORD1");
    private final String KEYWORD2 = Dictionary.get("KEYWORD2");
    private final String KEYWORD3 = Dictionary.get("KEYWORD3");
    private final String KEYWORD4 = Dictionary.get("KEYWORD4");
    private final String KEYWORD5 = Dictionary.get("KEYWORD5");

    private FCTextView txKeyword1;
    private FCTextView txKeyword2;
    private FCTextView txKeyword3;
    private FCTextView txKeyword4;
    private FCTextView txKeyword5;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceStatem){
        // Passes the search layout to the base class's inflating overload.
        return super.onCreateView(inflater, container, savedInstanceStatem, R.layout.search);
    }

    @Override
    public void createPhoneView() {
    }

    @Override
    public void createTabletView() {
    }

    @Override
    public void doBackgroundJob(){
        // All widgets are looked up and assigned here, so search and onClick depend on this having
        // run first; the fields they use stay null until then.
        FCTextView titleCat = (FCTextView) view.findViewById(R.id.searchfr_title);
        titleCat.setText(Dictionary.get("SEARCH_CATEGORY_DESC"));

        FCTextView titleKey = (FCTextView) view.findViewById(R.id.searchfr_title_keywords);
        titleKey.setText(Dictionary.get("SEARCH_TRENDING_KEYWORDS"));

        txKeyword1 = (FCTextView) view.findViewById(R.id.searchfr_keyword1);
        txKeyword1.setText(KEYWORD1);
        txKeyword1.setOnClickListener(this);

        txKeyword2 = (FCTextView) view.findViewById(R.id.searchfr_keyword2);
        txKeyword2.setText(KEYWORD2);
        txKeyword2.setOnClickListener(this);

        txKeyword3 = (FCTextView) view.findViewById(R.id.searchfr_keyword3);
        txKeyword3.setText(KEYWORD3);
        txKeyword3.setOnClickListener(this);

        txKeyword4 = (FCTextView) view.findViewById(R.id.searchfr_keyword4);
        txKeyword4.setText(KEYWORD4);
        txKeyword4.setOnClickListener(this);

        txKeyword5 = (FCTextView) view.findViewById(R.id.searchfr_keyword5);
        txKeyword5.setText(KEYWORD5);
        txKeyword5.setOnClickListener(this);

        // Registering as the editor action listener routes the keyboard's search key to
        // onEditorAction.
        text = (FCEditText) view.findViewById(R.id.searchfr_text);
        text.setHint(Dictionary.get("SEARCH"));
        text.setOnEditorActionListener(this);

        checkboxCoulumn1 = (LinearLayout)view.findViewById(R.id.searchfr_column1);
        checkboxCoulumn2 = (LinearLayout)view.findViewById(R.id.searchfr_column2);

        List<MainCategory> mainCategories = TempStorage.getInstance().getSearchCategories();

        // The All box is inflated with column 1 as parent only for layout params and then added by
        // hand, so it is always column 1's first child. Its data is the plain string ALL rather
        // than a Category, which is how the scanning loops skip it.
        checkBoxAll = (FCCheckBox)LayoutInflater.from(getActivity()).inflate(R.layout.search_checkbox, checkboxCoulumn1, false);
        checkBoxAll.setText(Dictionary.get("ALL"));
        checkBoxAll.setData("ALL");
        checkBoxAll.setChecked(true);
        checkBoxAll.setOnClickListener(this);
        checkboxCoulumn1.addView(checkBoxAll);

        // Categories alternate between columns starting with column 2, because column 1 already
        // holds All; with three categories, indexes 0 and 2 go to column 2 and index 1 goes below
        // All in column 1, giving two rows in each column.
        for(int i = 0; i < mainCategories.size(); i++){
            Category category = mainCategories.get(i);
            LinearLayout column = i % 2 == 0 ? checkboxCoulumn2 : checkboxCoulumn1;
            FCCheckBox checkBox = (FCCheckBox)LayoutInflater.from(getActivity()).inflate(R.layout.search_checkbox, column, false);

            checkBox.setText(category.getName());
            // Storing the Category itself as the checkbox data lets search read its id back later
            // without a separate lookup.
            checkBox.setData(category);
            checkBox.setChecked(false);
            checkBox.setOnClickListener(this);

            column.addView(checkBox);
        }
    }

    private void search(final String searchText){
        // Null or empty text does nothing, whichever boxes are checked.
        if(searchText == null || searchText.length() <= 0){
            return;
        }

        // When All is checked the category boxes are not inspected and the filter is sent as null.
        if(checkBoxAll.isChecked()){
            sendSearch(null, searchText);
            return;
        }

        boolean foundCategory = false;

        StringBuilder stringBuilder = new StringBuilder();

        View checkBoxview;
        FCCheckBox checkBox;
        Category category;
        // Both columns are scanned the same way: children that are not FCCheckBox, or whose data
        // is not a Category such as the All box, are skipped, and each checked category appends
        // its id followed by a comma.
        for(int i = 0; i < checkboxCoulumn1.getChildCount(); i++){
            checkBoxview = checkboxCoulumn1.getChildAt(i);
            if(!(checkBoxview instanceof FCCheckBox)){
                continue;
            }

            checkBox = (FCCheckBox) checkBoxview;
            if(!(checkBox.getData() instanceof Category)){
                continue;
            }

            if(checkBox.isChecked()){
                foundCategory = true;
                category = (Category)checkBox.getData();
                stringBuilder.append(category.getId()).append(",");
            }
        }

        for(int i = 0; i < checkboxCoulumn2.getChildCount(); i++){
            checkBoxview = checkboxCoulumn2.getChildAt(i);
            if(!(checkBoxview instanceof FCCheckBox)){
                continue;
            }

            checkBox = (FCCheckBox) checkBoxview;
            if(!(checkBox.getData() instanceof Category)){
                continue;
            }

            if(checkBox.isChecked()){
                foundCategory = true;
                category = (Category)checkBox.getData();
                stringBuilder.append(category.getId()).append(",");
            }
        }

        // The trailing comma is cut off, so checked ids 4 and 7 build 4,7, and send 4,7. If no
        // category was found checked, no search is sent.
        if(foundCategory){
            String search = stringBuilder.toString();
            search = search.substring(0, search.length() - 1);
            sendSearch(search, searchText);
        }
    }

    private void sendSearch(final String category, final String searchText){
        // HashMap accepts the null filter used for the All case; the query text goes under the key
        // q.
        HashMap<String, String> params = new HashMap<>();
        params.put("filter", category);
        params.put("q", searchText);

        // The product list is added on top of content_frame rather than replacing it, and the
        // back-stack entry tagged with TAG lets back return to this search screen.
        getFragmentManager().beginTransaction()
                .add(R.id.content_frame, ProductListFragment.newInstance(params, searchText, true, "", new PageHistory("/search"), false))
                .addToBackStack(SearchFragment.TAG)
                .commit();
    }

    /**
     * Returns true when no category box is checked and, as a side effect, sets the All box to that
     * same value. It returns at the first checked category in column 1 and otherwise scans column
     * 2, so All ends up checked only when neither column has a checked category.
     */
    private boolean isAllCheckBoxUnchecked(){
        // Check whether there is still one category checked
        boolean allAreUncheckedBoxes = true;

        View view;
        FCCheckBox checkBox;
        for(int i = 0; i < checkboxCoulumn1.getChildCount(); i++){
            view = checkboxCoulumn1.getChildAt(i);
            if(!(view instanceof FCCheckBox)){
                continue;
            }

            checkBox = (FCCheckBox) view;
            if(!(checkBox.getData() instanceof Category)){
                continue;
            }

            if(checkBox.isChecked()){
                allAreUncheckedBoxes = false;
                checkBoxAll.setChecked(allAreUncheckedBoxes);
                return allAreUncheckedBoxes;
            }
        }

        for(int i = 0; i < checkboxCoulumn2.getChildCount(); i++){
            view = checkboxCoulumn2.getChildAt(i);
            if(!(view instanceof FCCheckBox)){
                continue;
            }

            checkBox = (FCCheckBox) view;
            if(!(checkBox.getData() instanceof Category)){
                continue;
            }

            if(checkBox.isChecked()){
                allAreUncheckedBoxes = false;
                break;
            }
        }

        checkBoxAll.setChecked(allAreUncheckedBoxes);

        return allAreUncheckedBoxes;
    }

    @Override
    public void onFragmentResume(){
        super.onFragmentResume();

        // On each resume the search button is hidden, the action bar is retitled and the /search
        // screen view is recorded.
        setSearchButtonNeedToShow(false);
        setActionbarTitle(Dictionary.get("SEARCH"));
        AnalyticsUtil.getInstance().trackScreenAppear("/search");
    }

    @Override
    public void onClick(View v) {
        // Clicking All clears every category box and then forces All back on, so tapping All again
        // cannot leave every box unchecked.
        if(v.equals(checkBoxAll)){
            // Uncheck all checkboxes, except all
            View view;
            FCCheckBox checkBox;
            for(int i = 0; i < checkboxCoulumn1.getChildCount(); i++){
                view = checkboxCoulumn1.getChildAt(i);
                if(!(view instanceof FCCheckBox)){
                    continue;
                }

                checkBox = (FCCheckBox) view;
                if(!(checkBox.getData() instanceof Category)){
                    continue;
                }

                checkBox.setChecked(false);
            }

            for(int i = 0; i < checkboxCoulumn2.getChildCount(); i++){
                view = checkboxCoulumn2.getChildAt(i);
                if(!(view instanceof FCCheckBox)){
                    continue;
                }

                checkBox = (FCCheckBox) view;
                if(!(checkBox.getData() instanceof Category)){
                    continue;
                }

                checkBox.setChecked(false);
            }

            checkBoxAll.setChecked(true);
            return;
        }
        // A keyword tap copies its text into the search field and searches for it at once, using
        // the current checkbox filter.
        if(v.equals(txKeyword1) || v.equals(txKeyword2) || v.equals(txKeyword3) || v.equals(txKeyword4) || v.equals(txKeyword5)){
            FCTextView textView = (FCTextView) v;
            text.setText(textView.getText().toString());
            search(textView.getText().toString());
            return;
        }
        // Any other checkbox is a category box, and its click only needs the All box
        // resynchronised from the current category states.
        if(v instanceof FCCheckBox){
            isAllCheckBoxUnchecked();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
        // Only the keyboard's search action is consumed; returning false for other actions leaves
        // them to the default handling.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            search(v.getText().toString());
            return true;
        }
        return false;
    }
}
