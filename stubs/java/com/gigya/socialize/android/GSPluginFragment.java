// Stand-in for the Gigya SDK: a fragment that shows a plugin (screen-set) in a plain view; once its view
// exists the screen-set runs as in GSAPI.showPluginDialog, answering through the listeners set on it.
package com.gigya.socialize.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.event.GSDialogListener;
import com.gigya.socialize.android.event.GSPluginListener;

public class GSPluginFragment extends Fragment {
    private GSObject params;
    private GSPluginListener pluginListener;
    private GSDialogListener dismissListener;

    public static GSPluginFragment newInstance(String plugin, GSObject params) {
        GSPluginFragment fragment = new GSPluginFragment();
        fragment.params = params;
        return fragment;
    }

    public void setPluginListener(GSPluginListener pluginListener) {
        this.pluginListener = pluginListener;
    }

    public void setOnDismissListener(GSDialogListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GSAPI.getInstance().runScreenSet(this, params, pluginListener, dismissListener);
    }
}
