// Stand-in for the Google Mobile Ads SDK's AdView: a plain View as tall as its ad size. There is
// no ad server here, so loadAd only counts the requests.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private String mAdUnitId;
	private AdSize mAdSize;
	private int mLoadRequests = 0;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	/**
	 * The SDK's AdView throws IllegalStateException when the ad size or ad unit ID is unset; this
	 * one accepts any state.
	 */
	public void loadAd(AdRequest request) {
		mLoadRequests++;
	}

	public int getLoadRequests() {
		return mLoadRequests;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wrapping its content, a banner takes its ad size's height, not all the room left
		final int height = mAdSize == null ? 0 : mAdSize.getHeightInPixels(getContext());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}
}
