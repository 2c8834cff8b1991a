/*
 * Lets the user edit weight, sex and units system for the ParseUser supplied by the host activity,
 * and saves them back to it. onActivityCreated fills the form from the user and installs the
 * listeners only afterwards. Switching the units system converts a positive typed weight into the
 * new unit and relabels it. save validates the weight, writes all three values through UserUtil,
 * queues a Parse save and tells the host through OnSettingsSaved.
 */
package com.torberia.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrolix.android.util.CompatibilityUtil;
import com.zalrolix.android.util.TypeUtil;
import com.zalrolix.android.util.Util;
import com.torberia.android.R;
import com.torberia.android.calculator.BACCalculator;
import com.torberia.android.fragment.abstracts.AAnalyticsFragment;
import com.torberia.android.interfaces.GotParseUser;
import com.torberia.android.interfaces.OnSettingsSaved;
import com.torberia.android.shared.enums.SexEnum;
import com.torberia.android.shared.enums.UnitsSystemEnum;
import com.torberia.android.shared.enums.WeightUnitEnum;
import com.torberia.android.util.UserUtil;
import com.parse.ParseUser;

public class UserSettingsFragment extends AAnalyticsFragment {
	public static final String BASIC_TAG = UserSettingsFragment.class.getName();
	
	private EditText etWeight;
	private Button btnSave;
	private TextView tvWeightUnit;
	private RadioGroup rGroupSex;
	private RadioGroup rGroupUS;
	private RadioButton rbSexMale;
	private RadioButton rbSexFemale;
	private RadioButton rbUnitsImerial;
	private RadioButton rbUnitsInternational;

	private GotParseUser mGotParseUser;
	
	public static UserSettingsFragment getInstance() {
		return new UserSettingsFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The host must implement GotParseUser; setDefaults and save read the user through it.
			mGotParseUser = (GotParseUser) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement " + GotParseUser.class.getName());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container,
				false);
		
