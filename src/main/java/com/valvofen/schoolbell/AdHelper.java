/*
 * Shows a smart-banner ad only once the device has a network connection. start() registers a
 * connectivity broadcast receiver and stop() removes it; each broadcast, and each
 * setAdHelperListener call, runs checkState against the active network. On CONNECTING or
 * CONNECTED, checkState builds the AdView once and hands it, with its height, to the listener for
 * placing. On CONNECTED it also sends one ad request.
 */
package com.valvofen.schoolbell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The class which loads the ad only when the internet connection is established.
 * 
 *
 */
public class AdHelper {
	
	public interface AdHelperListener {
		void onAdViewShouldBeAttached(AdView adview, int height);
	}
	
	private AdView mAdView;
	private int mAdViewHeight;
	private Context mContext;
	/**
	 * Set by the first loadAd, so later CONNECTED broadcasts reuse the loaded view and no second
	 * request is made.
	 */
	private boolean mAdLoadedForTheFirstTime = false;
	private AdHelperListener mAdHelperListener;
	
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				checkState();
			}
		}
	};
	
	public AdHelper(Context context) {
		mContext = context;
		// Computed up front so the listener and getAdViewHeight report the banner's pixel height
		// even before any view exists.
		mAdViewHeight = AdSize.SMART_BANNER.getHeightInPixels(context);
	}
	
	/**
	 * CONNECTING only creates the view, so it can be placed early, and the request waits for
	 * CONNECTED. Any other state does nothing, including UNKNOWN when there is no active network.
	 */
	private void checkState() {
		final State state = getConnectivityState(mContext);
		
		if (state == State.CONNECTED) {
			if(mAdView == null) createAndAttachAdView();
			if (!mAdLoadedForTheFirstTime) loadAd();
		} else if (state == State.CONNECTING && mAdView == null) {
			createAndAttachAdView();
		}
	}
	
	private void createAndAttachAdView() {
		mAdView = new AdView(mContext);
		mAdView.setAdUnitId(mContext.getResources().getString(R.string.admob));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setMinimumHeight(mAdViewHeight);
		mAdView.setBackgroundColor(Color.BLACK);
		// The listener is told only here, and this runs once per helper, so a view built while no
		// listener is set is never handed over.
		if (mAdHelperListener != null) mAdHelperListener.onAdViewShouldBeAttached(mAdView,mAdViewHeight);
	}
	
	private void loadAd() {
        final AdRequest.Builder adBuilder = new AdRequest.Builder();
        mAdView.loadAd(adBuilder.build());
        mAdLoadedForTheFirstTime = true;
	}

	public void start() {
		mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, so catching
	 * it lets stop() run without a matching start().
	 */
	public void stop() {
		try {
	    	mContext.unregisterReceiver(mBroadcastReceiver);
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	private static State getConnectivityState(Context context) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return ((info == null) ? State.UNKNOWN : info.getState());
	}
	
	public void setAdHelperListener(AdHelperListener listener) {
		this.mAdHelperListener = listener;
		// Checking right away covers a connection that already exists, since the receiver only
		// reacts to later connectivity changes.
		checkState();
	}

	public int getAdViewHeight() {
		return mAdViewHeight;
	}
	
	public boolean adViewIsAttached() {
		return mAdView != null;
	}
}
