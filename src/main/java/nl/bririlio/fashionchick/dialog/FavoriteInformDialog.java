/*
 * Shows a favorites explanation that cannot be cancelled, with two buttons, and tells an optional
 * listener which button was tapped before it closes. The title, message and button labels come
 * from Dictionary lookups. Both buttons share this class's onClick, which tells them apart by
 * comparing the clicked view with the two stored button fields.
 */
package nl.bririlio.fashionchick.dialog;

import android.content.Context;
import android.view.View;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.operation.Dictionary;

public class FavoriteInformDialog extends BaseDialog implements View.OnClickListener {

    /**
     * May be null; onClick checks it before each callback and closes the dialog either way.
     */
    private final FavoriteInformDialogListener favoriteInformDialogListener;

    private FCTextView btnLather;

    private FCTextView btnGotIt;

    public FavoriteInformDialog(Context context, FavoriteInformDialogListener favoriteInformDialogListener) {
        super(context, R.layout.dialog_favorite_inform, false);
        this.favoriteInformDialogListener = favoriteInformDialogListener;
        // Back presses and outside taps cannot close the dialog, so the user leaves it through one
        // of the two buttons, which both end in dismiss.
        setCancelable(false);
    }

    @Override
    public void createPhoneView() {

    }

    @Override
    public void createTabletView() {

    }

    @Override
    public void doBackgroundJob() {

        FCTextView txTitle = (FCTextView) findViewById(R.id.favorite_inform_title);
        txTitle.setText(Dictionary.get("FAVORITES_INFO_TITLE"));

        FCTextView txText = (FCTextView) findViewById(R.id.favorite_inform_text);
        txText.setText(Dictionary.get("FAVORITES_INFO_MESSAGE"));

        // Kept in a field because onClick recognises the left button by equality with this
        // reference.
        btnLather = (FCTextView) findViewById(R.id.favorite_inform_button_left);
        btnLather.setText(Dictionary.get("FAVORITES_INFO_LATER"));
        btnLather.setOnClickListener(this);

        btnGotIt = (FCTextView) findViewById(R.id.favorite_inform_button_right);
        btnGotIt.setText(Dictionary.get("FAVORITES_INFO_GOT_IT"));
        btnGotIt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, so the listener acts while the dialog is still
        // showing.
        if(v.equals(btnGotIt)) {
            if(favoriteInformDialogListener != null)
                favoriteInformDialogListener.onGotItClicked();
        } else if(v.equals(btnLather)) {
            if(favoriteInformDialogListener != null)
                favoriteInformDialogListener.onLaterClicked();
        }
        // Reached on every click, including from a view that matches neither button.
        dismiss();
    }

    public interface FavoriteInformDialogListener {

        void onLaterClicked();

        void onGotItClicked();

    }
}
