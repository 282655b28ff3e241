package com.brinono.placemyface.facebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A cell for each photo in the grid: its picture.
 */
public class FBPhotoArrayAdapter extends ArrayAdapter<FBPhoto> {

	public FBPhotoArrayAdapter(Context context, int resource, List<FBPhoto> photos) {
		super(context, resource, photos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int size = getContext().getResources().getDisplayMetrics().widthPixels / 3;
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		ImageLoader.getInstance().displayImage(getItem(position).getUrl(), image);
		return image;
	}
}
