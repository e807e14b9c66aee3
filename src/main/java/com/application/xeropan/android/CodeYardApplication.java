/*
 * Holds process-wide app state and startup wiring: onCreate builds the persisted Settings, starts
 * the event bus and the Facebook, Branch and Crashlytics SDKs, brings the UI locale in line with
 * the saved language, sets up image loading and fonts, and creates the shared error dialog
 * handler. The user, token, time and locale accessors delegate to Settings, so they work only
 * after onCreate has created it. Time spent in the app accumulates in Settings through
 * saveTimeInApp, and sendStatistic uploads it each time the Foreground listener reports a move to
 * the background. Locale changes go through changeLocale, which updates resources, the default
 * Locale and Settings, then posts a LocaleChangeEvent.
 */
package com.application.xeropan.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.View;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.LocaleChangeEvent;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.ErrorCallback;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.net.XErrorContainer;
import com.application.xeropan.presentation.Foreground;
import com.application.xeropan.presentation.TutorialManager;
import com.application.xeropan.utils.NotificationHelper;
import com.application.xeropan.utils.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EApplication
public class CodeYardApplication extends MultiDexApplication {

	public void remoteLog(String key, String text1) {
	}

	public static final String API_TOKEN = "";

	/**
	 * Static so that activities can set and read it through activityResumed, activityPaused and
	 * isActivityVisible; it reflects only the most recent resume or pause call.
	 */
	private static boolean activityVisible = false;

	/**
	 * Compile-time switches; because they are constants, the branches they guard in onCreate, such
	 * as the Crashlytics and image loader setup, are fixed for each build.
	 */
	public static final boolean DEVELOPMENT = false;
	public static final boolean STAGE_BUILD = false;
	public static final boolean MAP_DEVELOPER_BUILD = false;
	public static final boolean CONTENT_DEVELOPER_BUILD = false;
	public static final boolean DEVELOPMENT_SHOW_SPECIFIC_TESTS = false;
	public static final boolean DEVELOPMENT_SHOW_LOCAL_EXCEPTIONS = false;
	public static final boolean DEVELOPMENT_FORCE_HIGH_END_DEVICE = false;
	public static final boolean DEVELOPMENT_FORCE_LOW_END_DEVICE = false;
	public static final boolean DEVELOPMENT_START_TEST_ACTIVITY_ON_COIN_CLICKED = false;
	public static final boolean DEVELOPMENT_ANALYTICS_DEBUG = false;
	public static final boolean DEVELOPMENT_SHOW_VERSION_NUMBER = false;
	public static final boolean DEVELOPMENT_TUTORIAL_OVERRIDE = false;
	public static final TutorialManager.State DEVELOPMENT_TUTORIAL = TutorialManager.State.LESSON_CONTENT_1;

    public static final boolean DEVELOPMENT_SHOW_ADS = true;
    public static final boolean DEVELOPMENT_SHOW_TEST_ADS = false;

    /**
     * The final modifier fixes only the reference; elements can still be added or removed at
     * runtime.
     */
    public static final ArrayList<Integer> DEVELOPMENT_SHOWING_TESTS = new ArrayList<Integer>(Arrays.asList(12));

	public static final String IMAGES_ENDPOINT_ADDRESS = "";
	public static final String ASSET_ENDPOINT_URL = "https://s3.eu-central-1.amazonaws.com/app-assets/maps/android/test";

    public static final String DAILY_LESSON_REQUEST_EXTENSION = "";

	public static final String CHAT_ENDPOINT_ADDRESS = "http://203.0.113.4";
	public static final String WEB_ENDPOINT_ADDRESS_STAGE = "https://stage-api.app.example/api/1/";
	public static final String WEB_ENDPOINT_ADDRESS_LIVE = "https://api.app.example:443/api/1/";

	public static final String CERE_TTS_ENDPOINT_ADDRESS = "https://www.cereproc.com";

	/**
	 * Chosen at compile time from STAGE_BUILD; while it is false, the live address is used.
	 */
	public static final String WEB_ENDPOINT_ADDRESS = STAGE_BUILD ? WEB_ENDPOINT_ADDRESS_STAGE : WEB_ENDPOINT_ADDRESS_LIVE;

	public static final String ASSET_ADDRESS_STAGE = "https://s3.eu-central-1.amazonaws.com/staging-app-assets/maps/android/test";
	public static final String ASSET_ADDRESS_LIVE = "https://s3.eu-central-1.amazonaws.com/app-assets/maps/android/test";
	/**
	 * Assigned at the end of onCreate, so getErrorHandler returns null if it is called earlier.
	 */
	private ErrorCallback errorHandler;

	@Bean
	NotificationHelper notificationHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before anything else because getUser, getCurrentLocale and the access token
		// helpers all read through settings; moving it lower would make the calls below throw
		// NullPointerException.
		settings = new Settings(this);
		ServiceBus.initialize();
		FacebookSdk.sdkInitialize(this);

