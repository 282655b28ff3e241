package com.brinono.placemyface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

	/** Opens the frame screen at the category screen's first frame. */
	static FramePicker openFrame() throws Exception {
		PickerActivity picker = Device.startApp(null);
		StartAndBrowseTest.click(StartAndBrowseTest.list(picker, 1), 0);
		FramePicker frame = Device.next(2000);
		Device.idle(800);
		return frame;
	}

	static File photo(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(Device.app().getExternalCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Opens the editor with a photo picked from the gallery. */
	static EditorActivity openEditor() throws Exception {
		FramePicker frame = openFrame();
		shadowOf(frame).getNextStartedActivityForResult();
		PopupWindow dialog = shadowOf(Device.app()).getLatestPopupWindow();
		dialog.getContentView().findViewById(R.id.gallery).performClick();
		Intent chooser = shadowOf(frame).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Intent answer = new Intent().setData(Uri.fromFile(photo("gallery.jpg", 0xFF2196F3)));
		shadowOf(frame).receiveResult(chooser, Activity.RESULT_OK, answer);
		EditorActivity editor = Device.next(2000);
		Device.idle(300);
		return editor;
	}

	@Test
	public void frameScreenShowsFrameAndImportDialog() throws Exception {
		FramePicker frame = openFrame();
		PopupWindow dialog = shadowOf(Device.app()).getLatestPopupWindow();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		Device.save(frame, "frame-screen");
	}

	@Test
	public void galleryPhotoOpensEditor() throws Exception {
		EditorActivity editor = openEditor();
		assertNotNull(editor);
		Device.save(editor, "editor");
	}
}
