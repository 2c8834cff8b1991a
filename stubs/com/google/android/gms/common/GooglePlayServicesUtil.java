// Stand-in for Google Play services (availability helpers) in this build: the stand-in services are always
// present, so the only error a user can fix is a missing sign-in, through the account chooser.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.plus.AccountChooserActivity;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SIGN_IN_REQUIRED;
    }

    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setOnCancelListener(cancelListener);
        if (isUserRecoverableError(errorCode)) {
            builder.setMessage("Sign in to your Google account.").setPositiveButton("Sign in",
                    (dialog, which) -> activity.startActivityForResult(
                            new Intent(activity, AccountChooserActivity.class), requestCode));
        } else {
            builder.setMessage("Google Play services error " + errorCode);
        }
        return builder.create();
    }
}