		// getCurrentLocale prefers the saved language and falls back to the resource language, so
		// changeLocale runs only when a saved value differs from what the resources use; with
		// nothing saved, both sides are equal.
		if (!getAppLocale().equals(getCurrentLocale()))
			changeLocale(getCurrentLocale());

		// When only the user was persisted, its token is copied into its own Settings slot so that
		// getAccessToken returns a value after a restart.
		if (getUser() != null && getSettings().getAccessToken() == null) {
			getSettings().setAccessToken(getSettings().getUser().getAccessToken());
		}

		Branch.getAutoInstance(this);
		// Crash reporting starts only outside development builds.
		if (!DEVELOPMENT)
			Fabric.with(this, new Crashlytics());

		Log.v("onCreate", "maxMemory:" + Long.toString(Runtime.getRuntime().maxMemory()));
		Log.v("onCreate", "memoryClass:" + Integer.toString(((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()));

		Log.d("DISPLAY INFO", UiUtils.getDensityName(this));
		Log.d("DISPLAY INFO", getResources().getDisplayMetrics().widthPixels + " x " + getResources().getDisplayMetrics().heightPixels);
		Log.d("DISPLAY INFO", "dimen: " + getString(R.string.dimen_version));

		// The image loader is configured only when neither DEVELOPMENT nor MAP_DEVELOPER_BUILD is
		// set; in those builds this method leaves ImageLoader uninitialized.
		if(!DEVELOPMENT && !MAP_DEVELOPER_BUILD){
			// Disk-only caching, RGB_565 bitmaps (2 bytes per pixel instead of 4 for ARGB_8888)
			// and in-sample scaling keep decoded images small; each image fades in over 1000 ms.
			com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(1000))
					.resetViewBeforeLoading(true)
					.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			// Gives the shared memory cache 10 percent of the app's available memory and uses 5
			// loader threads.
			ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
					.memoryCacheSizePercentage(10)
					.defaultDisplayImageOptions(imageOptions)
					.threadPoolSize(5)
					.build();
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(imageLoaderConfig);
		}

		uk.co.chrisjenx.calligraphy.CalligraphyConfig.initDefault(new uk.co.chrisjenx.calligraphy.CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/RobotoRegular.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build());

		// Foreground.init must run before Foreground.get(), which the next statement depends on.
		Foreground.init(this);

		Foreground.get().addListener(new Foreground.Listener() {
			@Override
			public void onBecameForeground() {
				Log.d("BACKGROUND", "app in foreground");
			}

			@Override
			public void onBecameBackground() {
				Log.d("BACKGROUND", "app in BACKGROUND");
				// Each move to the background starts an upload of the accumulated time;
				// sendStatistic ignores the call while an earlier upload is still in flight.
				sendStatistic();
			}
		});

		// Each variant builds an ERROR_OCCURED notification with crash_icon; Retry is offered only
		// when the listeners that variant needs are present, otherwise the dialog is shown with no
		// listeners.
		errorHandler = new ErrorCallback() {
			@Override
			public void failure(Context context, XErrorContainer errorContainer) {
				// Shows the server's error messages from the container with only an OK button and
				// no Cancel text.
				NotificationDTO notificationDTO = new NotificationDTO(NotificationType.ERROR_OCCURED, "crash_icon", getString(R.string.error), errorContainer.getErrorsMessage());
				notificationDTO.setOkText(getString(R.string.ok));
				notificationHelper.showMessage(context, notificationDTO, null, null);
			}

			@Override
			public void failure(Context context, RetrofitError error, View.OnClickListener callback) {
				NotificationDTO notificationDTO = new NotificationDTO(NotificationType.ERROR_OCCURED, "crash_icon", getString(R.string.error), getString(R.string.baseError));
				notificationDTO.setCancelText(getString(R.string.cancel));
				if (callback != null){ notificationDTO.setOkText(getString(R.string.retry)); notificationHelper.showMessage(context, notificationDTO, callback, null);}
				else notificationHelper.showMessage(context, notificationDTO, null, null);
			}

			@Override
			public void failure(Context context, RetrofitError error, View.OnClickListener callback1, View.OnClickListener callback2) {
				NotificationDTO notificationDTO = new NotificationDTO(NotificationType.ERROR_OCCURED, "crash_icon", getString(R.string.error), getString(R.string.baseError));
				notificationDTO.setCancelText(getString(R.string.cancel));
				// Retry appears only when both listeners are non-null; if just one is given, both
				// are dropped and the dialog shows no retry.
				if (callback1 != null && callback2 != null){ notificationDTO.setOkText(getString(R.string.retry)); notificationHelper.showMessage(context, notificationDTO, callback1, callback2);}
				else notificationHelper.showMessage(context, notificationDTO, null, null);
			}

			@Override
			public void failure(Context context, String errorMessage, View.OnClickListener callback1, View.OnClickListener callback2) {
				// The given message serves as both the title and the body.
				NotificationDTO notificationDTO = new NotificationDTO(NotificationType.ERROR_OCCURED, "crash_icon", errorMessage, errorMessage);
				notificationDTO.setCancelText(getString(R.string.cancel));
				if (callback1 != null && callback2 != null){ notificationDTO.setOkText(getString(R.string.retry)); notificationHelper.showMessage(context, notificationDTO, callback1, callback2);}
				else notificationHelper.showMessage(context, notificationDTO, null, null);
			}

			@Override
			public void failure(Context context, String errorMessage, View.OnClickListener callback) {
				NotificationDTO notificationDTO = new NotificationDTO(NotificationType.ERROR_OCCURED, "crash_icon", getString(R.string.error), errorMessage);
				notificationDTO.setCancelText(getString(R.string.cancel));
				if (callback != null){ notificationDTO.setOkText(getString(R.string.retry)); notificationHelper.showMessage(context, notificationDTO, callback, null);}
				else notificationHelper.showMessage(context, notificationDTO, null, null);
			}
		};
	}

