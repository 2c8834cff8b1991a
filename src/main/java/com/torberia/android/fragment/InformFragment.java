/*
 * Shows a full-screen dialog with a coloured circle, an optional icon and an optional message, and
 * dismisses it by itself after a given number of seconds. Callers go through showFragment, which
 * swaps out any dialog already shown under BASIC_TAG. getInstance stores the settings as
 * arguments, and onActivityCreated reads them back before filling the views and starting the
 * timer. If the timer fires while the dialog is not resumed, mIsTimeUp records it and onResume
 * performs the dismiss later.
 */
package com.torberia.android.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrolix.android.util.TimeUtil;
import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class InformFragment extends DialogFragment {
	public static final String BASIC_TAG = InformFragment.class.getName(); 
	private static final String BUNDLE_DISMISS_SECONDS = "dismiss_seconds";
	private static final String BUNDLE_BG_COLOR_RES_ID = "bg_color_res_id";
	private static final String BUNDLE_ICON_RES_ID = "icon_res_id";
	private static final String BUNDLE_MESSAGE = "message";
	
	private int mDismissSeconds;
	private int mBgColorResId;
	private int mIconResId;
	private String mMessage;
	/**
	 * Set on the main thread when the timer expires while the fragment is added but not resumed,
	 * and checked in onResume.
	 */
	private boolean mIsTimeUp;
	
	private CircledImageView civ;
	private ImageView ivIcon;
	private TextView tvMsg;
	
    public static InformFragment getInstance(
    								int dismissSeconds, 
    								int bgColorResId,
    								int iconResId, 
    								String message) {
    	InformFragment fragment = new InformFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_DISMISS_SECONDS, dismissSeconds);
        args.putInt(BUNDLE_BG_COLOR_RES_ID, bgColorResId);
        args.putInt(BUNDLE_ICON_RES_ID, iconResId);
        args.putString(BUNDLE_MESSAGE, message);
        fragment.setArguments(args);
    	
    	return fragment ;
    }
    
    /**
     * Check if the dialog is already created first and 
     * clear them all before create the new one
     * 
     * @param fragManager
     */
	public static void showFragment(
			FragmentManager fragManager, 
			int dismissSeconds, 
			int bgColorResId, 
			int iconResId, 
			String message) {
		// The previous dialog under BASIC_TAG is removed in the same transaction that shows the
		// new one, and show commits that transaction; addToBackStack puts the change on the back
		// stack so Back reverts it.
		FragmentTransaction ft = fragManager.beginTransaction();
		InformFragment prev = (InformFragment) fragManager.findFragmentByTag(BASIC_TAG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		
	    InformFragment f = InformFragment.getInstance(dismissSeconds, bgColorResId, iconResId, message);
	    f.show(ft, BASIC_TAG);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be set here, before the dialog is created, for the title bar to be
		// dropped.
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Holo_Light_Dialog);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_inform, container, false);
		this.civ = (CircledImageView) view.findViewById(R.id.civ_fragment_inform);
		this.tvMsg = (TextView) view.findViewById(R.id.tv_fragment_inform_message);
		this.ivIcon = (ImageView) view.findViewById(R.id.iv_fragment_inform_icon);
        return view ;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Window win = getDialog().getWindow();		
		// The window fills the screen with a transparent background, so only the layout's own
		// content, such as the circle, is visible.
		win.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		win.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| LayoutParams.SOFT_INPUT_ADJUST_PAN);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		
		initArguments();
		setData();
		
		// The delay is given in seconds and converted to milliseconds, so 3 gives 3000 ms. The
		// task ends its Timer thread and hands over to the main thread, which skips dismiss once
		// the fragment is no longer added, as when a newer dialog has replaced it. While the
		// screen is paused its state may be saved, so the dismiss waits for onResume.
		final Activity activity = getActivity();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isResumed()) {
							dismiss();
						} else if (isAdded()) {
							mIsTimeUp = true;
						}
					}
				});
			}
		}, this.mDismissSeconds * TimeUtil.ONE_SECOND_IN_MILLIS);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Finishes a dismiss that the timer deferred while the dialog was paused.
		if (mIsTimeUp) {
			dismiss();
		}
	}

	private void initArguments() {
		Bundle b = getArguments();
		this.mDismissSeconds = b.getInt(BUNDLE_DISMISS_SECONDS);
		this.mBgColorResId = b.getInt(BUNDLE_BG_COLOR_RES_ID);
		this.mIconResId = b.getInt(BUNDLE_ICON_RES_ID);
		this.mMessage = b.getString(BUNDLE_MESSAGE);
	}
	
	@SuppressWarnings("deprecation")
	private void setData(){
		// The colour argument is a resource id, resolved to a colour value here; the
		// SuppressWarnings covers the deprecated getColor overload.
		this.civ.setCircleColor(getResources().getColor(this.mBgColorResId));
		// When the message is skipped, the TextView keeps whatever text the layout gives it.
		if(TypeUtil.isStringNotNull(this.mMessage)){
			this.tvMsg.setText(this.mMessage);
		}
		// a negative id means no icon
		if(this.mIconResId > -1){
			this.ivIcon.setImageResource(this.mIconResId);
		}
	}
}
