// Stand-in for the Gigya SDK: hears a plugin dialog close.
package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;

public interface GSDialogListener {
    void onDismiss(boolean canceled, GSObject event);
}
