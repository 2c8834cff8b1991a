/*
 * Shows a title above a message on one page: getInstance stores both strings in the fragment's
 * arguments, and onCreateView reads them back into the two text views of the inflated layout.
 */
package com.torberia.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberia.android.R;

/**
 * Page that shows a title above a message, such as the not-logged-in page of the watch grid.
 */
public class MessageFragment extends Fragment {
	private static final String BUNDLE_TITLE = "title";
	private static final String BUNDLE_MESSAGE = "message";
	
	/**
	 * The strings go in the arguments Bundle rather than in fields, because the platform restores
	 * a recreated fragment's arguments but builds it with the no-argument constructor.
	 */
	public static MessageFragment getInstance(String title, String message){
		MessageFragment fragment = new MessageFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_TITLE, title);
		args.putString(BUNDLE_MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		Bundle b = getArguments();
		((TextView) view.findViewById(R.id.tv_fragment_message_title)).setText(b.getString(BUNDLE_TITLE));
		((TextView) view.findViewById(R.id.tv_fragment_message_text)).setText(b.getString(BUNDLE_MESSAGE));
		return view;
	}
	
}
