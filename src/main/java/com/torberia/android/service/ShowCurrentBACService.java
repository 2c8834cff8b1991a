/*
 * Alarm-driven service that computes the logged-in user's current blood alcohol level from the
 * last seven days of drinks and either posts a notification showing it or, when the value is zero
 * or below, cancels its own alarm. setupAlarm schedules the service every half hour, first firing
 * half an hour from now, and records the alarm in preferences; cancelAlarms removes it and clears
 * that flag. Both use getShowBACAlarmIntent, so the same request code and action make the cancel
 * match the scheduled alarm. The notification opens the login screen over a built back stack and
 * offers a wearable action that starts SendWearMessageService with a path.
 */
package com.torberia.android.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.zalrolix.android.util.PathUtil;
import com.zalrolix.android.util.TimeUtil;
import com.torberia.android.R;
import com.torberia.android.calculator.MVPCalculator;
import com.torberia.android.constant.NotificationIds;
import com.torberia.android.constant.RequestCodeConstants;
import com.torberia.android.db.DBCalls;
import com.torberia.android.fragment.GraphFragment;
import com.torberia.android.model.Beverage;
import com.torberia.android.preference.UserPreferences;
import com.torberia.android.screen.LoginActivity;
import com.torberia.android.service.abstracts.ADBIntentService;
import com.torberia.android.shared.enums.SexEnum;
import com.torberia.android.util.LogUtil;
import com.torberia.android.util.UserUtil;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.List;

/*
 * to setup alarms => setupAlarm(context)
 * to cancel alarms => cancelAlarms(context)
 */
public class ShowCurrentBACService extends ADBIntentService 
{
	/************************************* Static Variables *************************************/
	public static final String 	BASIC_TAG 			= ShowCurrentBACService.class.getName();
	
	/**
	 * onHandleIntent only acts on intents carrying this action.
	 */
	private static final String ACTION_SHOW_BAC		= "show_bac";
	
	/************************************* Methods *************************************/
	public ShowCurrentBACService() 
	{
		super(BASIC_TAG);
	}
	
	public static Intent getShowBACIntent(Context context)
	{
		Intent intent = new Intent(context, ShowCurrentBACService.class);
		intent.setAction(ACTION_SHOW_BAC);
		
		return intent;
	}
	
	/**
	 * Same request code, intent and flags each time, so the PendingIntent given to setRepeating
	 * and the one given to cancel are equal.
	 */
	public static PendingIntent getShowBACAlarmIntent(Context context)
	{
		return PendingIntent.getService(
				context, 
				RequestCodeConstants.SHOW_CURRENT_BAC_SERVICE, 
				getShowBACIntent(context), 
				0);
	}

	/************************************** Overriden Methods **************************************/
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		String TAG = PathUtil.buildPath(new String[] { BASIC_TAG, "onHandleIntent" });
		
