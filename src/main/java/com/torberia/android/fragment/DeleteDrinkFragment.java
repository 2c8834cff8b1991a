/*
 * Confirms and performs the deletion of one drink from a dialog. showFragment replaces any shown
 * instance and puts the beverage in the arguments. After the activity is created, the window is
 * sized, the beverage is read back and the buttons are wired. When delete is pressed with a
 * connection, the remote Parse record is removed first and the local row is deleted only after
 * that succeeds. Without a connection, the local row is deleted and a marker object built from the
 * beverage is saved. On success the host activity is told through DeleteDrinkListener and the
 * dialog closes.
 */
package com.torberia.android.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.interfaces.OnStartListener;
import com.zalrolix.android.model.APIResult;
import com.zalrolix.android.util.ConnectionUtil;
import com.zalrolix.android.util.PathUtil;
import com.zalrolix.android.util.TimeUtil;
import com.zalrolix.android.util.Util;
import com.torberia.android.R;
import com.torberia.android.fragment.abstracts.AAnalyticsDialogFragment;
import com.torberia.android.interfaces.DeleteDrinkListener;
import com.torberia.android.interfaces.GotDbHelper;
import com.torberia.android.model.Beverage;

public class DeleteDrinkFragment extends AAnalyticsDialogFragment {

	private static final String BUNDLE_BEVERAGE = "beverage";

	private GotDbHelper mGotDbHelper;

	private TextView tvMsg;
	private Button btnCancel;
	private Button btnDelete;

	private Beverage mBeverage;

	private ProgressDialog pd;
	private DeleteDrinkListener mDelDrinkListener;

	public static final String BASIC_TAG = DeleteDrinkFragment.class.getName();

	/**
	 * The beverage travels as a Parcelable in the arguments, so a recreated dialog can still read
	 * it.
	 */
	public static DeleteDrinkFragment getInstance(Beverage b) {
		DeleteDrinkFragment fragment = new DeleteDrinkFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable(BUNDLE_BEVERAGE, b);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Removing a previous instance under the same tag means a second call does not stack a second
	 * dialog. addToBackStack lets the back button pop the transaction and close the dialog.
	 */
	public static void showFragment(FragmentManager fragManager, Beverage b) {
		FragmentTransaction ft = fragManager.beginTransaction();
		DeleteDrinkFragment prev = (DeleteDrinkFragment)fragManager.findFragmentByTag(BASIC_TAG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		DeleteDrinkFragment next = DeleteDrinkFragment.getInstance(b);
		next.show(ft, BASIC_TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_delete_drink, container, false);
		tvMsg = (TextView)view.findViewById(R.id.tv_fragment_delete_drink_msg);
		btnCancel = (Button)view.findViewById(R.id.btn_fragment_delete_drink_cancel);
		btnDelete = (Button)view.findViewById(R.id.btn_fragment_delete_drink_delete);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getDialog() is available by this point. A full-size window with a transparent background
		// leaves only the inflated layout visible.
		Window window = getDialog().getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN | LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		// Order matters: setData reads mBeverage, which initArguments sets, and the delete click
		// shows pd, which initExtraUI creates.
		initArguments();
		initExtraUI();
		initListeners();
		setData();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mGotDbHelper = (GotDbHelper)activity;
			mDelDrinkListener = (DeleteDrinkListener)activity;
		} catch (ClassCastException cce) {
			throw new ClassCastException(activity.toString()
					 + " must implement " + GotDbHelper.class.getName()
					  + " and " + DeleteDrinkListener.class.getName());
		}
	}

	private void initArguments() {
		mBeverage = getArguments().getParcelable(BUNDLE_BEVERAGE);
	}

	private void initExtraUI() {
		// Not cancelable, so the user cannot close it while a delete runs. It is dismissed only on
		// a failure path or in onSuccessDelete.
		pd = new ProgressDialog(getActivity());
		pd.setIndeterminate(true);
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_delete_drink));
	}

	private void initListeners() {
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pd.show();
				// Online, the remote delete must succeed before the local row is touched. A failed
				// remote call leaves both copies in place and shows the server's error text.
				if (ConnectionUtil.hasConnection(getActivity())) {
					Beverage.deleteParseObjectInBackground(mBeverage.getUniqueId(), null, new OnEndListener<APIResult>() {

						@Override
						public void onEndListener(APIResult result) {
							if (result.isSuccessful()) {
								deleteDrinkFromDb(true);
							} else {
								pd.dismiss();
								Util.showLongNotification(getActivity(), result.getError());
							}
						}
					});
				} else {
					// Passing false makes the end callback write the local delete marker after the
					// row is removed.
					deleteDrinkFromDb(false);
				}
			}
		});
	}

	/**
	 * Deletes the local row. A rowsAffected of 0 means nothing was removed, so the progress dialog
	 * closes and the user is told the drink was not deleted.
	 */
	private void deleteDrinkFromDb(final boolean isDeletedFromParse) {
		String TAG = PathUtil.buildPath(BASIC_TAG, "deleteDrinkFromDb");
		mBeverage
			.runDeleteTask(getActivity(), mGotDbHelper.getDbHelper(),
							new OnStartListener() {
	
								@Override
								public void onStart() {
									pd.show();
								}
							}, new OnEndListener<Integer>() {

								@Override
								public void onEndListener(Integer rowsAffected) {
									if (rowsAffected > 0) {
										if (isDeletedFromParse) {
											onSuccessDelete();
										} else {
											// offline: keep a local delete marker to sync later
											mBeverage
												.toObjectForDelete()
												.runCreateOrUpdateTask(getActivity(), mGotDbHelper.getDbHelper(), null, new OnEndListener<Dao.CreateOrUpdateStatus>() {

													@Override
													public void onEndListener(Dao.CreateOrUpdateStatus status) {
														// onSuccessDelete runs whatever status the marker
														// write reports.
														onSuccessDelete();
													}
												});
										}
									} else {
										pd.dismiss();
										Util.showLongNotification(getActivity(), getString(R.string.msg_drink_is_not_deleted));
									}
								}
							});
	}

	private void onSuccessDelete() {
		pd.dismiss();
		Util.showNotification(getActivity(), getString(R.string.msg_drink_success_deleted));
		// The host activity gets the same beverage instance that was deleted, before the dialog is
		// dismissed.
		mDelDrinkListener.onDeleteDrink(mBeverage);
		dismiss();
	}

	private void setData() {
		// Fills the message with the drink type's display string and its time in the
		// full-date-without-seconds pattern.
		tvMsg.setText(getString(R.string.tv_fragment_delete_drink_msg, getString(mBeverage.getType().getStringResId()),
				TimeUtil.getFormatedDate(mBeverage.getTime(), TimeUtil.DATE_PATTERN_FULL_DATE_NO_SECONDS)));
	}
}
