/*
 * Hosts the Unity player and layers AdMob ads over it: a bottom banner, an interstitial and a
 * rewarded video. The outcomes of those ads are reported back to Unity by sending messages to the
 * object "Manager". onCreate must run first, because it builds the ad objects and the overlay
 * layout that every later call uses. The public load and show methods post their work to a
 * Handler, so the ad calls run on the activity's thread whichever thread calls them. The lifecycle
 * overrides forward pause, resume and destroy to the banner and the rewarded ad. The class also
 * has helpers for sharing text or an image and for opening a saved PNG in a gallery viewer.
 */
package net.renretra.deposit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

/**
 * Because the class implements RewardedVideoAdListener, the rewarded-video callbacks below arrive
 * on this same instance, which onCreate registers with the ad.
 */
public class AdsActivity extends UnityPlayerNativeActivity implements RewardedVideoAdListener{

	public static final String ADMOB_BN_UNITID  =  "YOUR_ADMOB_BANNER_UNIT_ID";
	
	public static final String ADMOB_IS_UNITID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";	
	
	public static final String ADMOB_RV_UNITID = "YOUR_ADMOB_REWARDED_VIDEO_UNIT_ID";
	

  public static final String LOGTAG = "Deposit";
  public static final String RV_UNITY_OBJ = "Manager";
	
	/**
	 * Pixel width and height of the default display, read once in onCreate.
	 */
	protected int w;
	protected int h;
	/**
	 * Set in onCreate, and getVersion reads it, so getVersion depends on onCreate having already
	 * run.
	 */
	public static AdsActivity ads_activity;
		
  /**
   * A Handler built with no Looper binds to the thread that constructs the activity, which is the
   * main thread, so every posted Runnable runs there.
   */
  private Handler handler = new Handler();
  
	// AdMob:Banner
	protected static LinearLayout adsLayout;
  /**
   * Turns true the first time a banner loads and never resets, so the banner view is added once
   * and showBanner stops issuing requests.
   */
  private boolean init_admob = false;
  private static AdView admobBnAd;
   
  // AdMob:Interstitial
  private InterstitialAd admobIsAd;
  /**
   * onAdClosed is reported to Unity as "interstitialAdShowed", so Unity hears of a completed show
   * only once the ad is dismissed.
   */
  private AdListener admobIsAdListener = new AdListener() {
      @Override
      public void onAdLoaded() {
          isAdLoaded();
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
          String message = String.format("AdsActivity : onAdFailedToLoad <%s>",
                  getErrorReason(errorCode));
          Log.d(LOGTAG, message);
          isAdFailedToLoad();
      }

      @Override
      public void onAdClosed() {
          isAdShowed();
      }
  };
  
  // AdMob:RV
  private RewardedVideoAd admobRvAd;
  /**
   * Blocks duplicate rewarded loads: it is set when a request starts and cleared on the loaded or
   * failed callback, or when loadVideo finds an ad already loaded.
   */
  private boolean isRvLoading;
  
  
  public static FrameLayout adRootLayout;
	
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
		super.onCreate(savedInstanceState);

      Log.d(LOGTAG, "<AdsActivity onCreate>");

		// The window runs fullscreen with a translucent format and keeps the screen on, and the
		// volume keys control the music stream.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ads_activity = this;

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
        w = disp.getWidth();
		h = disp.getHeight();
        
        
		  /* AdMob Interstitial */
      admobIsAd = new InterstitialAd(this);
      // The listener is attached before any load, so the result of every interstitial request
      // reaches Unity.
      admobIsAd.setAdUnitId(ADMOB_IS_UNITID);
      admobIsAd.setAdListener(admobIsAdListener);
      
      /* AdMob Rewarded Video */
      admobRvAd = MobileAds.getRewardedVideoAdInstance(this);
      // The rewarded ad is a shared instance from MobileAds, with this activity as its listener.
      admobRvAd.setRewardedVideoAdListener(this);
      
		/* ROOT LAYOUT */
		adRootLayout =(FrameLayout)View.inflate(this, R.layout.ad, null);

		// addContentView puts the ad layer on top of the existing Unity content rather than
		// replacing it.
		this.addContentView(adRootLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		float screen_h, bottom, top;
		
		screen_h = w * 1.5f;
		bottom = h / 2 + (screen_h / 2);
		if (!(bottom > h)) {
			top = h / 2 - (screen_h / 2);
		}
	
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
    );

    // The banner container wraps its content and sits at the bottom centre.
    lp.gravity = Gravity.CENTER | Gravity.BOTTOM;
    adsLayout = findViewById(R.id.adsLayout);
    adsLayout.setLayoutParams(lp);

