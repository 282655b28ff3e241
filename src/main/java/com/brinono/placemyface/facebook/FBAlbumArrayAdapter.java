package com.brinono.placemyface.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinono.placemyface.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A row for each album: its cover, name and photo count.
 */
public class FBAlbumArrayAdapter extends ArrayAdapter<FBAlbum> {

	public FBAlbumArrayAdapter(Context context, int resource, List<FBAlbum> albums) {
		super(context, resource, albums);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.fb_album_item, parent, false);
		}
		FBAlbum album = getItem(position);
		ImageLoader.getInstance().displayImage(album.getCoverPhoto(), (ImageView) convertView.findViewById(R.id.albumCover));
		((TextView) convertView.findViewById(R.id.albumName)).setText(album.getName());
		((TextView) convertView.findViewById(R.id.albumCount)).setText(String.valueOf(album.getCount()));
		return convertView;
	}
}