		// Intents with any other action are ignored.
		if (intent != null && intent.getAction().equals(ACTION_SHOW_BAC))
		{	
			ParseUser user = ParseUser.getCurrentUser();
			
			if (user != null)
			{
				String 			userId 		= user.getObjectId();
				// Loads the current user's beverages from TimeUtil.getTimeAgoInMillis(Calendar.DAY_OF_MONTH, 7)
				// onward, ordered by "timestamp".
				List<Beverage> 	bevs 		= DBCalls.getBeverages(
																getHelper(), 
																userId,
																TimeUtil.getTimeAgoInMillis(Calendar.DAY_OF_MONTH, 7),
																-1,
																"timestamp", 
																true,
																-1,
																-1);
				
				// Weight, its unit and sex come from the Parse user; sex is stored as an int index
				// resolved through SexEnum.findByIndex.
				MVPCalculator calc = new MVPCalculator(
						UserUtil.getOfficialUserWeight(user), // user weight
						UserUtil.getOfficialUserWeightUnit(user), // user weight unit
						SexEnum.findByIndex(user.getInt("sex"))); // sex 

		    	calc.setBevs(bevs);
		    	
		    	double bac = calc.getCurrentBAC();
				
				// A positive value shows or replaces the notification; zero or less stops the
				// periodic checks until setupAlarm runs again.
				if (bac > 0)
					showBACNotification(bac);
				else // cancel alarm
					cancelAlarms(this);
			}
			else
				LogUtil.log(Log.ERROR, TAG, "user is not logged");
		}
	}
	
	/************************************* Private Methods *************************************/
	private void showBACNotification(double bac)
	{
		// Adds an action shown on the wearable that starts SendWearMessageService with the
		// "/start_wear_app" path.
		NotificationCompat.WearableExtender wearExtender 	= new NotificationCompat.WearableExtender();
		
		// Request code 0 with FLAG_CANCEL_CURRENT discards any earlier equal PendingIntent before
		// creating a new one.
		wearExtender.addAction(
				new NotificationCompat.Action(
						R.drawable.ic_notif_add, 
						getString(R.string.notif_add_drink), 
						PendingIntent.getService(
								this, 
								0,
								SendWearMessageService.getIntent(
										this, 
										"/start_wear_app"), 
								PendingIntent.FLAG_CANCEL_CURRENT)));
		
		// create notification builder
	    NotificationCompat.Builder builder 	= new NotificationCompat.Builder(this)
													.setSmallIcon(R.drawable.ic_launch)
													.setContentTitle(getString(R.string.notif_bac_title))
													.setContentText(getString(R.string.notif_bac_msg, GraphFragment.getBACFormatted(bac)))
													.setAutoCancel(true)
													.extend(wearExtender);
	    
	    // build the back stack for the login screen
	    TaskStackBuilder stackBuilder 	= TaskStackBuilder.create(this);
	    
	    // Adds the back stack for the Intent (but not the Intent itself)
	    stackBuilder.addParentStack(LoginActivity.class);
	
	    // Adds the Intent that starts the Activity to the top of the stack
	    stackBuilder.addNextIntent(LoginActivity.getIntent(this));
	    
	    // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and refreshes its
	    // extras.
	    PendingIntent resultPendingIntent 	= 
	    		stackBuilder.getPendingIntent(RequestCodeConstants.SHOW_CURRENT_BAC_NOTIFICATION, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    builder.setContentIntent(resultPendingIntent);
	    
	    // Sound and vibration defaults are added to the built notification after build().
	    Notification notif = builder.build();
	    
	    // set default notification behavior
	    notif.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
	    
	    // Gets an instance of the NotificationManager service
	    NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(this);
	    
	    // A fixed id, so each half-hourly update replaces the previous notification instead of
	    // stacking.
	    mNotifyMgr.notify(NotificationIds.SHOW_CURRENT_BAC, notif);
	}
	
	/************************************* Public Methods *************************************/
	/**
	 * setup alarm to periodically show current bac notification
	 * @param context
	 */
	public static void setupAlarm(Context context)
	{
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device on wall-clock time; example: called at 20:00, the first run
		// is at 20:30, then every 30 minutes.
		alarmMgr.setRepeating(
				AlarmManager.RTC_WAKEUP, 
				System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR,
				AlarmManager.INTERVAL_HALF_HOUR, 
				getShowBACAlarmIntent(
						context)); 
		// Marks the alarm as running in preferences; cancelAlarms resets this flag.
		UserPreferences.setAlarmStarted(context, true);
	}
	
	/**
	 * cancel all alarms
	 * @param context
	 */
	public static void cancelAlarms(Context context)
	{
		// Also called from onHandleIntent when the level drops to zero, ending the repeating alarm
		// from inside the service.
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(
				Context.ALARM_SERVICE);
		
		// cancel current show bac notification
		alarmMgr.cancel(getShowBACAlarmIntent(context));
		
		// mark alarm as not started in preferences
		UserPreferences.setAlarmStarted(context, false);
	}
}
