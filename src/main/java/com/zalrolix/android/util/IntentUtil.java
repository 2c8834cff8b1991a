package com.zalrolix.android.util;

import android.content.Intent;

public class IntentUtil {

	/**
	 * A plain-text ACTION_SEND intent carrying the text and subject, for any app that shares.
	 */
	public static Intent getShareIntent(String text, String subject) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		return intent;
	}

}
