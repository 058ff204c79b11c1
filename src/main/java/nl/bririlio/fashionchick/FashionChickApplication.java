package nl.bririlio.fashionchick;

import android.app.Application;

/**
 * The app's Application (the manifest's application class).
 */
public class FashionChickApplication extends Application {
}
