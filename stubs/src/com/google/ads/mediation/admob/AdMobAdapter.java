// Stand-in for the AdMob mediation adapter (ad services are not rebuilt): names the network whose extras an AdRequest carries.
package com.google.ads.mediation.admob;

/**
 * Has no members here, unlike the real adapter.
 */
public final class AdMobAdapter {
}