		etWeight = (EditText) view.findViewById(R.id.et_fragment_settings_weight);
		tvWeightUnit = (TextView) view
				.findViewById(R.id.tv_fragment_settings_weight_unit);
		btnSave = (Button) view.findViewById(R.id.btn_fragment_settings_save);
		rGroupSex = (RadioGroup) view
				.findViewById(R.id.radio_group_fragment_settings_sex);
		rGroupUS = (RadioGroup) view
				.findViewById(R.id.radio_group_fragment_settings_units);
		rbSexMale = (RadioButton) view
				.findViewById(R.id.radio_btn_fragment_settings_sex_male);
		rbSexFemale = (RadioButton) view
				.findViewById(R.id.radio_btn_fragment_settings_sex_female);
		rbUnitsImerial = (RadioButton) view
				.findViewById(R.id.radio_btn_fragment_settings_units_imperial);
		rbUnitsInternational = (RadioButton) view
				.findViewById(R.id.radio_btn_fragment_settings_units_international);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Order matters: setDefaults checks the radio groups, and initListeners must come after
		// it, or that check would run the conversion listener on the weight just loaded.
		setUI();
		setDefaults();
		initListeners();
	}
	
	private void setUI() {
		// The four radio buttons get a left padding of R.dimen.padding_2 only when
		// CompatibilityUtil.isJellyBeanMR1() holds; otherwise they keep their layout padding.
		if (CompatibilityUtil.isJellyBeanMR1()) {
			int rbPadding = getResources().getDimensionPixelSize(R.dimen.padding_2);
			rbSexMale.setPadding(rbPadding, 0, 0, 0);
			rbSexFemale.setPadding(rbPadding, 0, 0, 0);
			rbUnitsImerial.setPadding(rbPadding, 0, 0, 0);
			rbUnitsInternational.setPadding(rbPadding, 0, 0, 0);
		}
	}
	
	private void setDefaults() {
		ParseUser currUser = mGotParseUser.getParseUser();
		setWeight(UserUtil.getOfficialUserWeight(currUser));
		// Any stored sex value other than the male index shows as female.
		rGroupSex
				.check(currUser.getInt("sex") == SexEnum.MALE.getIndex() ? R.id.radio_btn_fragment_settings_sex_male
						: R.id.radio_btn_fragment_settings_sex_female);
		// Any units system other than IMPERIAL checks the international button.
		rGroupUS
				.check(UserUtil.getOfficialUnitsSystem(currUser) == UnitsSystemEnum.IMPERIAL ? R.id.radio_btn_fragment_settings_units_imperial
						: R.id.radio_btn_fragment_settings_units_international);
		setWeightSelection();
	}
	
	private void setWeight(double weight) {
		etWeight.setText(TypeUtil.getNicelyStringDouble(weight));
	}
	
	private UnitsSystemEnum getCurrUnitsSystem() {
		// Anything other than the imperial button counts as international, including no checked
		// button (-1).
		return rGroupUS.getCheckedRadioButtonId() == R.id.radio_btn_fragment_settings_units_imperial ? UnitsSystemEnum.IMPERIAL
				: UnitsSystemEnum.INTERNATIONAL;
	}
	
	private WeightUnitEnum getCurrWeightUnit() {
		return UserUtil.getWeightUnit(getCurrUnitsSystem());
	}
	
	private void setWeightSelection() {
		tvWeightUnit.setText(getString(getCurrWeightUnit().getNameResId()));
	}
	
	/**
	 * Text such as "." alone is no weight and gives 0.
	 */
	private double parseWeight(String weightStr) {
		try {
			return Double.valueOf(weightStr);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void initListeners() {
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		
		// When this runs, the group already holds the new choice, so getCurrWeightUnit returns the
		// target unit and the typed value is taken to be in the other unit. For example, if the
		// new unit is KG, a typed 150 is converted from LBS to KG; otherwise it is converted from
		// KG to the new unit.
		rGroupUS.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String weightStr = etWeight.getText().toString();
				if (TypeUtil.isStringNotNull(weightStr)) {
					double weight = parseWeight(weightStr);
					// Zero, negative or unparsable values are left as typed, but the unit label
					// still follows the new system.
					if (weight > 0) {
						WeightUnitEnum currWeightUnit = getCurrWeightUnit();
						setWeight(BACCalculator.weightConversion(
								currWeightUnit == WeightUnitEnum.KG ? WeightUnitEnum.LBS
										: WeightUnitEnum.KG, currWeightUnit,
								weight));
					}
				}
				setWeightSelection();
			}
		});
	}
	
	/**
	 * There are three outcomes. If TypeUtil.isStringNotNull rejects the text, the
	 * field-can't-be-empty message is shown with "_FIELD" replaced by the weight hint. A weight of
	 * zero or less, or unparsable text, gets the must-be-bigger-than-zero message. Anything else
	 * is saved.
	 */
	private void save() {
		String weightStr = etWeight.getText().toString();
		if (TypeUtil.isStringNotNull(weightStr)) {
			double weight = parseWeight(weightStr);
			if (weight > 0) {
				// Sex is male only when the male button is checked, otherwise female; units follow
				// getCurrUnitsSystem.
				UserUtil.setValues(
						mGotParseUser.getParseUser(),
						weight,
						rGroupSex.getCheckedRadioButtonId() == R.id.radio_btn_fragment_settings_sex_male ? SexEnum.MALE
								: SexEnum.FEMALE, getCurrUnitsSystem());
				// saveEventually queues the write in the Parse SDK instead of waiting for it, so
				// the success message appears before the server has the data.
				mGotParseUser.getParseUser().saveEventually();
				// After the message the host is cast to OnSettingsSaved, so an activity without
				// that interface throws ClassCastException at this point.
				Util.showNotification(getActivity(),
						getString(R.string.msg_success_saved_settings));
				((OnSettingsSaved) getActivity()).onSettingsSaved();
			} else {
				Util.showNotification(getActivity(),
						getString(R.string.msg_weight_bigger_zero));
			}
		} else {
			Util.showNotification(
					getActivity(),
					getString(R.string.msg_field_cant_be_empty).replaceFirst(
							"_FIELD",
							getString(R.string.hint_weight)));
		}
	}
	
}
