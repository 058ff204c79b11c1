/*
 * Keeps a list of MainCategory objects in memory in one shared instance, with no persistence.
 * Callers fill it with setMainCategories, read it directly or through two lookups by category id,
 * and reset it with clear().
 */
package nl.bririlio.fashionchick.storage;

import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.model.MainCategory;

public class TempStorage {

    private List<MainCategory> mainCategories;

    /**
     * Starts with an empty list so the readers work before anything is set; being protected,
     * further instances can still be made from the package or subclasses.
     */
    protected TempStorage() {
        mainCategories = new ArrayList<>();
    }

    /**
     * Inner static class that is only loaded when you call TempStorage.getInstance()
     */
    private static class TempStorageHolder {
        /**
         * Created when the holder class is first initialized, which happens on the first
         * getInstance() call, and the JVM runs that only once.
         */
        private static final TempStorage INSTANCE = new TempStorage();
    }

    public static TempStorage getInstance() {
        return TempStorageHolder.INSTANCE;
    }

    public List<MainCategory> getMainCategories() {
        return mainCategories;
    }

    /**
     * Builds a new list on each call, leaving out ids "-1" to "-4"; e.g. ids "-3","12","-1" give
     * only "12". mainCategories and each getId() must be non-null here.
     */
    public List<MainCategory> getSearchCategories() {
        List<MainCategory> searchCategories = new ArrayList<>();
        for (MainCategory mainCategory : mainCategories) {
            //exclude the special entries with ids -1 to -4
            if (!mainCategory.getId().equals("-1") && !mainCategory.getId().equals("-2") && !mainCategory.getId().equals("-3") && !mainCategory.getId().equals("-4")) {
                searchCategories.add(mainCategory);
            }
        }

        return searchCategories;
    }

    public void setMainCategories(List<MainCategory> mainCategories) {
        this.mainCategories = mainCategories;
    }

    /**
     * Returns the first entry with id "-3", or null for a null or empty list or when nothing
     * matches.
     */
    public MainCategory getStyleGuide() {
        if (mainCategories == null) {
            return null;
        } else if (mainCategories.isEmpty()) {
            return null;
        } else {
            for (MainCategory mainCategory : mainCategories) {
                if (mainCategory.getId().equals("-3")) {
                    return mainCategory;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the list instead of emptying it, so lists handed out earlier keep their entries.
     */
    public void clear() {
        mainCategories = new ArrayList<>();
    }
}
