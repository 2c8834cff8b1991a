package com.torberia.android.shared.util;

import android.content.Context;
import android.graphics.Typeface;

import com.torberia.android.shared.enums.TypefaceEnum;

import java.util.HashMap;
import java.util.Map;

public class TypefaceUtil {

	/**
	 * Each font is read from assets once and then reused.
	 */
	private static final Map<TypefaceEnum, Typeface> cache = new HashMap<TypefaceEnum, Typeface>();

	/**
	 * If the asset cannot be loaded, Typeface.DEFAULT is returned (and not kept), as CustomButton
	 * does.
	 */
	public static synchronized Typeface getTypeface(Context context, TypefaceEnum typefaceEnum) {
		Typeface typeface = cache.get(typefaceEnum);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), typefaceEnum.getAssetFilePath());
				cache.put(typefaceEnum, typeface);
			} catch (Exception e) {
				e.printStackTrace();
				typeface = Typeface.DEFAULT;
			}
		}
		return typeface;
	}

}
