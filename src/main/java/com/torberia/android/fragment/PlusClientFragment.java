/*
 * Connects the inherited Google API client to the Plus sign-in API and hands the signed-in person,
 * or a notice of each failed connection, to the host activity through OnSignInListener.
 * mSignInProgress moves between three states (default, sign-in requested, resolution running) and
 * survives recreation through the saved instance state. A failed connection stores its resolution
 * intent and error code. resolveSignInError then launches that intent on the activity or shows an
 * error dialog. The result comes back through handleOnActivityResult, which reconnects.
 */
package com.torberia.android.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.zalrolix.android.util.PathUtil;
import com.torberia.android.constant.RequestCodeConstants;
import com.torberia.android.fragment.abstracts.AGoogleApiClientFragment;
import com.torberia.android.util.LogUtil;

public class PlusClientFragment extends AGoogleApiClientFragment {
	public static final String BASIC_TAG = PlusClientFragment.class.getName();
	
	private static final String SAVED_PROGRESS = "sign_in_progress";
	private static final int STATE_DEFAULT = 0;
	private static final int STATE_SIGN_IN = 1;
	private static final int STATE_IN_PROGRESS = 2;
	
	private static final int RC_SIGN_IN = RequestCodeConstants.GOOGLE_SIGN_IN;
	
	/**
	 * One of STATE_DEFAULT, STATE_SIGN_IN or STATE_IN_PROGRESS; it stays at STATE_DEFAULT (0) when
	 * nothing was saved.
	 */
	private int mSignInProgress;
	
	/**
	 * These hold the resolution and error code of the latest failure seen outside
	 * STATE_IN_PROGRESS; a null intent makes resolveSignInError fall back to the error dialog.
	 */
	private PendingIntent mSignInIntent;
	private int mSignInError;
	
	private OnSignInListener mOnSignInListener;
	
	public interface OnSignInListener {
		public void onSignInSuccess(Person currentPerson);
		public void onSignInError();
	}
	
	/**
	 * Any fragment already under BASIC_TAG is removed and a new one is added in the same
	 * transaction, so the manager holds one instance at a time. commit only schedules the
	 * transaction, so the returned fragment is not yet attached when this returns.
	 */
	public static PlusClientFragment getInstance(FragmentManager fm) {
		PlusClientFragment frag = (PlusClientFragment) fm
				.findFragmentByTag(BASIC_TAG);

		// delete the old "non-setRetainInstance" fragment
		final FragmentTransaction ft = fm.beginTransaction();
		if (frag != null) {
			ft.remove(frag);
		}

		frag = new PlusClientFragment();
		ft.add(frag, BASIC_TAG);
		ft.commit();

		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			mSignInProgress = savedInstanceState.getInt(SAVED_PROGRESS, STATE_DEFAULT);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The host activity must implement OnSignInListener, otherwise this fails with a
			// message naming the interface; every connection callback below relies on this
			// listener.
			mOnSignInListener = (OnSignInListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement " + OnSignInListener.class.getName());
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putInt(SAVED_PROGRESS, mSignInProgress);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		handleOnActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Public because resolveSignInError launches the intent from the activity, so the result
	 * reaches the activity's onActivityResult and the host has to pass it on here. Any result code
	 * other than RESULT_OK resets to STATE_DEFAULT, so the next failure only stores its resolution
	 * instead of relaunching it.
	 */
	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		String TAG = PathUtil.buildPath(BASIC_TAG, "onActivityResult");
		LogUtil.log(Log.INFO, TAG, "is called");
		
		switch (requestCode) {
		case RC_SIGN_IN:
			if (resultCode == Activity.RESULT_OK) {
				// the user resolved the error, keep signing in
				mSignInProgress = STATE_SIGN_IN;
			} else {
				// The user has cancelled this operation.
				mSignInProgress = STATE_DEFAULT;
			}
			// Reconnects in both outcomes; the check avoids a second connect call while one is
			// already running.
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
			break;
		}
	}

	
	@Override
	protected Api getApi() {
		return Plus.API;
	}

	@Override
	protected <O extends Api.ApiOptions.HasOptions> O getOptions() {
		return (O)Plus.PlusOptions.builder().build();
	}

	@Override
	protected Scope[] getScopes() {
		return new Scope[]{Plus.SCOPE_PLUS_LOGIN};
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		String TAG = PathUtil.buildPath(BASIC_TAG, "onConnected");
    	LogUtil.log(Log.INFO, TAG, "is called");
    	
		Person currentPerson = Plus.PeopleApi
				.getCurrentPerson(mGoogleApiClient);
		mOnSignInListener.onSignInSuccess(currentPerson);
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		String TAG = PathUtil.buildPath(BASIC_TAG, "onConnectionFailed");
    	LogUtil.log(Log.INFO, TAG, "is called");
    	
    	// sign in error listener
    	mOnSignInListener.onSignInError();
		
		// While a resolution is on screen, a new failure neither replaces the stored intent nor
		// launches a second one.
		if (mSignInProgress != STATE_IN_PROGRESS) {
			mSignInIntent = connectionResult.getResolution();
			mSignInError = connectionResult.getErrorCode();
			
			if (mSignInProgress == STATE_SIGN_IN) {
				// starting signing in automatically
				resolveSignInError();
			}
		}
	}

	/**
	 * Ignored while the client is still connecting; otherwise it acts on whatever failure was
	 * stored last.
	 */
	public void signIn() {
		if (!mGoogleApiClient.isConnecting()) {
			resolveSignInError();
		}
	}
	
	private void resolveSignInError() {
		String TAG = PathUtil.buildPath(BASIC_TAG, "onConnectionFailed");
    	LogUtil.log(Log.INFO, TAG, "is called");
    	
    	Activity activity = getActivity();
		if (isDetached() || activity == null) {
			return;
		}
		
		if (mSignInIntent != null) {
			// pending intent available
			try {
				// Set before launching so that onConnectionFailed ignores failures reported while
				// the resolution runs.
				mSignInProgress = STATE_IN_PROGRESS;
				activity.startIntentSenderForResult(
						mSignInIntent.getIntentSender(), RC_SIGN_IN,
						null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				LogUtil.log(Log.INFO, TAG, "Sign in intent could not be sent: "
						+ e.getLocalizedMessage());
				// attempt to connect again
				mSignInProgress = STATE_SIGN_IN;
				mGoogleApiClient.connect();
			}
		} else {
			// no pending intent
			showErrorDialog(mSignInError, RC_SIGN_IN, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					LogUtil.log(Log.ERROR, TAG, "Google Play services resolution cancelled");
					// Back at STATE_DEFAULT, later failures wait for signIn() instead of being
					// resolved automatically.
					mSignInProgress = STATE_DEFAULT;
				}
			});
		}
	}
}
