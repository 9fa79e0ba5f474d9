package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for AdMob's banner view: one solid amber block of its AdSize, loaded as AdRequest says.
 */
public class AdView extends View {

	private AdSize adSize;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xFFFFC107);
	}

	/**
	 * The ID is ignored here, whereas AdMob's AdView refuses to load until both the ad unit ID and
	 * the ad size are set.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.answer(getContext(), () -> listener.onAdLoaded(), code -> listener.onAdFailedToLoad(code));
	}

	public void resume() {
		Log.i(MobileAds.LOGTAG, "banner resume");
	}

	public void pause() {
		Log.i(MobileAds.LOGTAG, "banner pause");
	}

	public void destroy() {
		Log.i(MobileAds.LOGTAG, "banner destroy");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(Math.round(adSize.width * density), Math.round(adSize.height * density));
	}
}
