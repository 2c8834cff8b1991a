/*
 * Connects the inherited Google API client to the Wearable API and tells the host activity through
 * OnWearListener once the connection is up. A failed connection that has a resolution launches it
 * on the activity; one without shows a long notification. The resolution's result comes back
 * through handleOnActivityResult, which reconnects, and any new failure takes the same path again.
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
import com.google.android.gms.wearable.Wearable;
import com.zalrolix.android.util.PathUtil;
import com.zalrolix.android.util.Util;
import com.torberia.android.R;
import com.torberia.android.constant.RequestCodeConstants;
import com.torberia.android.fragment.abstracts.AGoogleApiClientFragment;
import com.torberia.android.util.LogUtil;

public class WearClientFragment extends AGoogleApiClientFragment {
	public static final String BASIC_TAG = WearClientFragment.class.getName();
	
	private static final int REQUEST_CODE_RESOLVE_ERROR = RequestCodeConstants.GOOGLE_WEAR;
	
	private OnWearListener mOnWearListener;
	
	public interface OnWearListener {
		public void onWearApiConnected();
	}
	
	/**
	 * Removes any fragment already under BASIC_TAG and adds a fresh one in a single transaction;
	 * the returned instance is attached only when the committed transaction runs.
	 */
	public static WearClientFragment getInstance(FragmentManager fm) {
		WearClientFragment frag = (WearClientFragment) fm
				.findFragmentByTag(BASIC_TAG);

		// delete the old "non-setRetainInstance" fragment
		final FragmentTransaction ft = fm.beginTransaction();
		if (frag != null) {
			ft.remove(frag);
		}

		frag = new WearClientFragment();
		ft.add(frag, BASIC_TAG);
		ft.commit();

		return frag;
	}
	
	@Override
	protected Api getApi() {
		return Wearable.API;
	}

	/**
	 * The Wearable API is requested with no options object and no scopes, so this method and
	 * getScopes return null.
	 */
	@Override
	protected <O extends Api.ApiOptions.HasOptions> O getOptions() {
		return null;
	}

	@Override
	protected Scope[] getScopes() {
		return null;
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		mOnWearListener.onWearApiConnected();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		String TAG = PathUtil.buildPath(BASIC_TAG, "onConnectionFailed");
    	LogUtil.log(Log.ERROR, TAG, "errorCode: " + result.getErrorCode());
		
    	// Only failures with a resolution lead to a retry; the others end with the notification
    	// and no reconnect.
    	if (result.hasResolution()) {
    		startResolution(result);
    	} else {
    		Util.showLongNotification(getActivity(), getString(R.string.msg_an_error_occurred_google_play_services));
    	}
	}
	
	private void startResolution(ConnectionResult result) {
		String TAG = PathUtil.buildPath(BASIC_TAG, "startResolution");
    	LogUtil.log(Log.INFO, TAG, "is called");
    	
    	Activity activity = getActivity();
		// Returns without launching when there is no activity to start the intent from.
		if (isDetached() || activity == null) {
			return;
		}
		
		PendingIntent resolutionIntent = result.getResolution();
		if (resolutionIntent != null) {
			LogUtil.log(Log.INFO, TAG, "has resolution intent");
			// the failure has a resolution. Resolve it.
			try {
				// The result goes to the activity's onActivityResult under
				// REQUEST_CODE_RESOLVE_ERROR, so the host has to forward it to
				// handleOnActivityResult.
				activity.startIntentSenderForResult(resolutionIntent.getIntentSender(),
						REQUEST_CODE_RESOLVE_ERROR, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				// If the intent cannot be sent, a plain reconnect is tried instead.
				mGoogleApiClient.connect();
			}
		} else {
			LogUtil.log(Log.INFO, TAG, "don't have resolution intent");
			// Cancelling the dialog does nothing, so no reconnect follows.
			showErrorDialog(result.getErrorCode(),
					REQUEST_CODE_RESOLVE_ERROR,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// nothing to do
						}
					});
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			mOnWearListener = (OnWearListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement " + OnWearListener.class.getName());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		handleOnActivityResult(requestCode, resultCode, data);
	}
	
	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		String TAG = PathUtil.buildPath(BASIC_TAG, "onActivityResult");
		LogUtil.log(Log.INFO, TAG, "is called");
		
		// Reconnects for this request code whatever the result code, so a cancelled resolution is
		// retried too; other request codes are ignored.
		if (requestCode == REQUEST_CODE_RESOLVE_ERROR
				&& !mGoogleApiClient.isConnecting()) {
			mGoogleApiClient.connect();
		}
	}
	
}