		// AdMob
    admobBnAd = new AdView(this);
    admobBnAd.setAdUnitId(ADMOB_BN_UNITID);
    admobBnAd.setAdSize(AdSize.BANNER);
    admobBnAd.setDrawingCacheEnabled(true);
		// AdView keeps reloading after its first load, so the init_admob check stops a second
		// addView. Adding a view that already has a parent throws IllegalStateException.
		admobBnAd.setAdListener(new AdListener() {
        		
        @Override 
		    public void onAdLoaded() {
          if(!init_admob) {

              adsLayout.addView(admobBnAd);
              init_admob = true;

              
          }
	      }
        
        @Override
		    public void onAdFailedToLoad(int errorCode) {
				  String message = String.format("AdsActivity : onAdFailedToLoad <%s>", getErrorReason(errorCode));
				  Log.d(LOGTAG, message);
        }

        @Override
        public void onAdOpened() { 
        }

        @Override
        public void onAdClosed() { 
        }

        @Override
        public void onAdLeftApplication() { 
        }
        
		});
		// The banner stays hidden until showBanner requests it.
		admobBnAd.setVisibility(AdView.INVISIBLE);
	}

    /**
     * Each helper calls UnitySendMessage with the object "Manager", a method name and an empty
     * argument. The rv helpers cover rewarded video and the is helpers cover the interstitial.
     */
    private void rvAdLoaded() {
        UnityPlayer.UnitySendMessage("Manager", "videoAdLoaded", "");
    }

    private void rvAdFailedToLoad() {
        UnityPlayer.UnitySendMessage("Manager", "videoAdFailedToLoad", "");
    }

    private void rvAdPlayed() {
        UnityPlayer.UnitySendMessage("Manager", "videoAdPlayed", "");
    }

    private void rvAdFailedToPlay() {
        UnityPlayer.UnitySendMessage("Manager", "videoAdFailedToPlay", "");
    }

    private void isAdLoaded() {
        UnityPlayer.UnitySendMessage("Manager", "interstitialAdLoaded", "");
    }

    private void isAdFailedToLoad() {
        UnityPlayer.UnitySendMessage("Manager", "interstitialAdFailedToLoad", "");
    }

    private void isAdShowed() {
        UnityPlayer.UnitySendMessage("Manager", "interstitialAdShowed", "");
    }
    private void isAdFailedToShow() {
        UnityPlayer.UnitySendMessage("Manager", "interstitialAdFailedToShow", "");
    }
	
	
  @Override
  protected void onResume()
  {
    	// The ads are resumed before super.onResume and paused before super.onPause.
    	admobBnAd.resume();
        admobRvAd.resume(this);
    	super.onResume();
  }
  
	@Override	
	protected void onStart() {
    	super.onStart();
	}	

	@Override
	protected void onPause()
	{
		admobBnAd.pause();
		admobRvAd.pause(this);
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{	
		// The ads are destroyed first, then the drawables under adsLayout are released.
		admobBnAd.destroy();
		admobRvAd.destroy(this);
		cleanupView(adsLayout);		
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/**
	 * Walks the tree depth-first and does nothing on null. For example, adsLayout holding the
	 * AdView clears the layout's background, then the AdView's background, then the AdView's
	 * children.
	 */
	protected final static void cleanupView(View view) {
		if(view != null){

			if(view instanceof ImageView) {
				ImageView iv = (ImageView)view;
				iv.setImageDrawable(null);
			}

			view.setBackgroundDrawable(null);

			if(view instanceof ViewGroup){

				ViewGroup vg = (ViewGroup)view;

				int size = vg.getChildCount();
				for(int i=0;i<size;++i){
					cleanupView(vg.getChildAt(i));
				}
			}
		}
	}	

	private boolean isLocaleJapan(){
		Locale locale = Locale.getDefault();
		return locale.equals(Locale.JAPAN);
	}
	
	public String getVersion(){
		
		// Returns "" when the package lookup fails.
		PackageManager pm = ads_activity.getPackageManager();
		String version_name = "";		
		try {
			PackageInfo  pi = pm.getPackageInfo(ads_activity.getPackageName(), 0);
			version_name = pi.versionName;
		}catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		return version_name;
	}
		
	public void quit() {
		Log.v(LOGTAG, "FINISH");
		finish();

	}

	public void doTweet(String tweet_str, String save_path) {
	    Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_TEXT, tweet_str );	 
		if(save_path != null) {		
		    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse( "file://" + save_path ));
		}		
		
	 
	    // No chooser is used, and a missing handler app produces a toast instead of a crash.
	    try {
	        startActivity(intent);
	    } catch(ActivityNotFoundException e) {
	        Toast.makeText(this,  "Client not found.", Toast.LENGTH_LONG).show();
	    }
	}

	// 画像をギャラリーに登録して表示する
	public void doSaveGallery(String path) {

		// Exactly one path is scanned, with the MIME type image/png.
		String[] paths = new String[1];
		paths[0] = path;
		
		String[] mimetypes = new  String[1];
		mimetypes[0] = "image/png";
		
		OnScanCompletedListener mScanCompletedListener = new OnScanCompletedListener(){
			// Runs after the scan and looks up the MediaStore row whose DATA column equals the
			// scanned path.
			public void onScanCompleted(String path, Uri uri){
			//カーソルを取得する
			   Cursor c = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
			   null,
			   Images.Media.DATA + " = ?", new String[]{path},
			   null
			);

			// If no row matches, the cursor is closed and no viewer is opened.
			if (!c.moveToFirst()) {
				c.close();
				return;
			}

			//コンテントURIを取得
			String contentname = "content://media/external/images/media/" + c.getInt(c.getColumnIndex(Images.Media._ID));
			c.close();

			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(contentname));
			startActivity(intent);

		}};
		
		// 画像をスキャンする
		MediaScannerConnection.scanFile(getApplicationContext(),
		paths, 
		mimetypes, 
		mScanCompletedListener
		);
	}
  
  public void showBanner() {
    handler.post(new Runnable() {
         public void run() {
             // Before the first load succeeds, every call sends a new request. After it succeeds,
             // calls do nothing.
             if (!init_admob) {
               AdRequest adRequest = new AdRequest.Builder().build();
               admobBnAd.loadAd(adRequest);
               admobBnAd.setVisibility(AdView.VISIBLE);
             }
         }
     });
   }
  
  
  public void loadInterstitial() {
    handler.post(new Runnable() {
      public void run() {
        // An ad that is already loaded is reported at once. While a load is in progress nothing
        // happens, because its listener will report the result.
        if(admobIsAd.isLoaded()) {
            isAdLoaded();
        } else if(!admobIsAd.isLoading()) {
          AdRequest adRequest = new AdRequest.Builder().build();
          admobIsAd.loadAd(adRequest);
        }
      }
    });
  }
  
  public void showInterstitial() {
    
    handler.post(new Runnable() {
      public void run() {
        // If no ad is loaded, Unity gets interstitialAdFailedToShow instead.
        if(admobIsAd.isLoaded()) {
          admobIsAd.show();
        } else {
            Log.d(LOGTAG, "AdsActivity : showInterstitial <ad was not ready to be shown.>");
            isAdFailedToShow();
        }
      }
    });
  }

    public void loadVideo() {
        handler.post(new Runnable() {
            public void run() {
                // This follows the interstitial pattern, but the in-progress check uses
                // isRvLoading.
                if(admobRvAd.isLoaded()) {
                    rvAdLoaded();
                    isRvLoading = false;
                } else if(!isRvLoading) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("_noRefresh", true);

                    AdRequest admobRvAdReq = new AdRequest.Builder().build();
                    admobRvAd.loadAd(ADMOB_RV_UNITID, admobRvAdReq);
                    isRvLoading = true;
                }
            }
        });
    }

    /**
     * Reset by showVideo, set by onRewarded, and read when the video closes.
     */
    boolean finishedReward = false;

    public void showVideo() {
        // Cleared before posting, so a reward from an earlier showing can't mark this one as
        // played.
        finishedReward = false;
        handler.post(new Runnable() {
            public void run() {
                if(admobRvAd.isLoaded()) {
                    admobRvAd.show();
                } else {
                    Log.d(LOGTAG, "AdsActivity : showRewardVideo <ad was not ready to be shown.>");
                    rvAdFailedToPlay();
                }
            }
        });
    }

    @Override
    public void onRewarded(RewardItem reward) {
        Log.d(LOGTAG,"onRewarded");
        finishedReward = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Unity gets videoAdPlayed only if a reward was granted, and closing early sends nothing.
        if (finishedReward) {
            Log.d(LOGTAG, "onRewardedVideoAdClosed");
            rvAdPlayed();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        String message = String.format("AdsActivity : onRewardedVideoAdFailedToLoad <%s>",
                getErrorReason(errorCode));
        Log.d(LOGTAG, message);
        rvAdFailedToLoad();
        // Cleared so that the next loadVideo can send a new request.
        isRvLoading = false;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        isRvLoading = false;
        rvAdLoaded();
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    /**
     * Four known codes map to text, and any other code yields "".
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }




}
