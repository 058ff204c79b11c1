/*
 * Tracks the available feeds and the selected feed, and switches between feeds. Selecting a new
 * feed rebuilds the API, loads the languages, fills Dictionary from the chosen language and then
 * loads the configuration through AppConf. Only after that load succeeds is the feed id persisted
 * and the feed marked as loaded. Re-selecting the feed that is already loaded skips the network
 * steps.
 */
package nl.bririlio.fashionchick.operation;

import java.util.List;

import nl.bririlio.fashionchick.api.retrofit.ApiManager;
import nl.bririlio.fashionchick.model.Feed;
import nl.bririlio.fashionchick.model.Language;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.storage.UserDefaults;

public class FeedManager {

    private Feed currentFeed;

    /**
     * True only after the configuration has loaded for currentFeed. Any new selection resets it to
     * false until that load succeeds.
     */
    private boolean currentFeedLoaded;

    private List<Feed> feedList;

    private static volatile FeedManager instance = null;

    public static FeedManager getInstance() {
        if (instance == null) {
            synchronized (FeedManager.class) {
                // double check
                if (instance == null) {
                    instance = new FeedManager();
                }
            }
        }
        return instance;
    }

    /**
     * The fast path needs the same id and an already loaded feed; it only refreshes the stored
     * selection and the API. A different feed, or a feed whose last load failed, always takes the
     * full path.
     */
    public void selectFeed(final Feed feed, final AppStartService.FeedSelectionListener listener) {
        if (currentFeedLoaded && currentFeed != null && currentFeed.getId().equals(feed.getId())) {
            UserDefaults.setString("UDK_selected_feed_id", currentFeed.getId());
            UserDefaults.setBoolean("UDK_was_feed_selected", true);

            ApiManager.getInstance().createApi();

            listener.onSuccess();
        } else {
            // currentFeed is replaced before createApi and the language request, and stays
            // replaced even if those later steps fail.
            currentFeed = feed;
            currentFeedLoaded = false;

            ApiManager.getInstance().createApi();

            ObjectManager.getInstance().getLanguages(new ObjectListener<List<Language>>() {
                            @Override
                            public void onSuccess(List<Language> languageList) {
                                // pick the language with the configured id, or else the one matching the current feed id

                                for (Language language : languageList) {
                                    // The literal "nl" is never null or empty, so only a language
                                    // with id "nl" is picked and the feed-id branch is not
                                    // reached. If no language matches, none is selected and the
                                    // dictionary keeps its current entries.
                                    if ("nl" != null && !"nl".equals("")) {
                                        if ("nl".equals(language.getId())) {
                                            selectLanguage(language);
                                            break;
                                        }
                                    } else {
                                        if (currentFeed.getId().equals(language.getId())) {
                                            selectLanguage(language);
                                            break;
                                        }
                                    }
                                }

                                // The configuration is loaded even when no language matched.
                                AppConf.getInstance().initConfiguration(new AppConf.AppConfInitListener() {
                                    @Override
                                    public void onSuccess() {
                                        // The selection is persisted only once the configuration
                                        // is in place, so a failed switch leaves the previously
                                        // stored feed id.
                                        UserDefaults.setString("UDK_selected_feed_id", currentFeed.getId());
                                        UserDefaults.setBoolean("UDK_was_feed_selected", true);
                                        currentFeedLoaded = true;

                                        listener.onSuccess();
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        listener.onFailure(throwable);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                listener.onFailure(throwable);
                            }
                        }
            );
        }
    }

    /**
     * Persists the language id and merges its translations into Dictionary without clearing older
     * entries.
     */
    public void selectLanguage(Language language) {
        UserDefaults.setString("UDK_selected_language_id", language.getId());

        Dictionary.getInstance().initDictionary(language.getTranslations());
    }

    public Feed getCurrentFeed() {
        return currentFeed;
    }

    public List<Feed> getFeedList() {
        return feedList;
    }

    public void setFeedList(List<Feed> feedList) {
        this.feedList = feedList;
    }

    /**
     * currentFeedLoaded is left unchanged, but with currentFeed null the next selectFeed cannot
     * take the fast path and reloads fully.
     */
    public void clear() {
        currentFeed = null;
        feedList = null;
    }
}
