/*
 * A single tappable page in the beverage grid that opens ChangeBeverageActivity for its beverage
 * and forwards the beverage picked there to the hosting activity. The beverage travels in the
 * fragment arguments set by getInstance and is read back in onActivityCreated, after onCreateView
 * has found the tappable frame, so the click listener can launch the activity with it. The host
 * must implement OnBeverageSelectedListener, which onAttach enforces.
 */
package com.torberia.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torberia.android.R;
import com.torberia.android.interfaces.OnBeverageSelectedListener;
import com.torberia.android.screen.ChangeBeverageActivity;
import com.torberia.android.shared.model.SharedBeverage;

public class ActionBeverageFragment extends Fragment {
	private static final String BUNDLE_BEVERAGE = "beverage";
	private static final int REQUEST_BEVERAGE = 1001;
	
	private SharedBeverage mBev;
	private OnBeverageSelectedListener mOnBevSelListener;
	
	private FrameLayout flAction;
	
	public static ActionBeverageFragment getInstance(SharedBeverage beverage){			
		ActionBeverageFragment fragment = new ActionBeverageFragment();
		Bundle args = new Bundle();
		args.putParcelable(BUNDLE_BEVERAGE, beverage);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_action_beverage, container, false);
		this.flAction = (FrameLayout) view.findViewById(R.id.fl_fragment_action_beverage);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initArguments();
		initListeners();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// A failing cast is rethrown with the activity's name in the message, so a host
			// lacking the interface fails as soon as the fragment attaches.
			this.mOnBevSelListener = (OnBeverageSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
						activity.toString()
								+ " must implement "
								+ OnBeverageSelectedListener.class
										.getName());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		// Only a reply that reuses REQUEST_BEVERAGE as its result code is handled, reading the
		// chosen beverage under the same "beverage" key; any other reply, including a cancelled
		// screen, is ignored.
		if(requestCode == REQUEST_BEVERAGE && resultCode == REQUEST_BEVERAGE){
			SharedBeverage bev = data.getExtras().getParcelable(BUNDLE_BEVERAGE);
			this.mOnBevSelListener.onBeverageSelect(bev);
		}
	}
	
	private void initArguments(){
		this.mBev = getArguments().getParcelable(BUNDLE_BEVERAGE);
	}
	
	private void initListeners(){
		this.flAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoChangeBeverageActivity();
			}
		});
	}
	
	private void gotoChangeBeverageActivity(){
		startActivityForResult(
				ChangeBeverageActivity.getIntent(getActivity(), mBev), 
				REQUEST_BEVERAGE);
	}
	
}
