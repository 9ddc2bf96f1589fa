/*
 * Tests run a Chartboost plugin item with id 4 against the SDK's static state and the engine calls
 * recorded by NativeSide. Setup starts the SDK through componentComplete, idles, and makes every
 * nativeBoolCallback return true. With that answer the engine allows each request and display
 * unless a test overrides it. Assertions read static fields of the Chartboost class by name
 * through sdk(). They compare the strings returned by calls(), which hold the engine calls made
 * since the previous calls(). The tests cover lifecycle tracking, caching and showing each ad
 * type, back-press handling, engine refusals, delegate events and settings.
 */
package net.brineza.plugins.chartboost;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import net.brineza.RunningApp;

import org.junit.Before;
import org.junit.Test;

import stubs.engine.NativeSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ChartboostItemTest extends RunningApp
{
    private ChartboostItem item;

    @Before
    public void startChartboost()
    {
        item = new ChartboostItem(4);
        // App id and signature are checked later in the SDK's s_appId and s_appSignature fields.
        item.componentComplete("app-1", "signature-1");
        idle();
        // Answered after the idle, so only requests made in the tests see this answer.
        NativeSide.answer("nativeBoolCallback", true);
    }

    /**
     * Reads a static field of Chartboost by name; the null argument means no instance is involved.
     */
    private static Object sdk(String name) throws Exception
    {
        return field(null, Chartboost.class, name);
    }

    @Test
    public void startsWithAppIdAndSignatureAndFollowsTheLifecycle() throws Exception
    {
        assertEquals("app-1", sdk("s_appId"));
        assertEquals("signature-1", sdk("s_appSignature"));
        // Starting also sets the SDK's logging level to NONE.
        assertEquals(CBLogging.Level.NONE, sdk("s_loggingLevel"));
        assertSame(activity, sdk("s_activity"));
        controller.pause();
        idle();
        assertEquals(false, sdk("s_resumed"));
        controller.stop();
        idle();
        assertEquals(false, sdk("s_started"));
        controller.start().resume();
        idle();
        assertEquals(true, sdk("s_resumed"));
        controller.pause().stop().destroy();
        idle();
        // After destroy the SDK no longer holds the activity.
        assertNull(sdk("s_activity"));
    }

    @Test
    public void interstitialsCacheShowAndCloseOnBackPress()
    {
        assertFalse(item.hasInterstitial("Level"));
        item.cacheInterstitial("Level");
        idle();
        assertTrue(item.hasInterstitial("Level"));
        // Caching asks the engine first through shouldRequestInterstitial and reports
        // interstitialCached only after it agrees.
        assertEquals("[nativeBoolCallback(4, shouldRequestInterstitial, Level), nativeCallback(4, interstitialCached, Level)]", calls());
        item.showInterstitial("Level");
        idle();
        assertEquals("[nativeBoolCallback(4, shouldDisplayInterstitial, Level), nativeCallback(4, interstitialDisplayed, Level)]", calls());
        // An open interstitial takes the back press, so the activity stays open and the engine
        // sees dismissed and then closed.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("[nativeCallback(4, interstitialDismissed, Level), nativeCallback(4, interstitialClosed, Level)]", calls());
        // The cached interstitial was used up by the first show, so this one fails with
        // NO_AD_FOUND.
        item.showInterstitial("Level");
        idle();
        assertEquals("[nativeBoolCallback(4, shouldDisplayInterstitial, Level), "
                + "nativeErrorCallback(4, interstitialFailedToLoad, Level, NO_AD_FOUND)]", calls());
        // With nothing open the back press falls through and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewardedVideosAndMoreAppsCacheAndShow()
    {
        item.cacheRewardedVideo("Bonus");
        idle();
        assertTrue(item.hasRewardedVideo("Bonus"));
        item.showRewardedVideo("Bonus");
        idle();
        // Caching a rewarded video asks nothing of the engine: rewardedVideoCached is reported
        // directly, unlike interstitials and more-apps.
        assertEquals("[nativeCallback(4, rewardedVideoCached, Bonus), nativeBoolCallback(4, shouldDisplayRewardedVideo, Bonus), "
                + "nativeCallback(4, rewardedVideoDisplayed, Bonus)]", calls());
        activity.onBackPressed();
        // Drains the calls from closing the video so the next assertion covers only more-apps.
        calls();
        item.cacheMoreApps("Menu");
        idle();
        assertTrue(item.hasMoreApps("Menu"));
        item.showMoreApps("Menu");
        // Two shows on one cache: the first displays and the second fails with NO_AD_FOUND.
        item.showMoreApps("Menu");
        idle();
        assertEquals("[nativeBoolCallback(4, shouldRequestMoreApps, Menu), nativeCallback(4, moreAppsCached, Menu), "
                + "nativeBoolCallback(4, shouldDisplayMoreApps, Menu), nativeCallback(4, moreAppsDisplayed, Menu), "
                + "nativeBoolCallback(4, shouldDisplayMoreApps, Menu), nativeErrorCallback(4, moreAppsFailedToLoad, Menu, NO_AD_FOUND)]", calls());
        activity.onBackPressed();
    }

    @Test
    public void theEnginesNoStopsRequestAndDisplay()
    {
        // With the engine answering false, the interstitial is never cached and the rewarded video
        // is cached but not displayed.
        NativeSide.answer("nativeBoolCallback", false);
        item.cacheInterstitial("Quiet");
        item.cacheRewardedVideo("Quiet");
        item.showRewardedVideo("Quiet");
        idle();
        assertFalse(item.hasInterstitial("Quiet"));
        assertTrue(item.hasRewardedVideo("Quiet"));
        assertEquals("[nativeBoolCallback(4, shouldRequestInterstitial, Quiet), nativeCallback(4, rewardedVideoCached, Quiet), "
                + "nativeBoolCallback(4, shouldDisplayRewardedVideo, Quiet)]", calls());
    }

    @Test
    public void eventsWithoutAnSdkTriggerReachTheEngineUnderTheirNames() throws Exception
    {
        // Takes the delegate the item installed in the SDK and calls it directly for events that
        // the test cannot trigger through the SDK.
        ChartboostDelegate delegate = (ChartboostDelegate) sdk("s_delegate");
        delegate.didClickInterstitial("L");
        delegate.didClickMoreApps("L");
        delegate.didClickRewardedVideo("L");
        delegate.willDisplayVideo("L");
        // The reward amount 25 travels through nativeIntCallback as an extra argument.
        delegate.didCompleteRewardedVideo("L", 25);
        // A click failure goes through nativeErrorCallback with the URI and the error's enum name.
        delegate.didFailToRecordClick("uri", CBError.CBClickError.URI_INVALID);
        assertEquals("[nativeCallback(4, interstitialClicked, L), nativeCallback(4, moreAppsClicked, L), "
                + "nativeCallback(4, rewardedVideoClicked, L), nativeCallback(4, rewardedVideoDisplaying, L), "
                + "nativeIntCallback(4, rewardedVideoCompleted, L, 25), nativeErrorCallback(4, recordClickFailed, uri, URI_INVALID)]", calls());
    }

    @Test
    public void settingsReachTheSdk() throws Exception
    {
        // Each setter ends up in the matching static field of the SDK once the looper runs.
        item.setShouldRequestInterstitialsInFirstSession(false);
        item.setShouldDisplayLoadingViewForMoreApps(false);
        item.setShouldPrefetchVideoContent(false);
        idle();
        assertEquals(false, sdk("s_requestInterstitialsInFirstSession"));
        assertEquals(false, sdk("s_displayLoadingViewForMoreApps"));
        assertEquals(false, sdk("s_prefetchVideoContent"));
    }
}