	private Settings settings;

	public Settings getSettings() {
		return settings;
	}

	// User
	private UserDTO user;

	public String getAccessToken() {
		return getSettings().getAccessToken();
	}

	public void setAccessToken(String accessToken) {
		getSettings().setAccessToken(accessToken);
	}

	/**
	 * Reads the persisted user from Settings on every call, so it returns null until setUser has
	 * stored one.
	 */
	public UserDTO getUser() {
		return settings.getUser();
	}

	/**
	 * Stores the token first, then the user, both in the field and in Settings; a null argument
	 * throws before anything is stored.
	 */
	public void setUser(UserDTO callback) {
		setAccessToken(callback.getAccessToken());
		this.user = callback;
		settings.setUser(callback);
	}

	public String getAndroidId() {
		return android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	// MultiDex
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install must run here, before onCreate, so that classes in secondary dex files
		// can be loaded on runtimes without native multidex support.
		android.support.multidex.MultiDex.install(this);
	}

	private Tracker mTracker;

	/**
	 * Lazily creates a single tracker from the global_tracker XML config; synchronized so that two
	 * concurrent first calls cannot create two trackers.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.global_tracker);
			mTracker.enableAdvertisingIdCollection(true);
		}
		return mTracker;
	}

	/**
	 * Adds to the stored total instead of replacing it: a stored 120 plus a value of 30 stores
	 * 150.
	 */
	public void saveTimeInApp(long value) {
		long timeInApp = getSettings().getTimeInApp();
		timeInApp = timeInApp + value;
		getSettings().storeTimeInApp(timeInApp);
	}

	public void clearTimeInApp() {
		getSettings().storeTimeInApp(0L);
	}

	@Override
	public void onLowMemory() {
		Log.d("ON LOW MEMORY", "low memory warning");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		Log.d("ON TRIM MEMORY", "called...");
		// TRIM_MEMORY_UI_HIDDEN is reported once all of the app's UI is out of view; here it is
		// only logged.
		if(level == android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN){
			Log.d("ON TRIM MEMORY", "app goes down...");
		}
		super.onTrimMemory(level);
	}

	/**
	 * Blocks overlapping uploads; set before the request and cleared in both callbacks.
	 */
	private boolean statisticSending = false;

	public void sendStatistic() {
		if (statisticSending) return;
		long time = getSettings().getTimeInApp();
		Log.d("SEND STATISTIC", "time: " + time);
		// Only totals strictly between 0 and 99999 are sent. Anything else is discarded by
		// resetting to 0. The sent amount is removed only on success, so a failed send keeps
		// accumulating.
		if (time > 0 && time < 99999l) {
			statisticSending = true;
			// Sends the total read at this moment; the callback keeps that same value in time.
			WebServerService_.getInstance_(getBaseContext()).sendUserAction(UserActionType.USER_ACTION_TIME_INAPP, time, new Callback<UserDTO>() {
				@Override
				public void success(UserDTO userDTO, Response response) {
					statisticSending = false;
					// Subtracts only the amount that was sent, so time added by saveTimeInApp
					// during the request is kept: if 300 was sent and the total grew to 340, 40
					// remains.
					getSettings().storeTimeInApp(getSettings().getTimeInApp() - time);
				}

				@Override
				public void failure(RetrofitError error) {
					statisticSending = false;
					Log.d("TIME SENDING FAIL", error.toString());
				}
			});
		} else clearTimeInApp();
	}

	public ErrorCallback getErrorHandler() {
		return errorHandler;
	}

