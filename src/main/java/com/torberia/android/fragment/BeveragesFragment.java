/*
 * Shows the current user's beverages from the last 12 hours as swipeable pages with a dot
 * indicator, loaded from the database in the background when the activity is created. Two buttons
 * act on the page in view: edit opens AddDrinkFragment with that beverage, and add stores a
 * timestamped copy of it as a new drink. mAdapter stays null until the first load ends. A local
 * broadcast receiver is registered in onActivityCreated and removed in onDestroy; it puts a newly
 * added drink at the top or applies a changed fluid unit.
 */
package com.torberia.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.j256.ormlite.dao.Dao;
import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.interfaces.OnStartListener;
import com.zalrolix.android.util.PathUtil;
import com.zalrolix.android.util.TimeUtil;
import com.zalrolix.android.util.Util;
import com.torberia.android.R;
import com.torberia.android.adapter.NewBeverageAdapter;
import com.torberia.android.db.DBCalls;
import com.torberia.android.fragment.abstracts.AAnalyticsFragment;
import com.torberia.android.interfaces.AddDrinkListener;
import com.torberia.android.interfaces.GotDbHelper;
import com.torberia.android.interfaces.GotParseUser;
import com.torberia.android.interfaces.OnBeveragesChangeListener;
import com.torberia.android.model.Beverage;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.ui.view.DotsView;
import com.torberia.android.util.LogUtil;
import com.torberia.android.util.UserUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BeveragesFragment extends AAnalyticsFragment {

	// Constants
	public static final String BUNDLE_USER_ID = "user_id";

	/**
	 * Also used as the first segment of the log tags built with PathUtil.
	 */
	public static final String BASIC_TAG = BeveragesFragment.class.getName();

	// Passed vars
	private String mUserId;

	// Variables
	private GotDbHelper mGotDbHelper;

	private OnBeveragesChangeListener mOnBevsChangeListener;

	private AddDrinkListener mAddDrinkListener;
	private GotParseUser mGotUser;

	/**
	 * Null until the first load finishes; the receiver checks for this, and the buttons stay
	 * hidden until the adapter is set.
	 */
	private NewBeverageAdapter mAdapter;

	private FragmentReceiver mFragmentReceiver;

	// Views
	private ViewPager vp;

	private ProgressBar pb;
	private LinearLayout llButtons;
	private Button btnAdd;
	private DotsView dotsView;
	private ImageButton iBtnEdit;

	private ProgressDialog pd;

	public static BeveragesFragment getInstance(String userId) {
		BeveragesFragment fragment = new BeveragesFragment();
		Bundle b = new Bundle();
		b.putString(BUNDLE_USER_ID, userId);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_beverages, container,
				false);
		// obtain layout reference
		vp = (ViewPager) view.findViewById(R.id.vp_fragment_beverages);
		pb = (ProgressBar) view.findViewById(R.id.pb_fragment_beverages);
		llButtons = (LinearLayout) view
				.findViewById(R.id.ll_fragment_beverages_buttons);
		btnAdd = (Button) view.findViewById(R.id.btn_fragment_beverages_add);
		dotsView = (DotsView) view
				.findViewById(R.id.dots_fragment_beverages);
		iBtnEdit = (ImageButton) view
				.findViewById(R.id.i_btn_fragment_beverages_edit);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mGotDbHelper = (GotDbHelper) activity;
			mOnBevsChangeListener = (OnBeveragesChangeListener) activity;
			mAddDrinkListener = (AddDrinkListener) activity;
			// The host activity must implement all four interfaces; a failed cast is rethrown with
			// a message naming each one.
			mGotUser = (GotParseUser) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement " + GotDbHelper.class.getName() + " and "
					+ OnBeveragesChangeListener.class.getName() + " and "
					+ AddDrinkListener.class.getName() + " and "
					+ GotParseUser.class.getName());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String TAG = PathUtil.buildPath(new String[] { BASIC_TAG, "onActivityCreated" });
		LogUtil.log(Log.INFO, TAG, "is called");

		// registerReceiver needs the receiver made in initVariables, and loading comes last so the
		// pager and dots are set up before data arrives.
		initArguments();
		initVariables();
		setUISettings();
		registerReceiver();
		initListeners();

		loadMostRecentBeverages();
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

	private void setUISettings() {
		// Passing true makes the pager draw pages from last to first, as this transformer expects.
		vp.setPageTransformer(true, new ViewPager.PageTransformer() {
			private static final float MIN_SCALE = 0.85f;
			private static final float MIN_ALPHA = 0.5f;

			@Override
			public void transformPage(View view, float position) {
				int pageWidth = view.getWidth();
				int pageHeight = view.getHeight();

				// position is the page's offset from the center in page widths: 0 is centered, and
				// -1 and 1 are one full page to either side.
				if (position < -1) { // [-Infinity,-1)
					// This page is way off-screen to the left.
					view.setAlpha(0);

				} else if (position <= 1) { // [-1,1]
					// Modify the default slide transition to shrink the page as
					// well
					float scaleFactor = Math.max(MIN_SCALE, 1 - Math
							.abs(position));
					float vertMargin = pageHeight * (1 - scaleFactor) / 2;
					float horzMargin = pageWidth * (1 - scaleFactor) / 2;
					// The shrunken page is pulled back toward the center by its horizontal margin
					// less half the vertical one, from whichever side it sits on.
					if (position < 0) {
						view.setTranslationX(horzMargin - vertMargin / 2);
					} else {
						view.setTranslationX(-horzMargin + vertMargin / 2);
					}

					// Scale the page down (between MIN_SCALE and 1)
					view.setScaleX(scaleFactor);
					view.setScaleY(scaleFactor);

					// Fade the page relative to its size.
					view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
							/ (1 - MIN_SCALE) * (1 - MIN_ALPHA));

				} else { // (1,+Infinity]
					// This page is way off-screen to the right.
					view.setAlpha(0);
				}
			}
		});

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {
				// Keeps the dot indicator in step with the page the user settles on.
				dotsView.setSelectedPosition(pos);
			}
		});
	}

	private void loadMostRecentBeverages() {
		// Asks for the user's beverages from 12 hours ago on, passing the "timestamp" column name.
		// While this runs, the pager, dots and buttons are hidden behind the progress bar, so no
		// button can reach mAdapter before it exists.
		DBCalls.getAllUniqueRecentBeveragesInBackground(getActivity(),
				mGotDbHelper.getDbHelper(), mUserId,
				TimeUtil.getTimeAgoInMillis(Calendar.HOUR_OF_DAY, 12), -1L, "timestamp", false,
				new OnStartListener() {

					@Override
					public void onStart() {
						vp.setVisibility(View.GONE);
						dotsView.setVisibility(View.GONE);
						llButtons.setVisibility(View.GONE);
						pb.setVisibility(View.VISIBLE);
					}
				}, new OnEndListener<ArrayList<Beverage>>() {

					@Override
					public void onEndListener(ArrayList<Beverage> beverages) {
						setAdapter(beverages);
						pb.setVisibility(View.GONE);
						vp.setVisibility(View.VISIBLE);
						dotsView.setVisibility(View.VISIBLE);
						llButtons.setVisibility(View.VISIBLE);
					}
				});
	}

	private void setAdapter(List<Beverage> items) {
		// A new adapter starts on page 0, so the dot count and selection are reset to match it.
		dotsView.setDots(items.size());
		dotsView.setSelectedPosition(0);

		mAdapter = new NewBeverageAdapter(getActivity(), items,
				getUserFluidUnit());
		vp.setAdapter(mAdapter);
	}

	private FluidUnitEnum getUserFluidUnit() {
		return UserUtil.getFluidUnit(UserUtil.getOfficialUnitsSystem(mGotUser.getParseUser()));
	}

	private void initListeners() {
		iBtnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AddDrinkFragment reads this beverage from its arguments and works on the result
				// of toCopy(), with its id set to 0.
				Beverage beverage = mAdapter.getItem(vp.getCurrentItem());
				AddDrinkFragment.showFragment(getFragmentManager(), beverage);
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-adds the drink on the current page as a new entry stamped with the present
				// time. The adapter is not touched here; onNewDrinkAdded updates it when the
				// add-drink broadcast arrives.
				final Beverage copy = mAdapter
						.getItem(vp.getCurrentItem())
						.toCopy();
				copy.setTimestamp(System.currentTimeMillis());
				copy.generateUniqueId();

				// Add to db
				copy.runCreateOrUpdateTask(getActivity(),
						mGotDbHelper.getDbHelper(), new OnStartListener() {

							@Override
							public void onStart() {
								showProgressDialog(getString(R.string.progress_add_drink));
							}
						}, new OnEndListener<Dao.CreateOrUpdateStatus>() {

							@Override
							public void onEndListener(
									Dao.CreateOrUpdateStatus status) {
								hideProgressDialog();
								// Only a created row counts as success. On success,
								// saveEventuallyParseObject runs and the copy goes to the
								// listener; otherwise a failure message is shown.
								if (status.isCreated()) {
									copy.saveEventuallyParseObject();
									Util.showNotification(
											getActivity(),
											getString(R.string.msg_success_add_drink));
									mAddDrinkListener.onAddDrink(copy);
								} else {
									Util.showNotification(getActivity(),
											getString(R.string.msg_failed));
								}
							}
						});
			}
		});
	}

	private void registerReceiver() {
		LocalBroadcastManager lbm = LocalBroadcastManager
				.getInstance(getActivity());
		// The same receiver is registered under two filters, one per action, and
		// unregisterReceiver removes both registrations at once.
		lbm.registerReceiver(mFragmentReceiver, new IntentFilter(
				"local_broadcast_message_add_drink"));
		lbm.registerReceiver(mFragmentReceiver, new IntentFilter(
				"local_broadcast_message_changed_user_settings"));
	}

	private void unregisterReceiver() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mFragmentReceiver);
	}

	private void onNewDrinkAdded(Beverage beverage) {
		String TAG = PathUtil.buildPath(new String[] { BASIC_TAG, "onNewDrinkAdded" });
		LogUtil.log(Log.INFO, TAG, beverage.toLog());
		// Broadcasts that arrive before the first load has built the adapter are ignored.
		if (mAdapter != null) {
			mAdapter.replaceAtTop(beverage);
			// Setting the adapter again rebuilds the pages and returns the pager to page 0, which
			// the dot selection then mirrors. The activity then receives the adapter's updated
			// list.
			vp.setAdapter(mAdapter);
			dotsView.setSelectedPosition(0);
			mOnBevsChangeListener.onBeveragesChange(mAdapter.getBevs());
		}
	}

	private void showProgressDialog(String msg) {
		// Created on first use and reused afterwards; only the message changes between shows.
		if (pd == null) {
			pd = new ProgressDialog(getActivity());
			pd.setIndeterminate(true);
		}
		pd.setMessage(msg);
		pd.show();
	}

	private void hideProgressDialog() {
		// Does nothing if the dialog was never created or is already hidden.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	private class FragmentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are skipped while the fragment is detached, since both handlers use its
			// views and activity.
			if (!isDetached()) {
				String action = intent.getAction();
				if (action.equals("local_broadcast_message_add_drink")) {
					// The new beverage comes as a Parcelable extra under
					// "local_broadcast_bundle_beverage".
					Beverage beverage = intent.getExtras().getParcelable(
							"local_broadcast_bundle_beverage");
					onNewDrinkAdded(beverage);
				} else if (action
						.equals("local_broadcast_message_changed_user_settings")) {
					if (mAdapter != null) {
						// A settings change can switch the user's units system, so the adapter is
						// given the freshly read fluid unit and told to redraw.
						mAdapter.setFluidUnit(getUserFluidUnit());
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
