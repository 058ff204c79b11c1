package fi.fenravo.kit.sanomakit_gigya;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSPluginFragment;

/**
 * Receives the load, events and errors of a Gigya screen-set shown by {@link GigyaLoginManager}.
 * The fragment is null when the screen-set is in a dialog or a {@link GSWebView}.
 */
public interface SKGigyaPluginListener {
    void onLoad(GSPluginFragment gsPluginFragment, GSObject gsObject);

    void onEvent(GSPluginFragment gsPluginFragment, GSObject gsObject);

    void onError(GSPluginFragment gsPluginFragment, GSObject errorObj);
}
