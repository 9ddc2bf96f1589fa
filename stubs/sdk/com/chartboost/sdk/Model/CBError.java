// Stand-in for the Chartboost SDK's errors (an ad service, not rebuilt): only the errors its
// stand-in reports.
package com.chartboost.sdk.Model;

public class CBError
{
    public enum CBImpressionError
    {
        NO_AD_FOUND
    }

    public enum CBClickError
    {
        URI_INVALID
    }
}
