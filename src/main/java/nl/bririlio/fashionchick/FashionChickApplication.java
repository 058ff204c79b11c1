package nl.bririlio.fashionchick;

import android.app.Application;

import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewFlowHelper;
import fi.fenravo.kit.sanomakit_base.FenravoKit;

/**
 * The app's Application (the manifest's application class).
 */
public class FashionChickApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Init items must be registered before the kit starts; the app review helper counts the
        // app session at kit start.
        FenravoKit.registerItemToRunAtInit(AppReviewFlowHelper.getInstance(this));
        FenravoKit.init(this, null);
    }
}
