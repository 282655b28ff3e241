package com.brinono.placemyface.object;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.brinono.placemyface.controller.MultiTouchController;

public class Img {

	/**
	 * At least this many pixels of the image box must stay inside each screen edge for setPos to
	 * accept a position.
	 */
	private static final float SCREEN_MARGIN = 5;

	private BitmapDrawable drawable;

	private float centerX;
	private float centerY;
	private float scaleX;
	private float scaleY;
	private float angle;
	private float minX;
	private float minY;
	private float maxX;
	private float maxY;
	private int width;
	private int height;
	public static final int UI_MODE_ANISOTROPIC_SCALE = 2;
	/**
	 * Bit flags; only UI_MODE_ANISOTROPIC_SCALE is tested. The default 1 lacks that bit, so
	 * gestures scale both axes equally.
	 */
	public int mUIMode = 1;
	private int displayWidth;
	private int displayHeight;

	/**
	 * When false, setPos keeps the current angle and changes only position and scale.
	 */
	private boolean updateAngle = true;
	ColorMatrix matrix;
	private float saturation = 1.0f;
	private float hue;
	private float contrast;
	private float brightness;
	Canvas canvas;
	private boolean firstLoad = true;
	Paint paint = new Paint();
	Bitmap bitmap;

	public Img(Resources res, Context act) {
		getMetrics(res);
		matrix = new ColorMatrix();
	}

