/*
 * Shown after login to users whose settings are not yet saved; it sets its layout, reads the
 * cached Parse user and hands it out through GotParseUser. When onSettingsSaved is called, it
 * opens HomeActivity and finishes.
 */
package com.torberia.android.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torberia.android.R;
import com.torberia.android.interfaces.GotParseUser;
import com.torberia.android.interfaces.OnSettingsSaved;
import com.torberia.android.screen.abstracts.AAnalyticsActivity;
import com.parse.ParseUser;

public class LoginSettingsActivity extends AAnalyticsActivity implements OnSettingsSaved, GotParseUser {
	
	public static final String BASIC_TAG = LoginSettingsActivity.class.getName();

	public static Intent getIntent(Context c) {
		return new Intent(c, LoginSettingsActivity.class);
	}

	/**
	 * Read once in onCreate; returned to callers of getParseUser.
	 */
	private ParseUser mCurrUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_settings);

        // variables
		mCurrUser = ParseUser.getCurrentUser();
	}

	@Override
	public void onSettingsSaved() {
		// go to main screen
		gotoHomeActivity();
	}


	/* non-public methods */
	private void gotoHomeActivity() {
		startActivity(HomeActivity.getIntent(this));
		// Finishing removes this screen, so Back from Home does not return to settings entry.
		finish();
	}


	@Override
	public ParseUser getParseUser() {
		return mCurrUser;
	}
	
	
}
