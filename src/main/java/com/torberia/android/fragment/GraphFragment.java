/*
 * Shows a blood-alcohol chart and readouts for one user's recent drinks, built from a beverage
 * list loaded from the database in the background and kept current by local broadcasts.
 * onActivityCreated reads the arguments, caches weight, weight unit and sex from the host's
 * ParseUser, registers the receiver, then either starts the load or, when the list was restored
 * from saved state, goes straight to showUI. showUI builds a fresh MVPCalculator over mLookBevs
 * and hands it to the plot. Later add, remove and settings broadcasts change mLookBevs or the user
 * fields, push them into that calculator, reset the plot series and refresh the text. The share
 * menu item turns the calculator's current values into a share URL and starts a share intent.
 */
package com.torberia.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.interfaces.OnStartListener;
import com.zalrolix.android.util.IntentUtil;
import com.zalrolix.android.util.PathUtil;
import com.zalrolix.android.util.TimeUtil;
import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.R;
import com.torberia.android.calculator.MVPCalculator;
import com.torberia.android.constant.Constants;
import com.torberia.android.db.DBCalls;
import com.torberia.android.fragment.abstracts.AAnalyticsFragment;
import com.torberia.android.interfaces.GotDbHelper;
import com.torberia.android.interfaces.GotParseUser;
import com.torberia.android.model.Beverage;
import com.torberia.android.shared.enums.SexEnum;
import com.torberia.android.shared.enums.WeightUnitEnum;
import com.torberia.android.ui.plot.MVPPlot;
import com.torberia.android.util.LogUtil;
import com.torberia.android.util.UrlBuilder;
import com.torberia.android.util.UserUtil;
import com.parse.ParseUser;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GraphFragment extends AAnalyticsFragment implements MVPPlot.OnDomainBoundaryChangeListener {

	/**
	 * Prefix passed to PathUtil.buildPath to form the tags used in log calls.
	 */
	public static final String BASIC_TAG = GraphFragment.class.getName();

	/**
	 * Key under which mLookBevs is saved, so a recreated fragment can skip the database load and
	 * call showUI directly.
	 */
	private static final String BUNDLE_LOOK_BEVS = "look_bevs";

	public static final String BUNDLE_USER_ID = "user_id";
	public static final String BUNDLE_USER_G_PLUS_ID = "user_g_plus_id";

	private GotDbHelper mGotDbHelper;
	private GotParseUser mGotParseUser;

	private ProgressBar pb;
	private MVPPlot plotBAC;
	private TextView tvBAC1;
	private TextView tvBAC2;
	private TextView tvBAC3;
	private TextView tvBACPercent;
	private View vDivider;
	private View vDivider2;
	private TextView tvCalories;
	private TextView tvDay;

	private MVPCalculator mCalculator;

	private MenuItem shareItem;

	private FragmentReceiver mFragmentReceiver;
	private String mUserId;
	private String mUserGPlusId;
	/**
	 * Null until the first load returns or saved state restores it; onResume, the add handler and
	 * onActivityCreated all test for that null before using the calculator.
	 */
	private ArrayList<Beverage> mLookBevs;

	/**
	 * Cached by setUserData from the host's ParseUser; showUI reads these three fields whenever it
	 * builds a new calculator.
	 */
	private double mWeight;
	private WeightUnitEnum mWeightUnit;
	private SexEnum mSex;

	/**
	 * initArguments reads both values back in onActivityCreated.
	 */
	public static GraphFragment getInstance(String userId, String userGPlusId) {
		GraphFragment fragment = new GraphFragment();
		Bundle b = new Bundle();
		b.putString(BUNDLE_USER_ID, userId);
		b.putString(BUNDLE_USER_G_PLUS_ID, userGPlusId);
		fragment.setArguments(b);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PathUtil.buildPath(BASIC_TAG, "onCreate");

		setHasOptionsMenu(true);

		// Only the drink list is restored here; the calculator is rebuilt from it in showUI.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(BUNDLE_LOOK_BEVS)) {
				mLookBevs = savedInstanceState.getParcelableArrayList(BUNDLE_LOOK_BEVS);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mLookBevs != null) {
			outState.putParcelableArrayList(BUNDLE_LOOK_BEVS, mLookBevs);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_graph, container, false);

		pb = (ProgressBar) v.findViewById(R.id.pb_fragment_graph);
		tvCalories = (TextView) v.findViewById(R.id.tv_fragment_graph_calories);
		plotBAC = (MVPPlot) v.findViewById(R.id.plot_fragment_graph_bac);
		tvBAC1 = (TextView) v.findViewById(R.id.tv_fragment_graph_bac_1);
		tvBAC2 = (TextView) v.findViewById(R.id.tv_fragment_graph_bac_2);
		tvBAC3 = (TextView) v.findViewById(R.id.tv_fragment_graph_bac_3);
		tvBACPercent = (TextView) v.findViewById(R.id.tv_fragment_graph_bac_percent);
		vDivider = v.findViewById(R.id.v_fragment_graph_divider);
		vDivider2 = v.findViewById(R.id.v_fragment_graph_divider_2);
		tvDay = (TextView) v.findViewById(R.id.tv_fragment_graph_day);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must supply both the database helper and the current ParseUser; a
		// failed cast is rethrown with a message naming both interfaces.
		try {
			mGotDbHelper = (GotDbHelper) activity;
			mGotParseUser = (GotParseUser) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + GotDbHelper.class.getName()
					                             + " and " + GotParseUser.class.getName());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String TAG = PathUtil.buildPath(BASIC_TAG, "onActivityCreated");
		LogUtil.log(Log.INFO, TAG, "is called");

		initArguments();
		initVariables();
		initListeners();
		registerReceivers();

		// A non-null list means it survived recreation, so the background load is skipped.
		if (mLookBevs == null) {
			loadLookBevs();
		} else {
			showUI();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A non-null mLookBevs means showUI has already built mCalculator, which updateBACTextView
		// reads; the plot's current-position series is reset before the BAC text is refreshed.
		if (mLookBevs != null && plotBAC != null) {
			LogUtil.log(Log.INFO, BASIC_TAG, "on resume with delay");
			plotBAC.externalResetCurrPositionSeries();
			updateBACTextView();
		}
	}

	@Override
	public void onDestroy() {
		// Receivers are registered in onActivityCreated and removed here or when it runs again, so
		// they stay active after the view is destroyed.
		unregisterReceivers();
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);

		// The item is added with id 0; onOptionsItemSelected matches on that id.
		shareItem = menu.add(0, 0, 0, getString(R.string.title_share));
		shareItem.setIcon(R.drawable.ic_actionbar_share);
		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (shareItem != null && shareItem.getItemId() == item.getItemId()) {
			share();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void initArguments() {
		Bundle b = getArguments();
		mUserId = b.getString(BUNDLE_USER_ID);
		mUserGPlusId = b.getString(BUNDLE_USER_G_PLUS_ID);
	}

	private void initVariables() {
		// A recreated view runs onActivityCreated again; the receiver it replaces is removed first.
		unregisterReceivers();
		mFragmentReceiver = new FragmentReceiver();

		setUserData();
	}

	private void initListeners() {
		plotBAC.setOnDomainBoundaryChangeListener(this);
	}

	/**
	 * Sex comes from the integer field "sex" mapped through SexEnum.findByIndex. Once a calculator
	 * exists, it receives the new values and the plot series is reset, so a settings change after
	 * showUI takes effect without a rebuild.
	 */
	private void setUserData() {
		ParseUser currUser = mGotParseUser.getParseUser();
		mWeight = UserUtil.getOfficialUserWeight(currUser);
		mWeightUnit = UserUtil.getOfficialUserWeightUnit(currUser);
		mSex = SexEnum.findByIndex(currUser.getInt("sex"));

		if (mCalculator != null) {
			mCalculator.resetUserInfo(mWeight, mWeightUnit, mSex);
			plotBAC.resetSeries();
		}
	}

	private void registerReceivers() {
		// All three actions go to the one receiver, which dispatches on the intent action; the
		// single unregister call removes it for all three filters.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFragmentReceiver, new IntentFilter("local_broadcast_message_add_drink"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFragmentReceiver, new IntentFilter("local_broadcast_message_remove_drink"));
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(mFragmentReceiver, new IntentFilter("local_broadcast_message_changed_user_settings"));
	}

	private void unregisterReceivers() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFragmentReceiver);
	}

	/**
	 * When a drink has been added. Add it to the graph calculator.
	 *
	 * @param b drink that has been added.
	 */
	private void onNewDrinkAdded(Beverage b) {
		String TAG = PathUtil.buildPath(BASIC_TAG, "onNewDrinkAdded");
		LogUtil.log(Log.INFO, TAG, b.toLog());
		// Ignored until the first load has set mLookBevs; that load reads the drink from the
		// database. Sorting after appending keeps the list in its natural order even if the new
		// drink is older than existing ones.
		if (mLookBevs == null) {
			return;
		}
		mLookBevs.add(b);
		Collections.sort(mLookBevs);
		updateCalculatorBevs(mLookBevs);
		updateText();
	}

	/**
	 * When a drink has been removed. Remove it from the graph calculator.
	 *
	 * @param removeB drink that has been removed.
	 */
	private void onRemoveDrink(Beverage removeB) {
		// Matches by getUniqueId; only the first match is removed, and the loop breaks at once so
		// the shortened list is never indexed past its end. A null or empty list, or no match,
		// changes nothing.
		if (!TypeUtil.isListEmpty(mLookBevs)) {
			int z = mLookBevs.size();
			for (int i = 0; i < z; i++) {
				if (mLookBevs.get(i).getUniqueId().equals(removeB.getUniqueId())) {
					mLookBevs.remove(i);
					updateCalculatorBevs(mLookBevs);
					updateText();

					break;
				}
			}
		}
	}

	private void loadLookBevs() {
		long beforeInMillis = Constants.LOOK_TIME_AGO_IN_MILLIS;
		long afterInMillis = -1;
		// Ascending by timestamp, so the list reaches the calculator oldest first.
		String orderBy = "timestamp";
		boolean isAsc = true;
		long offset = -1;
		long limit = -1;

		DBCalls.getBeveragesInBackground(getActivity(), mGotDbHelper.getDbHelper(), mUserId, beforeInMillis, afterInMillis, orderBy,
				isAsc, offset, limit,
				new OnStartListener() {
					@Override
					public void onStart() {
						pb.setVisibility(View.VISIBLE);
					}
				},
				new OnEndListener<ArrayList<Beverage>>() {
					@Override
					public void onEndListener(ArrayList<Beverage> beverages) {
						// A null result becomes an empty list, so mLookBevs is non-null afterwards
						// and later add broadcasts are applied rather than ignored.
						mLookBevs = (beverages == null) ? new ArrayList<Beverage>() : beverages;
						showUI();
					}
				});
	}

	/**
	 * A new calculator is built on each call, so the drink list and user fields are read at this
	 * moment; the progress bar is hidden and the BAC, calorie, plot and day views are shown.
	 */
	private void showUI() {
		pb.setVisibility(View.GONE);

		mCalculator = new MVPCalculator(mWeight, mWeightUnit, mSex);
		mCalculator.setBevs(mLookBevs);
		plotBAC.setCalculator(mCalculator);

		tvBAC1.setVisibility(View.VISIBLE);
		tvBAC2.setVisibility(View.VISIBLE);
		tvBAC3.setVisibility(View.VISIBLE);
		tvBACPercent.setVisibility(View.VISIBLE);
		vDivider.setVisibility(View.VISIBLE);
		// Shown only when the inflated layout contains it, since findViewById returns null
		// otherwise.
		if (vDivider2 != null) {
			vDivider2.setVisibility(View.VISIBLE);
		}
		tvCalories.setVisibility(View.VISIBLE);
		plotBAC.setVisibility(View.VISIBLE);
		tvDay.setVisibility(View.VISIBLE);

		updateText();
	}

	private void updateText() {
		updateBACTextView();
		updateCaloriesTextView();
	}

	private void updateBACTextView() {
		String strBAC = getBACFormatted(mCalculator.getCurrentBAC());
		tvBAC1.setText(strBAC);
		tvBAC2.setText(strBAC);
		tvBAC3.setText(strBAC);

		// The string is "0" both for an exact zero and for values below 0.001, which round down to
		// 0; then only tvBAC2 stays visible.
		if (strBAC.equals("0")) {
			tvBAC1.setVisibility(View.INVISIBLE);
			tvBAC3.setVisibility(View.INVISIBLE);
		} else {
			tvBAC1.setVisibility(View.VISIBLE);
			tvBAC3.setVisibility(View.VISIBLE);
		}
	}

	private void updateCaloriesTextView() {
		tvCalories.setText(getString(R.string.tv_fragment_graph_calories, TypeUtil.getNicelyStringDouble(mCalculator.getCurrentCalories())));
	}

	/**
	 * Locale.US fixes the decimal separator to a dot. Pattern "#.###" has no required integer
	 * digit and RoundingMode.DOWN truncates, so 0.0567 becomes ".056" and 1.23456 becomes "1.234".
	 */
	public static String getBACFormatted(double bac) {
		String strValue;
		if (bac == 0) {
			strValue = "0";
		} else {
			DecimalFormat df = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
			df.setRoundingMode(RoundingMode.DOWN);
			strValue = df.format(bac);
		}

		return strValue;
	}

	private void share() {
		String TAG = PathUtil.buildPath(BASIC_TAG, "share");
		// Nothing to share until the first load has built the calculator.
		if (mCalculator == null) {
			return;
		}

		double bac = mCalculator.getCurrentBAC();
		String strBac = getBACFormatted(bac);
		// With no current BAC, the time is now plus five hours (18,000,000 ms).
		String strTime = (bac > 0) ? String.valueOf(mCalculator.getMaxX()) : String.valueOf(System.currentTimeMillis() + 5 * TimeUtil.ONE_HOUR_IN_MILLIS);
		String strCalories = TypeUtil.getNicelyStringDouble(mCalculator.getCurrentCalories());
		String url = UrlBuilder.getShareUrl(strBac, strCalories, strTime, mUserGPlusId);
		LogUtil.log(Log.INFO, TAG, "url: " + url);
		// The percent sign is appended only in the share text; the on-screen BAC strings stay
		// bare.
		startActivity(IntentUtil.getShareIntent(getString(R.string.share_message, strBac + "%", url), ""));
	}

	/**
	 * Requires mCalculator, so callers run it only after showUI; resetSeries follows setBevs so
	 * the plot redraws with the changed list.
	 */
	private void updateCalculatorBevs(List<Beverage> lookBevs) {
		mCalculator.setBevs(lookBevs);
		plotBAC.resetSeries();
	}

	@Override
	public void onDomainBoundaryChange(long x, long currTime) {
		// The label shows the midpoint of the two times in milliseconds, e.g. x = 1000 and
		// currTime = 3000 give 2000, formatted as day/month/year plus weekday.
		tvDay.setText(TimeUtil.getFormatedDate((x + currTime) / 2, "dd/MM/yyyy EEE"));
	}

	/**
	 * A Fragment's {@link android.content.BroadcastReceiver} to get notifications basically, for new drinks that the user
	 * has
	 * added.
	 *
	 */
	private class FragmentReceiver extends BroadcastReceiver {
		final String FRAGMENT_TAG = FragmentReceiver.class.getName();

		@Override
		public void onReceive(Context context, Intent intent) {
			String TAG = PathUtil.buildPath(FRAGMENT_TAG, "onReceive");

			// Broadcasts arriving while detached are dropped; the null check comes before reading
			// the action.
			if (!isDetached() && intent != null) {
				String action = intent.getAction();
				LogUtil.log(Log.INFO, TAG, "action received: " + action);

				// if received new drink message
				if (action.equals("local_broadcast_message_add_drink")) {
					Bundle data = intent.getExtras();
					// The beverage travels in the extra "local_broadcast_bundle_beverage".
					Beverage b = data.getParcelable("local_broadcast_bundle_beverage");
					onNewDrinkAdded(b);
				} else if (action.equals("local_broadcast_message_changed_user_settings")) {
					// setUserData updates the calculator's user values; updateText then refreshes
					// BAC and calories for them.
					setUserData();
					// Before the first load there is no calculator; showUI later uses the new fields.
					if (mCalculator != null) {
						plotBAC.resetSeries();
						updateText();
					}
				} else if (action.equals("local_broadcast_message_remove_drink")) {
					Bundle data = intent.getExtras();
					Beverage b = data.getParcelable("local_broadcast_bundle_beverage");
					onRemoveDrink(b);
				}
			}
		}
	}

}
