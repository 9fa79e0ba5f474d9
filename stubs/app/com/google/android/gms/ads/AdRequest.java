package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;

/**
 * Stand-in for AdMob's ad request. A load answers later on the main thread, as the service does:
 * it fills when the device has an active network connection and fails with
 * ERROR_CODE_NETWORK_ERROR when it has none. The error codes keep the service's values.
 */
public class AdRequest {

	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}

	/**
	 * The outcome depends only on whether a connected network is active when the posted task runs,
	 * so ERROR_CODE_NO_FILL never occurs, unlike with AdMob, which fetches from its service.
	 */
	static void answer(Context context, Runnable loaded, IntConsumer failed) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		new Handler(Looper.getMainLooper()).post(() -> {
			NetworkInfo network = connectivity.getActiveNetworkInfo();
			if (network != null && network.isConnected()) {
				loaded.run();
			} else {
				failed.accept(ERROR_CODE_NETWORK_ERROR);
			}
		});
	}
}
