// Stand-in for the Chartboost SDK (an ad service, not rebuilt): no ad network is asked. Caching a
// location asks the delegate's should-request question where there is one, then reports it cached;
// showing asks should-display, then reports it displayed, or failed to load when nothing is cached;
// back press dismisses and closes what is showing. The host activity, its state and the settings are
// kept.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost
{
    private static final int INTERSTITIAL = 0, MORE_APPS = 1, REWARDED_VIDEO = 2;

    private static String s_appId;
    private static String s_appSignature;
    private static CBLogging.Level s_loggingLevel = CBLogging.Level.INTEGRATION;
    private static ChartboostDelegate s_delegate;
    private static Activity s_activity;
    private static boolean s_started, s_resumed;
    private static boolean s_requestInterstitialsInFirstSession = true;
    private static boolean s_displayLoadingViewForMoreApps = true;
    private static boolean s_prefetchVideoContent = true;
    private static final Set<String> s_cached = new HashSet<String>();
    // the kind and location of the ad on screen, the location null when none shows
    private static int s_showingType;
    private static String s_showingLocation;

    /**
     * Only keeps the activity, id and signature: unlike the SDK, this starts no session and
     * contacts no Chartboost server.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature)
    {
        s_activity = activity;
        s_appId = appId;
        s_appSignature = appSignature;
    }

    public static void setLoggingLevel(CBLogging.Level level)
    {
        s_loggingLevel = level;
    }

    public static void setDelegate(ChartboostDelegate delegate)
    {
        s_delegate = delegate;
    }

    public static void onCreate(Activity activity)
    {
        s_activity = activity;
    }

    public static void onStart(Activity activity)
    {
        s_activity = activity;
        s_started = true;
    }

    public static void onResume(Activity activity)
    {
        s_resumed = true;
    }

    public static void onPause(Activity activity)
    {
        s_resumed = false;
    }

    public static void onStop(Activity activity)
    {
        s_started = false;
    }

    public static void onDestroy(Activity activity)
    {
        if (s_activity == activity)
            s_activity = null;
    }

    public static boolean onBackPressed()
    {
        if (s_showingLocation == null)
            return false;
        int type = s_showingType;
        String location = s_showingLocation;
        s_showingLocation = null;
        if (s_delegate == null)
            return true;
        if (type == INTERSTITIAL) {
            s_delegate.didDismissInterstitial(location);
            s_delegate.didCloseInterstitial(location);
        } else if (type == MORE_APPS) {
            s_delegate.didDismissMoreApps(location);
            s_delegate.didCloseMoreApps(location);
        } else {
            s_delegate.didDismissRewardedVideo(location);
            s_delegate.didCloseRewardedVideo(location);
        }
        return true;
    }

    /**
     * Caching succeeds at once on the caller's thread without any network request, whereas the SDK
     * fetches the ad from its servers and reports didCache afterwards.
     */
    private static void cache(int type, String location)
    {
        if (s_delegate != null) {
            if (type == INTERSTITIAL && !s_delegate.shouldRequestInterstitial(location))
                return;
            if (type == MORE_APPS && !s_delegate.shouldRequestMoreApps(location))
                return;
        }
        s_cached.add(type + location);
        if (s_delegate == null)
            return;
        if (type == INTERSTITIAL)
            s_delegate.didCacheInterstitial(location);
        else if (type == MORE_APPS)
            s_delegate.didCacheMoreApps(location);
        else
            s_delegate.didCacheRewardedVideo(location);
    }

    private static void show(int type, String location)
    {
        if (s_delegate != null) {
            boolean display = type == INTERSTITIAL ? s_delegate.shouldDisplayInterstitial(location)
                    : type == MORE_APPS ? s_delegate.shouldDisplayMoreApps(location)
                    : s_delegate.shouldDisplayRewardedVideo(location);
            if (!display)
                return;
        }
        boolean cached = s_cached.remove(type + location);
        if (cached) {
            s_showingType = type;
            s_showingLocation = location;
        }
        if (s_delegate == null)
            return;
        CBError.CBImpressionError error = CBError.CBImpressionError.NO_AD_FOUND;
        if (type == INTERSTITIAL) {
            if (cached) s_delegate.didDisplayInterstitial(location); else s_delegate.didFailToLoadInterstitial(location, error);
        } else if (type == MORE_APPS) {
            if (cached) s_delegate.didDisplayMoreApps(location); else s_delegate.didFailToLoadMoreApps(location, error);
        } else {
            if (cached) s_delegate.didDisplayRewardedVideo(location); else s_delegate.didFailToLoadRewardedVideo(location, error);
        }
    }

    public static boolean hasInterstitial(String location) { return s_cached.contains(INTERSTITIAL + location); }
    public static void cacheInterstitial(String location) { cache(INTERSTITIAL, location); }
    public static void showInterstitial(String location) { show(INTERSTITIAL, location); }

    public static boolean hasMoreApps(String location) { return s_cached.contains(MORE_APPS + location); }
    public static void cacheMoreApps(String location) { cache(MORE_APPS, location); }
    public static void showMoreApps(String location) { show(MORE_APPS, location); }

    public static boolean hasRewardedVideo(String location) { return s_cached.contains(REWARDED_VIDEO + location); }
    public static void cacheRewardedVideo(String location) { cache(REWARDED_VIDEO, location); }
    public static void showRewardedVideo(String location) { show(REWARDED_VIDEO, location); }

    /**
     * This and the next two settings, like the logging level, are stored but never read in this
     * stub, so they change nothing, while in the SDK they steer first-session requests, the More
     * Apps loading view and video prefetching.
     */
    public static void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest)
    {
        s_requestInterstitialsInFirstSession = shouldRequest;
    }

    public static void setShouldDisplayLoadingViewForMoreApps(boolean shouldDisplay)
    {
        s_displayLoadingViewForMoreApps = shouldDisplay;
    }

    public static void setShouldPrefetchVideoContent(boolean shouldPrefetch)
    {
        s_prefetchVideoContent = shouldPrefetch;
    }
}
