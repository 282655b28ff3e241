package com.brinono.placemyface;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches a URL (http, or file: for local pictures) into a file.
 */
public class Downloader {

	/**
	 * Returns the file, or null when the fetch fails; a failed fetch leaves no partial file. With
	 * refetch false an existing file is kept and returned as it is. The progress, when given, is
	 * set in percent of the announced length.
	 */
	public File downloadFile(ProgressDialog progress, Context ctx, String url, String path, boolean refetch) {
		File file = new File(path);
		if (!refetch && file.exists()) {
			return file;
		}
		File part = new File(path + ".part");
		try {
			file.getParentFile().mkdirs();
			URLConnection connection = new URL(url).openConnection();
			long length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					if (progress != null && length > 0) {
						progress.setProgress((int) (done * 100 / length));
					}
				}
			} finally {
				in.close();
				out.close();
			}
			file.delete();
			if (!part.renameTo(file)) {
				throw new IOException("can't write " + path);
			}
			return file;
		} catch (IOException e) {
			Log.e("Downloader", "download " + url, e);
			part.delete();
			return null;
		}
	}
}
