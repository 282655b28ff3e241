// Stand-in for the Facebook SDK (a sign-in and Graph service that cannot be had here).
// The Graph answers from the folder named by the system property "facebook.photos": each
// subfolder is an album, each picture in it a photo, and the URLs are file: URLs of the pictures.
// An album's id is its folder's name; a photo's id is "<album>/<file>". No folder: no albums.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final String graphPath;
	private final Callback callback;
	private Object tag;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this(accessToken, graphPath, parameters, httpMethod, null);
	}

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/** Answers on a background thread and calls back on the main thread. */
	public void executeAsync() {
		new Thread() {
			public void run() {
				final GraphResponse response = executeAndWait();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onCompleted(response);
						}
					}
				});
			}
		}.start();
	}

	public GraphResponse executeAndWait() {
		JSONObject json = new JSONObject();
		try {
			String property = System.getProperty("facebook.photos");
			File root = property == null ? null : new File(property);
			if (graphPath.equals("/me/albums")) {
				JSONArray data = new JSONArray();
				for (File album : list(root, true)) {
					JSONObject item = new JSONObject().put("id", album.getName()).put("name", album.getName());
					List<File> photos = list(album, false);
					item.put("count", photos.size());
					if (!photos.isEmpty()) {
						item.put("cover_photo", new JSONObject().put("id", photoId(photos.get(0))));
					}
					data.put(item);
				}
				json.put("data", data);
			} else if (graphPath.endsWith("/photos")) {
				JSONArray data = new JSONArray();
				for (File photo : list(new File(root, idOf("/photos")), false)) {
					JSONArray images = new JSONArray().put(new JSONObject().put("source", url(photo)));
					data.put(new JSONObject().put("id", photoId(photo)).put("images", images));
				}
				json.put("data", data);
			} else if (graphPath.endsWith("/picture") && root != null
					&& new File(root, idOf("/picture")).isFile()) {
				json.put("data", new JSONObject().put("url", url(new File(root, idOf("/picture")))));
			} else {
				json.put("error", new JSONObject().put("message", "Unknown path " + graphPath));
			}
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
		return new GraphResponse(this, json);
	}

	private String idOf(String suffix) {
		return graphPath.substring(1, graphPath.length() - suffix.length());
	}

	private static String photoId(File photo) {
		return photo.getParentFile().getName() + "/" + photo.getName();
	}

	private static String url(File photo) {
		return "file://" + photo.getAbsolutePath();
	}

	/** The subfolders (albums) or the pictures (photos) of a folder, by name. */
	private static List<File> list(File dir, boolean folders) {
		List<File> found = new ArrayList<File>();
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				String name = file.getName().toLowerCase();
				boolean picture = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
				if (folders ? file.isDirectory() : file.isFile() && picture) {
					found.add(file);
				}
			}
		}
		return found;
	}
}
