/*
 * Checks in the background whether the installed app is behind versions published in a remote
 * properties file, then reacts on the main thread. doInBackground downloads the file named by the
 * AppUpdateConfig passed to execute. processResponse ranks the app's versionName against the
 * minimum, recommended and latest keys using compareVersions, and onPostExecute either shows a
 * non-cancellable dialog or calls the listener at once. The config field is the state the two
 * threads share: doInBackground sets it and onPostExecute reads it.
 */
package fi.fenravo.kit.sanomakit_appupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import static fi.fenravo.kit.sanomakit_base.SKLogger.LogType.DEBUG;
import static fi.fenravo.kit.sanomakit_base.SKLogger.LogType.ERROR;

public class CheckForAppUpdateTask extends AsyncTask<AppUpdateConfig, Void, AppUpdateResult> {
    private static final String DESCRIPTION_SUFFIX = ".description";
    private static final String KEY_MINIMUM = "version.minimum";
    private static final String KEY_RECOMMENDED = "version.recommended";
    private static final String KEY_LATEST = "version.latest";

    /**
     * Called when the app carries on where it is: no update is shown, the user declines, or
     * opening the store fails for an update that is not forced.
     */
    public interface CheckDoneLinstener {
        void onCheckDone();
    }

    private AppUpdateConfig config;
    private Activity activity;
    private CheckDoneLinstener checkDoneListener;

    public CheckForAppUpdateTask(Activity activity, CheckDoneLinstener listener) {
        this.activity = activity;
        this.checkDoneListener = listener;
    }

