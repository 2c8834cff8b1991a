/*
 * Settings screen whose sign-out button ends the user's session and reports it back to the screen
 * that started it. The click clears the Google+ default account if that client is connected, logs
 * the Parse user out, and, when the wear client is connected, first pushes a logged-out user state
 * to the wearable before setting USER_LOG_OUT and finishing. Setup in onCreate must run in order:
 * the fragments and the button are looked up before the click listener that uses them is attached.
 * Saving settings instead returns SUCCESS_CHANGED_USER_SETTINGS. Sign-in callbacks from the Plus
 * fragment re-enable the sign-out button.
 */
package com.torberia.android.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;
import com.zalrolix.android.util.PathUtil;
import com.torberia.android.R;
import com.torberia.android.constant.ResultCodeConstants;
import com.torberia.android.fragment.PlusClientFragment;
import com.torberia.android.fragment.WearClientFragment;
import com.torberia.android.interfaces.GotParseUser;
import com.torberia.android.interfaces.OnSettingsSaved;
import com.torberia.android.screen.abstracts.AAnalyticsActivity;
import com.torberia.android.util.LogUtil;
import com.torberia.android.util.WearApiUtil;
import com.parse.ParseUser;

public class SettingsActivity extends AAnalyticsActivity implements OnSettingsSaved, 
		PlusClientFragment.OnSignInListener, WearClientFragment.OnWearListener, GotParseUser 
{
	
	/************************************* Static Variables *************************************/
	private static final String BASIC_TAG = SettingsActivity.class.getName();
	
	/************************************* Objects *************************************/
	private PlusClientFragment 	mPlusClientFragment;
	/**
	 * Captured once in initVariables and handed out by getParseUser; it is not re-read after
	 * ParseUser.logOut().
	 */
	private ParseUser 			mCurrUser;
	private WearClientFragment 	mWearClientFragment;
	
	/************************************* UI *************************************/
	private Button btnSignOut;
	
	/************************************* Methods *************************************/
	public static Intent getIntent(Context context)
	{
		// Explicit intent for callers that start this screen, typically expecting a result code
		// back.
		return new Intent(context, SettingsActivity.class);
	}
	
	/************************************* Overriden Methods *************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Shows the up arrow; its android.R.id.home press is routed to onBackPressed in
		// onMenuItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_settings);
		
		// initUI must precede initListeners because the listener is set on btnSignOut, and the
		// click handler reads both fragments set here.
		initVariables();
		initUI();
		initListeners();
	}

	@Override
	public void onSettingsSaved() 
	{
		// Tells the calling screen that settings changed, then closes.
		setResult(ResultCodeConstants.SUCCESS_CHANGED_USER_SETTINGS);
		finish();
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
	      // Up behaves like back, so leaving this way sets no result code of its own.
	      case android.R.id.home:
	    	  onBackPressed();
	    	  return true;
	    	  
	      default:
	    	  return super.onMenuItemSelected(featureId, item);
	    }
	}
	
	/************************************* Private Methods *************************************/
	private void initVariables() 
	{
		mCurrUser 				= ParseUser.getCurrentUser();
		mPlusClientFragment 	= PlusClientFragment.getInstance(getFragmentManager());
		mWearClientFragment 	= WearClientFragment.getInstance(getFragmentManager());
	}

	private void initUI() 
	{
		btnSignOut = (Button) findViewById(R.id.btn_activity_settings_sign_out);
	}
	
	private void initListeners() 
	{
		btnSignOut.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The default account is only cleared through a connected client; when not
				// connected this step is skipped.
				if (mPlusClientFragment.isConnected())
					Plus.AccountApi.clearDefaultAccount(mPlusClientFragment.getApiClient());
				
				// Parse logout runs locally before the wear update, so the wearable is told after
				// the phone state has already changed.
				ParseUser.logOut();
				
				// update the user state on the wear device before finishing
				if (mWearClientFragment.isConnected())
				{
			        // Finishing waits for the data item callback, so the screen stays open until
			        // the put completes; the result code is set whatever status dataItemResult
			        // carries.
			        Wearable.DataApi.putDataItem(mWearClientFragment.getApiClient(), WearApiUtil.getUserStateRequest(false))
			        .setResultCallback(new ResultCallback<DataApi.DataItemResult>() 
			        {
						@Override
						public void onResult(DataApi.DataItemResult dataItemResult) {
							setResultAndFinish();
						}
			        });
				}
				else
					setResultAndFinish();
			}
		});
	}
	
	/**
	 * Shared ending for both branches of the sign-out click, connected wear client or not.
	 */
	private void setResultAndFinish() 
	{
		setResult(ResultCodeConstants.USER_LOG_OUT);
		finish();
	}
	
	/************************************* Interfaces *************************************/
	@Override
	public void onSignInSuccess(Person person) 
	{
		String TAG = PathUtil.buildPath(new String[] { BASIC_TAG, "onSignInSuccess" });
		LogUtil.log(Log.INFO, TAG, "is called");
		
		// Sign-in through the Plus fragment makes the sign-out button usable.
		btnSignOut.setEnabled(true);
	}

	@Override
	public void onSignInError() 
	{
		String TAG = PathUtil.buildPath(new String[] { BASIC_TAG, "onSignInError" });
		LogUtil.log(Log.INFO, TAG, "is called");
		
		LogUtil.log(Log.INFO, TAG, "can't connect, enable button because the account is already cleared");
		btnSignOut.setEnabled(true);
	}
	
	/**
	 * Nothing to do here; the click handler checks mWearClientFragment.isConnected() at click time
	 * instead.
	 */
	@Override
	public void onWearApiConnected() {}

	@Override
	public ParseUser getParseUser() 
	{
		// Returns the user captured at creation, not a fresh ParseUser.getCurrentUser() lookup.
		return mCurrUser;
	}
}
