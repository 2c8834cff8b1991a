/*
 * Contract for objects that can supply a Picasso image loader.
 */
package com.torberia.android.interfaces;

import com.squareup.picasso.Picasso;

public interface GotPicasso {
	Picasso getPicasso();
}
