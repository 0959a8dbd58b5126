// Stand-in for the Google Mobile Ads request (no registry here serves the ads SDK): an empty
// request built by Builder, carrying nothing.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
