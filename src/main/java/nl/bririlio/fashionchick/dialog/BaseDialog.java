/*
 * Base for the app's dialogs. The constructor removes the window title, sets the content layout
 * and, when asked, builds the phone or tablet view, then always calls doBackgroundJob. Subclasses
 * that need their own fields in those hooks pass false and call loadView themselves, because the
 * hooks would otherwise run before the subclass fields are assigned.
 */
package nl.bririlio.fashionchick.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.iface.IBase;
import nl.bririlio.fashionchick.utils.DeviceUtil;

public abstract class BaseDialog extends Dialog implements IBase {

    protected Context context;

    private FCTextView dialogTitle;

    public BaseDialog(Context context, int resourceId, boolean loadView) {
        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(resourceId);

        this.context = context;

        if (loadView) {
            loadView();
        }
        doBackgroundJob();
    }

    protected void loadView() {
        if (DeviceUtil.isTablet()) {
            createTabletView();
        } else {
            createPhoneView();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title view is looked up once, and the layout must contain dialog_title or setText
        // fails.
        if (dialogTitle == null) {
            dialogTitle = (FCTextView) findViewById(R.id.dialog_title);
        }

        dialogTitle.setText(title);
    }

    public interface CustomDialogListener {
        public void dialogClosed();
    }
}
