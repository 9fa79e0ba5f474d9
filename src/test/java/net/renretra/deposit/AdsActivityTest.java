/*
 * Checks AdsActivity against the ad and Unity classes of this build, with a freshly set-up
 * activity for each test. Results are read from Robolectric's log, the started intents, toasts and
 * the view tree. Ad loads answer through a task posted on the main looper, so tests idle it before
 * reading what reached the "Unity" tag. online() decides those answers by swapping the shadow
 * connectivity's active network. Several assertions read AdsActivity's static fields, which the
 * tests expect to point at the newest activity.
 */
package net.renretra.deposit;

import static android.os.Looper.getMainLooper;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

	/**
	 * The line UnityPlayer.UnitySendMessage logs as object.method(message), here with an empty
	 * message.
	 */
	private static final String LOADED = "Manager.interstitialAdLoaded()";
	private static final String VIDEO_LOADED = "Manager.videoAdLoaded()";

	private ActivityController<AdsActivity> controller;
	private AdsActivity activity;
	private ConnectivityManager connectivity;
	private NetworkInfo network;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(AdsActivity.class).setup();
		activity = controller.get();
		connectivity = activity.getSystemService(ConnectivityManager.class);
		// Keeps the network that is active at start, which the loads treat as connected, so that
		// online(true) can put the same one back.
		network = connectivity.getActiveNetworkInfo();
		// Drops the lines logged during setup, such as Unity's resume, so that logged() sees only
		// what a test causes.
		ShadowLog.clear();
	}

	/** Runs the main looper, then gives and forgets the log lines of the given tag. */
	private List<String> logged(String tag) {
		shadowOf(getMainLooper()).idle();
		List<String> lines = ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
		// Clearing here makes each call return only the lines that came after the previous call.
		ShadowLog.clear();
		return lines;
	}

	private void online(boolean online) {
		// AdRequest.answer reads the active network when its posted task runs, not when the load
		// is asked for, so this must be set before the looper is idled.
		shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
	}

	@Test
	public void startShowsTheUnityViewUnderTheAdLayout() {
		int flags = activity.getWindow().getAttributes().flags;
		// Only these two flags are masked out, so other window flags do not affect the check.
		assertEquals(FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON, flags & (FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON));
		assertNull(activity.getActionBar());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertTrue(content.getChildAt(0).isFocused());
		// Child 0 is the game and child 1 is the ad root, so ads are drawn over the game.
		assertSame(AdsActivity.adRootLayout, content.getChildAt(1));
		assertSame(activity, AdsActivity.ads_activity);
		assertEquals(0, AdsActivity.adsLayout.getChildCount());
	}

	@Test
	public void showBannerAttachesTheBannerOnceCentredAtTheBottom() {
		activity.showBanner();
		activity.showBanner();
		// The banner is attached only once its load answers on the looper; the second showBanner
		// must not add another.
		shadowOf(getMainLooper()).idle();
		assertEquals(1, AdsActivity.adsLayout.getChildCount());
		View banner = AdsActivity.adsLayout.getChildAt(0);
		assertTrue(banner instanceof AdView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		int[] at = new int[2];
		banner.getLocationInWindow(at);
		View root = AdsActivity.adRootLayout;
		// Centred means equal gaps on the left and right, so root width = 2x + banner width; for
		// example, a 480 px root with a 320 px banner needs x = 80.
		assertEquals(root.getWidth(), 2 * at[0] + banner.getWidth());
		// At the bottom, the banner's top plus its height reaches the root's bottom edge.
		assertEquals(root.getHeight(), at[1] + banner.getHeight());
	}

	@Test
	public void interstitialLoadsOnceAndShowsOnce() {
		activity.loadInterstitial();
		// This call comes before the looper runs, while the first request is still loading, and
		// must not yield a second loaded message.
		activity.loadInterstitial();
		assertEquals(List.of(LOADED), logged("Unity"));
		online(false);
		activity.loadInterstitial();
		// Offline, a new request would fail, so this LOADED shows that the ad already loaded is
		// reported again without another request.
		assertEquals(List.of(LOADED), logged("Unity"));
		activity.showInterstitial();
		activity.showInterstitial();
		// show() clears the loaded flag, so the second show has nothing to show.
		assertEquals(List.of("Manager.interstitialAdShowed()", "Manager.interstitialAdFailedToShow()"), logged("Unity"));
	}

	@Test
	public void videoLoadsOnceAndPlaysOnlyWhenRewarded() {
		activity.loadVideo();
		activity.loadVideo();
		assertEquals(List.of(VIDEO_LOADED), logged("Unity"));
		online(false);
		activity.loadVideo();
		assertEquals(List.of(VIDEO_LOADED), logged("Unity"));
		activity.showVideo();
		assertEquals(List.of("Manager.videoAdPlayed()"), logged("Unity"));
		activity.showVideo();
		activity.onRewardedVideoAdClosed();
		// The second show finds no loaded video and the close comes with no reward; together they
		// must give exactly one failure.
		assertEquals(List.of("Manager.videoAdFailedToPlay()"), logged("Unity"));
	}

	@Test
	public void withoutNetworkLoadsFailWithTheirReasonAndCanBeRetried() {
		online(false);
		activity.showBanner();
		activity.loadInterstitial();
		activity.loadVideo();
		shadowOf(getMainLooper()).idle();
		// Error code 2, ERROR_CODE_NETWORK_ERROR, is logged under "Deposit" as the reason
		// "<Network Error>", once for each kind of ad.
		assertEquals(List.of("AdsActivity : onAdFailedToLoad <Network Error>",
				"AdsActivity : onAdFailedToLoad <Network Error>",
				"AdsActivity : onRewardedVideoAdFailedToLoad <Network Error>"), logged("Deposit"));
		assertEquals(0, AdsActivity.adsLayout.getChildCount());
		online(true);
		activity.loadInterstitial();
		activity.loadVideo();
		// A failed load leaves loading off, so the retry really requests again and now succeeds.
		assertEquals(List.of(LOADED, VIDEO_LOADED), logged("Unity"));
	}

	@Test
	public void getVersionGivesTheVersionNameOrNothing() {
		assertEquals("1.0", activity.getVersion());
		shadowOf(activity.getPackageManager()).removePackage(activity.getPackageName());
		// Once the package manager no longer knows the package, getVersion gives an empty string
		// rather than throwing.
		assertEquals("", activity.getVersion());
	}

	@Test
	public void quitAndTheBackKeyFinish() {
		activity.quit();
		assertTrue(activity.isFinishing());
		// A second activity is built because the first one is already finishing.
		AdsActivity other = Robolectric.buildActivity(AdsActivity.class).setup().get();
		other.onBackPressed();
		assertTrue(other.isFinishing());
	}

	@Test
	public void lifecycleReachesAdsAndUnityAndDestroyDropsTheAdDrawables() {
		activity.showBanner();
		shadowOf(getMainLooper()).idle();
		View banner = AdsActivity.adsLayout.getChildAt(0);
		ImageView image = new ImageView(activity);
		image.setImageDrawable(new ColorDrawable());
		// This extra child checks that destroy clears the drawables of every child of adsLayout,
		// not only those of the banner.
		AdsActivity.adsLayout.addView(image);
		ShadowLog.clear();
		// stop yields no line, and on each pause or resume both ads are told before Unity.
		controller.pause().resume().pause().stop().destroy();
		// matches needs the whole tag to match, so only the tags "Ads" and "Unity" are kept.
		List<String> calls = ShadowLog.getLogs().stream().filter(item -> item.tag.matches("Ads|Unity"))
				.map(item -> item.tag + " " + item.msg).collect(Collectors.toList());
		assertEquals(List.of("Ads banner pause", "Ads video pause", "Unity pause",
				"Ads banner resume", "Ads video resume", "Unity resume",
				"Ads banner pause", "Ads video pause", "Unity pause",
				"Ads banner destroy", "Ads video destroy", "Unity quit"), calls);
		// The banner's background is its amber colour, which destroy must drop.
		assertNull(banner.getBackground());
		assertNull(image.getDrawable());
	}

	@Test
	public void theManifestDeclaresAndUsesTheC2dMessagePermission() throws Exception {
		PackageInfo info = activity.getPackageManager()
				.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
		// The first permission the manifest declares.
		assertEquals(Manifest.permission.C2D_MESSAGE, info.permissions[0].name);
		assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));
	}

	@Test
	public void doTweetSharesTextAndImageOrSaysNoClient() {
		activity.doTweet("Hello", "/sdcard/shot.png");
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Hello", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("file:///sdcard/shot.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
		activity.doTweet("Hello", null);
		assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra(Intent.EXTRA_STREAM));
		// From here on, starting an intent that no activity resolves throws
		// ActivityNotFoundException, which doTweet must turn into a toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.doTweet("Hello", null);
		assertEquals("Client not found.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void doSaveGalleryOpensTheScannedImageOrNothingForAMissingFile() throws Exception {
		File png = new File(activity.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A real file is written because the scanner adds a media row only for a path that
			// exists.
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		activity.doSaveGallery(png.getPath());
		// The scanner's callback is posted, so the intent starts only after the looper runs.
		shadowOf(getMainLooper()).idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().matches("content://media/external/images/media/\\d+"));
		try (Cursor row = activity.getContentResolver().query(view.getData(), new String[] {Images.Media.DATA}, null, null, null)) {
			assertTrue(row.moveToFirst());
			// The row's _data is the file's own path, so the URI came from scanning that file.
			assertEquals(png.getPath(), row.getString(0));
		}
		activity.doSaveGallery(new File(activity.getCacheDir(), "missing.png").getPath());
		shadowOf(getMainLooper()).idle();
		// A missing file makes the scanner pass a null URI, and then nothing is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
