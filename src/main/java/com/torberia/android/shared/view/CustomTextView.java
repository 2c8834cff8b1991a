/*
 * Applies a custom font to a text view: the constructor reads the optional typeface attribute,
 * maps its key to a TypefaceEnum and sets the cached Typeface from TypefaceUtil.
 */
package com.torberia.android.shared.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torberia.android.shared.R;
import com.torberia.android.shared.enums.TypefaceEnum;
import com.torberia.android.shared.util.TypefaceUtil;

/**
 * TextView in the font that the Text typeface attribute names, IDEALIST_SANS_OTF without one.
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		this(context, null);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypefaceEnum typefaceEnum = TypefaceEnum.IDEALIST_SANS_OTF;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Text);
			if (a.hasValue(R.styleable.Text_typeface)) {
				// The fallback 1 is never used after hasValue; a key with no matching enum still
				// ends up as IDEALIST_SANS_OTF through findByKey.
				typefaceEnum = TypefaceEnum.findByKey(a.getInteger(R.styleable.Text_typeface, 1));
			}
			a.recycle();
		}

		setIncludeFontPadding(false);
		setTypeface(TypefaceUtil.getTypeface(context, typefaceEnum));
	}
}
