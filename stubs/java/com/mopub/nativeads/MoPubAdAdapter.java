// Stand-in for the MoPub ad library's list adapter (an ad service, not rebuilt): it places no ads
// and shows the rows of the adapter it wraps, position for position.
package com.mopub.nativeads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MoPubAdAdapter extends BaseAdapter {

	private BaseAdapter adapter;

	public MoPubAdAdapter(Activity activity, BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
	}

	public void setAdLoadedListener(MoPubNativeAdLoadedListener listener) {
	}

	public void loadAds(String adUnitId, RequestParameters parameters) {
	}

	public void clearAds() {
	}

	public void destroy() {
	}

	public int getOriginalPosition(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return adapter.getView(position, convertView, parent);
	}
}
