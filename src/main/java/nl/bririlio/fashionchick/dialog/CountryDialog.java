/*
 * The list adapter holds the current selection, and the footer button applies it. Applying clears
 * the object cache and selects the feed through FeedManager. It then picks, from the cached
 * languages, the one whose id equals the feed id, and finally restarts the app at SplashActivity
 * and finishes the current activity. Each step is asynchronous, and one loading dialog covers the
 * whole chain.
 */
package nl.bririlio.fashionchick.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.SplashActivity;
import nl.bririlio.fashionchick.adapter.CountryDialogAdapter;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.component.LoadingDialog;
import nl.bririlio.fashionchick.model.Feed;
import nl.bririlio.fashionchick.model.Language;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.operation.AppStartService;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.operation.FeedManager;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;

/**
 * Lets the user pick a country feed and restarts from the splash screen
 * with the selected feed.
 */
public class CountryDialog extends BaseDialog {

    private CountryDialogAdapter adapter;
    private ListView listView;

    public CountryDialog(Context context) {
        // loadView is passed as false because createPhoneView needs adapter, which can only be
        // created after the superclass constructor returns.
        super(context, R.layout.dialog_language, false);

        // The adapter lists every feed FeedManager currently holds and reports the user's pick
        // through getSelectedFeed.
        adapter = new CountryDialogAdapter(context, FeedManager.getInstance().getFeedList());

        setTitle(Dictionary.get("COUNTRY").toUpperCase());

        loadView();
    }

    @Override
    public void createPhoneView() {
        listView = (ListView) findViewById(R.id.language_dialog_list);

        LinearLayout footer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_language_footer, listView, false);
        // The footer is added before setAdapter, which older ListView versions require; it holds
        // the start button.
        listView.addFooterView(footer);

        FCTextView button = (FCTextView) footer.findViewById(R.id.language_dialog_footer_btn);
        button.setText(Dictionary.get("START_NOW"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a selection the button does nothing and the dialog stays open.
                if (adapter.getSelectedFeed() != null) {
                    // The cache is cleared before the new feed is selected, even if that selection
                    // later fails.
                    ObjectManager.getInstance().clearCache(context);
                    final LoadingDialog loading = new LoadingDialog(getContext());
                    loading.show();

                    final Feed selectedFeed = adapter.getSelectedFeed();

                    selectedFeed.getName();
                    AnalyticsUtil.getInstance().trackEvent("/settings", "select", selectedFeed.getCountry());
                    FeedManager.getInstance().selectFeed(selectedFeed, new AppStartService.FeedSelectionListener() {
                        @Override
                        public void onSuccess() {
                            ObjectManager.getInstance().getLanguagesFromCache(new ObjectListener<List<Language>>() {
                                @Override
                                public void onSuccess(List<Language> languageList) {
                                    for (Language lang : languageList) {
                                        // The first language whose id equals the selected feed's
                                        // id is chosen. If none matches, no language is selected
                                        // and the restart still happens.
                                        if (adapter.getSelectedFeed().getId().equals(lang.getId())) {
                                            FeedManager.getInstance().selectLanguage(lang);
                                            break;
                                        }
                                    }

                                    // Once the language is chosen, both dialogs close. The context
                                    // must be an Activity, since the app then restarts at the
                                    // splash screen and the current activity is finished.
                                    loading.dismiss();
                                    dismiss();

                                    ((Activity) context).startActivity(new Intent(context, SplashActivity.class));
                                    ((Activity) context).finish();
                                }

                                @Override
                                public void onFailure(Throwable e) {
                                    // On either failure only the loading dialog closes; this
                                    // dialog stays open for another try and no error is shown.
                                    loading.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            loading.dismiss();
                        }
                    });
                }
            }
        });

        listView.setAdapter(adapter);
    }

    @Override
    public void createTabletView() {
        createPhoneView();
    }

    @Override
    public void doBackgroundJob() {

    }
}
