package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Stand-in for AdMob's rewarded video: loaded as AdRequest says; shown when loaded, it opens,
 * starts, rewards and closes.
 */
class RewardedVideo implements RewardedVideoAd {

	private final Context context;
	private RewardedVideoAdListener listener;
	private boolean loaded;

	RewardedVideo(Context context) {
		this.context = context;
	}

	@Override
	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public void loadAd(String adUnitId, AdRequest request) {
		AdRequest.answer(context, () -> {
			loaded = true;
			listener.onRewardedVideoAdLoaded();
		}, code -> listener.onRewardedVideoAdFailedToLoad(code));
	}

	/**
	 * Opened, started, rewarded and closed all fire within one call, whereas AdMob's video plays
	 * over time and rewards only once it has been watched through.
	 */
	@Override
	public void show() {
		if (loaded) {
			loaded = false;
			listener.onRewardedVideoAdOpened();
			listener.onRewardedVideoStarted();
			listener.onRewarded(new RewardItem() {
			});
			listener.onRewardedVideoAdClosed();
		}
	}

	@Override
	public void resume(Context context) {
		Log.i(MobileAds.LOGTAG, "video resume");
	}

	@Override
	public void pause(Context context) {
		Log.i(MobileAds.LOGTAG, "video pause");
	}

	@Override
	public void destroy(Context context) {
		Log.i(MobileAds.LOGTAG, "video destroy");
	}
}
