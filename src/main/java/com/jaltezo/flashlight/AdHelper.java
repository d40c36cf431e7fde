/*
 * Keeps one shared ad manager. It reads a JSON ad configuration, decides whether home-screen and
 * lock-screen ads may show under per-day count and minimum-interval limits, and loads a Facebook
 * native ad or an AdMob medium rectangle. init must run once before any other call, because it
 * creates the config, preferences and views that the rest use. Shown counts and times live both in
 * the AdConfig object and in SharedPreferences, and applyConfig does the daily reset. Load results
 * travel as message 9999 through the handler, which calls the listener on the looper the instance
 * was built on.
 */
package com.jaltezo.flashlight;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.fortysix.sos.flashlight.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

public class AdHelper {
	private Context context ;
	
	private boolean adLoaded = false;
	private AdView adView ;
	private AdLoadListener listener ;
	private NativeAd nativeAd ;
	private boolean fbLoading = false ;
	private boolean fbAdShown = false ;
	private boolean admobLoaded = false;
	private boolean admobLoading = false;
	private boolean admobAdShown = false;
	private long lastFbFailTime = 0 ;
	
	private SharedPreferences prefs;
	private AdConfig config ;
	private LinearLayout adContainer;
	private static AdHelper instance = null;
	
	/**
	 * Creates the instance on the first call and stores that call's context. Contexts passed on
	 * later calls are not stored.
	 */
	public static AdHelper getInstance(Context context)
	{
		if(instance==null)
		{
			instance = new AdHelper();
			instance.context = context ;
		}
		return instance ;
	}
	
	
	/**
	 * Holds the current limits from the JSON config, plus the running shown counts and last-shown
	 * times mirrored from preferences. Intervals are in seconds and times are in milliseconds.
	 */
	class AdConfig{
		public long lastDay ;
		public String fbPlacementId = "" ;
		public String admobAdUnitId = "";
		public double weight = -1 ;
		public boolean homeEnabled ;
		public boolean lockEnabled ;
		public int homeInterval ;
		public int homeCount ;
		public int lockInterval ;
		public int lockCount ;
		public long homeShownCount ;
		public long lockShownCount ;
		//last display home ad time
		public long lastHomeTime ;
		//last display lock ad time
		public long lastLockTime ;
	}
	
	public enum AdType
	{
		FB,
		ADMOB
	}
	
	public interface AdLoadListener{
		public void onAdReady(AdType type);
	}

	public void setAdLoadListener(AdLoadListener listener){
		this.listener = listener ;
	}
	
	/**
	 * True only when home ads are enabled, more than homeInterval whole seconds have passed since
	 * the last one, and today's count is under homeCount. For example, an interval of 60 with the
	 * last ad 90 s ago gives 90 > 60, while exactly 60 s gives false. A lastHomeTime of 0 makes
	 * the elapsed time huge, so the first ad passes the interval check. config is null until init
	 * has run.
	 */
	public boolean canShowHomeAd(){
		long now = System.currentTimeMillis() ;
		return config.homeEnabled && config.homeInterval < ((now-config.lastHomeTime)/1000) 
				&& config.homeShownCount < config.homeCount ;
	}
	
	/**
	 * Same test as canShowHomeAd, using the lock-screen fields.
	 */
	public boolean canShowLockAd(){
		long now = System.currentTimeMillis() ;
		return config.lockEnabled && config.lockInterval < ((now-config.lastLockTime)/1000) 
				&& config.lockShownCount < config.lockCount ;
	}
	
	/**
	 * Bumps the count and stamps the time in memory, then commits both under the keys applyConfig
	 * reads back, so the limits hold across restarts.
	 */
	public void recordHomeShown(){
		config.homeShownCount++ ;
		config.lastHomeTime = System.currentTimeMillis() ;
		
		SharedPreferences.Editor editor = prefs.edit() ;
		editor.putLong("last_home_count", config.homeShownCount) ;
		editor.putLong("last_home_time", config.lastHomeTime) ;
		editor.commit() ;
	}
	


