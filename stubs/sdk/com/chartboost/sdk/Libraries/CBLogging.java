// Stand-in for the Chartboost SDK's logging settings (an ad service, not rebuilt).
package com.chartboost.sdk.Libraries;

public class CBLogging
{
    public enum Level
    {
        NONE, INTEGRATION, ALL
    }
}