	private void getMetrics(Resources res) {
		DisplayMetrics metrics = res.getDisplayMetrics();
		// Derives display size from orientation rather than raw metrics: metrics of 1080x1920 in
		// landscape give displayWidth 1920 and displayHeight 1080.
		displayWidth = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math
				.max(metrics.widthPixels, metrics.heightPixels) : Math.min(
				metrics.widthPixels, metrics.heightPixels);

		displayHeight = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(
				metrics.widthPixels, metrics.heightPixels) : Math.max(
				metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Stretches the drawable to fill the display and centers it. A 540x960 image on a 1080x1920
	 * display gets scaleX and scaleY 2, with box 0..1080 by 0..1920.
	 */
	public void load(Resources res, BitmapDrawable drawable) {
		getMetrics(res);
		this.drawable = drawable;

		width = drawable.getIntrinsicWidth();
		height = drawable.getIntrinsicHeight();

		firstLoad = false;
		float x = displayWidth / 2.0f;
		float y = displayHeight / 2.0f;

		float scaleX = (float) displayWidth / width;
		float scaleY = (float) displayHeight / height;
		setPos(x, y, scaleX, scaleY, 0.0f);
	}

	public void flip(Context ctx) {
		// Mirrors left to right into a new bitmap; position is kept, but the new drawable carries
		// no color filter set on the old one.
		drawable = new BitmapDrawable(ctx.getResources(),
				flipImage(drawable.getBitmap()));
	}

	private Bitmap flipImage(Bitmap input) {
		Matrix matrix = new Matrix();
		matrix.preScale(-1.0f, 1.0f);
		return Bitmap.createBitmap(input, 0, 0, input.getWidth(),
				input.getHeight(), matrix, true);
	}

	public void setDrawable(BitmapDrawable drawable) {
		this.drawable = drawable;
	}

	/**
	 * After unload, drawDrawable draws nothing.
	 */
	public void unload() {
		drawable = null;
	}

	public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {
		// Uses getScaleX and getScaleY only when mUIMode has the anisotropic bit; otherwise
		// getScale goes to both axes.
		return setPos(
				newImgPosAndScale.getXOff(),
				newImgPosAndScale.getYOff(),
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale
						.getScaleX() : newImgPosAndScale.getScale(),
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale
						.getScaleY() : newImgPosAndScale.getScale(),
				newImgPosAndScale.getAngle());
	}

	public void setUpdateAngle(boolean update) {
		updateAngle = update;
	}

	public boolean isUpdateAngle() {
		return updateAngle;
	}

	/**
	 * Computes the new box from center and half-size, and stores nothing unless it passes the
	 * bounds check.
	 */
	public boolean setPos(float centerX, float centerY, float scaleX,
			float scaleY, float angle) {
		/** Check if the new values will put too much of the image out of bounds */
		float ws = (width / 2 * scaleX);
		float hs = (height / 2 * scaleY);

		float newMinX = centerX - ws;
		float newMinY = centerY - hs;
		float newMaxX = centerX + ws;
		float newMaxY = centerY + hs;

		// Rejects a box that starts past displayWidth - 5 or ends before 5 px, and likewise
		// vertically; on a 1080 px wide screen, minX 1076 is refused.
		if (((newMinX > displayWidth - SCREEN_MARGIN) || (newMaxX < SCREEN_MARGIN))
				|| ((newMinY > displayHeight - SCREEN_MARGIN) || (newMaxY < SCREEN_MARGIN))) {
			return false;
		}

		this.centerX = centerX;
		this.centerY = centerY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		if (updateAngle) {
			this.angle = angle;
		}
		this.minX = newMinX;
		this.minY = newMinY;
		this.maxX = newMaxX;
		this.maxY = newMaxY;

		return true;
	}

	/**
	 * Tests the unrotated box, so at a nonzero angle it can differ from the drawn outline.
	 */
	public boolean containsPoint(float scrnX, float scrnY) {
		return scrnX >= this.minX && scrnX <= this.maxX && scrnY >= this.minY
				&& scrnY <= this.maxY;
	}

	/**
	 * Multiplies each of the first 20 entries by the three factors, with zero factors treated as
	 * 1: 2 with factors 0, 3 and 0.5 gives 3. All four arrays need at least 20 entries.
	 */
	public float[] adjust(float[] outval, float[] _a, float[] _b, float[] _c) {
		float[] newval = new float[20];
		for (int i = 0; i < newval.length; i++) {
			float n = outval[i];
			float a = (0 == _a[i]) ? 1 : _a[i];
			float b = (0 == _b[i]) ? 1 : _b[i];
			float c = (0 == _c[i]) ? 1 : _c[i];
			newval[i] = n * a * b * c;
		}
		return newval;
	}

	public void setContrast(float angle) {
		matrix = new ColorMatrix();

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

		drawable.setColorFilter(filter);
	}

	public void setContrastI(float contrast) {
		float shift = -0.6f;
		// Clamps contrast at -0.6, so -0.9 becomes -0.6 and the contrast factor cc1 never drops
		// below 0.4.
		this.contrast = (contrast < shift) ? shift : contrast;
		invalidateColorFilters();
	}

	public void setBrightnessI(float brightness) {
		this.brightness = brightness;
		invalidateColorFilters();
	}

	public void setSaturationI(float saturation) {
		this.saturation = saturation;
		invalidateColorFilters();
	}

	public void setHueI(float hue) {
		this.hue = hue;
		invalidateColorFilters();
	}

	/**
	 * Rebuilds the whole filter from the four stored values on each call, replacing any filter on
	 * the drawable; drawable must already be set.
	 */
	public void invalidateColorFilters() {
		float r = 0.213f;
		float g = 0.715f;
		float b = 0.072f;

		float sat = saturation;
		ColorMatrix Cm1 = new ColorMatrix();

		float con = contrast;
		float bri = brightness;
		// The defaults (saturation 1, contrast 0, brightness 0) give cc1 1 and offset 0, an
		// identity matrix. Contrast 0.5 gives gain 1.5 and offset -63.75, so 128 maps to about 128
		// while darker and lighter values spread apart.
		float cb1 = bri + 1;
		float cc1 = con + 1;
		float tc1 = -0.5f * cb1 * cc1 + 0.5f;
		tc1 *= 255;
		float sb1 = 1 - sat;
		float sb_R = sb1 * r;
		float sb_G = sb1 * g;
		float sb_B = sb1 * b;

		// Saturation blends each channel toward luminance weights 0.213, 0.715 and 0.072; the
		// fourth row leaves alpha unchanged.
		float[] contrastbright = new float[] { sb_R + cc1 * sat, sb_G,
				sb_B, 0, tc1, sb_R, sb_G + cc1 * sat, sb_B, 0, tc1, sb_R,
				sb_G, sb_B + cc1 * sat, 0, tc1, 0, 0, 0, 1, 0 };
		Cm1.set(contrastbright);

		float h = hue;
		if (h != 0.0f) {
			// Hue is clamped to -180..180 degrees and turned into radians before building the
			// rotation.
			h = cleanValue(h, 180f) / 180f * (float) Math.PI;
			if (h == 0f)
				return;
			float cosVal = (float) Math.cos(h);
			float sinVal = (float) Math.sin(h);
			float lumR = 0.213f;
			float lumG = 0.715f;
			float lumB = 0.072f;
			float[] mat = new float[] { lumR + cosVal * (1 - lumR) + sinVal
					* (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG),
					lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0, lumR
							+ cosVal * (-lumR) + sinVal * (0.143f), lumG
							+ cosVal * (1 - lumG) + sinVal * (0.140f), lumB
							+ cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
					lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG
							+ cosVal * (-lumG) + sinVal * (lumG), lumB
							+ cosVal * (1 - lumB) + sinVal * (lumB), 0, 0, 0,
					0, 0, 1, 0, 0, 0, 0, 0, 1 };
			// postConcat applies the hue rotation after the contrast, brightness and saturation
			// step.
			Cm1.postConcat(new ColorMatrix(mat));
		}

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
				new ColorMatrix(Cm1));
		drawable.setColorFilter(filter);
	}

	/**
	 * Replaces any current filter with a saturation-only matrix, then bakes it into the bitmap
	 * through saveState.
	 */
	public void setSaturation(float saturation) {
		matrix = new ColorMatrix();
		matrix.setSaturation(saturation);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		drawable.setColorFilter(filter);

		saveState();
	}

	/**
	 * Draws the filtered drawable onto a same-sized bitmap filled with white and swaps in an
	 * unfiltered drawable of the result. Later filters then act on the adjusted pixels, and
	 * transparent areas become white. On any Throwable, the drawable stays as it was.
	 */
	public void saveState() {
		try {
			bitmap = Bitmap.createBitmap(drawable.getBitmap()
					.getWidth(), drawable.getBitmap().getHeight(), drawable
					.getBitmap().getConfig());
			canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			canvas.drawRect(0, 0, 0, 0, paint);
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			drawable.draw(canvas);
			drawable = new BitmapDrawable(bitmap);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	protected float cleanValue(float p_val, float p_limit) {
		return Math.min(p_limit, Math.max(-p_limit, p_val));
	}

	/**
	 * A positive value overlays white with alpha 1.3*b, so 100 gives 130. A negative value
	 * overlays black using the same alpha rule. Both use SRC_ATOP, so transparent pixels stay.
	 */
	public void setBrightness(int brightness) {
		// Zero takes the darkening branch with alpha 0, which leaves colors as they are but still
		// replaces any earlier filter.
		if (brightness > 0) {
			int v = (int) (brightness * 1.3f);
			int color = Color.argb(v, 255, 255, 255);
			PorterDuffColorFilter lighten = new PorterDuffColorFilter(color,
					PorterDuff.Mode.SRC_ATOP);
			drawable.setColorFilter(lighten);
		} else {
			int v = (int) (brightness * (-1) * 1.3f);
			int color = Color.argb(v, 0, 0, 0);

			PorterDuffColorFilter darken = new PorterDuffColorFilter(color,
					PorterDuff.Mode.SRC_ATOP);
			drawable.setColorFilter(darken);

		}
	}

	/**
	 * Rotates about the box center, converting the stored angle from radians to degrees. save and
	 * restore keep the rotation from reaching later layers drawn on the same canvas.
	 */
	public void drawDrawable(Canvas canvas) {
		if (drawable != null) {
			canvas.save();
			float cx = (maxX + minX) / 2;
			float cy = (maxY + minY) / 2;
			drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
			canvas.translate(cx, cy);
			canvas.rotate(angle * 180 / (float) Math.PI);
			canvas.translate(-cx, -cy);
			drawable.draw(canvas);
			canvas.restore();
		}
	}

	public void drawFrame(Canvas canvas) {
		if (drawable != null) {
		}
	}


	public Drawable getDrawable() {
		return drawable;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getAngle() {
		return angle;
	}

	public float getMinX() {
		return minX;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getMinY() {
		return minY;
	}

	public float getMaxY() {
		return maxY;
	}

}
