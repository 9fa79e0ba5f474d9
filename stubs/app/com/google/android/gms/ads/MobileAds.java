package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for AdMob's entry point: hands out the rewarded video ad.
 */
public class MobileAds {

	static final String LOGTAG = "Ads";

	/**
	 * A new ad is made on each call, whereas AdMob's returns one shared instance.
	 */
	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		return new RewardedVideo(context);
	}
}
