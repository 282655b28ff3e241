/*
 * Drives the app under Robolectric from the category screen through the frame screen into the
 * editor. It checks screen pixels, view states, private fields read by reflection, toasts and the
 * intents the app starts. openFrame clicks the first frame. openEditor adds a red and blue photo
 * as though it were picked from the gallery, and most tests start from one of these two. The
 * static helpers for fields, photos, touches, bars and colors are shared with FacebookTest.
 */
package com.brinono.placemyface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinono.placemyface.object.Img;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

	/**
	 * getDeclaredField looks only at the owner's own class, so a field declared in a superclass
	 * throws NoSuchFieldException here.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Opens the frame screen at the category screen's first frame. */
	static FramePicker openFrame() throws Exception {
		PickerActivity picker = Device.startApp(null);
		StartAndBrowseTest.click(StartAndBrowseTest.list(picker, 1), 0);
		FramePicker frame = Device.next(2000);
		Device.idle(800);
		return frame;
	}

	/** A photo whose left half is red and right half blue. */
	static File photo(String name) throws Exception {
		// The photo is 300 x 400: columns 0 to 149 are red and 150 to 299 blue, so a horizontal
		// flip puts blue where red was. PNG at quality 100 keeps these colors exact.
		Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		for (int x = 0; x < 150; x++) {
			for (int y = 0; y < 400; y++) {
				bitmap.setPixel(x, y, Color.RED);
			}
		}
		File file = new File(Device.app().getExternalCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	static View importButton(int id) {
		// The import dialog is the latest popup window; asserting it is showing first makes a test
		// fail at once if the dialog closed.
		PopupWindow dialog = shadowOf(Device.app()).getLatestPopupWindow();
		assertTrue(dialog.isShowing());
		return dialog.getContentView().findViewById(id);
	}

	/** Opens the editor with a photo picked from the gallery. */
	static EditorActivity openEditor() throws Exception {
		FramePicker frame = openFrame();
		importButton(R.id.gallery).performClick();
		Intent chooser = Device.askedFor(frame);
		// The app asks for a chooser; the intent wrapped in it must be a GET_CONTENT pick.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Answers the chooser as a gallery would, with the file URI of the freshly written red and
		// blue photo.
		shadowOf(frame).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("gallery.png"))));
		EditorActivity editor = Device.next(2000);
		Device.idle(300);
		return editor;
	}

	static void touch(Activity activity, int action, float... xy) {
		// Sends the event straight to the activity's onTouchEvent rather than dispatching it
		// through the view tree.
		activity.onTouchEvent(EditorRulesTest.event(action, xy));
	}

	/** Moves a bar as a finger does. */
	static void slide(Activity activity, int id, int progress) {
		SeekBar bar = (SeekBar) activity.findViewById(id);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		// setProgress moves the bar itself. SeekBar also reports that change to the listener with
		// fromUser false, so the explicit call with true is what mimics a finger drag.
		bar.setProgress(progress);
		listener.onProgressChanged(bar, progress, true);
		listener.onStopTrackingTouch(bar);
	}

	static void assertColor(int expected, int actual) {
		// Sums the absolute red, green and blue differences and ignores alpha. For example,
		// 0xFF363636 against 0xFF383636 is off by 2, which passes; anything at 24 or more fails,
		// with both colors in hex in the message.
		int off = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), off < 24);
	}

	static int icon(Activity activity, int id) {
		// Returns the resource id the ImageView's background was created from, which lets tests
		// tell which icon a panel shows.
		return shadowOf(((ImageView) activity.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	static int progress(Activity activity, int id) {
		return ((SeekBar) activity.findViewById(id)).getProgress();
	}

	@Test
	public void frameScreenShowsFrameCutByMaskAndImportDialog() throws Exception {
		FramePicker frame = openFrame();
		ViewPager pager = (ViewPager) frame.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		Bitmap screen = Device.screen(frame);
		// love1 is pink with its hole at 160,200 - 480,600 of 640 x 960: the checker shows there.
		assertColor(0xFFE91E63, screen.getPixel(20, 400));
		// With a delta of 40, the red channels inside and outside the hole must differ by more
		// than 40.
		assertNotEquals(Color.red(screen.getPixel(20, 400)), Color.red(screen.getPixel(160, 200)), 40);
		assertTrue(importButton(R.id.takePhoto).isShown());
		Device.save(frame, "frame-screen");

		pager.setCurrentItem(1);
		Device.idle(800);
		// The second page of the pager offers the Facebook gallery button in the import dialog.
		assertTrue(importButton(R.id.fbGallery).isShown());
		frame.findViewById(R.id.back).performClick();
		assertTrue(frame.isFinishing());
		FramePicker again = Device.start(new Intent(frame, FramePicker.class));
		// The view held in the new screen's mopub field must have the new activity as its context,
		// not the finished one.
		assertSame(again, ((View) field(again, "mopub")).getContext());
	}

	@Test
	public void galleryPhotoOpensEditorWithFrameOverPhoto() throws Exception {
		EditorActivity editor = openEditor();
		Bitmap screen = Device.screen(editor);
		// The hole shows the photo (zoomed on the hole), the rest shows the frame.
		assertColor(Color.RED, screen.getPixel(120, 200));
		// Outside the hole the pink frame shows.
		assertColor(0xFFE91E63, screen.getPixel(20, 60));
		Device.save(editor, "editor");
	}

	@Test
	public void cameraPhotoOpensEditor() throws Exception {
		FramePicker frame = openFrame();
		importButton(R.id.takePhoto).performClick();
		// The frame screen first starts CameraActivity, which in turn asks for an image capture.
		Intent cameraIntent = Device.askedFor(frame);
		CameraActivity camera = Device.start(cameraIntent);
		Intent capture = Device.askedFor(camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The device's camera app writes the picture where it was asked to.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the camera app by moving a photo to the path given in EXTRA_OUTPUT.
		assertTrue(photo("taken.png").renameTo(new File(output.getPath())));
		// The result carries no data; the picture is expected at the EXTRA_OUTPUT path.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(camera.isFinishing());
		Device.returnResult(camera, frame, cameraIntent);
		EditorActivity editor = Device.next(2000);
		assertNotNull(editor);
		// 300 is the width of the written photo, so the selected bitmap is that photo at full
		// size.
		assertEquals(300, App.get().getSelectedBitmap().getWidth());
	}

	@Test
	public void cameraWithoutPermissionAsksForIt() throws Exception {
		FramePicker frame = openFrame();
		shadowOf(Device.app()).denyPermissions(Manifest.permission.CAMERA);
		importButton(R.id.takePhoto).performClick();
		// With the camera denied, the only request is a permission request, and the following
		// askedFor finds nothing started.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Device.askedFor(frame).getAction());
		assertNull(Device.askedFor(frame));
		assertEquals(Manifest.permission.CAMERA, shadowOf(frame).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void touchMovesScalesAndTurnsPhotoButNotOffScreen() throws Exception {
		EditorActivity editor = openEditor();
		Img img = (Img) field(editor, "img");
		// The two scales are averaged because they may differ.
		float x = img.getCenterX(), y = img.getCenterY(), scale = (img.getScaleX() + img.getScaleY()) / 2;
		touch(editor, MotionEvent.ACTION_DOWN, 100, 100);
		// A drag of 20,10 from 100,100 moves the center by exactly 20,10.
		touch(editor, MotionEvent.ACTION_MOVE, 120, 110);
		assertEquals(x + 20, img.getCenterX(), 0.01f);
		assertEquals(y + 10, img.getCenterY(), 0.01f);
		// A move to x 2000 would push the photo off screen, so it is refused and x stays where the
		// previous step left it.
		touch(editor, MotionEvent.ACTION_MOVE, 2000, 110);
		assertEquals(x + 20, img.getCenterX(), 0.01f);

		// The second finger lands 100 to the right of the first.
		touch(editor, EditorRulesTest.SECOND_DOWN, 120, 110, 220, 110);
		// The second finger ends 200 below the first: the distance doubles from 100 to 200, so
		// scale doubles, and the line turns from horizontal to vertical, an angle of pi/2.
		touch(editor, MotionEvent.ACTION_MOVE, 120, 110, 120, 310);
		assertEquals(scale * 2, img.getScaleX(), 0.01f);
		assertEquals((float) Math.PI / 2, img.getAngle(), 0.01f);
		touch(editor, MotionEvent.ACTION_UP, 120, 110);
		Device.save(editor, "editor-touched");
	}

	@Test
	public void barsChangePhotoAndPanelsReopenWhereLeft() throws Exception {
		EditorActivity editor = openEditor();
		Img img = (Img) field(editor, "img");
		// On the first panel, progress 150 on the first bar gives a hue of 90, and 50 on the
		// second gives saturation 0.5.
		slide(editor, R.id.firstSeek, 150);
		assertEquals(90f, (Float) field(img, "hue"), 0.01f);
		slide(editor, R.id.secondSeek, 50);
		assertEquals(0.5f, (Float) field(img, "saturation"), 0.01f);

		editor.findViewById(R.id.brightness).performClick();
		// The brightness panel swaps in the contrast and brightness icons for the same two bars.
		assertEquals(R.drawable.contrast, icon(editor, R.id.firstImage));
		assertEquals(R.drawable.brightness, icon(editor, R.id.secondImage));
		// Here progress 200 gives contrast 1 and progress 10 gives brightness 0.9.
		slide(editor, R.id.firstSeek, 200);
		assertEquals(1f, (Float) field(img, "contrast"), 0.01f);
		slide(editor, R.id.secondSeek, 10);
		assertEquals(0.9f, (Float) field(img, "brightness"), 0.01f);

		editor.findViewById(R.id.scale).performClick();
		float scaleX = img.getScaleX(), scaleY = img.getScaleY();
		// On the scale panel, progress 100 leaves both scales unchanged.
		slide(editor, R.id.firstSeek, 100);
		slide(editor, R.id.secondSeek, 100);
		assertEquals(scaleX, img.getScaleX(), 0.001f);
		assertEquals(scaleY, img.getScaleY(), 0.001f);
		// Progress 200 on the second bar scales y by 1.5, and progress 0 on the first halves x.
		slide(editor, R.id.secondSeek, 200);
		assertEquals(scaleY * 1.5f, img.getScaleY(), 0.001f);
		slide(editor, R.id.firstSeek, 0);
		assertEquals(scaleX / 2, img.getScaleX(), 0.001f);

		editor.findViewById(R.id.hue).performClick();
		// Each panel reopens with the progress it was left at: 150 and 50 for hue, 200 and 10 for
		// brightness, 0 and 200 for scale.
		assertEquals(150, progress(editor, R.id.firstSeek));
		assertEquals(50, progress(editor, R.id.secondSeek));
		editor.findViewById(R.id.brightness).performClick();
		assertEquals(200, progress(editor, R.id.firstSeek));
		assertEquals(10, progress(editor, R.id.secondSeek));
		editor.findViewById(R.id.scale).performClick();
		assertEquals(0, progress(editor, R.id.firstSeek));
		assertEquals(200, progress(editor, R.id.secondSeek));
	}

	@Test
	public void flipPreviewAndRefresh() throws Exception {
		EditorActivity editor = openEditor();
		Img img = (Img) field(editor, "img");
		SurfaceDraw draw = (SurfaceDraw) field(editor, "draw");
		editor.findViewById(R.id.brightness).performClick();
		slide(editor, R.id.secondSeek, 50);
		editor.findViewById(R.id.flip).performClick();
		// Flipping mirrors the bitmap, so the pixel at 10,10 turns from red to blue. The
		// brightness value and the color filter survive the flip.
		Bitmap flipped = ((BitmapDrawable) img.getDrawable()).getBitmap();
		assertEquals(Color.BLUE, flipped.getPixel(10, 10));
		assertEquals(0.5f, (Float) field(img, "brightness"), 0.01f);
		assertNotNull(img.getDrawable().getColorFilter());

		editor.findViewById(R.id.preview).performClick();
		// Preview hides the bottom panel and turns zoom off.
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.bottom).getVisibility());
		assertFalse(draw.zoom);
		// Any touch during preview brings the panel and zoom back.
		touch(editor, MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.bottom).getVisibility());
		assertTrue(draw.zoom);

		float scale = img.getScaleX();
		editor.findViewById(R.id.scale).performClick();
		slide(editor, R.id.firstSeek, 200);
		// Refresh puts the scale back and resets the bars to 100. It also undoes the flip, so
		// pixel 10,10 is red again.
		editor.findViewById(R.id.refresh).performClick();
		assertEquals(scale, img.getScaleX(), 0.001f);
		assertEquals(100, progress(editor, R.id.firstSeek));
		editor.findViewById(R.id.brightness).performClick();
		assertEquals(100, progress(editor, R.id.secondSeek));
		assertEquals(Color.RED, ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(10, 10));
	}

	@Test
	public void saveToAlbumWritesJpegAndSaysWhere() throws Exception {
		EditorActivity editor = openEditor();
		editor.findViewById(R.id.save).performClick();
		// The save button opens the save choices panel.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.saveLayout).getVisibility());
		editor.findViewById(R.id.saveInAlbum).performClick();
		Device.idle(1500);
		ViewGroup toast = (ViewGroup) ShadowToast.getLatestToast().getView();
		// The toast view's second child holds the message, whose text after the prefix is the
		// saved file's path.
		String said = ((TextView) toast.getChildAt(1)).getText().toString();
		assertTrue(said, said.startsWith("Image saved: "));
		File saved = new File(said.substring("Image saved: ".length()));
		Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
		// The JPEG is as wide as the screen.
		assertEquals(editor.getResources().getDisplayMetrics().widthPixels, jpeg.getWidth());
		// After saving, the choices panel is hidden again.
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.saveLayout).getVisibility());
		Device.save(editor, "saved");
	}

	@Test
	public void saveWithoutPermissionSaysItIsRequired() throws Exception {
		EditorActivity editor = openEditor();
		shadowOf(Device.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		editor.findViewById(R.id.save).performClick();
		// Without write permission the save button only shows this toast, and the choices panel
		// stays hidden.
		assertEquals("Write permission required", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.saveLayout).getVisibility());
	}

	@Test
	public void shareWritesShareJpegAndOpensChooser() throws Exception {
		EditorActivity editor = openEditor();
		editor.findViewById(R.id.save).performClick();
		// The other button shares instead of saving to the album.
		editor.findViewById(R.id.other).performClick();
		Device.idle(1500);
		Intent chooser = shadowOf(Device.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream points at the fixed share file, which must not be empty.
		assertEquals("placemyface_share.jpg", new File(stream.getPath()).getName());
		assertTrue(new File(stream.getPath()).length() > 0);
	}
}
