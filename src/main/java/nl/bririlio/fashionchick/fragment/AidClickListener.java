/*
 * Click handler that opens a fixed web address in a view intent, started from the given settings
 * fragment, with the stored aid value substituted into its final query parameter. Any exception
 * while starting it is printed to standard error and swallowed.
 */
package nl.bririlio.fashionchick.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class AidClickListener implements View.OnClickListener {
    final SettingsFragment settingsFragment;
    final String aid;

    AidClickListener(SettingsFragment settingsFragment, String aid) {
        this.settingsFragment = settingsFragment;
        this.aid = aid;
    }

    @Override
    public void onClick(View v) {
        try {
            settingsFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    String.format("http://cdn.krxd.net/userdata/add?pub=YOUR_PUBLISHER_ID&seg=psjgl3e9e;_kuid=%s", aid))));
        } catch (Exception e){
            e.printStackTrace(System.err);
        }
    }
}
