/*
 * Shows one beverage on a grid page (an icon and a name taken from its type, its fluid amount with
 * unit, and its alcohol share as a percentage) and passes that beverage to the host activity when
 * the add button is pressed. getInstance stores the beverage in the fragment arguments, and
 * onCreateView finds the views. onActivityCreated then reads the argument, fills the views and
 * wires the button in that order, since setData and the listener both rely on mBev.
 */
package com.torberia.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.R;
import com.torberia.android.interfaces.OnBeverageSelectedListener;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.model.SharedBeverage;

public class BeverageFragment extends Fragment {
	private static final String BUNDLE_BEVERAGE = "beverage";
	
	private SharedBeverage mBev;
	private OnBeverageSelectedListener mOnBevSelListener;
	
	private ImageView iv;
	private TextView tvName;
	private TextView tvFluid;
	private TextView tvAlcPercent;
	private Button btnAdd;
	
	public static BeverageFragment getInstance(SharedBeverage beverage){			
        BeverageFragment fragment = new BeverageFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_BEVERAGE, beverage);
		fragment.setArguments(args);
        return fragment;
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beverage, container, false);
        this.iv = (ImageView) view.findViewById(R.id.iv_fragment_beverage_icon);
        this.tvName = (TextView) view.findViewById(R.id.tv_fragment_beverage_name);
        this.tvFluid = (TextView) view.findViewById(R.id.tv_fragment_beverage_fluid);
        this.tvAlcPercent = (TextView) view.findViewById(R.id.tv_fragment_beverage_alc_percent);
        this.btnAdd = (Button) view.findViewById(R.id.btn_fragment_beverage_add);
        
        return view;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initArguments();
		setData();
		initListeners();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The host activity receives every add press, so it has to implement
			// OnBeverageSelectedListener; otherwise attaching fails with a ClassCastException
			// naming the activity.
			this.mOnBevSelListener = (OnBeverageSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
						activity.toString()
								+ " must implement "
								+ OnBeverageSelectedListener.class
										.getName());
		}
	}
	
	private void initArguments(){
		this.mBev = getArguments().getParcelable(BUNDLE_BEVERAGE);
	}
	
	private void setData(){
		final Activity activity = getActivity();
		BeverageType type = this.mBev.getType();
		this.iv.setImageResource(type.getIconResId());
		// The label comes from the beverage type's string resource, so beverages of the same type
		// show the same name.
		this.tvName.setText(type.getStringResId());
		this.tvFluid.setText(
				TypeUtil.getNicelyStringDouble(this.mBev.getFluidValue()) + " " + activity.getString(this.mBev.getFluidUnit().getNameResId())
				);
		// The stored share is scaled by 100 before formatting: 0.05 becomes 5.0, and the text is
		// that number as TypeUtil formats it followed by "%".
		this.tvAlcPercent.setText(TypeUtil.getNicelyStringDouble(this.mBev.getPercentAlc() * 100.0) + "%");
	}
	
	private void initListeners(){
		this.btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnBevSelListener.onBeverageSelect(mBev);
			}
		});
	}
	
}
