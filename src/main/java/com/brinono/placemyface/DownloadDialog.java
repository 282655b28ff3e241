package com.brinono.placemyface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinono.placemyface.object.CategoryItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Shows a pack with its poster, description and previews, and downloads it into the files dir as
 * a category: "def/def.plist" and the "def/def/" images, where Parser reads a downloaded category.
 */
public class DownloadDialog {

	private Activity activity;

	public DownloadDialog(Activity activity) {
		this.activity = activity;
	}

	public void show(final CategoryItem pack) {
		View view = activity.getLayoutInflater().inflate(R.layout.download_dialog, null);
		ImageLoader.getInstance().displayImage(pack.getPosterFile(), (ImageView) view.findViewById(R.id.poster));
		((TextView) view.findViewById(R.id.description)).setText(pack.getDsc());
		LinearLayout previews = (LinearLayout) view.findViewById(R.id.previews);
		for (String preview : pack.getPreviews()) {
			ImageView image = new ImageView(activity);
			image.setAdjustViewBounds(true);
			previews.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage(preview, image);
		}
		new AlertDialog.Builder(activity)
				.setTitle(pack.getCategoryName())
				.setView(view)
				.setPositiveButton("Download", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(pack);
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	private void download(final CategoryItem pack) {
		final ProgressDialog progress = new ProgressDialog(activity);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage("Downloading " + pack.getCategoryName());
		progress.setMax(100);
		progress.show();
		new Thread() {
			public void run() {
				File zip = App.get().getDownloader().downloadFile(progress, activity,
						"http://data.packs.example/pmf-40/" + pack.getDef() + ".zip",
						App.get().getDirectory(activity) + pack.getDef() + ".zip", true);
				final boolean done = zip != null && unzip(zip, pack.getDef());
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						if (done) {
							App.get().addToSetInMemory(activity, "com.brinono.pmf.data", pack.getDef());
							App.get().addToSetInMemory(activity, "com.lemondo.pmf.hide", pack.getCategoryName());
							App.get().setCategoryDownloaded(pack.getDef());
							activity.startActivity(new Intent(activity, PickerActivity.class));
							activity.finish();
						} else {
							Toast.makeText(activity, "Download failed", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Unpacks the archive into the files dir and deletes it. True when the category's plist is
	 * then there.
	 */
	private boolean unzip(File zip, String def) {
		File dir = activity.getFilesDir();
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			try {
				ZipEntry entry;
				byte[] buffer = new byte[8192];
				while ((entry = in.getNextEntry()) != null) {
					File file = new File(dir, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					out.close();
				}
			} finally {
				in.close();
				zip.delete();
			}
		} catch (IOException e) {
			Log.e("DownloadDialog", "unzip", e);
			return false;
		}
		return new File(dir, (def + "/" + def + ".plist").toLowerCase()).exists();
	}
}
