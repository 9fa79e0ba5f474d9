package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for AdMob's rewarded video ad; MobileAds hands out the one implementation.
 */
public interface RewardedVideoAd {

	void setRewardedVideoAdListener(RewardedVideoAdListener listener);

	boolean isLoaded();

	void loadAd(String adUnitId, AdRequest request);

	void show();

	void resume(Context context);

	void pause(Context context);

	void destroy(Context context);
}
