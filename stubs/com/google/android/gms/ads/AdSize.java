// Stand-in for the Google Mobile Ads SDK's AdSize: only the smart banner, whose height follows
// the display.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}

	// 32dp on a screen at most 400dp high, 50dp up to 720dp, 90dp above that
	public int getHeightInPixels(Context context) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final float screenHeightDp = metrics.heightPixels / metrics.density;
		final int heightDp = screenHeightDp <= 400 ? 32 : (screenHeightDp <= 720 ? 50 : 90);
		return (int) (heightDp * metrics.density + 0.5f);
	}
}
