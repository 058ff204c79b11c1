/*
 * Full-screen retry dialog shown when app start fails. It chooses the broken-connection or
 * no-internet layout by checking connectivity, labels it from Dictionary, and reports the retry
 * button and the back press to an OopszListener.
 */
package nl.bririlio.fashionchick.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import nl.bririlio.fashionchick.FashionChickApplication;
import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.utils.DeviceUtil;

public class SplashOopsScreenDialog extends Dialog {
  private FCTextView btnRetry;
  private OopszListener listener;

  public SplashOopsScreenDialog(OopszListener listener) {
    // Built on the context from FashionChickApplication.getAppContext rather than one passed in,
    // with a translucent theme that has no title bar.
    super(FashionChickApplication.getAppContext(), android.R.style.Theme_Translucent_NoTitleBar);
    this.listener = listener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When the device is online, the failure is shown as a broken connection; when it is offline,
    // as no internet.
    if (DeviceUtil.isOnline((Activity) (FashionChickApplication.getAppContext()))) {
      setContentView(R.layout.oops_broken_connection);
      TextView text = (TextView) findViewById(R.id.oops_text);
      text.setText(Dictionary.get("ERROR_BROKEN_CONNECTION"));
    } else {
      setContentView(R.layout.oops_no_internet);
      TextView text = (TextView) findViewById(R.id.oops_text);
      text.setText(Dictionary.get("ERROR_NO_INTERNET"));
    }

    btnRetry = (FCTextView) findViewById(R.id.oops_btn_retry);
    btnRetry.setText(Dictionary.get("TRY_AGAIN"));

    btnRetry.setClickable(true);
    btnRetry.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // With no listener set, the retry button does nothing and the dialog stays open.
        if (listener != null) {
          listener.onRefreshButtonClicked();
          dismiss();
        }
      }
    });
  }

  @Override
  public void onBackPressed() {
    // The listener is told before the default back handling closes the dialog.
    if (listener != null) {
      listener.onDismiss();
    }
    super.onBackPressed();
  }

  public static interface OopszListener {
    void onRefreshButtonClicked();
    void onDismiss();
  }
}
