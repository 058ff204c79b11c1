package nl.bririlio.fashionchick.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.CallbackManager;

import nl.bririlio.fashionchick.iface.IBase;
import nl.bririlio.fashionchick.utils.DeviceUtil;

/**
 * Base of the stand-alone screens: sets the layout, then runs the tablet or phone setup and the
 * background job. Facebook log-in results are handed to facebookCallbackManager.
 */
public abstract class AbstractActivity extends AppCompatActivity implements IBase {

    protected CallbackManager facebookCallbackManager;

    protected void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState);
        facebookCallbackManager = CallbackManager.Factory.create();
        setContentView(layout);

        if (DeviceUtil.isTablet()) {
            createTabletView();
        } else {
            createPhoneView();
        }

        doBackgroundJob();
    }

    public void setActionbarTitle(String title) {
        setTitle(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
