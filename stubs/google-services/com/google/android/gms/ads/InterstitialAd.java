// Stand-in for the Google Mobile Ads interstitial: a loaded ad is a plain dialog that show()
// opens once.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {

	private final Context context;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Ready at once here; the Mobile Ads SDK loads asynchronously and can fail.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		new AlertDialog.Builder(context).setMessage("Ad").show();
	}
}
