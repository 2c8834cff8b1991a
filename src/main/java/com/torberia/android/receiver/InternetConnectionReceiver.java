/*
 * Reacts to connectivity broadcasts by running the delete queue in a WorkerTask once a connection
 * is present. Queued records are grouped by Parse class name, so each class gets one
 * local-datastore query and one server query matching its unique values.
 */
package com.torberia.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.zalrolix.android.task.WorkerTask;
import com.zalrolix.android.util.ConnectionUtil;
import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.db.DBCalls;
import com.torberia.android.model.ObjectForDelete;
import com.torberia.android.receiver.abstracts.ADBBroadcastReceiver;
import com.torberia.android.util.LogUtil;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Once a connection is back, removes every queued ObjectForDelete from the Parse local datastore
 * and from the server, then empties the queue unless a server query failed.
 */
public class InternetConnectionReceiver extends ADBBroadcastReceiver {

	private static final String BASIC_TAG = InternetConnectionReceiver.class.getName();

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Only the connectivity-change action is handled; other intents are ignored.
		if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (ConnectionUtil.hasConnection(context)) {
				new WorkerTask<Void>(context, new WorkerTask.Worker<Void>() {
					@Override
					public Void doWork() {
						// Reads the whole queue through the receiver's lazily opened helper.
						List<ObjectForDelete> forDeletes = DBCalls.getAllObjectsForDelete(getHelper(context));
						if (!TypeUtil.isListEmpty(forDeletes)) {
							// Groups by class name, e.g. three records for class A and one for
							// class B give two entries and two pairs of queries.
							HashMap<String, List<ObjectForDelete>> forDeletesHash = new HashMap<String, List<ObjectForDelete>>();
							for (ObjectForDelete objectForDelete : forDeletes) {
								if (!forDeletesHash.containsKey(objectForDelete.getClassName())) {
									forDeletesHash.put(objectForDelete.getClassName(), new ArrayList<ObjectForDelete>());
								}
								forDeletesHash.get(objectForDelete.getClassName()).add(objectForDelete);
							}
							boolean isServerDone = true;
							for (Map.Entry<String, List<ObjectForDelete>> entry : forDeletesHash.entrySet()) {
								List<String> uniqueValues = new ArrayList<String>();
								for (ObjectForDelete objectForDelete : entry.getValue()) {
									uniqueValues.add(objectForDelete.getUniqueColumnValue());
								}
								ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(entry.getKey());
								// Uses the first record's column name for the whole group, so
								// every record of one class is expected to name the same unique
								// column.
								query.whereContainedIn(entry.getValue().get(0).getUniqueColumnName(), uniqueValues);
								query.fromLocalDatastore();
								try {
									List<ParseObject> localList = query.find();
									if (!TypeUtil.isListEmpty(localList)) {
										LogUtil.log(Log.INFO, BASIC_TAG, "there are local objects to delete");
										for (ParseObject parseObject : localList) {
											// Each local match is handed to deleteEventually, and
											// a failed local query is only logged without
											// affecting isServerDone.
											parseObject.deleteEventually();
										}
									} else {
										LogUtil.log(Log.INFO, BASIC_TAG, "there are no local objects to delete");
									}
								} catch (Exception e) {
									LogUtil.log(Log.ERROR, BASIC_TAG, e.getMessage());
								}
								// A fresh query without fromLocalDatastore, so this lookup goes to
								// the server.
								query = new ParseQuery<ParseObject>(entry.getKey());
								query.whereContainedIn(entry.getValue().get(0).getUniqueColumnName(), uniqueValues);
								try {
									ParseObject.deleteAll(query.find());
								} catch (Exception e) {
									LogUtil.log(Log.ERROR, BASIC_TAG, e.getMessage());
									isServerDone = false;
								}
							}
							// Kept when a server query above failed, so the whole queue is
							// attempted again on the next connection.
							if (isServerDone) {
								DBCalls.clearObjectsForDelete(getHelper(context));
							}
						}
						// Reached whether or not the queue had records, balancing the getHelper
						// call above.
						releaseHelper();
						return null;
					}
				}, null, null).execute();
			}
		}
	}
}
