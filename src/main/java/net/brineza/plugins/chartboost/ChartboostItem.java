/*
 * Connects the Chartboost SDK to a native item. componentComplete starts the SDK with the given
 * app id and signature, silences its logging, installs the delegate, and then sends onCreate and
 * onStart. Each plugin lifecycle hook afterwards forwards to the matching static Chartboost call
 * on the UI thread. The cache, show and setting methods also run on the UI thread, while the has*
 * queries ask the SDK directly on the caller's thread and return its answer. The delegate turns
 * SDK events into named calls on one of four native callbacks keyed by m_nativeRef, and its
 * should* questions return the native side's decision.
 */
package net.brineza.plugins.chartboost;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

/**
 * Represents a QML Chartboost component's Java backend
 */
public class ChartboostItem extends AbstractPluginItem
{
    /**
     * Creates a Chartboost proxy with a native Chartboost reference
     *
     * @param p_InstanceRef a native Chartboost instance
     */
    public ChartboostItem(long p_InstanceRef)
    {
        super(p_InstanceRef);

        log("ChartboostItem initialized");
    }

    /**
     * Order matters here: the delegate is installed before onCreate and onStart are forwarded, so
     * events raised from then on already reach native code.
     */
    public void componentComplete(final String appId, final String appSignature)
    {
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                log("Init Chartboost with app id:"+appId);
                Chartboost.startWithAppId(Utils.getQtActivity(), appId, appSignature);
                // Logging is switched off completely; raise the level here to see the SDK's own
                // logs.
                Chartboost.setLoggingLevel(CBLogging.Level.NONE);
                Chartboost.setDelegate(delegate);
                Chartboost.onCreate(Utils.getQtActivity());
                Chartboost.onStart(Utils.getQtActivity());
            }
        });
    }

    @Override
    public void onPluginStart(){
        // The base class hook runs first, then the SDK hears about the start on the UI thread. The
        // other lifecycle overrides follow the same pattern.
        super.onPluginStart();
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.onStart(Utils.getQtActivity());
            }
        });
    }

    @Override
    public void onPluginResume()
    {
        super.onPluginResume();
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.onResume(Utils.getQtActivity());
            }
        });
    }

    @Override
    public void onPluginPause(){
        super.onPluginPause();
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.onPause(Utils.getQtActivity());
            }
        });
    }

    @Override
    public void onPluginStop()
    {
        super.onPluginStop();
        Utils.getQtActivity().runOnUiThread(new Runnable(){
            @Override
            public void run(){
                Chartboost.onStop(Utils.getQtActivity());
            }
        });
    }

    @Override
    public void onPluginDestroy()
    {
        super.onPluginDestroy();

        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.onDestroy(Utils.getQtActivity());
            }
        });
    }

    @Override
    public boolean onPluginBackPressed(){
        // The SDK gets the first chance at the back press, and the press counts as handled when it
        // accepts. Otherwise the base class decides. This runs on the calling thread, not through
        // runOnUiThread.
        if(Chartboost.onBackPressed()){
            return true;
        }else{
            return super.onPluginBackPressed();
        }
    }

    /**
     * Synchronous, unlike cacheRewardedVideo and showRewardedVideo, so the SDK's answer can be
     * returned directly to the caller.
     */
    public boolean hasRewardedVideo(String location){
        return Chartboost.hasRewardedVideo(location);
    }

    /**
     * Returns at once. The result comes back later through the delegate as rewardedVideoCached or
     * rewardedVideoFailedToLoad for the same location.
     */
    public void cacheRewardedVideo(final String location){
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                Chartboost.cacheRewardedVideo(location);
            }
        });
    }
    /**
     * Display progress is reported through the delegate as displayed, completed with its reward,
     * clicked, dismissed or closed.
     */
    public void showRewardedVideo(final String location){
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.showRewardedVideo(location);
            }
        });
    }

    /**
     * Same synchronous pattern as hasRewardedVideo, for the interstitial type.
     */
    public boolean hasInterstitial(String location){
        return Chartboost.hasInterstitial(location);
    }

    /**
     * Its outcome arrives as interstitialCached or interstitialFailedToLoad.
     */
    public void cacheInterstitial(final String location){
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.cacheInterstitial(location);
            }
        });
    }
    public void showInterstitial(final String location){
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.showInterstitial(location);
            }
        });
    }
    /**
     * The more-apps methods repeat the has, cache and show pattern, with events under the moreApps
     * prefix.
     */
    public boolean hasMoreApps(String location){
        return Chartboost.hasMoreApps(location);
    }

    public void cacheMoreApps(final String location){
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.cacheMoreApps(location);
            }
        });
    }
    public void showMoreApps(final String location){
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.showMoreApps(location);
            }
        });
    }

    /**
     * Settings are applied on the UI thread. When called from another thread they queue behind
     * tasks posted earlier, such as componentComplete's start-up.
     */
    public void setShouldRequestInterstitialsInFirstSession(final boolean shouldRequest){
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.setShouldRequestInterstitialsInFirstSession(shouldRequest);
            }
        });
    }

    public void setShouldDisplayLoadingViewForMoreApps(final boolean shouldDisplay) {
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.setShouldDisplayLoadingViewForMoreApps(shouldDisplay);
            }
        });
    }

    /**
     * Passes the prefetch choice straight to the SDK, like the two setters above.
     */
    public void setShouldPrefetchVideoContent(final boolean shouldPrefetch){
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.setShouldPrefetchVideoContent(shouldPrefetch);
            }
        });
    }

    /**
     * Created with the item, so the field already holds the delegate when componentComplete hands
     * it to the SDK. The quoted strings are the event names native code receives, so renaming one
     * changes what the native side sees.
     */
    private ChartboostDelegate delegate=new ChartboostDelegate()
    {
        @Override
        public void didCacheInterstitial(String location){
            nativeCallback(m_nativeRef, "interstitialCached", location);
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error){
            // The error enum constant's name is sent as text in the error argument.
            nativeErrorCallback(m_nativeRef, "interstitialFailedToLoad", location, error.name());
        }

        @Override
        public void didDismissInterstitial(String location){
            nativeCallback(m_nativeRef, "interstitialDismissed", location);
        }

        @Override
        public void didCloseInterstitial(String location){
            nativeCallback(m_nativeRef, "interstitialClosed", location);
        }

        @Override
        public void didClickInterstitial(String location){
            nativeCallback(m_nativeRef, "interstitialClicked", location);
        }

        @Override
        public void didDisplayInterstitial(String location){
            nativeCallback(m_nativeRef, "interstitialDisplayed", location);
        }

        @Override
        public void didCacheMoreApps(String location){
            nativeCallback(m_nativeRef, "moreAppsCached", location);
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error){
            nativeErrorCallback(m_nativeRef, "moreAppsFailedToLoad", location, error.name());
        }

        @Override
        public void didDismissMoreApps(String location){
            nativeCallback(m_nativeRef, "moreAppsDismissed", location);
        }

        @Override
        public void didCloseMoreApps(String location){
            nativeCallback(m_nativeRef, "moreAppsClosed", location);
        }

        @Override
        public void didClickMoreApps(String location){
            nativeCallback(m_nativeRef, "moreAppsClicked", location);
        }

        @Override
        public void didDisplayMoreApps(String location){
            nativeCallback(m_nativeRef, "moreAppsDisplayed", location);
        }

        @Override
        public void didFailToRecordClick(String uri, CBError.CBClickError error){
            // The clicked uri goes in the location argument, since the error callback has only
            // that slot.
            nativeErrorCallback(m_nativeRef, "recordClickFailed", uri, error.name());
        }

        @Override
        public void didCacheRewardedVideo(String location){
            nativeCallback(m_nativeRef, "rewardedVideoCached", location);
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error){
            nativeErrorCallback(m_nativeRef, "rewardedVideoFailedToLoad", location, error.name());
        }

        @Override
        public void didDismissRewardedVideo(String location){
            nativeCallback(m_nativeRef, "rewardedVideoDismissed", location);
        }

        @Override
        public void didCloseRewardedVideo(String location){
            nativeCallback(m_nativeRef, "rewardedVideoClosed", location);
        }

        @Override
        public void didClickRewardedVideo(String location){
            nativeCallback(m_nativeRef, "rewardedVideoClicked", location);
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward){
            // The reward amount goes through the int variant so native code receives the value
            // alongside the location.
            nativeIntCallback(m_nativeRef, "rewardedVideoCompleted", location, reward);
        }

        @Override
        public void didDisplayRewardedVideo(String location){
            nativeCallback(m_nativeRef, "rewardedVideoDisplayed", location);
        }

        @Override
        public void willDisplayVideo(String location){
            // Reported under the rewardedVideo prefix as rewardedVideoDisplaying.
            nativeCallback(m_nativeRef, "rewardedVideoDisplaying", location);
        }

        @Override
        public boolean shouldRequestMoreApps(String location){
            // Returns the native side's answer to the SDK, and each delegate call waits for it. A
            // false answer tells the SDK not to go ahead with that request or display.
            return nativeBoolCallback(m_nativeRef, "shouldRequestMoreApps", location);
        }

        @Override
        public boolean shouldDisplayMoreApps(String location){
            return nativeBoolCallback(m_nativeRef, "shouldDisplayMoreApps", location);
        }

        @Override
        public boolean shouldRequestInterstitial(String location){
            return nativeBoolCallback(m_nativeRef, "shouldRequestInterstitial", location);
        }

        @Override
        public boolean shouldDisplayInterstitial(String location){
            return nativeBoolCallback(m_nativeRef, "shouldDisplayInterstitial", location);
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location){
            return nativeBoolCallback(m_nativeRef, "shouldDisplayRewardedVideo", location);
        }
    };

    /**
     * Four entry points: a plain named event, an event with an int value, an event with an error
     * name, and a yes-or-no query.
     */
    private static native void nativeCallback(long nativeRef, String name, String location);
    private static native void nativeIntCallback(long nativeRef, String name, String location, int value);
    private static native void nativeErrorCallback(long nativeRef, String name, String location, String error);
    private static native boolean nativeBoolCallback(long nativeRef, String name, String location);

}
