package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for AdMob's interstitial: loading until the request answers, then shown once (opened,
 * then closed) and no longer loaded.
 */
public class InterstitialAd {

	private final Context context;
	private AdListener listener;
	private boolean loading;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(AdRequest request) {
		loading = true;
		AdRequest.answer(context, () -> {
			loading = false;
			loaded = true;
			listener.onAdLoaded();
		}, code -> {
			loading = false;
			listener.onAdFailedToLoad(code);
		});
	}

	/**
	 * Opens and closes at once, whereas AdMob's interstitial stays open until the user dismisses
	 * it.
	 */
	public void show() {
		if (loaded) {
			loaded = false;
			listener.onAdOpened();
			listener.onAdClosed();
		}
	}
}