	/**
	 * Lock-screen counterpart of recordHomeShown, with its own keys.
	 */
	public void recordLockShown(){
		config.lockShownCount++ ;
		config.lastLockTime = System.currentTimeMillis() ;
		
		SharedPreferences.Editor editor = prefs.edit() ;
		editor.putLong("last_lock_count", config.lockShownCount) ;
		editor.putLong("last_lock_time", config.lastLockTime) ;
		editor.commit() ;
	}
	/**
	 * Order matters here: config and prefs must exist before applyConfig, which writes into both.
	 * Uses the fetched native_config value and, when that is empty, falls back to the copy in the
	 * default game config preferences. If both are empty, config keeps its defaults, so both
	 * canShow checks return false.
	 */
	public void init() {
		adContainer = new LinearLayout(context);
		config = new AdConfig();
		prefs = context.getSharedPreferences("AdAppHelper", Context.MODE_PRIVATE);
		adView = new AdView(context);
		String nativeConfig = UMGameAgent.getConfigParams(context, "native_config") ;
		
		if(TextUtils.isEmpty(nativeConfig))
		{
			SharedPreferences defaultConfig = context.getSharedPreferences("ourdefault_game_config", Context.MODE_PRIVATE) ;
			nativeConfig = defaultConfig.getString("native_config", "") ;
		}
		applyConfig(nativeConfig);
	}

	

	private void loadFbAd(){
     	if(!adLoaded && !fbLoading)
     	{
     		// wait 30 minutes after a no-fill error before retrying
     		if(System.currentTimeMillis()-lastFbFailTime<1800*1000)
     		{
     			return ;
     		}
     		
     		// fbLoading blocks overlapping requests until a callback clears it. Any previous
     		// NativeAd is destroyed before it is replaced.
     		this.fbLoading = true ;
     		if(nativeAd!=null)
     		{
     			nativeAd.destroy();
     		}
     		nativeAd = new NativeAd(context,config.fbPlacementId );
     		nativeAd.setAdListener(new AdListener() {
				
				@Override
				public void onError(Ad ad, AdError error) {
					// Only error code 1002 starts the retry wait; after any other error the next
					// call may try again at once.
					if(error.getErrorCode()==1002)
					{
						lastFbFailTime = System.currentTimeMillis() ;
					}
					
					fbLoading = false ;
					adLoaded = false ;
					
				}
				
				@Override
				public void onAdLoaded(Ad ad) {
					adLoaded = true ;
					fbLoading = false ;
					if(nativeAd!=null)
					{
							nativeAd.unregisterView();
					}
					// Notifies the listener through the handler rather than directly, so onAdReady
					// runs later as a separate message on the handler's looper.
					Message msg = new Message() ;
					msg.what = 9999;
					msg.obj = AdType.FB ;
					handler.sendMessage(msg);
					
					
					// Rebuilds the ad view from the layout on each load, replacing any earlier
					// one, and registers the whole container with the ad for interaction.
					adContainer.removeAllViews();
					View natView = LayoutInflater.from(context).inflate(R.layout.native_ad_layout, adContainer, false) ;
					adContainer.addView(natView);
					
					nativeAd.registerViewForInteraction(adContainer);
					ImageView adIcon = (ImageView) natView.findViewById(R.id.native_ad_icon);
					TextView adTitle = (TextView) natView.findViewById(R.id.native_ad_title);
					MediaView adMedia = (MediaView) natView.findViewById(R.id.native_ad_media);
					TextView adSocialContext = (TextView) natView.findViewById(R.id.native_ad_social_context);
					TextView adBody = (TextView) natView.findViewById(R.id.native_ad_body);
					Button adCallToAction = (Button) natView.findViewById(R.id.native_ad_call_to_action);

					// Setting the Text
					adTitle.setText(nativeAd.getAdTitle());
					adSocialContext.setText(nativeAd.getAdSocialContext());
					adBody.setText(nativeAd.getAdBody());
					adCallToAction.setText(nativeAd.getAdCallToAction());

					// Downloading and setting the ad icon.
					NativeAd.Image adIconImage = nativeAd.getAdIcon();
					NativeAd.downloadAndDisplayImage(adIconImage, adIcon);

					// Setting the media view.
					adMedia.setNativeAd(nativeAd);

					// Add adChoices icon
					LinearLayout adChoicesContainer = (LinearLayout) natView.findViewById(R.id.ad_choices_container);
					AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
					adChoicesContainer.addView(adChoicesView);

					List<View> clickableViews = new ArrayList<>();
					clickableViews.add(adTitle);
					clickableViews.add(adMedia);
				}
				
				@Override
				public void onAdClicked(Ad ad) {
					
				}
			});
     		nativeAd.loadAd();
     	}
     	
     
	}
	
