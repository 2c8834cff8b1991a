/*
 * Lets a type save itself into, and restore itself from, an Android Bundle.
 */
package com.torberia.android.shared.interfaces;

import android.os.Bundle;

public interface BundleCompatible {
	public void fromBundle(Bundle bundle);
	
	public Bundle toBundle();
}
