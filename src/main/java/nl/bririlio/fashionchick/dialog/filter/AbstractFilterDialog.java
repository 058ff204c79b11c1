/*
 * Base for the filter dialogs: the constructor inflates the given layout through the superclass,
 * then wires the apply and clear buttons so each click runs a hook that subclasses can override.
 * Subclasses extend onClearClicked to empty their own part of the shared FilterCriteria before
 * calling up. They call one of the setClearButtonState overloads whenever their selection changes,
 * so the clear button is enabled only while something is selected. Apply sends an analytics event
 * under the subclass's filter name and then dismisses, and each dismiss first notifies the
 * optional CustomDialogListener.
 */
package nl.bririlio.fashionchick.dialog.filter;

import android.content.Context;
import android.view.View;

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.dialog.BaseDialog;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;

abstract public class AbstractFilterDialog extends BaseDialog {

    protected FCTextView btnApply;
    protected FCTextView btnClose;

    private CustomDialogListener customDialogListener;

    /**
     * The constructor keeps the caller's reference, so subclass edits change the caller's object
     * directly and need no copying back.
     */
    protected final FilterCriteria filterCriteria;

    public AbstractFilterDialog(Context context, FilterCriteria filterCriteria, int layout) {
        // The layout must contain dialog_filter_action_apply and dialog_filter_action_clear, since
        // the lookups below expect both.
        super(context, layout, false);
        this.filterCriteria = filterCriteria;

        // Init the apply button
        btnApply = (FCTextView) findViewById(R.id.dialog_filter_action_apply);
        btnApply.setClickable(true);
        btnApply.setText(Dictionary.get("APPLY"));
        btnApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onApplyClicked();
            }
        });

        // Init the clear button
        btnClose = (FCTextView) findViewById(R.id.dialog_filter_action_clear);
        btnClose.setClickable(true);
        btnClose.setText(Dictionary.get("CLEAR"));
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClearClicked();
            }
        });
    }

    abstract public String getAnalyticsName();
    abstract public String getFilterName();

    /**
     * The selection already lives in filterCriteria, so applying only records the event and
     * closes; overrides should call super to keep both.
     */
    protected void onApplyClicked() {
        AnalyticsUtil.getInstance().trackEvent("/filter",getFilterName(),"done");
        dismiss();
    }

    /**
     * Disables clear without checking, because subclasses empty their selection before calling up.
     */
    protected void onClearClicked() {
        AnalyticsUtil.getInstance().trackEvent("/filter","click","delete");
        clearButtonEnabled(false);
    }

    /**
     * The listener hears about the close before the superclass closes the dialog, whether apply or
     * any other path led here.
     */
    @Override
    public void dismiss() {
        if (customDialogListener != null) {
            customDialogListener.dialogClosed();
        }
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen name comes from the subclass, e.g. /filter/brand.
        AnalyticsUtil.getInstance().trackScreenAppear(getAnalyticsName());
    }

    public CustomDialogListener getCustomDialogListener() {
        return customDialogListener;
    }

    public void setCustomDialogListener(CustomDialogListener customDialogListener) {
        this.customDialogListener = customDialogListener;
    }

    /**
     * The background follows the state: fc_gray2 when enabled, fc_gray when disabled.
     */
    protected void clearButtonEnabled(boolean enabled) {
        btnClose.setEnabled(enabled);
        if (enabled) {
            btnClose.setBackgroundColor(context.getResources().getColor(R.color.fc_gray2));
        } else {
            btnClose.setBackgroundColor(context.getResources().getColor(R.color.fc_gray));
        }
    }

    /**
     * For example, size 3 enables clear; 0 or a negative size disables it.
     */
    protected void setClearButtonState(int size) {
        if (size > 0) {
            clearButtonEnabled(true);
        } else {
            clearButtonEnabled(false);
        }
    }

    /**
     * Null and empty lists both disable; subclasses pass their criteria list after each toggle.
     */
    protected void setClearButtonState(List<String> list) {
        if (list != null && list.size() > 0) {
            clearButtonEnabled(true);
        } else {
            clearButtonEnabled(false);
        }
    }

    /**
     * A null or empty string disables the button.
     */
    protected void setClearButtonState(String str) {
        if (str != null && str.length() > 0) {
            clearButtonEnabled(true);
        } else {
            clearButtonEnabled(false);
        }
    }

}
