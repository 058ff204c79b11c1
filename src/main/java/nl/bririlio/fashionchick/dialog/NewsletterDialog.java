/*
 * Collects a name and an email address and submits them through ObjectManager's newsletter
 * sign-up. It closes on success and shows the error message as a toast on failure. The sign-up
 * button is disabled while a request is running, so repeated taps do not send duplicate requests;
 * only a failure enables it again.
 */
package nl.bririlio.fashionchick.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCEditText;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.operation.Dictionary;

public class NewsletterDialog extends BaseDialog {

    private FCEditText name;
    private FCEditText email;
    private FCTextView btn;

    public NewsletterDialog(Context context) {
        super(context, R.layout.dialog_newsletter, true);
        setTitle(Dictionary.get("NEWSLETTER").toUpperCase());
    }

    @Override
    public void createPhoneView() {
        name = (FCEditText) findViewById(R.id.newsletter_name);
        name.setHint(Dictionary.get("NEWSLETTER_NAME"));

        email = (FCEditText) findViewById(R.id.newsletter_email);
        email.setHint(Dictionary.get("EMAIL"));

        btn = (FCTextView) findViewById(R.id.newsletter_btn);
        btn.setText(Dictionary.get("NEWSLETTER_SIGN_UP"));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabled before the request goes out; only onFailure enables it again.
                btn.setEnabled(false);
                // The field text is sent as typed, with no check here for empty values.
                ObjectManager.getInstance().signUpToNewsletter(context, email.getText().toString(), name.getText().toString(), new ObjectListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Left disabled because the dialog is closing.
                        btn.setEnabled(false);
                        dismiss();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // Enabled again so the user can correct the input and retry.
                        btn.setEnabled(true);
                        e.printStackTrace(System.err);
                        // Shows the exception's message, which is the only failure feedback the
                        // user gets.
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                // The dialog closes only once the request succeeds. The
                // callbacks run later, and a failure toast uses context rather than the dialog.
            }
        });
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
