/*
 * Lists a user's logged drinks in a ListView through a LogBeverageAdapter, which receives the
 * database helper, user id, image loader, empty-state view and the user's fluid unit.
 * onActivityCreated reads the user id, replaces and registers a local-broadcast receiver, wires
 * the list clicks, then builds the adapter, passing it the Bundle kept from onCreate so it can
 * restore its state; onSaveInstanceState hands the out-state back to the adapter. Add and remove
 * broadcasts edit the adapter directly, and settings broadcasts switch its fluid unit.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrolix.android.util.PathUtil;
import com.torberia.android.R;
import com.torberia.android.adapter.LogBeverageAdapter;
import com.torberia.android.fragment.abstracts.AAnalyticsFragment;
import com.torberia.android.interfaces.GotDbHelper;
import com.torberia.android.interfaces.GotParseUser;
import com.torberia.android.interfaces.GotPicasso;
import com.torberia.android.model.Beverage;
import com.torberia.android.screen.DetailedHistoryActivity;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.util.LogUtil;
import com.torberia.android.util.UserUtil;

/**
 * A fragment to show the user's drinks log.
 *
 */
public class LogFragment extends AAnalyticsFragment {

	public static final String BASIC_TAG = LogFragment.class.getName();

	public static final String BUNDLE_USER_ID = "user_id";

	private GotDbHelper mGotDbHelper;
	private GotPicasso mGotPicasso;
	private GotParseUser mGotUser;

	private ListView lv;
	private TextView tvEmpty;

	/**
	 * Kept from onCreate because setAdapter, which runs later in onActivityCreated, passes it to
	 * the adapter.
	 */
	private Bundle mSavedInstance;

	private FragmentReceiver mFragmentReceiver;
	private String mUserId;

	private LogBeverageAdapter mAdapter;

	public static LogFragment getInstance(String userId) {
		LogFragment fragment = new LogFragment();
		Bundle b = new Bundle();
		b.putString(BUNDLE_USER_ID, userId);
		fragment.setArguments(b);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String TAG = PathUtil.buildPath(BASIC_TAG, "onCreate");
		LogUtil.log(Log.INFO, TAG, "is called");

		mSavedInstance = savedInstanceState;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The adapter is null until onActivityCreated has run, so saving is skipped in that
		// window.
		if (mAdapter != null) {
			mAdapter.onSaveInstanceState(outState);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String TAG = PathUtil.buildPath(BASIC_TAG, "onCreateView");
		LogUtil.log(Log.INFO, TAG, "is called");
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_log, container, false);

		lv = (ListView) v.findViewById(R.id.lv_fragment_log);
		tvEmpty = (TextView) v.findViewById(R.id.tv_fragment_log_empty);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		String TAG = PathUtil.buildPath(BASIC_TAG, "onAttach");
		LogUtil.log(Log.INFO, TAG, "is called");

		try {
			mGotDbHelper = (GotDbHelper) activity;
			mGotPicasso = (GotPicasso) activity;
			mGotUser = (GotParseUser) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + GotDbHelper.class.getName()
					                             + " and " + GotPicasso.class.getName() + " and " + GotParseUser.class.getName());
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
		registerReceiver();

		setAdapter();
	}

	@Override
	public void onResume() {
		super.onResume();
		String TAG = PathUtil.buildPath(BASIC_TAG, "onResume");
		LogUtil.log(Log.INFO, TAG, "is called");

		// Redraws rows on return to the fragment; nothing happens before the adapter exists.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}

	private void initArguments() {
		mUserId = getArguments().getString(BUNDLE_USER_ID);
	}

	private void initVariables() {
		// A recreated view runs onActivityCreated again; the receiver it replaces is removed first.
		unregisterReceiver();
		mFragmentReceiver = new FragmentReceiver();
	}

	private void initListeners() {
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 opens detailed history on tap and is excluded from long-press delete; any
				// other row opens a delete dialog for its beverage. Returning true consumes the
				// long press in every case.
				if (position > 0) {
					DeleteDrinkFragment.showFragment(getFragmentManager(), mAdapter.getItem(position));
				}

				return true;
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					gotoDetailedHistoryActivity();
				}
			}
		});
	}

	private void registerReceiver() {
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFragmentReceiver, new IntentFilter("local_broadcast_message_add_drink"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFragmentReceiver, new IntentFilter("local_broadcast_message_remove_drink"));
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(mFragmentReceiver, new IntentFilter("local_broadcast_message_changed_user_settings"));
	}

	private void unregisterReceiver() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFragmentReceiver);
	}

	private void onNewDrinkAdded(Beverage b) {
		String TAG = PathUtil.buildPath(BASIC_TAG, "onNewDrinkAdded");
		LogUtil.log(Log.INFO, TAG, b.toLog());

		if (mAdapter != null) {
			// New drinks are inserted at index 0, so the newest appears first in the list.
			mAdapter.add(0, b);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void onRemoveDrink(Beverage b) {
		if (mAdapter != null) {
			// Ignored before setAdapter has run; how the adapter finds the matching row is its own
			// concern.
			mAdapter.remove(b);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setAdapter() {
		// The fluid unit is read once here; settings broadcasts later replace it through
		// setFluidUnit.
		mAdapter = new LogBeverageAdapter(getActivity(), mSavedInstance, mGotDbHelper.getDbHelper(), mUserId, mGotPicasso.getPicasso(), tvEmpty,
				getUserFluidUnit());
		lv.setAdapter(mAdapter);
	}

	/**
	 * Maps the user's official unit system to a fluid unit, from the ParseUser the host activity
	 * supplies.
	 */
	private FluidUnitEnum getUserFluidUnit() {
		return UserUtil.getFluidUnit(UserUtil.getOfficialUnitsSystem(mGotUser.getParseUser()));
	}

	private void gotoDetailedHistoryActivity() {
		startActivity(DetailedHistoryActivity.getIntent(getActivity()));
	}

	/**
	 * A Fragment's {@link BroadcastReceiver} to get notifications basically, for new drinks that the user has
	 * added.
	 *
	 */
	private class FragmentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts arriving while the fragment is detached are dropped.
			if (!isDetached()) {
				String action = intent.getAction();

				// if received new drink message
				if (action.equals("local_broadcast_message_add_drink")) {
					Bundle data = intent.getExtras();
					Beverage b = data.getParcelable("local_broadcast_bundle_beverage");
					onNewDrinkAdded(b);
				} else if (action.equals("local_broadcast_message_remove_drink")) {
					Bundle data = intent.getExtras();
					Beverage b = data.getParcelable("local_broadcast_bundle_beverage");
					onRemoveDrink(b);
				} else if (action.equals("local_broadcast_message_changed_user_settings")) {
					// Only applied once the adapter exists; rows are redrawn so amounts show in
					// the new unit.
					if (mAdapter != null) {
						mAdapter.setFluidUnit(getUserFluidUnit());
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
