/*
 * TextView that loads its typeface from an asset named by the fontName attribute. Every
 * constructor chains to the three-argument one, which does the work.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;

public class CustomFontTextView extends TextView {

	public CustomFontTextView(Context context) {
		this(context, null);
	}

	public CustomFontTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Layout editor previews skip asset loading and keep the default font.
		if (isInEditMode()) {
			return;
		}

		TypedArray a = context.getTheme()
								.obtainStyledAttributes(attrs, R.styleable.CustomAttributes, 0, 0);
		// The finally block recycles the TypedArray on every path, including the early return.
		try {
			// When fontName is unset, the default typeface stays.
			String fontName = a.getString(R.styleable.CustomAttributes_fontName);
			if (fontName == null) {
				return;
			}
			// fontName is a path inside the app's assets; if the file is missing, createFromAsset
			// throws.
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontName);
			setTypeface(tf);
		} finally {
			a.recycle();
		}
	}

}
