/*
 * Tests drive an AdMob banner plugin with id 3 inside the running activity provided by RunningApp,
 * and check both the view tree and the engine calls recorded by NativeSide. Before each test the
 * stubbed engine answers with an ad unit, test devices, a families flag and size code 1. Each test
 * then makes the banner visible and idles the main looper. It inspects the AdView found among the
 * content view's children, along with the "name(id, ...)" strings in NativeSide.calls. The tests
 * cover placement, movement, resizing, hiding from another thread, load failure, an unknown size
 * code, click events and reload on rotation.
 */
package net.brineza.plugins.admob;

import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import net.brineza.RunningApp;

import org.junit.Before;
import org.junit.Test;

import stubs.engine.NativeSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AdMobBannerItemTest extends RunningApp
{
    private AdMobBannerItem banner;

    @Before
    public void createBanner()
    {
        // These answers are what the banner reads back through NativeSide when it loads; tests
        // override single answers before calling show().
        NativeSide.answer("getAdUnitId", "unit-1");
        NativeSide.answer("getTestDeviceIds", new String[] {"device-1"});
        NativeSide.answer("isDesignedForFamilies", true);
        NativeSide.answer("getBannerSize", 1);
        banner = new AdMobBannerItem(3);
    }

    // the banner in the activity's content, or null
    private AdView shownBanner()
    {
        // Only direct children of the content frame are searched, so a banner nested deeper would
        // not be found.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof AdView)
                return (AdView) content.getChildAt(i);
        return null;
    }

    private void show()
    {
        // The looper is idled twice, so that work queued during the first pass also runs before
        // the test inspects the view.
        banner.setVisible(true);
        idle();
        idle();
    }

    @Test
    public void showPlacesTheBannerMovesResizesAndHidesIt() throws Exception
    {
        // The position is set before showing and is still applied, as the margins 10 and 20 below
        // show.
        banner.updateBannerPosition(10, 20);
        show();
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) shownBanner().getLayoutParams();
        assertEquals(10, place.leftMargin);
        assertEquals(20, place.topMargin);
        // Size code 1 is reported to the engine as 320 by 50.
        assertTrue(NativeSide.calls.containsAll(java.util.Arrays.asList("getAdUnitId(3)", "getTestDeviceIds(3)",
                "isDesignedForFamilies(3)", "adReceived(3)", "sizeUpdated(3, 320, 50)")));

        NativeSide.calls.clear();
        banner.updateBannerPosition(5, 6);
        idle();
        assertEquals(5, ((FrameLayout.LayoutParams) shownBanner().getLayoutParams()).leftMargin);
        // Moving an already loaded banner re-reports only its size and makes no other engine call.
        assertEquals("[sizeUpdated(3, 320, 50)]", NativeSide.calls.toString());

        // Size code 2 is reported as 300 by 250 after bannerChanged reloads the banner.
        NativeSide.answer("getBannerSize", 2);
        banner.bannerChanged();
        idle();
        idle();
        assertTrue(NativeSide.calls.contains("sizeUpdated(3, 300, 250)"));

        // the engine hides and moves it from its own thread, and the hide runs first
        Thread engine = new Thread(() -> {
            banner.setVisible(false);
            banner.updateBannerPosition(7, 8);
        });
        engine.start();
        engine.join();
        // Both engine-thread calls run only after this idle; the banner is gone even though the
        // move came after the hide.
        idle();
        assertNull(shownBanner());
    }

    @Test
    public void failedLoadRetriesOnceThenTellsTheEngine()
    {
        // An empty ad unit makes the load fail; getAdUnitId is read once per attempt, so 2 reads
        // mean one retry before adFailedToReceive.
        NativeSide.answer("getAdUnitId", "");
        show();
        idle();
        assertEquals(2, java.util.Collections.frequency(NativeSide.calls, "getAdUnitId(3)"));
        assertTrue(NativeSide.calls.contains("adFailedToReceive(3)"));
        assertNull(shownBanner());
    }

    @Test
    public void unknownSizeCodeRequestsNothing()
    {
        // With code 9 the banner stops after reading the size code: no ad unit is requested and no
        // view is added.
        NativeSide.answer("getBannerSize", 9);
        show();
        assertEquals("[getBannerSize(3)]", NativeSide.calls.toString());
        assertNull(shownBanner());
    }

    @Test
    public void openedLeftApplicationAndClosedReachTheEngine()
    {
        show();
        NativeSide.calls.clear();
        // Click gives adOpened, the pause that follows gives adLeftApplication, and the resume
        // gives adClosed, in that order.
        shownBanner().performClick();
        controller.pause();
        controller.resume();
        assertEquals("[adOpened(3), adLeftApplication(3), adClosed(3)]", NativeSide.calls.toString());
    }

    @Test
    public void configurationChangeReloadsASmartBannerAndDestroyRemovesIt()
    {
        // With code 5 the banner's measured width equals the width of the content view.
        NativeSide.answer("getBannerSize", 5);
        show();
        AdView first = shownBanner();
        assertEquals(activity.findViewById(android.R.id.content).getWidth(), first.getMeasuredWidth());
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotation swaps in a new AdView and detaches the old one, so first and second must
        // differ.
        controller.configurationChange(turned);
        idle();
        idle();
        AdView second = shownBanner();
        assertNotSame(first, second);
        assertNull(first.getParent());

        // Destroying the activity detaches the banner that is still shown.
        controller.pause().stop().destroy();
        idle();
        assertNull(second.getParent());
    }
}
