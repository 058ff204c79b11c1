/*
 * Lets the user pick a language from a cached list and, on confirmation, stores it through
 * FeedManager and restarts the app at SplashActivity. The view setup builds the list with a footer
 * confirm button and an adapter that has no languages yet. doBackgroundJob then fills that adapter
 * from ObjectManager's cache. The adapter holds the current selection, which the footer button
 * reads.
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
import nl.bririlio.fashionchick.adapter.LanguageDialogAdapter;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.model.Language;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.operation.FeedManager;

public class LanguageDialog extends BaseDialog {

    private ListView list;
    private LanguageDialogAdapter adapter;

    public LanguageDialog(Context context) {
        super(context, R.layout.dialog_language, true);
        setTitle(Dictionary.get("LANGUAGE_TITLE").toUpperCase());
    }

    @Override
    public void createPhoneView() {

        list = (ListView) findViewById(R.id.language_dialog_list);

        // Inflated with the list as parent but not attached, because addFooterView attaches it. It
        // is added before setAdapter, which older Android ListView versions require for footers.
        LinearLayout footer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_language_footer, list, false);
        list.addFooterView(footer);
        FCTextView button = (FCTextView) footer.findViewById(R.id.language_dialog_footer_btn);
        button.setText(Dictionary.get("LANGUAGE"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no selection the button only closes the dialog and nothing changes.
                if (adapter.getSelectedlanguage() != null) {
                    FeedManager.getInstance().selectLanguage(adapter.getSelectedlanguage());

                    // The dialog is dismissed before the Activity finishes, so no window stays
                    // attached to a finished Activity. The context must be an Activity for the
                    // casts below.
                    LanguageDialog.this.dismiss();
                    ((Activity) context).startActivity(new Intent(context, SplashActivity.class));
                    ((Activity) context).finish();
                } else {
                    LanguageDialog.this.dismiss();
                }
            }
        });

        // The adapter starts without a language list; until the cache callback fills it, only the
        // footer row shows.
        adapter = new LanguageDialogAdapter(context, null);
        list.setAdapter(adapter);
    }

    @Override
    public void createTabletView() {
        // Tablets use the same setup as phones.
        createPhoneView();
    }

    @Override
    public void doBackgroundJob() {

        // languages
        ObjectManager.getInstance().getLanguagesFromCache(new ObjectListener<List<Language>>() {
            @Override
            public void onSuccess(List<Language> result) {
                // Each pass gives the adapter the same full list and refreshes it. An empty result
                // leaves the adapter as it was.
                for (Language item : result) {
                    adapter.setLanguageList(result);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // A failure is only printed; the list stays empty and the footer button still
                // closes the dialog.
                e.printStackTrace(System.out);
            }
        });
    }
}
