// Stand-in for Google Play services (Google+ account chooser) in this build: takes the device's first Google
// account as the signed-in one and returns RESULT_OK, or RESULT_CANCELED when the device has none.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

public class AccountChooserActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType(Plus.ACCOUNT_TYPE);
        if (accounts.length > 0) {
            Plus.setAccountName(this, accounts[0].name);
        }
        setResult(accounts.length > 0 ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
