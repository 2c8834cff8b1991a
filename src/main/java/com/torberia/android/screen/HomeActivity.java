/*
 * Runs the main screen: three pages in a ViewPager, kept in step with three action bar tabs, with
 * the page order fixed by mTabs. It relays drink additions and deletions to the pages as local
 * broadcasts, including additions that arrive as a remote add-drink broadcast through
 * ActivityReceiver. Beverage changes go on to the wearable through WearClientFragment, which also
 * receives every activity result. Through the Got* interfaces it hands its database helper,
 * Picasso instance and current ParseUser to whatever asks for them. onCreate must build the fields
 * before it registers the receiver and builds the pager, tabs and listeners.
 */
package com.torberia.android.screen;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.google.android.gms.wearable.DataApi;
import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.util.PathUtil;
import com.torberia.android.R;
import com.torberia.android.constant.RequestCodeConstants;
import com.torberia.android.constant.ResultCodeConstants;
import com.torberia.android.db.DatabaseHelperORM;
import com.torberia.android.enums.TabEnum;
import com.torberia.android.fragment.BeveragesFragment;
import com.torberia.android.fragment.GraphFragment;
import com.torberia.android.fragment.LogFragment;
import com.torberia.android.fragment.WearClientFragment;
import com.torberia.android.interfaces.AddDrinkListener;
import com.torberia.android.interfaces.DeleteDrinkListener;
import com.torberia.android.interfaces.GotDbHelper;
import com.torberia.android.interfaces.GotParseUser;
import com.torberia.android.interfaces.GotPicasso;
import com.torberia.android.interfaces.OnBeveragesChangeListener;
import com.torberia.android.model.Beverage;
import com.torberia.android.preference.UserPreferences;
import com.torberia.android.screen.abstracts.ADBActivity;
import com.torberia.android.service.ShowCurrentBACService;
import com.torberia.android.util.LogUtil;
import com.torberia.android.util.UserUtil;
import com.torberia.android.util.WearApiUtil;
import com.parse.ParseAnalytics;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.List;

