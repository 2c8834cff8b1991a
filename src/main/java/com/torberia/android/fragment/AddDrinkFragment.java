/*
 * Shows a full-screen dialog where a beverage's alcohol percentage and quantity can be edited and
 * saved as a new drink entry. A static helper opens it with the beverage as a Parcelable argument.
 * onAttach takes the database helper, the add listener and the user from the host activity, and
 * onActivityCreated reads the argument and fills the fields in the user's fluid unit. Saving
 * validates and parses both fields, then runs a background create-or-update task. When a row is
 * created, the task's end listener notifies the listener and closes the dialog.
 */
package com.torberia.android.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.interfaces.OnStartListener;
import com.zalrolix.android.util.TypeUtil;
import com.zalrolix.android.util.Util;
import com.torberia.android.R;
import com.torberia.android.adapter.CustomSpinnerAdapter;
import com.torberia.android.calculator.BACCalculator;
import com.torberia.android.fragment.abstracts.AAnalyticsDialogFragment;
import com.torberia.android.interfaces.AddDrinkListener;
import com.torberia.android.interfaces.GotDbHelper;
import com.torberia.android.interfaces.GotParseUser;
import com.torberia.android.model.Beverage;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.util.UserUtil;

public class AddDrinkFragment extends AAnalyticsDialogFragment {

	// Constants
	private static final String BUNDLE_BEVERAGE = "beverage";

	/**
	 * Used both as the transaction tag and to find an instance that is already shown in
	 * showFragment.
	 */
	public static final String BASIC_TAG = AddDrinkFragment.class.getName();

	// Passed vars
	private Beverage beverage;
	private CustomSpinnerAdapter<CharSequence> mFluidUnitAdapter;

	// Variables
	private GotDbHelper mGotDbHelper;

	private AddDrinkListener mAddDrinkListener;

	private GotParseUser mGotUser;

	// Views
	private EditText etPercentAlc;

	private EditText etFluid;

	private TextView tvFluidUnit;
	private Button btnAddDrink;
	private Button btnNormalValues;

	private ImageView ivClose;

	private ProgressDialog pd;

	/**
	 * The beverage travels as a Parcelable argument so it is restored with the fragment;
	 * initArguments reads it back.
	 */
	public static AddDrinkFragment getInstance(Beverage beverage) {
		AddDrinkFragment fragment = new AddDrinkFragment();
		Bundle b = new Bundle();
		b.putParcelable(BUNDLE_BEVERAGE, beverage);
		fragment.setArguments(b);
		return fragment;
	}

