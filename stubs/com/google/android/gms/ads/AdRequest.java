// Stand-in for the ad service's AdRequest: no ads are served here. Only what Settings calls.
package com.google.android.gms.ads;

/**
 * A request for one ad. It carries nothing, since no server is asked.
 */
public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
