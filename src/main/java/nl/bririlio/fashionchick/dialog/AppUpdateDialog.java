/*
 * Shows a non-cancelable update prompt whose texts come from the Dictionary, and reports the
 * user's choice through AppUpdateDialogListener. In mandatory mode the cancel button is hidden, so
 * only update or back can close the dialog. Every choice calls the listener first and then
 * dismisses the dialog.
 */
package nl.bririlio.fashionchick.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.operation.Dictionary;

public class AppUpdateDialog extends BaseDialog {

    final AppUpdateDialogListener appUpdateDialogListener;
    final boolean isMandatory;

    public AppUpdateDialog(Context context, boolean isMandatory, AppUpdateDialogListener appUpdateDialogListener) {
        // loadView is passed as false, so the layout is filled by createLayout after isMandatory
        // and the listener are assigned; the phone and tablet hooks are never called.
        super(context, R.layout.dialog_app_update, false);
        // Blocks cancelling by touching outside; the back key still closes the dialog through the
        // onBackPressed override.
        this.setCancelable(false);
        this.isMandatory = isMandatory;
        this.appUpdateDialogListener = appUpdateDialogListener;
        createLayout();
    }

    private void createLayout() {
        FCTextView title = (FCTextView) findViewById(R.id.appupdate_title);
        title.setText(Dictionary.get("UPDATE"));

        FCTextView text = (FCTextView) findViewById(R.id.appupdate_text);
        if(isMandatory){
            text.setText(Dictionary.get("MANDATORY_UPDATE_TEXT"));
        }else{
            text.setText(Dictionary.get("OPTIONAL_UPDATE_TEXT"));
        }

        FCTextView update = (FCTextView) findViewById(R.id.appupdate_update);
        update.setText(Dictionary.get("UPDATE"));
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUpdateDialogListener.onUpdate();
                dismiss();
            }
        });

        FCTextView cancel = (FCTextView) findViewById(R.id.appupdate_cancel);
        cancel.setText(Dictionary.get("CANCEL"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUpdateDialogListener.onCancel();
                dismiss();
            }
        });
        if(isMandatory){
            cancel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void doBackgroundJob() {

    }

    @Override
    public void createPhoneView() {

    }

    @Override
    public void createTabletView() {

    }

    @Override
    public void onBackPressed() {
        this.appUpdateDialogListener.onBackPressed();
        dismiss();
    }

    public interface AppUpdateDialogListener {
        public void onUpdate();

        public void onCancel();

        public void onBackPressed();
    }
}
