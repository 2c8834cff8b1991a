/*
 * IntentService that forwards a message path given in its start intent to a connected wearable.
 * Each handled intent pushes its path onto a stack, then sendMessages blocks on the worker thread
 * to connect the Wearable-enabled client, reads the connected node ids once and drains the stack,
 * sending each path with no payload to the first node. If the client never connects, the path
 * stays stacked and is sent, newest first, the next time an intent gets a connection. The client
 * is built in onCreate and disconnected in onDestroy; a failed connection that carries a
 * resolution launches it.
 */
package com.torberia.android.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.zalrolix.android.util.PathUtil;
import com.torberia.android.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class SendWearMessageService extends IntentService 
	implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/************************************** Static Variables **************************************/
	private static final String 	BASIC_TAG 					 	= SendWearMessageService.class.getName();
	/**
	 * Upper bound on blockingConnect attempts per sendMessages call; the loop stops early once
	 * connected.
	 */
	private static final int 	CONNECT_ERROR_TRIALS 			= 3;
	/**
	 * Send attempts per path; with an empty node list every attempt is skipped, so the path is
	 * popped and never sent.
	 */
	private static final int 	SEND_MESSAGE_ERROR_TRIALS 		= 3;
	
	/**
	 * Extras key under which getIntent stores the message path read back in onHandleIntent.
	 */
	private static final String BUNDLE_PATH						= "path";
	
	/************************************** Objects **************************************/
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Last in, first out: when several paths are pending, the most recently queued is sent first.
	 */
	private Stack<String>	mStack;
	
	/************************************** Constructor **************************************/
	public SendWearMessageService() 
	{
		// The name labels the IntentService worker thread.
		super(BASIC_TAG);
	}
	
	public static Intent getIntent(Context context, String path)
	{
		Intent intent = new Intent(context, SendWearMessageService.class);
		
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_PATH, path);
		intent.putExtras(bundle);
		
		return intent;
	}

	public SendWearMessageService(String name) 
	{
		super(name);
	}

	/************************************** Overriden Methods **************************************/
	@Override
	public void onCreate() {
		String TAG = PathUtil.buildPath(new String[] { BASIC_TAG, "onCreate" });
		super.onCreate();
		LogUtil.log(Log.INFO, TAG, "is called");
		
		// Only built here; connecting is left to sendMessages, which runs on the worker thread
		// where blockingConnect is allowed.
		mGoogleApiClient 	= new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Wearable.API)
		.build();
		
		mStack				= new Stack<String>();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String TAG = PathUtil.buildPath(new String[] { BASIC_TAG, "onHandleIntent" });
		LogUtil.log(Log.INFO, TAG, "is called");
		
		if (intent != null)
		{
			Bundle bundle = intent.getExtras();
			
			// Intents without the path extra are ignored and connect nothing.
			if (bundle != null && bundle.containsKey(BUNDLE_PATH))
			{
				String path = bundle.getString(BUNDLE_PATH);
				LogUtil.log(Log.INFO, TAG, "path: " + path);
				
				// Queued before sending so a path survives a failed connection for a later intent.
				mStack.push(path);
				
				sendMessages();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// The client is connected while intents are handled and is let go with the service.
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onConnected(Bundle bundle) {}

	@Override
	public void onConnectionSuspended(int i) 
	{
		// A suspended connection is reopened asynchronously; sendMessages still checks isConnected
		// before sending.
		mGoogleApiClient.connect();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		String TAG = PathUtil.buildPath(new String[] { BASIC_TAG, "onConnectionFailed" });
		LogUtil.log(Log.ERROR, TAG, "errorCode: " + result.getErrorCode());
		
		// Only a failure with a resolution gets further handling; others are just logged.
		if (result.hasResolution())
			startResolution(result);
		else
			LogUtil.log(Log.ERROR, TAG, "no resolution");
	}
	
	/************************************** Private Methods **************************************/
	private void startResolution(ConnectionResult result)
	{
		String TAG = PathUtil.buildPath(new String[] { BASIC_TAG, "startResolution" });
		LogUtil.log(Log.INFO, TAG, "is called");
		
        PendingIntent resolution = result.getResolution();
        
        if (resolution != null) // resolution might be null
        {
        	LogUtil.log(Log.INFO, TAG, "has resolution intent");
        	
			try 
			{
				// On success the resolution UI runs outside this service, which does not wait for
				// its outcome.
				startIntentSender(resolution.getIntentSender(), null, 0, 0, 0);
			} 
			catch (IntentSender.SendIntentException e) 
			{
				// resolution could not be started, just reconnect
				mGoogleApiClient.connect();
			}
        }
        else
        	LogUtil.log(Log.INFO, TAG, "don't have resolution intent");
	}
	
	private void sendMessages()
	{
		String TAG = PathUtil.buildPath(new String[] { BASIC_TAG, "sendMessages" });
		LogUtil.log(Log.INFO, TAG, "is called");
		
		// try to connect to google api client
		for (int connectTrials = 0; 
			 !mGoogleApiClient.isConnected() && connectTrials < CONNECT_ERROR_TRIALS;
			 connectTrials++)
		{
			LogUtil.log(Log.INFO, TAG, "connect trial: " + (connectTrials + 1));
			
			// Waits until the attempt ends; example: first attempt fails, second connects, so the
			// loop ends after two attempts.
			mGoogleApiClient.blockingConnect();
		}
		
		if (mGoogleApiClient.isConnected())
		{
			LogUtil.log(Log.INFO, TAG, "google api client is connected");
			
			// send each queued message to the first connected node
			List<String> nodes = getNodes();
			
			// Node ids are fetched once before draining, so every path in this pass targets the
			// same node list.
			while (!mStack.isEmpty())
			{
				String path = mStack.pop();
				
				for (int sendMsgTrials = 0; sendMsgTrials < SEND_MESSAGE_ERROR_TRIALS; sendMsgTrials++)
				{
					LogUtil.log(Log.INFO, TAG, "send message trial: " + (sendMsgTrials + 1));
					
					if (!nodes.isEmpty())
					{
						// Only the first connected node is ever addressed; other nodes get
						// nothing.
						String node = nodes.get(0);
						LogUtil.log(Log.INFO, TAG, "send to node: " + node);
						
						MessageApi.SendMessageResult messageResult = 
								Wearable.MessageApi.sendMessage(mGoogleApiClient, node, path, null).await();
						
						// Success stops retrying this path; after three failures the path is
						// dropped, since it was already popped.
						if (messageResult.getStatus().isSuccess()) {
							break;
						}
					}
				}
			}
		}
		else
			LogUtil.log(Log.INFO, TAG, "google api client is not connected");
	}
	
	private List<String> getNodes() 
	{
        List<String> results = new ArrayList<String>();
        // Blocking lookup, allowed here because it only runs on the worker thread inside
        // sendMessages.
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
        for (Node node : nodes.getNodes()) {
            results.add(node.getId());
        }
        return results;
    }
}