	/**
	 * A device counts as low-end when its per-app heap class is at most 64 MB or its total RAM is
	 * under 512 MB; memory class 96 with 1024 MB total is not low-end. The force flags override
	 * this, and force-low wins over force-high.
	 */
	public boolean isLowEndDevice() {
		return DEVELOPMENT_FORCE_LOW_END_DEVICE ||
				((!DEVELOPMENT_FORCE_HIGH_END_DEVICE) &&
						((getMemoryClass() <= 64) || (getTotalMemory() < 512)));
	}

	public int getMemoryClass() {
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager.getMemoryClass();
	}

	/**
	 * Converts totalMem from bytes to whole megabytes by integer division: 2147483648 bytes gives
	 * 2048.
	 */
	public long getTotalMemory() {
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		return (mi.totalMem / 1024 / 1024);
	}

	/**
	 * Turns the language string into a Locale, applies it to the application resources and the JVM
	 * default, saves the original string, then posts LocaleChangeEvent so that listeners can
	 * refresh their text.
	 */
	public void changeLocale(String locale) {
		Context context = getApplicationContext();
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();

		// A null or empty argument keeps the current default Locale, and that null or empty string
		// is still saved to Settings below.
		Locale curLocale = Locale.getDefault();
		if (locale != null && locale.length() != 0) {
			// With a hyphen, the text before it becomes the language and the text after it, minus
			// its first character, becomes the country; anything after a second hyphen is ignored.
			if(locale.indexOf('-') != -1) {
				String[] split = locale.split("-");
				curLocale = new Locale(split[0], split[1].substring(1));
			} else curLocale = new Locale(locale);
		}

		// Below API 24 the public locale field is set directly; from API 24 on, setLocale is used.
		if (Build.VERSION.SDK_INT < 24) {
			config.locale = curLocale;
		} else {
			config.setLocale(curLocale);
		}

		Locale.setDefault(curLocale);
        Log.d("LOCALE_CHANGE", locale + " - " + config.locale);
		// Pushes the change into the shared Resources, so strings loaded afterwards use the new
		// locale.
		res.updateConfiguration(config, res.getDisplayMetrics());

		settings.setLanguage(locale);

		ServiceBus.triggerEvent(new LocaleChangeEvent());
	}

	/**
	 * The saved language wins; otherwise this returns the language code of the current resource
	 * configuration.
	 */
	public String getCurrentLocale() {
		return settings.getLanguage() != null ? settings.getLanguage() : getAppLocale();
	}

	/**
	 * Changes only the resource configuration; unlike changeLocale, it leaves Locale.getDefault,
	 * Settings and the event bus untouched.
	 */
	public static void forceLocale(Context context, Locale l) {
		android.content.res.Resources res = context.getApplicationContext().getResources();
		// Change locale settings in the app.
		Configuration conf = res.getConfiguration();
		if (Build.VERSION.SDK_INT >= 17) conf.setLocale(l);
		else conf.locale = l;
		if (Build.VERSION.SDK_INT >= 24) context.getApplicationContext().createConfigurationContext(conf);
		res.updateConfiguration(conf, null);
	}

	/**
	 * Returns only the language part: a locale with language en and country US gives en. A saved
	 * value containing a hyphen therefore never matches, so the check in onCreate reapplies it on
	 * every start.
	 */
	public String getAppLocale() {
		return getResources().getConfiguration().locale.getLanguage();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

		// A configuration change can reset resources to the device locale; this reapplies the
		// user's language code whenever it differs from the resource language.
		if (getUser() != null && getUser().getLanguageCode() != null && !getAppLocale().equals(getUser().getLanguageCode())) {
			changeLocale(getUser().getLanguageCode());
		}
    }

	private static Locale getLocale(Configuration config) {
		return (Build.VERSION.SDK_INT < 24) ? config.locale : config.getLocales().get(0);
	}

	/**
	 * Reapplies the saved or resource language, which also saves it again and posts a
	 * LocaleChangeEvent.
	 */
	public void refreshCurrentLocale() {
        Log.d("LOCALE_CHANGE", "refresh - " + getCurrentLocale());
        changeLocale(getCurrentLocale());
	}

	public int getCurrentIsland() {
		// Uses the last visited island only when the user has passed the tutorial, the tutorial
		// flow has ended and a non-negative island was stored; otherwise it uses the user's
		// current island. Throws when no user is stored, because getUser is dereferenced first.
		return getUser().isTutorialSuccess() && getSettings().isTutorialFlowEnd() && getSettings().getLastVisitedIsland() >= 0 ? getSettings().getLastVisitedIsland() : getUser().getCurrentIsland();
	}

	public void setLastVisitedIsland(int island) {
		getSettings().setLastVisitedIsland(island);
	}

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

	public String getCereProcToken() {
		return "CEREPROC_TOKEN_PLACEHOLDER";
	}
}