public class HomeActivity extends ADBActivity 
							implements ActionBar.TabListener, GotDbHelper,
							AddDrinkListener, OnBeveragesChangeListener,
							DeleteDrinkListener, GotPicasso, WearClientFragment.OnWearListener,
							GotParseUser{

	/**
	 * Prefix that PathUtil.buildPath joins with a method name to make each method's log tag.
	 */
	public static final String BASIC_TAG = HomeActivity.class.getName();

	/**
	 * Launch intent used by LoginActivity and LoginSettingsActivity to open this screen.
	 */
	public static Intent getIntent(Context c) {
		return new Intent(c, HomeActivity.class);
	}

	/**
	 * Order of this array is the tab order and the pager position of each page, so index 0 (GRAPH)
	 * is the page onAddDrink scrolls back to.
	 */
	private TabEnum[] mTabs;

	/**
	 * Created in initVariables, registered in onCreate and unregistered in onDestroy, so it only
	 * receives broadcasts while this activity exists.
	 */
	private ActivityReceiver mActivityReceiver;
	private LayoutInflater mInflater;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private Picasso mPicasso;
	/**
	 * Its connection state decides whether onBeveragesChange sends anything, and onActivityResult
	 * passes every result on to it.
	 */
	private WearClientFragment mWearClientFragment;

	/**
	 * Read once in initVariables; the pager adapter builds each page from its object id, and
	 * getParseUser hands it out.
	 */
	private ParseUser mCurrUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();

        //Toggle title display
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_TITLE);

		ParseAnalytics.trackAppOpened(getIntent());

		setContentView(R.layout.activity_home);

		// disabling hardware button in order to show overflow menu
		disableHardwareMenuButton(); 

		// Order matters: initVariables creates the receiver, tab array and inflater used by the
		// next calls, and initUI finds mViewPager before the adapter and page listener are
		// attached to it.
		initVariables();
		registerReceiver();
		initUI();
		setViewPagerAdapter();
		setTabs();
		initListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the settings item is handled here; every other item returns whatever the superclass
		// decides.
		boolean isSuccessful = true;
		switch (item.getItemId()) {
		case R.id.action_settings:
			gotoSettingsActivity();
			break;
		default:
			isSuccessful = super.onOptionsItemSelected(item);
			break;
		}
		return isSuccessful;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String TAG = PathUtil.buildPath(BASIC_TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.log(Log.INFO, TAG, String.format("requestCode: %s, resultCode: %s", requestCode, resultCode));

		// Only the settings request is acted on: changed settings are announced by broadcast so
		// listeners can reload, and a logout opens the login screen and finishes this one. Every
		// result, of any request, is still passed on to the wear fragment afterwards.
		switch (requestCode) {
		case RequestCodeConstants.USER_SETTINGS: // settings screen
			switch (resultCode) {
			case ResultCodeConstants.SUCCESS_CHANGED_USER_SETTINGS: // settings values changed
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("local_broadcast_message_changed_user_settings"));
				break;
			case ResultCodeConstants.USER_LOG_OUT: // logged out
				gotoLoginActivity();
				finish();
				break;
			}
			break;
		}

		//send to fragments in order to supply result
		mWearClientFragment.handleOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Tab-to-page half of the two-way sync; initListeners adds the page-to-tab half.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops broadcasts from reaching an activity that is
		// being torn down.
		unregisterReceiver();
		super.onDestroy();
	}

	@Override
	public void onWearApiConnected() {
	}

	/* non-public methods */
	private void disableHardwareMenuButton() {
		// Sets ViewConfiguration's sHasPermanentMenuKey field to false through reflection, so the
		// action bar shows its overflow menu even where a hardware menu key exists. Any exception
		// is swallowed, leaving the platform's own behaviour in place.
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}
		catch (Exception ex) { }
	}

	private void initVariables() {
		// Three entries, so the adapter reports three pages and setTabs adds three tabs.
		mTabs = new TabEnum[] {TabEnum.GRAPH, TabEnum.BEVERAGES, TabEnum.LOGS};
		mCurrUser = ParseUser.getCurrentUser();
		mActivityReceiver = new ActivityReceiver();
		mInflater = LayoutInflater.from(this);
		mPicasso = Picasso.with(this);
		mWearClientFragment = WearClientFragment.getInstance(getFragmentManager());
	}
	
	private void registerReceiver() {
		// Only the remote add-drink action is received; local additions reach onAddDrink directly
		// through AddDrinkListener.
		LocalBroadcastManager.getInstance(this).registerReceiver(mActivityReceiver,
			new IntentFilter("local_broadcast_message_remotely_add_drink"));
	}

	private void unregisterReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mActivityReceiver);
	}

	private void initUI() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// With three pages, a limit of 2 keeps every page alive from any position: from page 0,
		// pages 1 and 2 are both kept, so switching tabs does not rebuild pages.
		mViewPager.setOffscreenPageLimit(2);
	}

	private void setViewPagerAdapter() {
		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}

	private void setTabs() {
		final ActionBar actionBar = getActionBar();
		// Tab navigation mode must be set before tabs are added for them to show.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		for (TabEnum tab : mTabs) {
			// Tabs are added in mTabs order, so tab index equals pager position; each gets a
			// custom text view and this activity as listener.
			actionBar.addTab(actionBar
					.newTab()
					.setCustomView(getTabView(tab.getTitleResId()))
					.setTabListener(this));
		}
	}

	private View getTabView(int tabResId) {
		// Inflated with no parent; the text is the tab's title resource.
		TextView tv = (TextView) mInflater.inflate(R.layout.view_tab, null);
		tv.setText(tabResId);
		return tv;
	}

	private void initListeners() {
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page-to-tab sync; the onTabSelected this triggers sets the pager to the page it
				// is already on.
				getActionBar().setSelectedNavigationItem(position);
			}
		});
	}
	
	@Override
	public void onBeveragesChange(final List<Beverage> bevs) {
		final String TAG = PathUtil.buildPath(BASIC_TAG, "onBeveragesChange");
		// When the client is not connected the change is only logged, not queued for a later send.
		if(!mWearClientFragment.isConnected()) {
			LogUtil.log(Log.ERROR, TAG, "google client is not connected");
		}
		else {
			WearApiUtil.sendBeveragesInBackground(this, mWearClientFragment.getApiClient(), bevs, null,
				new OnEndListener<DataApi.DataItemResult>() {
				@Override
				public void onEndListener(DataApi.DataItemResult dataItemResult) {
					// The callback reads a null result as success and a non-null one as failure,
					// logging its status message.
					if(dataItemResult == null)
						LogUtil.log(Log.INFO, TAG, "successfully sent beverages");
					else
						LogUtil.log(Log.ERROR, TAG, dataItemResult.getStatus().getStatusMessage());
				}
			});
		}
	}

	/** Listeners and Overridden Methods **/
	
	@Override
	public DatabaseHelperORM getDbHelper() {
		// Returns the helper from the base activity's getHelper.
		return getHelper();
	}

	@Override
	public void onAddDrink(Beverage beverage) {
		String TAG = PathUtil.buildPath(BASIC_TAG, "onAddDrink");
		// Called both by fragments through AddDrinkListener and by ActivityReceiver for remote
		// additions, so both paths get the same broadcast, page jump and alarm check.
		LogUtil.log(Log.INFO, TAG, beverage.toLog());
			
		// alert any fragment listening on added beverage
		Intent intent = new Intent("local_broadcast_message_add_drink");
		Bundle bundle = new Bundle();
		// Pages read the beverage under this bundle key; ActivityReceiver reads the same key from
		// incoming broadcasts.
		bundle.putParcelable("local_broadcast_bundle_beverage", beverage);
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		// Scrolls back to position 0, the graph page, unless it is already showing, so the new
		// drink's effect is visible.
		if (mViewPager.getCurrentItem() != 0)
			mViewPager.setCurrentItem(0, true);

		//start service if it's not currently running
		if(!UserPreferences.isAlarmStarted(this))
			ShowCurrentBACService.setupAlarm(this);
	}

	@Override
	public void onDeleteDrink(Beverage beverage) {
		String TAG = PathUtil.buildPath(BASIC_TAG, "onDeleteDrink");
		// Unlike onAddDrink, a deletion only broadcasts: no page change and no alarm check.
		LogUtil.log(Log.INFO, TAG, "bev: " + beverage.toLog());
		
		// alert any fragment listening on removed beverage
		Intent intent = new Intent("local_broadcast_message_remove_drink");
		Bundle bundle = new Bundle();
		bundle.putParcelable("local_broadcast_bundle_beverage", beverage);
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/* non-public methods */
	private void gotoSettingsActivity() {
		// The USER_SETTINGS request code is what onActivityResult matches to handle the settings
		// outcome.
		startActivityForResult(SettingsActivity.getIntent(this), RequestCodeConstants.USER_SETTINGS);
	}

	private void gotoLoginActivity() {
		// Does not finish this screen itself; the logout branch of onActivityResult calls finish
		// right after.
		startActivity(LoginActivity.getIntent(this));
	}
	
	/**
	 * Turns a remote add-drink broadcast into an onAddDrink call, which re-broadcasts it under the
	 * local add-drink action, so the broadcast must carry the beverage parcelable in its extras.
	 */
	private class ActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
            Beverage bev = b.getParcelable("local_broadcast_bundle_beverage");
            onAddDrink(bev);
		}
	}
	
	/**
	 * Maps a pager position to its mTabs entry and creates that page with the current user's
	 * object id; the graph page also gets the Google+ id from UserUtil. FragmentPagerAdapter only
	 * calls getItem when no fragment exists yet for a position.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (mTabs[position]) {
			case GRAPH:
				fragment = GraphFragment.getInstance(mCurrUser.getObjectId(), UserUtil.getGPlusId(mCurrUser));
				break;
			case BEVERAGES:
				fragment = BeveragesFragment.getInstance(mCurrUser.getObjectId());
				break;
			case LOGS:
				fragment = LogFragment.getInstance(mCurrUser.getObjectId());
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Page count comes from mTabs, three here, matching the tab count.
			return mTabs.length;
		}
	}

	@Override
	public Picasso getPicasso() {
		// Single Picasso instance created in initVariables and shared with fragments through
		// GotPicasso.
		return mPicasso;
	}

	@Override
	public ParseUser getParseUser() {
		// Same user object the pages were built from; it is not refreshed if the cached Parse user
		// changes later.
		return mCurrUser;
	}
}
