/*
 * Runs app startup in this order: fetch the feed list, hand it to FeedManager, pick a feed and
 * select it. A feed whose id is "nl" in any letter case wins; otherwise the first feed is used. If
 * feed selection fails, startup still succeeds when the configuration alone can be loaded.
 */
package nl.bririlio.fashionchick.operation;

import java.util.List;

import nl.bririlio.fashionchick.model.Feed;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;

public class AppStartService {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile AppStartService instance = null;

    public static AppStartService getInstance() {
        if (instance == null) {
            synchronized (AppStartService.class) {
                // double check
                if (instance == null) {
                    instance = new AppStartService();
                }
            }
        }
        return instance;
    }

    public void startAppLication(final AppStartListener listener) {
        ObjectManager.getInstance().getFeeds(new ObjectListener<List<Feed>>() {
            @Override
            public void onSuccess(List<Feed> feedList) {
                // A null or empty list fails startup with "Feed not found", since there is nothing
                // to select.
                if (feedList != null && feedList.size() > 0) {
                    FeedManager.getInstance().setFeedList(feedList);

                    Feed selectedFeed = null;

                    for (Feed feed : feedList) {
                        System.out.println("AAA: " + feed.getId());
                        // The match ignores case, so ids ["be", "NL"] select the second feed. With
                        // ["be", "de"] nothing matches and the first feed, "be", is used.
                        if (feed.getId().equalsIgnoreCase("nl")) {
                            selectedFeed = feed;
                            break;
                        }
                    }

                    if (selectedFeed == null) {
                        selectedFeed = feedList.get(0);
                    }

                    selectFeed(selectedFeed, listener);
                } else {
                    listener.onFailure(new Throwable("Feed not found"));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });
    }

    private void selectFeed(Feed feed, final AppStartListener listener) {
        FeedManager.getInstance().selectFeed(feed, new FeedSelectionListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess();

            }

            @Override
            public void onFailure(Throwable throwable) {
                // Fallback when selection fails: only the configuration is loaded. Its success
                // counts as startup success, and only its failure reaches the caller.
                AppConf.getInstance().initConfiguration(new AppConf.AppConfInitListener() {
                    @Override
                    public void onSuccess() {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        listener.onFailure(throwable);
                    }
                });
            }
        });
    }

    public interface AppStartListener {

        void onSuccess();

        void onFailure(Throwable throwable);
    }

    public interface FeedSelectionListener {
        void onSuccess();

        void onFailure(Throwable throwable);
    }

}
