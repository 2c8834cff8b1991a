/*
 * Entry screen that routes a cached Parse user straight on, or else runs Google+ sign-in and links
 * it to a Parse account. A successful sign-in logs in to Parse with credentials built from the
 * person's id, and signs up a new user when no user comes back. synchronizeObjects then copies
 * that user's beverages from Parse into the local database. On Jelly Bean MR2 and above it also
 * sends recent beverages and a signed-in state to the wearable before finishSynchronize starts the
 * BAC alarm and opens Home or LoginSettings. Each end of this chain hides the progress view and
 * re-enables the sign-in button.
 */
package com.torberia.android.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;
import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.util.CompatibilityUtil;
import com.zalrolix.android.util.ConnectionUtil;
import com.zalrolix.android.util.PathUtil;
import com.zalrolix.android.util.TimeUtil;
import com.zalrolix.android.util.TypeUtil;
import com.zalrolix.android.util.Util;
import com.torberia.android.R;
import com.torberia.android.db.DBCalls;
import com.torberia.android.fragment.PlusClientFragment;
import com.torberia.android.fragment.WearClientFragment;
import com.torberia.android.model.Beverage;
import com.torberia.android.screen.abstracts.ADBActivity;
import com.torberia.android.service.ShowCurrentBACService;
import com.torberia.android.util.LogUtil;
import com.torberia.android.util.UserUtil;
import com.torberia.android.util.WearApiUtil;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LoginActivity extends ADBActivity
                            implements PlusClientFragment.OnSignInListener, WearClientFragment.OnWearListener{
	/**
	 * Prefix joined with method names by PathUtil.buildPath to form log tags.
	 */
	public static final String BASIC_TAG = LoginActivity.class.getName();

	/**
	 * Used by HomeActivity to return here after logout.
	 */
	public static Intent getIntent(Context c) {
		return new Intent(c, LoginActivity.class);
	}

    private PlusClientFragment mPlusClientFragment;
    private WearClientFragment mWearClientFragment;

	/**
	 * These views exist only when no cached user was found, since only that branch sets the
	 * layout.
	 */
	private SignInButton btnSignIn;
	private LinearLayout llProgress;
	private TextView tvProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogUtil.log(Log.INFO, BASIC_TAG, "is called");
		mAnalytics.sendScreenView(true);

		// A cached user skips sign-in; its are_values_set flag chooses Home or LoginSettings, and
		// both paths finish this activity.
		ParseUser currUser = ParseUser.getCurrentUser();
		if (currUser != null) {
			// if cur user exists
			if (currUser.getBoolean("are_values_set")) {
				// and everything is set; go to Home Activity
				gotoHomeActivity();
			} else
				// and values aren't set; go to Settings Activity
				gotoLoginSettingsActivity();
		} else {

			// if cur user DNE; Sign in
    		setContentView(R.layout.activity_login);

            initVariables();
			initUI();
			initListeners();
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String TAG = PathUtil.buildPath(BASIC_TAG, "onActivityResult");
        LogUtil.log(Log.INFO, TAG, "is called");

        // Results are handed to both client fragments so each can finish any resolution flow it
        // started.
        mPlusClientFragment.handleOnActivityResult(requestCode, resultCode, data);
        mWearClientFragment.handleOnActivityResult(requestCode, resultCode, data);
    }

    private void initVariables() {
        // Sign-in results come back through onSignInSuccess or onSignInError, which this activity
        // implements.
        mPlusClientFragment = PlusClientFragment.getInstance(getFragmentManager());

        //Do this here, because after sign in, we use connected instance in order to send back response
        mWearClientFragment = WearClientFragment.getInstance(getFragmentManager());
    }

	private void initUI() {
		btnSignIn = (SignInButton) findViewById(R.id.btn_fragment_login_sign_in);
		// Wide variant of the Google sign-in button.
		btnSignIn.setSize(SignInButton.SIZE_WIDE);

		llProgress = (LinearLayout) findViewById(R.id.ll_activity_login_progress);
		tvProgress = (TextView) findViewById(R.id.tv_activity_login_progress);
	}

	private void initListeners() {
		btnSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Sign-in starts only with a network connection; showProgress disables the button,
                // so a second tap cannot start another sign-in until hideProgress runs.
                if (ConnectionUtil.hasConnection(LoginActivity.this)) {
                    showProgress(R.string.progress_sign_in);
                    mPlusClientFragment.signIn();
                } else
                    Util.showLongNotification(LoginActivity.this, getString(R.string.msg_no_internet_connection));
			}
		});
	}

	@Override public void onSignInSuccess(final Person currentPerson) {
		String TAG = PathUtil.buildPath(BASIC_TAG, "onSignInSuccess");
		LogUtil.log(Log.INFO, TAG, "is called");

		// A null person cannot be mapped to a Parse account, so the flow stops with a message and
		// the button is re-enabled.
		if (currentPerson != null) {
			LogUtil.log(Log.INFO, TAG, currentPerson.getDisplayName());
			
			// Username comes from UserUtil built on the person's id, and the id itself is the
			// second credential, so the same Google account always maps to the same Parse login.
			ParseUser.logInInBackground(
					UserUtil.createGooglePlusUsername(currentPerson.getId()),
					currentPerson.getId(), new LogInCallback() {

						@Override
						public void done(ParseUser user, ParseException e) {
							// A returned user is an existing account and carries its own
							// are_values_set flag into synchronizeObjects; a null user leads to
							// creating and signing up a new account.
							if (user != null) {
								// go to Main Activity or Login Settings
								// Activity
								// depending on settings have been specified,
								// aka, values are set

                                synchronizeObjects(user.getObjectId(), user.getBoolean("are_values_set"),
                                    getString(R.string.msg_success_sign_in));
                            } else {

								// create new User and sign up
								// set user information
								final ParseUser parseUser = UserUtil.createParseUserFromGooglePlus(currentPerson);

								// A fresh account has no settings yet, so success syncs with
								// areValuesSet false and ends on LoginSettings; failure shows the
								// exception text and re-enables sign-in.
								parseUser.signUpInBackground(new SignUpCallback() {
									@Override
									public void done(ParseException e) {
										if (e == null)
											synchronizeObjects(parseUser.getObjectId(), false, getString(R.string.msg_success_sign_up));
										else {
											hideProgress();
											Util.showLongNotification(LoginActivity.this, e.getMessage());
										}
									}
								});
							}
						}
					});
		} else {
			hideProgress();
			Util.showLongNotification(this, getString(R.string.msg_cant_retrieve_current_user));
		}
	}

	@Override
	public void onSignInError() {
		// Only resets the progress UI; the user can tap sign-in again.
		String TAG = PathUtil.buildPath(BASIC_TAG, "onSignInError");
		LogUtil.log(Log.INFO, TAG, "is called");

		hideProgress();
	}

	@Override
	public void onWearApiConnected() {
	}

    /* non-public methods */
	private void showProgress(int msgId) {
		// Shows the progress row with the given message and disables sign-in until hideProgress.
		tvProgress.setText(getString(msgId));
		llProgress.setVisibility(View.VISIBLE);
		btnSignIn.setEnabled(false);
	}

	private void hideProgress() {
		// INVISIBLE rather than GONE, so the row keeps its space and the layout does not shift.
		llProgress.setVisibility(View.INVISIBLE);
		btnSignIn.setEnabled(true);
	}

	/**
	 * Chain of background steps, each started from the previous one's callback: Parse query, local
	 * database update, recent-beverage lookup, wear send, then user-state put. Every branch either
	 * calls finishSynchronize or shows a message and hides progress, leaving the user on this
	 * screen.
	 */
	private void synchronizeObjects(final String userId, final boolean areValuesSet, final String successMsg) {
		final String TAG = PathUtil.buildPath(BASIC_TAG, "synchronizeObjects");

		// Fetches every Parse beverage object whose user_id equals this user's object id.
		ParseQuery<ParseObject> query = new ParseQuery<>(Beverage.CLASS_NAME);
		query.whereEqualTo("user_id", userId);

		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
            public void done(List<ParseObject> parseObjs, ParseException e) {
                if (e == null) {

                    // create beverage model list and assign parse object to beverage model
                    List<Beverage> bevs = new ArrayList<>();
                    // Wraps each Parse object in a Beverage model before it is stored locally.
                    for (ParseObject parse : parseObjs)
                        bevs.add(new Beverage(parse));

                    // update beverages
                    DBCalls.updateBeveragesInBackground(LoginActivity.this, getHelper(), userId, bevs, null,
                            new OnEndListener<Void>() {
                                @Override
                                public void onEndListener(Void aVoid) {
                                    // once all beverages are updated
                                    // we can now
                                    // get most recent beverages that will be
                                    // displayed in WEAR
                                    // if only android version is above jelly bean mr2
                                    if (CompatibilityUtil.isJellyBeanMR2()) {
                                        // sync unique beverages
                                        long greaterThanMillis = TimeUtil.getTimeAgoInMillis(Calendar.HOUR_OF_DAY, 12);
                                        long lessThanNowMillis = -1;
                                        String orderBy = "timestamp";
                                        // Ordered by timestamp, newest first, since isAscending is
                                        // false.
                                        boolean isAscending = false;
                                        DBCalls.getAllUniqueRecentBeveragesInBackground(LoginActivity.this,
                                                getHelper(), userId, greaterThanMillis,
                                                lessThanNowMillis, orderBy, isAscending, null,
                                                new OnEndListener<ArrayList<Beverage>>() {
                                                    @Override
                                                    public void onEndListener(ArrayList<Beverage> recentBeverages) {
                                                        // An empty result ends the flow with a generic
                                                        // problem message and no navigation, so the user
                                                        // stays here even though the local update finished.
                                                        if (TypeUtil.isListEmpty(recentBeverages) == false) {
                                                            // Without a connected wear client the wear send is
                                                            // skipped and login still completes.
                                                            if(mWearClientFragment.isConnected()) {
                                                                // send most recent beverages over wear
                                                                WearApiUtil.sendBeveragesInBackground(LoginActivity.this, mWearClientFragment.getApiClient(),
                                                                        recentBeverages, null, new OnEndListener<DataApi.DataItemResult>() {
                                                                            @Override
                                                                            public void onEndListener(DataApi.DataItemResult dataItemResult) {
                                                                                // Same convention as HomeActivity: a null result
                                                                                // from the beverage send means success, after which
                                                                                // a user-state data item marked signed-in is put.
                                                                                if (dataItemResult == null) {
                                                                                     // signing in
                                                                                     Wearable.DataApi.putDataItem(mWearClientFragment.getApiClient(),
                                                                                     WearApiUtil.getUserStateRequest(true)).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                                                                                     @Override
                                                                                     public void onResult(DataApi.DataItemResult dataItemResult) {
                                                                                     // Progress is hidden before the status check, so a
                                                                                     // failed user-state put leaves the user here with
                                                                                     // the status message and sign-in enabled.
                                                                                     hideProgress();
                                                                                     if(dataItemResult.getStatus().isSuccess()) {
                                                                                     LogUtil.log(Log.INFO, TAG, "successfully sent user state");
                                                                                        finishSynchronize(areValuesSet, successMsg);
                                                                                        } else
                                                                                     Util.showLongNotification(LoginActivity.this, dataItemResult.getStatus().getStatusMessage());
                                                                                     }
                                                                                });

                                                                                } else {
                                                                                    // Failed beverage send: the status message is shown
                                                                                    // and login does not complete.
                                                                                    hideProgress();
                                                                                    // log problem
                                                                                    Util.showLongNotification(LoginActivity.this, dataItemResult.getStatus().getStatusMessage());
                                                                                }
                                                                            }
                                                                        }
                                                                );
                                                            }
                                                            else {
                                                                // Wear client not connected: login finishes without
                                                                // sending anything to the wearable.
                                                                hideProgress();
                                                                finishSynchronize(areValuesSet, successMsg);
                                                            }
                                                        } else {
                                                            hideProgress();
                                                            Util.showLongNotification(LoginActivity.this, getString(R.string.msg_a_problem_occurred));
                                                        }
                                                    }
                                                });

                                    } else {
                                        // Older platform: no wear sync, login finishes directly.
                                        hideProgress();
                                        finishSynchronize(areValuesSet, successMsg);
                                    }
                                }
                            }
                    );

                } else {
                    // Parse query failure shows its message and stops before any local update.
                    hideProgress();
                    Util.showLongNotification(LoginActivity.this, e.getMessage());
                }
            }

		});
	}

	private void finishSynchronize(boolean areValuesSet, String msg) {
		// Sets up the BAC alarm on every successful login, unlike HomeActivity.onAddDrink, which
		// first checks UserPreferences.
		ShowCurrentBACService.setupAlarm(LoginActivity.this);
		Util.showLongNotification(LoginActivity.this, msg);

		// Users with saved settings go to Home; others go to LoginSettings first.
		if (areValuesSet)
			gotoHomeActivity();
		else
			gotoLoginSettingsActivity();
	}

	private void gotoLoginSettingsActivity() {
		startActivity(LoginSettingsActivity.getIntent(this));
		// Finishing removes this screen from the back stack, so Back from the next screen does not
		// return to sign-in.
		finish();
	}

	private void gotoHomeActivity() {
		startActivity(HomeActivity.getIntent(this));
		// Finishing removes this screen from the back stack, so Back from Home does not return to
		// sign-in.
		finish();
	}

}
