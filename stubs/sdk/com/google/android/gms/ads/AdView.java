// Stand-in for Google Mobile Ads' AdView (an ad service, not rebuilt): a plain view that measures
// to its ad size. Loading a request reports loaded when an ad unit id is set, else failed; a click
// opens the ad and leaves the app, and the next resume reports it closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
    private AdListener m_listener;
    private String m_adUnitId;
    private AdSize m_adSize;
    private AdRequest m_request;
    private boolean m_opened;

    public AdView(Context context)
    {
        super(context);
        setBackgroundColor(Color.rgb(255, 200, 0));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_listener != null && m_request != null) {
                    m_opened = true;
                    m_listener.onAdOpened();
                    m_listener.onAdLeftApplication();
                }
            }
        });
    }

    public void setAdListener(AdListener listener)
    {
        m_listener = listener;
    }

    public void setAdUnitId(String adUnitId)
    {
        m_adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize)
    {
        m_adSize = adSize;
    }

    public void loadAd(final AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_listener == null)
                    return;
                if (m_adUnitId != null && m_adUnitId.length() > 0) {
                    m_request = request;
                    m_listener.onAdLoaded();
                } else {
                    m_listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public void pause()
    {
    }

    public void resume()
    {
        if (m_opened && m_listener != null) {
            m_opened = false;
            m_listener.onAdClosed();
        }
    }

    public void destroy()
    {
        m_listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (m_adSize == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int width = m_adSize.width == AdSize.FULL_WIDTH ? MeasureSpec.getSize(widthMeasureSpec) : Math.round(m_adSize.width * density);
        setMeasuredDimension(width, Math.round(m_adSize.height * density));
    }
}
