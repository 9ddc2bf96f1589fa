/*
 * Runs one banner ad for a native item on the Qt activity. The native side drives it through
 * setVisible, bannerChanged and updateBannerPosition, and each hops onto the UI thread. requestAd
 * replaces any existing AdView with a new one, builds the request from values queried by
 * m_nativeRef, and loads it. When the ad loads, the listener attaches the view to the activity's
 * content, places it at the stored m_x and m_y, and reports its measured size. Load, open, close
 * and leave events go back through the static native methods. While m_nativeRef is zero, requests
 * and visibility changes do nothing.
 */
package net.brineza.plugins.admob;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.brineza.plugins.Utils;

/**
 * Represents a QML AdMobBanner's backend on Android
 */
public class AdMobBannerItem extends AdMobItem
{
 // Position fields
    private int m_x;
    /**
     * Stored even while no view exists, so a view attached later in onAdLoaded is placed at the
     * latest coordinates.
     */
    private int m_y;
    /**
     * Size codes returned by getBannerSize. getAdSize maps each code to an AdSize, and any other
     * code gives null, which makes requestAd stop.
     */
    private static final int Standard320x50=1;
    private static final int MediumRect300x250=2;
    private static final int Large468x60=3;
    private static final int LeaderBoard728x90=4;
    private static final int Smart=5;
 // Banner view instance
    private AdView m_adView;
    /**
     * AdSize of the latest request. bannerChanged compares against it to skip reloads, and
     * onPluginConfigurationChanged clears it to force one.
     */
    private AdSize m_lastAdSize;
    /**
     * Allows one automatic re-request after a load failure. It is cleared before that retry, so a
     * failure of the retried request is reported instead.
     */
    private boolean retry=true;

    /**
     * Creates a new Qt item with a native reference
     *
     * @param p_NativeRef a native item instance
     */
    public AdMobBannerItem(long p_NativeRef)
    {
        super(p_NativeRef);
    }

    /**
     * Forwards the activity's resume and pause to the banner only when a view exists.
     */
    @Override
    public void onPluginResume()
    {
        if (m_adView != null)
        {
            m_adView.resume();
        }
    }

    @Override
    public void onPluginPause()
    {
        if (m_adView != null)
        {
            m_adView.pause();
        }
    }