    @Override
    protected AppUpdateResult doInBackground(AppUpdateConfig... params) {
        HttpURLConnection conn = null;

        try {
            this.config = params[0];
            URL url = new URL(this.config.getPropertiesFileUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Any code other than 200 falls through to the None result below without reading the
            // body.
            int rc = conn.getResponseCode();
            SKLogger.log(DEBUG, "RC: " + rc);
            if (rc == HttpURLConnection.HTTP_OK) {
                return processResponse(conn.getInputStream());
            }

        } catch (PackageManager.NameNotFoundException | IOException | NumberFormatException e) {
            SKLogger.log(ERROR, e.getLocalizedMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return new AppUpdateResult(AppUpdateResult.UpdateType.None, null);
    }

    private AppUpdateResult processResponse(InputStream is) throws IOException, PackageManager.NameNotFoundException {
        AppUpdateResult result;
        Properties p = new Properties();
        p.load(is);
        // versionName must be dot-separated integers, or compareVersions throws
        // NumberFormatException and doInBackground turns it into None.
        String appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // A missing key defaults to "0", and no version with a positive first part is behind "0",
        // so that level does not trigger.
        String minimum = p.getProperty(KEY_MINIMUM, "0");
        String recommended = p.getProperty(KEY_RECOMMENDED, "0");
        String latest = p.getProperty(KEY_LATEST, "0");

        SKLogger.log(DEBUG, "minimum: "+minimum+", recommended: "+recommended+", latest: "+latest);
        // Levels are tried from the strictest down, so an app behind the minimum gets Force even
        // when it is also behind recommended and latest.
        if (compareVersions(appVersion, minimum)) {
            SKLogger.log(DEBUG, "Forced update");

            result = new AppUpdateResult(AppUpdateResult.UpdateType.Force, p.getProperty(KEY_MINIMUM + DESCRIPTION_SUFFIX, config.getDefaultDescription()));
        } else if (compareVersions(appVersion, recommended)) {
            SKLogger.log(DEBUG, "Recommended update");
            result = new AppUpdateResult(AppUpdateResult.UpdateType.Recommend, p.getProperty(KEY_RECOMMENDED + DESCRIPTION_SUFFIX, config.getDefaultDescription()));

        } else if (compareVersions(appVersion, latest)) {
            // A latest-only update is shown once for each published latest value: the stored
            // string is the last value prompted, so publishing a new latest prompts again.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            if (!prefs.getString("last.version.prompt.shown", "").equals(latest)) {
                SKLogger.log(DEBUG, "Notify update once");

                prefs.edit().putString("last.version.prompt.shown", latest).apply();
                result = new AppUpdateResult(AppUpdateResult.UpdateType.Notify, p.getProperty(KEY_LATEST + DESCRIPTION_SUFFIX, config.getDefaultDescription()));
            } else {
                result = new AppUpdateResult(AppUpdateResult.UpdateType.None, null);
            }
        } else {
            result = new AppUpdateResult(AppUpdateResult.UpdateType.None, null);
        }

        return result;

    }

    /**
     * Returns true when current is older than available, comparing dot-separated integer parts
     * from the left and stopping at the first difference. Examples: 1.2.3 against 1.3 breaks at
     * the second part (2 < 3) and returns true; 1.2.3 against 1.2 hits the first check at i = 2
     * and returns false; 1.2 against 1.2 reaches i = 2, where the second check returns false; 1.2
     * against 1.2.1 leaves the loop when i equals the last index of available and keeps the
     * default true.
     */
    private boolean compareVersions(String current, String available) {
        boolean needsUpdate = true;

        Log.d("CheckForAppUpdateTask", "compareVersions: "+current+", "+available);
        final String[] curVersionParts = current.split("\\.");
        final String[] newVersionParts = available.split("\\.");

        for (int i = 0; i <= curVersionParts.length - 1 || i != newVersionParts.length - 1; i++) {
            if (i == curVersionParts.length - 1 && i > newVersionParts.length - 1) {
                // Updated version could be one part shorter, ignore. Newer version found already
                // at this section.
                needsUpdate = false;
                break;
            }

            if (i > curVersionParts.length - 1 && i > newVersionParts.length - 1) {
                // Both curVersionParts.length and newVersionParts.length are longer
                // than any of these objects, ignore. Assumes that empty ones have been already
                // checked out in above if statements
                needsUpdate = false;
                break;
            }

            // A part missing on the shorter side counts as 0, so 1 against 1.2.3 compares 0 with 2
            // at i = 1 and returns true; a non-numeric part throws up to doInBackground.
            final int curVersionPart = i < curVersionParts.length ? Integer.parseInt(curVersionParts[i]) : 0;
            final int newVersionPart = i < newVersionParts.length ? Integer.parseInt(newVersionParts[i]) : 0;
            if (curVersionPart < newVersionPart) {
                break;
            }

            if (curVersionPart > newVersionPart) {
                needsUpdate = false;
                break;
            }
        }

        return needsUpdate;
    }

    @Override
    protected void onPostExecute(AppUpdateResult result) {
        // The dialog needs a result other than None and an activity that is still set; every other
        // case goes straight to the listener.
        if (result != null && activity != null && result.getType() != AppUpdateResult.UpdateType.None) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(config.getAlertTitle());
            alertDialog.setMessage(result.getDescription());
            // With both of these off, the user must press a button, or press back on a forced
            // dialog.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, config.getPositiveButtonText(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            AppUtils.launchMarketForApp(activity, activity.getPackageName());
                            dialog.dismiss();
                            activity.finish();
                        } catch (Exception e) {
                            SKLogger.log(ERROR, e.getLocalizedMessage(), e);
                            // A forced update still ends the activity when the store cannot be
                            // opened, while the other types let the app carry on through the
                            // listener.
                            if (result.getType() == AppUpdateResult.UpdateType.Force) {
                                activity.finish();
                            } else {
                                checkDoneListener.onCheckDone();
                            }
                        }
                    }
                }
            );

            if (result.getType() != AppUpdateResult.UpdateType.Force) {
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, config.getNegativeButtonText(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            checkDoneListener.onCheckDone();
                        }
                    }
                );
            } else { // Force
                // Back dismisses a forced dialog and finishes the activity; returning false leaves
                // that key event and every other one unconsumed.
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            activity.finish();
                        }

                        return false;
                    }
                });
            }

            try {
                alertDialog.show();
            } catch (Exception e) {
                SKLogger.log(ERROR, e.getLocalizedMessage(), e);
            }
        } else {
            this.checkDoneListener.onCheckDone();
        }
    }
}
