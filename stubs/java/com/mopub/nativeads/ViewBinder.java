// Stand-in for the MoPub ad library's view binder (an ad service, not rebuilt): it names the
// app's own ad layout and views.
package com.mopub.nativeads;

public class ViewBinder {

	public static class Builder {
		public Builder(int layoutId) {
		}

		public Builder titleId(int id) {
			return this;
		}

		public Builder textId(int id) {
			return this;
		}

		public Builder mainImageId(int id) {
			return this;
		}

		public Builder iconImageId(int id) {
			return this;
		}

		public Builder callToActionId(int id) {
			return this;
		}

		public ViewBinder build() {
			return new ViewBinder();
		}
	}
}
