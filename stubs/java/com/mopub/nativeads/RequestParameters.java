// Stand-in for the MoPub ad library's ad request parameters (an ad service, not rebuilt).
package com.mopub.nativeads;

import java.util.EnumSet;

public class RequestParameters {

	public enum NativeAdAsset {
		TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT
	}

	public static class Builder {
		public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
			return this;
		}

		public RequestParameters build() {
			return new RequestParameters();
		}
	}
}