    @Override
    public void onPluginDestroy()
    {
        // The view is torn down on the UI thread. Its parent is read before destroy so the view
        // can still be removed from the container it was in.
        super.onPluginDestroy();

        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(m_adView!=null){
                    FrameLayout l=(FrameLayout)m_adView.getParent();
                    m_adView.pause();
                    m_adView.destroy();
                    if(l!=null){
                        l.removeView(m_adView);
                    }
                    m_adView=null;
                }
            }
        });
    }

    @Override
    public void onPluginConfigurationChanged(Configuration newConfig){
        log("Configuration changed, reload banner");
        // Only smart banners are reloaded, since their size follows the screen width. Clearing
        // m_lastAdSize makes bannerChanged see a difference and call requestAd.
        if(m_adView!=null && m_lastAdSize==AdSize.SMART_BANNER){
            log("Really reload!");
            m_lastAdSize=null;
            bannerChanged();
        }
    }

    /**
     * Changes visibility of banner on Qt side.
     *
     * @param visible whether to display banner or not
     * @note Called from native side
     */
    public void setVisible(final boolean visible)
    {
        // Checked again inside the posted task, so a reference that is zero by the time the task
        // runs also stops it.
        if (m_nativeRef == 0){
            return;
        }

        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_nativeRef == 0){
                    return;
                }
                // Showing with no view starts a request. requestAd creates the view synchronously,
                // so the resume below applies to it, unless getAdSize returned null.
                if(m_adView==null && visible){
                    requestAd();
                }
                if (m_adView != null)
                {
                    if (visible)
                    {
                        m_adView.resume();
                    }
                    else
                    {
                        // Hiding destroys and detaches the view rather than keeping it hidden. The
                        // next setVisible(true) therefore requests a fresh ad.
                        m_adView.pause();
                        m_adView.destroy();

                        if (m_adView.getParent() != null)
                        {
                            ((ViewGroup) m_adView.getParent()).removeView(m_adView);
                        }
                        m_adView=null;
                    }
                }
            }
        });

    }

    /**
     * Notifies QtItem about changed banner's content, re-requesting ads.
     *
     * @note Called from native side
     */
    public void bannerChanged()
    {
        log("bannerChanged() called");
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Reloads only an existing view whose size setting no longer matches. With no view
                // nothing happens until setVisible(true) creates one.
                if (m_adView != null && m_lastAdSize!=getAdSize()){
                    requestAd();
                }
            }
        });
    }

    /**
     * Method being called when QML client moved your QtItem.
     *
     * @param p_NewPositionX new X position
     * @param p_NewPositionY new Y position
     * @note Called from native side
     */
    public void updateBannerPosition(final int p_NewPositionX, final int p_NewPositionY)
    {
        m_x = p_NewPositionX;
        m_y = p_NewPositionY;

        if (m_adView != null)
        {
            Utils.getQtActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Null until the view has been added with layout params, or when a hide has
                    // dropped the view before this task ran; then nothing is moved or reported.
                    FrameLayout.LayoutParams lp = m_adView == null ? null : (FrameLayout.LayoutParams) m_adView.getLayoutParams();

                    if (lp != null)
                    {
                        // Top-left gravity plus margins means the coordinates act as pixel offsets
                        // from the content area's top-left corner.
                        lp.gravity = Gravity.TOP | Gravity.LEFT;
                        lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        lp.leftMargin = p_NewPositionX;
                        lp.topMargin = p_NewPositionY;

                        m_adView.setLayoutParams(lp);
                        m_adView.invalidate();
                        m_adView.forceLayout();

                        // The view is measured against the display's width and height. The
                        // measured size is what native code receives through sizeUpdated.
                        Display d=Utils.getQtActivity().getWindowManager().getDefaultDisplay();
                        m_adView.measure(d.getWidth(), d.getHeight());

                        sizeUpdated(m_nativeRef, m_adView.getMeasuredWidth(), m_adView.getMeasuredHeight());
                    }
                }
            });
        }
    }

    /**
     * Requests new ad content from Admob server.
     */
    private void requestAd()
    {
        if (m_nativeRef == 0){
            return;
        }
        // Recorded before the view is built, so bannerChanged compares against the latest
        // requested size even if that load later fails.
        m_lastAdSize=getAdSize();
        // An unknown size code leaves any existing view untouched and sends no request.
        if(m_lastAdSize==null){
            return;
        }

     // Request AdView
        if (m_adView != null)
        {
            // The old banner is paused, destroyed and detached first, so it does not stay on
            // screen beside its replacement.
            FrameLayout l=(FrameLayout)m_adView.getParent();
            m_adView.pause();
            m_adView.destroy();
            if(l!=null){
                l.removeView(m_adView);
            }
            m_adView=null;
        }
        // The new view is not attached here. onAdLoaded adds it only after an ad arrives, so a
        // failed first load never shows an empty view.
        m_adView = new AdView(Utils.getQtActivity());
        m_adView.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded(){
                log("Ad loaded");
                // The parent check stops an already attached view from being added a second time
                // when it loads again. The position is then applied from m_x and m_y.
                if (m_adView != null && m_adView.getParent() == null)
                {
                    Utils.getQtActivity().addContentView(m_adView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
                    updateBannerPosition(m_x, m_y);
                }
                // Reported on every successful load, including reloads of an attached view.
                adReceived(m_nativeRef);
            }

            @Override
            public void onAdFailedToLoad(int errorCode){
                //try again if failed...
                if(retry){
                    retry=false;
                    // Calls requestAd from inside the failing view's own listener. That replaces
                    // the failed view with a new one and a new request.
                    requestAd();
                }else{
                    log("Ad failed: " + errorCode);
                    adFailedToReceive(m_nativeRef);
                    // After the final failure the view is destroyed, detached and dropped, so a
                    // later show starts over.
                    if (m_adView != null) m_adView.destroy();
                    if (m_adView != null && m_adView.getParent() != null)
                    {
                        ((ViewGroup) m_adView.getParent()).removeView(m_adView);
                    }
                    m_adView=null;
                }
            }

            @Override
            public void onAdOpened(){
                adOpened(m_nativeRef);
            }

            @Override
            public void onAdClosed(){
                adClosed(m_nativeRef);
            }

            @Override
            public void onAdLeftApplication(){
                log("Java ad left application");
                adLeftApplication(m_nativeRef);
            }
        });
        // The ad unit id and the test device ids all come from the native item.
        m_adView.setAdUnitId(getAdUnitId(m_nativeRef));
        m_adView.setAdSize(m_lastAdSize);
        AdRequest.Builder adb=new AdRequest.Builder();
        // One fixed test device id is added first, then each id the native side lists. All of
        // these devices receive test ads.
        adb.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        for(String s:getTestDeviceIds(m_nativeRef)){
            adb.addTestDevice(s);
        }
        // The families flag travels as a network extras bundle for the AdMob adapter. The
        // child-directed flag below uses the builder's own tag.
        if(isDesignedForFamilies(m_nativeRef)){
            log("Designed for families...");
            Bundle extras = new Bundle();
            extras.putBoolean("is_designed_for_families",true);
            adb.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        if(isChildDirectedTreatment(m_nativeRef)){
            log("Tag for child directed treatment...");
            adb.tagForChildDirectedTreatment(true);
        }
        // The load is asynchronous; its outcome arrives through the listener set above.
        m_adView.loadAd(adb.build());
    }

    /**
     * Example: code 5 gives SMART_BANNER, while 0 or 6 match no case and give null.
     */
    private AdSize getAdSize(){
        AdSize size=null;
        switch(getBannerSize(m_nativeRef)){
            case Standard320x50:
                size=AdSize.BANNER;
                break;
            case MediumRect300x250:
                size=AdSize.MEDIUM_RECTANGLE;
                break;
            case Large468x60:
                size=AdSize.FULL_BANNER;
                break;
            case LeaderBoard728x90:
                size=AdSize.LEADERBOARD;
                break;
            case Smart:
                size=AdSize.SMART_BANNER;
                break;
        }
        return size;
    }

    /**
     * Native entry points keyed by the item's reference. getBannerSize supplies the size code, and
     * sizeUpdated receives the measured pixel width and height.
     */
    public static native void adReceived(long nativeRef);

    public static native void adFailedToReceive(long nativeRef);

    public static native void adOpened(long nativeRef);

    public static native void adClosed(long nativeRef);

    public static native void adLeftApplication(long nativeRef);

    public static native int getBannerSize(long nativeRef);

    public static native void sizeUpdated(long nativeRef, int width, int height);
};
