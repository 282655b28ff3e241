package com.brinono.placemyface;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a photo with the device's camera app into a file on external storage, and answers with
 * that file's path in the "path" extra.
 */
public class CameraActivity extends Activity {

	private static final int CAPTURE = 1;

	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File dir = new File(Environment.getExternalStorageDirectory(), "PlaceMyFace");
		dir.mkdirs();
		photo = new File(dir, "placemyface_camera.jpg");
		if (savedInstanceState == null) {
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			startActivityForResult(capture, CAPTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAPTURE && resultCode == RESULT_OK) {
			Intent result = new Intent();
			result.putExtra("path", photo.getAbsolutePath());
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
