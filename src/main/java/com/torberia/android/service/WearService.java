/*
 * Listens for wearable messages and, for the "/add_beverage_from_wear" path, turns the message's
 * DataMap bytes into a beverage and saves it locally. The beverage is stamped with the current
 * Parse user's id, a fresh unique id and the phone's current time. Once the local save reports a
 * newly created row, it queues the Parse save and sends a local broadcast carrying the beverage so
 * open screens can show it. Other paths, or messages that arrive with no logged-in user, are only
 * logged.
 */
package com.torberia.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.j256.ormlite.dao.Dao;
import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.util.PathUtil;
import com.torberia.android.model.Beverage;
import com.torberia.android.service.abstracts.ADBWearableListenerService;
import com.torberia.android.shared.model.SharedBeverage;
import com.torberia.android.util.LogUtil;
import com.parse.ParseUser;

public class WearService extends ADBWearableListenerService
{
	public static final String BASIC_TAG = WearService.class.getName();
	
	@Override
	public void onMessageReceived(final MessageEvent messageEvent)  
	{
		super.onMessageReceived(messageEvent);
		
		final String TAG = PathUtil.buildPath(new String[] { BASIC_TAG, "onMessageReceived" });
		LogUtil.log(Log.INFO, TAG, "message path" + (messageEvent != null ? messageEvent.getPath() : "null"));

		// receive beverage
		if (messageEvent != null && 
				messageEvent.getPath().equals("/add_beverage_from_wear"))
		{
			// save beverage
			SharedBeverage sBev 		= new SharedBeverage(
					DataMap.fromByteArray(messageEvent.getData()).toBundle());
			// Final so the completion callback can save and broadcast this same instance.
			final Beverage bev 					= new Beverage(sBev);
			
			ParseUser parseUser 		= ParseUser.getCurrentUser();
			
			if (parseUser != null)
			{
				bev.setUserId(parseUser.getObjectId());
				bev.generateUniqueId();
				// The timestamp is the moment the phone receives the message, not a time sent from
				// the wearable.
				bev.setTimestamp(System.currentTimeMillis());
				
				LogUtil.log(Log.INFO, TAG, "beverage is going to be saved: " + bev.toLog());
				
				bev.runCreateOrUpdateTask(this, getHelper(), null, 
						new OnEndListener<Dao.CreateOrUpdateStatus>()
						{
							@Override
							public void onEndListener(Dao.CreateOrUpdateStatus obj) 
							{
								// Only a newly created row triggers the Parse save and broadcast;
								// an update is logged as an error.
								if (obj.isCreated())
								{					
									LogUtil.log(Log.INFO, TAG, "beverage successfully created!");
									
									bev.saveEventuallyParseObject();
									
									Intent intent 	= new Intent("local_broadcast_message_remotely_add_drink");
									Bundle bundle 	= new Bundle();
									// Receivers read the beverage as a Parcelable under this key
									// from the "local_broadcast_message_remotely_add_drink"
									// intent.
									bundle.putParcelable("local_broadcast_bundle_beverage", bev);
									intent.putExtras(bundle);
									
									LocalBroadcastManager.getInstance(WearService.this).sendBroadcast(intent);
								}
								else
									LogUtil.log(Log.ERROR, TAG, "can't create beverage!");
							}
						});
			}
			else
				LogUtil.log(Log.ERROR, TAG, "can't save beverage, user is not logged");
		}
	}
}