	/**
	 * The AdView takes its unit id and size only once, so this flag sets them on the first load
	 * only. Later config changes to the AdMob unit id do not reach this view.
	 */
	private boolean admobSizeSet = false ;
	private void loadAdmobAd() {
		if(!admobLoaded && !admobLoading)
		{
			if(!admobSizeSet)
			{
				admobSizeSet = true ;
				adView.setAdUnitId(config.admobAdUnitId);
				adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			}
	
			// A new listener replaces the old one on every call. On success it sends the same 9999
			// message as the Facebook path, tagged ADMOB.
			adView.setAdListener(new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdClosed() {
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					admobLoaded =  false ;
					admobLoading = false ;
				}

				@Override
				public void onAdOpened() {
				}

				@Override
				public void onAdLoaded() {
					admobLoading = false ;
					admobLoaded = true ;
					Message msg = new Message() ;
					msg.what = 9999 ;
					msg.obj = AdType.ADMOB ;
					handler.sendMessage(msg);
					
				}
			});
			
			AdRequest adRequest = new AdRequest.Builder().build() ;
			adView.loadAd(adRequest);
		}
	}
	
	private TimerTask configTask = new TimerTask() {
		
		@Override
		public void run() {
			String nativeConfig = UMGameAgent.getConfigParams(context, "native_config");
			applyConfig(nativeConfig);
		}
	} ;

	/**
	 * Bound to the looper of the thread that built the instance. Messages 1000 and 1001 start
	 * Facebook and AdMob loads. Message 9999 carries an AdType in obj and is handed to the
	 * listener if one is set.
	 */
	Handler handler = new Handler(Looper.myLooper())
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				loadFbAd();
				break;
			case 1001:
				loadAdmobAd() ;
				break ;
			
			case 9999:
				if(listener!=null)
				{
					listener.onAdReady((AdType) msg.obj);
				}
				break;
			default:
				break;
			}
		}
		
	};
	

	/**
	 * Does nothing on empty input. A missing key or wrong type throws and is caught, which leaves
	 * the fields parsed so far set and the rest unchanged.
	 */
	private void applyConfig(String nativeConfig) {
		System.out.println("config="+nativeConfig);
		if(!TextUtils.isEmpty(nativeConfig))
		{
			try {
				JSONObject json = new JSONObject(nativeConfig);
				
				config.admobAdUnitId = json.getString("admob");
				config.fbPlacementId = json.getString("fb");
				config.weight = json.getDouble("weight") ;
				config.homeEnabled = json.getBoolean("home_enabled") ;
				config.lockEnabled = json.getBoolean("lock_enabled");
				config.homeInterval = json.getInt("home_interval");
				config.homeCount = json.getInt("home_count");
				config.lockInterval = json.getInt("lock_interval");
				config.lockCount = json.getInt("lock_count");
				
				config.lastDay = this.prefs.getInt("last_day", 0);
				// The year and the day of the year, so that each date has its own number.
				Calendar now = Calendar.getInstance() ;
				int today = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR) ;
				// reset the daily counters when the day changes
				if(config.lastDay!=today)
				{
					config.lastDay = today ;
					config.homeShownCount = 0 ;
					config.lockShownCount = 0 ;
					
					SharedPreferences.Editor editor = prefs.edit() ;
					editor.putInt("last_day", today);
					editor.putLong("last_lock_count", 0);
					editor.putLong("last_home_count", 0);
					editor.commit() ;
				}
				
				// Reads the counts and times back from prefs in every case. After a reset these
				// are the zeros just committed; otherwise they are the values saved by the record
				// methods. On a first run last_day reads as 0, so the reset always happens.
				config.homeShownCount = prefs.getLong("last_home_count", 0);
				config.lastHomeTime = prefs.getLong("last_home_time", 0);
				config.lastLockTime = prefs.getLong("last_lock_time", 0);
				config.lockShownCount = prefs.getLong("last_lock_count", 0);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
	}

	/**
	 * Stores a boolean in the same preferences; getUnlockShowFlag returns false until it has been
	 * set.
	 */
	public void setUnlockShowFlag(boolean flag) {
		prefs.edit().putBoolean("unlock_show_flag", flag).commit() ;
	}
	public boolean getUnlockShowFlag(){
		return prefs.getBoolean("unlock_show_flag", false) ;
	}

}
