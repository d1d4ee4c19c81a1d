/*
 * The asset font is loaded once, when the span is made. The paint gets it both when the text is
 * measured and when it is drawn, so the measured widths fit the drawn glyphs.
 */
package com.zenvifen.formulas.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets a font from the assets folder on the text it spans.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
	private final Typeface mTypeface;

	public CustomTypefaceSpan(Context context, String assetFont) {
		mTypeface = Typeface.createFromAsset(context.getAssets(), assetFont);
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.setTypeface(mTypeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		paint.setTypeface(mTypeface);
	}
}
