package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which this machine lacks: the callbacks the app
 * overrides.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
