/*
 * Checks MultiTouchController's gesture arithmetic against a stub object, then Img's position
 * limits and color arithmetic, then SurfaceDraw's JPEG capture. The Photo stub gives its fields to
 * the controller through getPositionAndScale. While accept is true it stores every new position it
 * receives, so each assertion reads the controller's result straight from Photo's fields. event
 * builds multi-pointer MotionEvents from x,y pairs, and EditorTest reuses it together with
 * SECOND_DOWN.
 */
package com.brinono.placemyface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.brinono.placemyface.controller.MultiTouchController;
import com.brinono.placemyface.controller.MultiTouchController.PointInfo;
import com.brinono.placemyface.controller.MultiTouchController.PositionAndScale;
import com.brinono.placemyface.object.Img;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest {

	/** An object at 100,100, scale 1, angle 0, that scales uniformly or by x and y, and turns or not. */
	static class Photo implements MultiTouchController.MultiTouchObjectCanvas<String> {
		/**
		 * Drag results are offsets from this start: moving a finger by 20,40 must leave x,y at
		 * 120,140.
		 */
		float x = 100, y = 100, scale = 1, scaleX = 1, scaleY = 1, angle = 0;
		/**
		 * uniform chooses between one scale and separate x and y scales, turn decides whether the
		 * angle may change, and accept false makes the stub refuse every new position.
		 */
		boolean uniform, turn, accept = true;
		/**
		 * Returned for every point; set it to null to leave nothing under the finger. selected
		 * holds whatever the controller selected last.
		 */
		String object = "photo", selected;

		Photo(boolean uniform, boolean turn) {
			this.uniform = uniform;
			this.turn = turn;
		}

		public String getDraggableObjectAtPoint(PointInfo point) {
			return object;
		}

		public void selectObject(String obj, PointInfo point) {
			selected = obj;
		}

		public void getPositionAndScale(String obj, PositionAndScale out) {
			// The uniform flag and the separate-axis flag are always opposite, so the controller
			// is offered exactly one way to scale.
			out.set(x, y, uniform, scale, !uniform, scaleX, scaleY, turn, angle);
		}

		public boolean setPositionAndScale(String obj, PositionAndScale next, PointInfo point) {
			if (accept) {
				x = next.getXOff();
				y = next.getYOff();
				scale = next.getScale();
				scaleX = next.getScaleX();
				scaleY = next.getScaleY();
				angle = next.getAngle();
			}
			// On refusal the fields stay as they were, and false tells the controller the step was
			// not applied.
			return accept;
		}
	}

	static MotionEvent event(int action, float... xy) {
		// xy holds x,y pairs, so half its length is the pointer count; an odd last value is
		// dropped by the integer division.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static void touch(MultiTouchController<String> controller, int action, float... xy) {
		controller.onTouchEvent(event(action, xy));
	}

	/**
	 * Puts pointer index 1 into the action's index bits, so the event reads as a second finger
	 * going down.
	 */
	static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	@Test
	public void controllerDragsSelectedObjectAndReleasesIt() {
		Photo photo = new Photo(true, true);
		MultiTouchController<String> controller = new MultiTouchController<String>(photo);
		touch(controller, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals("photo", photo.selected);
		// The finger moved 20,40 from its 10,10 start, so the photo moves from 100,100 to 120,140.
		touch(controller, MotionEvent.ACTION_MOVE, 30, 50);
		assertEquals(120, photo.x, 0.001f);
		assertEquals(140, photo.y, 0.001f);
		// A refused step leaves the object; the next is still measured from the touch's start.
		photo.accept = false;
		touch(controller, MotionEvent.ACTION_MOVE, 500, 500);
		photo.accept = true;
		// Measured from the 10,10 start, 20,10 is an offset of 10,0, so the photo lands at 110,100
		// however far the refused step went.
		touch(controller, MotionEvent.ACTION_MOVE, 20, 10);
		assertEquals(110, photo.x, 0.001f);
		assertEquals(100, photo.y, 0.001f);
		touch(controller, MotionEvent.ACTION_UP, 20, 10);
		// Lifting the finger selects null, which clears the selection made on the first touch.
		assertNull(photo.selected);
	}

	@Test
	public void controllerIgnoresTouchWithNoObject() {
		Photo photo = new Photo(true, true);
		photo.object = null;
		MultiTouchController<String> controller = new MultiTouchController<String>(photo);
		touch(controller, MotionEvent.ACTION_DOWN, 10, 10);
		touch(controller, MotionEvent.ACTION_MOVE, 30, 50);
		// With nothing selected, the move is not applied and x keeps its start value of 100.
		assertEquals(100, photo.x, 0.001f);
	}

	@Test
	public void twoFingersScaleByDistanceTurnAndDragByMidpoint() {
		Photo photo = new Photo(true, true);
		MultiTouchController<String> controller = new MultiTouchController<String>(photo);
		touch(controller, MotionEvent.ACTION_DOWN, 0, 0);
		touch(controller, SECOND_DOWN, 0, 0, 100, 0);
		// The fingers start 100 apart along x with midpoint 50,0 and end 300 apart along y with
		// midpoint 50,50. Scale is 300/100 = 3 and the angle turns from 0 to pi/2. The midpoint
		// shifts by 0,50, which moves the photo from 100,100 to 100,150.
		touch(controller, MotionEvent.ACTION_MOVE, 50, -100, 50, 200);
		assertEquals(3, photo.scale, 0.001f);
		assertEquals(Math.PI / 2, photo.angle, 0.001f);
		assertEquals(100, photo.x, 0.001f);
		assertEquals(150, photo.y, 0.001f);
	}

	@Test
	public void twoFingersScaleXAndYApartAndDoNotTurnWhereNotAsked() {
		Photo photo = new Photo(false, false);
		MultiTouchController<String> controller = new MultiTouchController<String>(photo);
		touch(controller, MotionEvent.ACTION_DOWN, 0, 0);
		touch(controller, SECOND_DOWN, 0, 0, 100, 100);
		// The finger span changes from 100,100 to 200,50, giving scaleX 200/100 = 2 and scaleY
		// 50/100 = 0.5. The line between the fingers turns, but with turn false the angle stays 0.
		touch(controller, MotionEvent.ACTION_MOVE, 0, 0, 200, 50);
		assertEquals(2, photo.scaleX, 0.001f);
		assertEquals(0.5f, photo.scaleY, 0.001f);
		assertEquals(0, photo.angle, 0.001f);
	}

	@Test
	public void imgRefusesPositionsThatLeaveItOffScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Img img = new Img(activity.getResources(), activity);
		img.load(activity.getResources(), new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// For this 100 x 100 bitmap at scale 1, a center x of -40 is accepted and -46 refused,
		// which brackets the left limit. A center 46 past the right edge is also refused, and so
		// is a center y of -100.
		assertTrue(img.setPos(-40, 100, 1, 1, 0));
		assertFalse(img.setPos(-46, 100, 1, 1, 0));
		assertFalse(img.setPos(width + 46, 100, 1, 1, 0));
		assertFalse(img.setPos(100, -100, 1, 1, 0));
		// Refused calls keep the last accepted center.
		assertEquals(-40, img.getCenterX(), 0.001f);
		// With angle updates off, setPos still accepts the move but ignores the angle of 1 it is
		// given.
		img.setUpdateAngle(false);
		assertTrue(img.setPos(100, 100, 2, 2, 1));
		assertEquals(0, img.getAngle(), 0.001f);
	}

	@Test
	public void imgAdjustMultipliesAndSaturationBakesThePhoto() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Img img = new Img(activity.getResources(), activity);
		float[] two = new float[20];
		Arrays.fill(two, 2);
		// The 8 at index 19 is 2 x 2 x 2, the product of the three all-2 arrays at that index; the
		// fourth array is all zero.
		assertEquals(8f, img.adjust(two, two, two, new float[20])[19], 0.001f);
		Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		img.load(activity.getResources(), new BitmapDrawable(activity.getResources(), red));
		// Saturation 0 turns pure red into grey 0x36 in the bitmap's own pixels, so getPixel sees
		// the change without any drawable filter.
		img.setSaturation(0);
		EditorTest.assertColor(0xFF363636, ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(5, 5));
	}

	@Test
	public void captureWritesScreenSizedJpegsUnderTheirNames() throws Exception {
		Device.prepare();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Img img = new Img(activity.getResources(), activity);
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		img.load(activity.getResources(), new BitmapDrawable(activity.getResources(), photo));
		SurfaceDraw draw = new SurfaceDraw(activity, img, photo, new BitmapDrawable(activity.getResources(), photo), photo);
		String album = draw.capture(SurfaceDraw.ALBUM);
		// The album message is the prefix, then the folder path with a doubled slash, then
		// placemyface_ followed by digits.
		assertTrue(album.matches("Image saved: .*/PlaceMyFace//placemyface_[0-9]+\\.jpg"));
		Bitmap jpeg = BitmapFactory.decodeFile(album.substring("Image saved: ".length()));
		// The saved JPEG is as tall as the screen, not as tall as the 100-pixel photo.
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, jpeg.getHeight());
		String share = draw.capture(SurfaceDraw.SHARE);
		assertTrue(share.endsWith("/placemyface_share.jpg"));
		// Share captures use one fixed file name, so repeating the capture reports the same path,
		// and that path differs from the album file.
		assertEquals(share, draw.capture(SurfaceDraw.SHARE));
		assertNotEquals(album, share);
		assertTrue(new File(share.substring("Image saved: ".length())).isFile());
	}
}
