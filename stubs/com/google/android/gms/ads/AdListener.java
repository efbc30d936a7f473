// Stand-in for the ad service's AdListener: no ads are served here. Only what Settings calls.
package com.google.android.gms.ads;

/**
 * Told of the interstitial's events. Only the close is reported here.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}
}
