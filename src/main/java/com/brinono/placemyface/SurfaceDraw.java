/*
 * Renders the photo-placement scene on a SurfaceView and saves it as a JPEG. A background render
 * thread, created each time the surface appears, repaints every 25 ms or so. Each frame draws the
 * placed image, a full-screen overlay drawable and a mark bitmap in the bottom-right corner. save
 * starts an AsyncTask whose capture call pauses that loop through isOnCapture and draws the same
 * layers, unzoomed, into a screen-sized bitmap. It then writes the bitmap under PlaceMyFace in
 * external storage and, by mode, adds it to the MediaStore or opens a share chooser. The render
 * loop and capture draw while holding the same SurfaceHolder lock.
 */
package com.brinono.placemyface;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinono.placemyface.object.Img;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SurfaceDraw extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Save modes passed to save and capture; they are compared with ==, so each must keep a
	 * distinct value.
	 */
	public static int ALBUM = 0;
	public static int FACEBOOK = 1;
	public static int SHARE = 2;
    private static final int REQUEST_WRITE_STORAGE = 112;

    private boolean frameHide;
	public UpdaterThread thread;
	private Bitmap background;
	private Img img;
	private Paint paint;
	private BitmapDrawable drawDrawable;
	private Bitmap mark;
	/**
	 * Display size in pixels, read once in the constructor; the overlay is stretched to it and the
	 * mark is positioned from it.
	 */
	private int w;
	private int h;
	/**
	 * Zoom settings used only by on-screen frames; capture calls drawCanvas with zoomPossible
	 * false, so saved images ignore them.
	 */
	public boolean zoom = false;
	public float scaleX = 0.0f;
	public float scaleY = 0.0f;
	public float pivotX = 0.0f;
	public float pivotY = 0.0f;
	private Activity context;
	private Bitmap drawBitmap;
	private Bitmap bitmap;
	private Canvas canvas;
	private final ColorMatrix sRedToAlphaMatrix = new ColorMatrix(new float[] {
			0, 0, 0, 0, 0,
			0, 0, 0, 0, 0,
			0, 0, 0, 0, 0,
			1, 0, 0, 0, 0 });

	public SurfaceDraw(Activity context, Img img, Bitmap background,
			BitmapDrawable drawDrawable, Bitmap mark) {
		super(context);
		this.background = background;
		this.drawDrawable = drawDrawable;
		this.context = context;
		this.mark = mark;
		w = context.getResources().getDisplayMetrics().widthPixels;
		h = context.getResources().getDisplayMetrics().heightPixels ;
		getHolder().addCallback(this);
		this.img = img;

		paint = new Paint();
	}

    /**
     * Render loop that repeatedly locks the holder's canvas, draws the view into it and posts it,
     * until setRunning(false) or surfaceDestroyed clears the flag.
     */
    public class UpdaterThread extends Thread {
        private SurfaceHolder myThreadSurfaceHolder;
        private SurfaceDraw view;
        /**
         * Volatile so a stop request written on the UI thread is seen by the loop on its next
         * check.
         */
        private volatile boolean myThreadRun = false;

        public UpdaterThread(SurfaceHolder surfaceHolder, SurfaceDraw surfaceView) {
            this.myThreadSurfaceHolder = surfaceHolder;
            this.view = surfaceView;
        }

        public void setRunning(boolean b) {
            myThreadRun = b;
        }

        public void run() {
            while (myThreadRun) {
                // While capture is drawing off-screen, the loop idles in 100 ms steps and draws
                // nothing.
                if (isOnCapture) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                Canvas c = null;
                try {
                    try {
                        // Sleeping 25 ms before each frame caps drawing at about 40 frames per
                        // second, fewer when drawing itself takes time.
                        Thread.sleep(25);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // lockCanvas can return null when the surface is not ready; drawCanvas skips a
                    // null canvas, and the finally block posts only a canvas that was actually
                    // locked.
                    c = myThreadSurfaceHolder.lockCanvas(null);
                    // Holding the holder's monitor keeps a frame from interleaving with capture,
                    // which draws under the same lock.
                    synchronized (myThreadSurfaceHolder) {
                        view.onDraw(c);
                    }
                } finally {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (c != null) {
                        myThreadSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
    }

	@Override
	protected void onDraw(Canvas c) {
		// Called directly by the render thread with the locked canvas, so zoom may apply here.
		drawCanvas(c, true);
	}

	/**
	 * Paints the layers back to front on c: black fill, the placed image, the overlay, the mark,
	 * then the frame unless hidden.
	 */
	private void drawCanvas(Canvas c, boolean zoomPossible) {
		if (c != null) {
			if (zoomPossible && zoom) {
				// Scaling before any drawing makes every later layer, the mark included, zoom
				// about the pivot.
				c.scale(scaleX, scaleY, pivotX, pivotY);
			}
			c.drawColor(Color.BLACK);
			c.drawRect(0, 0, 0, 0, paint);
			img.drawDrawable(c);
			// The overlay is stretched to the full w by h area on top of the image.
			drawDrawable.setBounds(0, 0, w, h);
			drawDrawable.draw(c);

			// Keeps the mark 15 px from the right and bottom edges; with w 1080 and a 200 px wide
			// mark, it starts at x 865.
			c.drawBitmap(mark, w - mark.getWidth() - 15, h - mark.getHeight()
					- 15, null);

			if (!frameHide) {
				img.drawFrame(c);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Thread can only be started once, so each surface creation builds a fresh loop.
		thread = new UpdaterThread(this.getHolder(), this);
		thread.setRunning(true);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag; the loop ends after its current pass, and this method returns
		// without waiting for it.
		thread.myThreadRun = false;
	}

	public void setFrameHide(boolean b) {
		frameHide = b;
	}

	/**
	 * Runs capture off the UI thread; ctx is used for the result toasts, while the progress dialog
	 * uses the view's activity.
	 */
	public void save(int mode, Context ctx) {
		ProgressTask task = new ProgressTask(ctx, mode);
		task.execute();
	}

	class ProgressTask extends AsyncTask<Integer, Integer, String> {

		private ProgressDialog dialog;
		private Context ctx;
		private int mode;

		public ProgressTask(Context ctx, int mode) {
			this.ctx = ctx;
			this.mode = mode;
			dialog = new ProgressDialog(context);
		}

		protected void onPreExecute() {
			// Only an ALBUM save shows the "Saving..." dialog.
			if (this.mode == ALBUM) {
				this.dialog.setMessage("Saving...");
				this.dialog.setTitle("");
				this.dialog.show();
			}
		}

		protected void onPostExecute(final String ret) {
			Log.d("AsyncTask", "onPostEexute");
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
            // A null result means capture failed and shows a short failure toast. Other results
            // show the saved-image toast, except for SHARE, whose chooser has already been opened.
            if (ret != null) {
                if (this.mode != SHARE) {
                    Toast toast = new Toast(ctx);
                    toast.setDuration(Toast.LENGTH_LONG);
                    LinearLayout layout = new LinearLayout(ctx);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    ImageView saveImage = new ImageView(ctx);
                    saveImage.setBackgroundResource(R.drawable.imagesaved);
                    // Sizes the picture to 60% of screen width and keeps its aspect ratio: on a
                    // 1080 px screen with a 400x200 image, the width is 648 and alphaW is 1.62, so
                    // the height is 324.
                    float alphaW = ctx.getResources().getDisplayMetrics().widthPixels * 0.6f
                            / saveImage.getBackground().getIntrinsicWidth();
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            (int) (ctx.getResources().getDisplayMetrics().widthPixels * 0.6f),
                            (int) (saveImage.getBackground().getIntrinsicHeight() * alphaW));
                    layout.addView(saveImage, layoutParams);

                    TextView path = new TextView(ctx);
                    path.setText(ret);
                    layout.addView(path);

                    toast.setGravity(Gravity.CENTER_VERTICAL
                            | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.setView(layout);
                    toast.show();
                }
            } else {
                Toast.makeText(ctx, "FAILED saving Image", Toast.LENGTH_SHORT)
                        .show();
            }
		}

		@Override
		protected String doInBackground(Integer... progress) {
			// Any exception escaping capture is logged and turned into null, which onPostExecute
			// reports as a failure.
			String ret;
			try {
				ret = capture(mode);
			} catch (Exception e) {
				Log.e("tag", "error", e);
				ret = null;
			}
			return ret;
		}
	}

	private volatile boolean isOnCapture;

    /**
     * Returns the "Image saved: ..." text on success, or null if creating the folder, writing the
     * file or a mode's follow-up throws.
     */
    public String capture(int mode) {

        String path = null;
        bitmap = Bitmap.createBitmap(
                context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels,
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        // Pauses the render loop for the duration of the off-screen draw; a frame already being
        // drawn is finished first, because both draw under the holder's lock.
        isOnCapture = true;
        // A FACEBOOK save waits 400 ms after pausing the render loop before drawing.
        if (mode == FACEBOOK) {
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Log.d("saving", "2");
        try {
            Log.d("saving", "3");
            synchronized (getHolder()) {
                // Passing false skips zoom, so the capture matches the unscaled scene at screen
                // size.
                drawCanvas(canvas, false);
            }
        } catch (Exception e) {
            Log.e("Capture", "handler post", e);
        }
        // Cleared right after drawing, even if drawing threw, so on-screen rendering resumes while
        // the file is written.
        isOnCapture = false;

        String storagePath = Environment.getExternalStorageDirectory().toString() + "/PlaceMyFace/";
        // ALBUM files get a millisecond timestamp, so each save is new; FACEBOOK and SHARE reuse
        // one fixed name.
        String name = "placemyface_" + System.currentTimeMillis() + ".jpg";
        if (mode == FACEBOOK) {
            name = "placemyface_fb.jpg";
        } else if (mode == SHARE) {
            name = "placemyface_share.jpg";
        }

        try {
            File f = new File(storagePath);
            if (!f.exists()) {
                // mkdir creates only the last folder level.
                f.mkdir();
            }

            f = new File(storagePath, name);
            // An existing fixed-name file is deleted before rewriting; ALBUM names are not
            // deleted.
            if (mode != ALBUM && f.exists()) {
                f.delete();
            }

            Log.d("saving", "4");
            OutputStream outStream = new FileOutputStream(f);
            try {
                // JPEG at quality 100; the stream is closed in finally even if compress or flush
                // throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
            } finally {
                outStream.close();
            }
            if (mode == ALBUM) {
                // save to mediastore
                try {
                    // A MediaStore failure is only logged; the file stays written, and success is
                    // still reported.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), f.getAbsolutePath(), f.getName(), f.getName());
                } catch (Throwable e) {
                    Log.e("MediaStore", "filed to save to media store");
                }
            } else if (mode == SHARE) {
                // SHARE waits 100 ms, then opens a chooser for the written file through a file
                // Uri.
                Thread.sleep(100);

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_SUBJECT, "PlaceMyFace");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                context.startActivity(Intent.createChooser(share, "Share Image"));
            }
            Log.d("saving", "5");
            bitmap.recycle();
            bitmap = null;

            path = "Image saved: " + storagePath + "/" + name;
        } catch (Exception e) {
            Log.e("Capture", "ex", e);
        }
        return path;
    }
}
