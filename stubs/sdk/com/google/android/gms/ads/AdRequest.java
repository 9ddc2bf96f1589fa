// Stand-in for Google Mobile Ads' AdRequest (an ad service, not rebuilt): its builder takes the
// request's options; no ad network is asked, so they change nothing.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest
{
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static final class Builder
    {
        public Builder addTestDevice(String deviceId)
        {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras)
        {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
