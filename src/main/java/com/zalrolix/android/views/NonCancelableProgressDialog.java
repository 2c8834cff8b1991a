package com.zalrolix.android.views;

import android.app.ProgressDialog;
import android.content.Context;

public class NonCancelableProgressDialog extends ProgressDialog {

    /**
     * Constructs progress dialog which is not cancelable on back press or when touched
     * outside.
     * To enable cancelable feature, setCancelable(boolean) must be called programatically.
     */
    public NonCancelableProgressDialog(Context context) {
        super(context);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Shows only a spinner, so callers never set progress values.
        setIndeterminate(true);
    }

}
