/*
 * Button that draws its text in a typeface loaded from assets. The typeface is chosen by the Text
 * styleable's typeface attribute and falls back to IDEALIST_SANS_OTF when there are no attributes
 * or no such value. Font padding is turned off.
 */
package com.torberia.android.shared.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.torberia.android.shared.R;
import com.torberia.android.shared.enums.TypefaceEnum;

public class CustomButton extends Button {
	/**
	 * Kept so setTypeface can reach the assets after construction.
	 */
	private Context context;

	public CustomButton(Context context) {
		this(context, null);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray ta = null;
		if (attrs != null) {
			ta = context.obtainStyledAttributes(attrs, R.styleable.Text);
		}

		setIncludeFontPadding(false);
		setTypeface(ta);
		if (ta != null) {
			// Recycled only after setTypeface has finished reading it.
			ta.recycle();
		}
	}

	public void setTypeface(TypedArray a) {
		TypefaceEnum typefaceEnum;

		if (a != null) {
			if (a.hasValue(R.styleable.Text_typeface)) {
				// The default of 1 is never used, because hasValue was checked first.
				typefaceEnum = TypefaceEnum.findByKey(a.getInteger(R.styleable.Text_typeface, 1));
			} else {
				typefaceEnum = TypefaceEnum.IDEALIST_SANS_OTF;
			}
		} else {
			typefaceEnum = TypefaceEnum.IDEALIST_SANS_OTF;
		}

		setTypeface(typefaceEnum);
	}

	public void setTypeface(TypefaceEnum typefaceEnum) {
		Typeface typeface;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(), typefaceEnum.getAssetFilePath());
		} catch (Exception e) {
			e.printStackTrace();
			typeface = Typeface.DEFAULT;
		}

		setTypeface(typeface);
	}
}
