// Stand-in for the MoPub ad library's native ad listener (an ad service, not rebuilt).
package com.mopub.nativeads;

public interface MoPubNativeAdLoadedListener {
	void onAdLoaded(int position);

	void onAdRemoved(int position);
}
