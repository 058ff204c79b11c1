/*
 * Lets the user switch push notifications on or off through the SPNS client. The checkbox starts
 * from SPNS's current push state. On OK, enabling adds the current feed's id as a tag and turns
 * push on, while disabling clears all tags and turns push off. Each change is one committed
 * registration edit and is tracked in analytics. The shared showPushState helper sets the checkbox
 * at setup and restores it after a failed change.
 */
package nl.bririlio.fashionchick.dialog;

import android.content.Context;
import android.view.View;

import com.zallavex.spns.client.android.SPNS;

import java.util.Collections;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCCheckBox;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.operation.FeedManager;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;

public class NotificationDialog extends BaseDialog {

    private FCCheckBox state;

    private FCTextView btn;

    public NotificationDialog(Context context) {
        super(context, R.layout.dialog_notofication, true);
        setTitle(Dictionary.get("NOTIFICATIONS").toUpperCase());
    }

    @Override
    public void createPhoneView() {

        state = (FCCheckBox) findViewById(R.id.notification_state);
        state.setText(Dictionary.get("ENABLE_NOTIFICATIONS"));
        // Must run after state is assigned, because it writes to that checkbox.
        showPushState();

        btn = (FCTextView) findViewById(R.id.notification_btn);
        btn.setText(Dictionary.get("OK"));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    SPNS spns = SPNS.getInstance(context);

                    // The checkbox's state at tap time picks the branch, not the state it started
                    // with.
                    if (state.isChecked()) {
                        AnalyticsUtil.getInstance().trackEvent("/settings", "select", "enable notifications");
                        // Tags the registration with the current feed's id. The builder's changes
                        // take effect through commit.
                        spns.editRegistration()
                                .addTag(FeedManager.getInstance().getCurrentFeed().getId())
                                .enablePush()
                                .commit();
                    } else {
                        AnalyticsUtil.getInstance().trackEvent("/settings", "unselect", "enable notifications");
                        // Replaces the tag set with an empty one, so no feed tag remains.
                        spns.editRegistration()
                                .setTags(Collections.<String>emptySet())
                                .disablePush()
                                .commit();
                    }
                } catch (Exception e) {
                    // Any exception is logged here, including one from a null current feed. The
                    // checkbox shows the registration's state again and the dialog stays open.
                    e.printStackTrace(System.err);
                    showPushState();
                    return;
                }
                // Runs only when the registration change succeeded.
                dismiss();
            }
        });
    }

    /**
     * Shared by setup and the failure path so the checkbox reflects SPNS's state rather than the
     * user's last tap.
     */
    private void showPushState() {
        // If SPNS cannot be read, the error is logged and the checkbox keeps what it shows.
        try {
            SPNS spns = SPNS.getInstance(context);
            state.setChecked(spns.isPushEnabled());
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    @Override
    public void createTabletView() {
        // Tablets use the same setup as phones.
        createPhoneView();
    }

    @Override
    public void doBackgroundJob() {

    }
}
