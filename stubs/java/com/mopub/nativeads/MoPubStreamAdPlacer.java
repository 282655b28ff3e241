// Stand-in for the MoPub ad library's stream ad placer (an ad service, not rebuilt): it places no
// ads, so every position maps to itself.
package com.mopub.nativeads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class MoPubStreamAdPlacer {

	public MoPubStreamAdPlacer(Activity activity) {
	}

	public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
	}

	public void setAdLoadedListener(MoPubNativeAdLoadedListener listener) {
	}

	public void loadAds(String adUnitId, RequestParameters parameters) {
	}

	public void placeAdsInRange(int start, int end) {
	}

	public void setItemCount(int count) {
	}

	public int getAdjustedCount(int count) {
		return count;
	}

	public boolean isAd(int position) {
		return false;
	}

	public View getAdView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public int getOriginalPosition(int position) {
		return position;
	}

	public int getAdjustedPosition(int position) {
		return position;
	}
}
