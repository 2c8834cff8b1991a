package com.torberia.android.service;

import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.zalrolix.android.util.PathUtil;
import com.torberia.android.screen.InitialActivity;
import com.torberia.android.shared.constant.WearApiConstants;
import com.torberia.android.util.LogUtil;

/**
 * Watch side of SendWearMessageService: the phone's "/start_wear_app" message opens the watch
 * app.
 */
public class ReceiveWearMessageService extends WearableListenerService
{
	private static final String BASIC_TAG = ReceiveWearMessageService.class.getName();

	@Override
	public void onMessageReceived(MessageEvent messageEvent)
	{
		super.onMessageReceived(messageEvent);

		String TAG = PathUtil.buildPath(BASIC_TAG, "onMessageReceived");
		LogUtil.log(Log.INFO, TAG, "message path: " + messageEvent.getPath());

		if (WearApiConstants.PATH_START_WEAR_APP.equals(messageEvent.getPath()))
		{
			// A service is not an Activity, which is what getIntent's NEW_TASK flag is for.
			startActivity(InitialActivity.getIntent(this));
		}
	}
}
