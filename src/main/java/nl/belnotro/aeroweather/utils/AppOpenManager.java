/*
 * Loads and shows an app-open ad through the Google Mobile Ads AppOpenAd API, holding at most one
 * loaded ad in appOpenAd. The constructor registers the manager for the application's activity
 * callbacks and for process lifecycle events. The activity callbacks record the latest created or
 * started activity as the one the ad is shown on. showAdsIfAvailable shows the held ad or starts a
 * load. fetchAd skips loading while an ad is held or a load is running, and closing a shown ad
 * clears it and starts the next load. When premium mode is enabled, stopped or destroyed
 * activities are finished.
 */
package nl.belnotro.aeroweather.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class AppOpenManager implements LifecycleObserver,
        Application.ActivityLifecycleCallbacks {

    /**
     * Ad unit identifier passed to every AppOpenAd.load call.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private static final String LOG_TAG = "AppOpenManager";

    /**
     * The loaded ad. Non-null means available; it is set in onAdLoaded and cleared when the ad is
     * dismissed.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback = null;
    private final AeroweatherApplication myApplication;
    /**
     * The last activity created or started. Showing is skipped while this is null.
     */
    private Activity currentActivity;

    /**
     * Blocks overlapping loads; both load callbacks reset it.
     */
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;

    /**
     * Time of the last successful load in milliseconds since the epoch, read only by
     * wasLoadTimeLessThanNHoursAgo.
     */
    private long loadTime = 0;
    private AdRequest request;

    /**
     * Constructor.
     *
     * @param myApplication application whose activities are tracked
     */
    public AppOpenManager(AeroweatherApplication myApplication) {
        this.myApplication = myApplication;
        // Only lifecycle events after registration arrive, so an activity created earlier is
        // recorded when it next starts.
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle()
                .addObserver(this);

    }

    /**
     * The process ON_START event is observed but does nothing; showing happens only when
     * showAdsIfAvailable is called.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
    }

    /** Shows the ad if one isn't already showing. */
    public void showAdsIfAvailable() {
        // While an ad is showing, or when none is held, this falls through to fetchAd. That call
        // returns at once if an ad is already held or loading.
        if (!isShowingAd && isAdAvailable()) {

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;

                            // Clearing appOpenAd first is what lets fetchAd pass its guard and
                            // load the next ad.
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Without a current activity, the callback is attached but nothing is shown, and the
            // ad is kept for a later call.
            if (currentActivity!=null)
              appOpenAd.show(currentActivity);


        } else {

            fetchAd();
        }
    }

    /** Utility method to check if ad was loaded less than n hours ago. */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // The limit is 1000 × numHours milliseconds; for example, numHours 4 gives 4000 ms.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 1000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Request an ad.
     */
    public void fetchAd() {
        if (isAdAvailable() || isLoadingAd) {
            return;
        }
        isLoadingAd = true;
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                isLoadingAd = false;
                // Records the load time.
                loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                isLoadingAd = false;
            }
        };
        request = getAdRequest();
        // Loads with the application, not an activity, in portrait orientation; the result arrives
        // in loadCallback.
        AppOpenAd.load(myApplication, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /** Creates and returns ad request.*/
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Utility method to check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // Only checks that a reference is held; the ad's age is not considered.
        return appOpenAd != null ;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;

        Log.d(LOG_TAG, "onActivityCreated: "+activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        Log.d(LOG_TAG, "onActivityStarted: "+activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(LOG_TAG, "onActivityResumed: "+activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

        Log.d(LOG_TAG, "onActivityPaused: "+activity);

    }

    @Override
    public void onActivityStopped(Activity activity) {
      // In premium mode every activity is finished as soon as it stops.
      if (PreferenceLoader.getInstance().isPremiumModeEnabled())
          activity.finish();
        Log.d(LOG_TAG, "onActivityStopped: "+activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(LOG_TAG, "onActivitySaveInstanceState: "+activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the tracked activity itself is destroyed. Showing then waits for the
        // next create or start.
        if (currentActivity == activity)
            currentActivity=null;
        if (PreferenceLoader.getInstance().isPremiumModeEnabled()) {
                activity.finish();
        }
        Log.d(LOG_TAG, "onActivityDestroyed: "+activity);

    }
}
