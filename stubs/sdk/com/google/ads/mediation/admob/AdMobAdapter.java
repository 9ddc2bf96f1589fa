// Stand-in for Google Mobile Ads' AdMob adapter (an ad service, not rebuilt): only its class, which
// keys the network extras of a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter
{
}
