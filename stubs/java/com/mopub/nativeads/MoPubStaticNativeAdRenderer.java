// Stand-in for the MoPub ad library's native ad renderer (an ad service, not rebuilt): no ad is
// ever rendered.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {

	public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
	}
}