	public static void showFragment(FragmentManager fragManager,
			Beverage beverage) {
		FragmentTransaction ft = fragManager.beginTransaction();
		// Any dialog already shown under the same tag is removed in the same transaction, so this
		// helper never stacks two of these dialogs.
		Fragment prev = fragManager.findFragmentByTag(BASIC_TAG);
		if (prev != null) {
			ft.remove(prev);
		}
		// Putting the transaction on the back stack lets the back key pop it, which removes the
		// dialog.
		ft.addToBackStack(null);
		DialogFragment newFragment = getInstance(beverage);
		newFragment.show(ft, BASIC_TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar; onActivityCreated later stretches the window to full screen with a
		// transparent background.
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_drink, container,
				false);
		// obtain layout reference
		etPercentAlc = (EditText) view
				.findViewById(R.id.et_fragment_add_drink_percent_alc);
		etFluid = (EditText) view.findViewById(R.id.et_fragment_add_drink_fluid);
		tvFluidUnit = (TextView) view
				.findViewById(R.id.tv_fragment_add_drink_fluid_unit);
		btnAddDrink = (Button) view
				.findViewById(R.id.btn_fragment_add_drink_add_drink);
		btnNormalValues = (Button) view
				.findViewById(R.id.btn_fragment_add_drink_normal_values);
		ivClose = (ImageView) view
				.findViewById(R.id.iv_fragment_add_drink_close);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The dialog window exists only after onCreateView, so its size, keyboard mode and
		// background are set here. It fills the screen, the soft keyboard starts hidden, and the
		// window pans instead of resizing when the keyboard opens.
		Window window = getDialog().getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		// Order matters: beverage must be read before setValues uses it, and pd must exist before
		// a click on the add button can reach addDrink.
		initArguments();
		initExtraUI();
		initListeners();

		setValues(beverage.getPercentAlc(), beverage.getFluidValue(),
				beverage.getFluidUnit());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement all three interfaces; a failing cast is rethrown
			// with a message naming them. mGotUser must be set before onActivityCreated, because
			// setValues asks for the user's fluid unit.
			mGotDbHelper = (GotDbHelper) activity;
			mAddDrinkListener = (AddDrinkListener) activity;
			mGotUser = (GotParseUser) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement " + GotDbHelper.class.getName() + " and "
					+ AddDrinkListener.class.getName() + " and "
					+ GotParseUser.class.getName());
		}
	}

	private void initArguments() {
		// The dialog works on the result of toCopy(), not on the argument object, and that
		// result's id is set to 0 before it can be saved.
		beverage = ((Beverage) getArguments().getParcelable(BUNDLE_BEVERAGE)).toCopy();
		beverage.setId(0L);
	}

	private void initExtraUI() {
		pd = new ProgressDialog(getActivity());
		pd.setIndeterminate(true);
		// Neither the back key nor a touch outside dismisses it; only the end listener in addDrink
		// closes it.
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_add_drink));
	}

	private void initListeners() {
		btnNormalValues.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restores the defaults of the beverage's type, passing them through setValues so
				// they are scaled and converted like the initial values.
				BeverageType type = beverage.getType();
				setValues(type.getPercentAlc(), type.getFluidValue(),
						type.getFluidUnit());
			}
		});

		btnAddDrink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addDrink();
			}

		});

		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void setValues(double percentAlc, double fluidValue,
			FluidUnitEnum fluidUnit) {
		// Percent is held as a fraction and shown times 100, so 0.05 appears as 5. The quantity is
		// converted from the given unit into the user's unit, which also labels the field, so the
		// shown number always matches getUserFluidUnit.
		final FluidUnitEnum userUnit = getUserFluidUnit();
		setDoubleValue(etPercentAlc, percentAlc * 100);
		setDoubleValue(etFluid, BACCalculator.fluidConversion(fluidUnit, userUnit, fluidValue));
		tvFluidUnit.setText(getString(userUnit.getNameResId()));
	}

	private void setDoubleValue(EditText et, double value) {
		et.setText(TypeUtil.getNicelyStringDouble(value));
	}

	/**
	 * Both fields must be non-empty numbers. Because of the short-circuit, only the first empty field
	 * triggers a notification.
	 */
	private void addDrink() {
		final Activity activity = getActivity();
		// Check validation
		if (TypeUtil.isEditTextNonEmptyAndShowNotif(
				activity,
				etPercentAlc,
				getString(R.string.msg_field_cant_be_empty).replaceFirst(
						"_FIELD", getString(R.string.hint_percent_alcohol)),
				false)
				&& TypeUtil.isEditTextNonEmptyAndShowNotif(
						activity,
						etFluid,
						getString(R.string.msg_field_cant_be_empty)
								.replaceFirst("_FIELD",
										getString(R.string.hint_qunatity)),
						false)) {

			// Set values to beverage. Text such as "." alone is not empty but is no number.
			try {
				// Reverses the display scaling, so typing 5 stores 0.05. If the percent parses but
				// the quantity does not, the beverage already holds the new percent while nothing
				// is saved.
				beverage.setPercentAlc(Double.valueOf(etPercentAlc.getText()
						.toString()) / 100);
				beverage.setFluidValue(Double.valueOf(etFluid.getText().toString()));
			} catch (NumberFormatException e) {
				Util.showNotification(activity, getString(R.string.msg_not_a_number));
				return;
			}
			// The quantity was typed in the user's unit, so that unit is stored with it instead of
			// the beverage's previous unit.
			beverage.setFluidUnit(getUserFluidUnit());
			beverage.setTimestamp(System.currentTimeMillis());
			beverage.generateUniqueId();

			// Add to db
			beverage.runCreateOrUpdateTask(activity, mGotDbHelper.getDbHelper(),
					new OnStartListener() {

						@Override
						public void onStart() {
							pd.show();
						}
					}, new OnEndListener<Dao.CreateOrUpdateStatus>() {

						@Override
						public void onEndListener(Dao.CreateOrUpdateStatus status) {
							pd.dismiss();
							// Only a newly created row counts as success. An update status or a
							// failure shows the failed message and leaves the dialog open for
							// another try.
							if (status.isCreated()) {
								beverage.saveEventuallyParseObject();
								Util.showNotification(activity,
										getString(R.string.msg_success_add_drink));
								// The listener receives the saved object before the dialog closes.
								mAddDrinkListener.onAddDrink(beverage);
								dismiss();
							} else {
								Util.showNotification(activity,
										getString(R.string.msg_failed));
							}
						}
					});
		}
	}

	private FluidUnitEnum getUserFluidUnit() {
		// The unit follows the official units system of the current Parse user. It is read on each
		// call, so a settings change takes effect the next time values are set or saved.
		return UserUtil.getFluidUnit(UserUtil.getOfficialUnitsSystem(mGotUser.getParseUser()));
	}
}
