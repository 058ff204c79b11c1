/*
 * Lets the user choose a country feed from FeedManager's feed list and, once FeedManager confirms
 * the choice, restarts the app at SplashActivity. The phone layout uses a ListView with a footer
 * button, and its adapter tracks the selection. The tablet layout builds one inflated cell per
 * feed inside a LinearLayout and keeps the chosen position in selectedIndex, preselecting the feed
 * whose id is saved under "UDK_selected_feed_id". Both paths show a LoadingDialog during
 * selectFeed and close it on success or failure; after a failure the welcome dialog stays open.
 */
package nl.bririlio.fashionchick.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.SplashActivity;
import nl.bririlio.fashionchick.adapter.WelcomeDialogAdapter;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.component.LoadingDialog;
import nl.bririlio.fashionchick.model.Feed;
import nl.bririlio.fashionchick.operation.AppStartService;
import nl.bririlio.fashionchick.operation.FeedManager;
import nl.bririlio.fashionchick.storage.UserDefaults;

public class WelcomeDialog extends BaseDialog implements DialogInterface.OnClickListener {

    /**
     * Used by the tablet path only: the position in the feed list of the checked cell. It starts
     * at 0, so the first feed is submitted when nothing is saved or tapped.
     */
    private int selectedIndex = 0;

    private ListView listView;
    private LinearLayout scroll;
    private WelcomeDialogAdapter adapter;

    public WelcomeDialog(Context context) {
        super(context, R.layout.dialog_welcome, false);
        // Created before loadView because createPhoneView attaches it to the list; it gets the
        // feed list as it stands at construction.
        adapter = new WelcomeDialogAdapter(context, FeedManager.getInstance().getFeedList());
        loadView();
    }

    @Override
    public void createPhoneView() {

        // The title and button text here are fixed English strings, not Dictionary lookups.
        setTitle("WELCOME");

        // Uses the list id and footer layout that the language dialog also uses.
        listView = (ListView) findViewById(R.id.language_dialog_list);

        LinearLayout footer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_language_footer, listView, false);
        listView.addFooterView(footer);
        FCTextView button = (FCTextView) footer.findViewById(R.id.language_dialog_footer_btn);
        button.setText("Select your preferred country");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a selection the button does nothing and the dialog stays open.
                if (adapter.getSelectedFeed() != null) {

                    final LoadingDialog loading = new LoadingDialog(getContext());
                    loading.show();

                    FeedManager.getInstance().selectFeed(adapter.getSelectedFeed(), new AppStartService.FeedSelectionListener() {
                        @Override
                        public void onSuccess() {
                            // The loading indicator closes first, then this dialog, before the
                            // Activity, which must be the context, restarts at SplashActivity.
                            loading.dismiss();
                            WelcomeDialog.this.dismiss();
                            ((Activity) context).startActivity(new Intent(context, SplashActivity.class));
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // On failure only the loading indicator closes, so the user can choose
                            // again.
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

        // The same id as in the phone path, but here it is cast to a LinearLayout. Removing the
        // old children keeps repeated calls from adding cells twice.
        scroll = (LinearLayout) findViewById(R.id.language_dialog_list);

        scroll.removeAllViews();

        final List<Feed> feedList = FeedManager.getInstance().getFeedList();
        int i = 0;
        for (final Feed f : feedList) {
            // A fixed copy of the loop counter for the listener below, since i keeps changing.
            final int cellIndex = i;
            final LinearLayout cell = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_welcome_cell, scroll, false);
            Picasso.with(context)
                    .load(f.getFlag())
                    .into((ImageView) cell.findViewById(R.id.dialog_welcome_cell_flag));

            final CheckBox cb = (CheckBox) cell.findViewById(R.id.dialog_welcome_cell_check);
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Unchecks the first CheckBox found in each LinearLayout child, one per cell,
                    // so after the tap only the clicked box is checked.
                    for (int j = 0; j < scroll.getChildCount(); j++) {
                        if (scroll.getChildAt(j) instanceof LinearLayout) {

                            LinearLayout cl = (LinearLayout) scroll.getChildAt(j);
                            for (int x = 0; x < cl.getChildCount(); x++) {
                                if (cl.getChildAt(x) instanceof CheckBox) {
                                    ((CheckBox) cl.getChildAt(x)).setChecked(false);
                                    break;
                                }
                            }
                        }
                    }

                    // check the clicked one
                    cb.setChecked(true);
                    selectedIndex = cellIndex;
                }
            });

            // Preselects the cell whose feed id equals the saved one. For example, a saved id that
            // matches the third feed checks that cell and sets selectedIndex to 2.
            if (UserDefaults.getString("UDK_selected_feed_id") != null && f.getId().equals(UserDefaults.getString("UDK_selected_feed_id"))) {
                cb.setChecked(true);
                selectedIndex = i;
            } else {
                cb.setChecked(false);
            }

            final int j = i;
            // Tapping anywhere on the cell has the same effect as tapping its checkbox.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This loop's j exists only inside the loop; further down, j again means the
                    // cell index captured above.
                    for (int j = 0; j < scroll.getChildCount(); j++) {
                        if (scroll.getChildAt(j) instanceof LinearLayout) {

                            LinearLayout cl = (LinearLayout) scroll.getChildAt(j);
                            for (int x = 0; x < cl.getChildCount(); x++) {
                                if (cl.getChildAt(x) instanceof CheckBox) {
                                    ((CheckBox) cl.getChildAt(x)).setChecked(false);
                                    break;
                                }
                            }
                        }
                    }

                    // Checks this cell's first CheckBox and records the cell's index as the
                    // selection.
                    for (int x = 0; x < cell.getChildCount(); x++) {
                        if (cell.getChildAt(x) instanceof CheckBox) {
                            ((CheckBox) cell.getChildAt(x)).setChecked(true);
                            selectedIndex = j;
                            break;
                        }
                    }
                }
            });


            // Cells are added in feed list order, which selectedIndex relies on when it indexes
            // feedList.
            scroll.addView(cell);

            i++;
        }

        // Looked up in the dialog's own layout, not in a footer as on phones.
        final FCTextView button = (FCTextView) findViewById(R.id.language_dialog_footer_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final LoadingDialog loading = new LoadingDialog(getContext());
                loading.show();

                // Unlike the phone path there is no selection check: a feed is always submitted,
                // the first one by default.
                FeedManager.getInstance().selectFeed(feedList.get(selectedIndex), new AppStartService.FeedSelectionListener() {
                    @Override
                    public void onSuccess() {
                        loading.dismiss();
                        WelcomeDialog.this.dismiss();
                        ((Activity) context).startActivity(new Intent(context, SplashActivity.class));
                        ((Activity) context).finish();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        loading.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void doBackgroundJob() {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
