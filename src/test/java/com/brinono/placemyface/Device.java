package com.brinono.placemyface;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import contentserver.ContentServer;

/**
 * Plays the device's part for the app on Robolectric: a signed package, the permissions a user
 * accepts, the network (the content server stand-in, through the http proxy setting), the
 * Facebook stand-in's photos, starting the activities the app asks for, and the screen.
 */
public class Device {

	private static ContentServer server;

	/** The device's media provider, as far as the app reaches it: a scanned file keeps its URI. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void prepare() throws IOException {
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
				new Signature[] { new Signature("0123456789abcdef") };
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		if (server == null) {
			server = new ContentServer(new File("stubs/content"));
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("facebook.photos", new File("stubs/facebook").getAbsolutePath());
	}

	/** Lets background work and what it posts run, with the clock moving, for about ms. */
	public static void idle(long ms) {
		for (long t = 0; t < ms; t += 20) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the next activity the app asked for within about ms, or answers null. */
	public static <T extends Activity> T next(long ms) throws ClassNotFoundException {
		for (long t = 0; t < ms; t += 100) {
			Intent intent = shadowOf(app()).getNextStartedActivity();
			if (intent != null) {
				return start(intent);
			}
			idle(100);
		}
		return null;
	}

	/** Starts the app from its launcher, with the given launch extras, and opens its category screen. */
	public static PickerActivity startApp(Bundle extras) throws Exception {
		prepare();
		return launch(extras);
	}

	/** Starts the app from its launcher on the device as it is, and opens its category screen. */
	public static PickerActivity launch(Bundle extras) throws Exception {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		start(intent);
		PickerActivity picker = next(10000);
		idle(1500);
		return picker;
	}

	/** The next intent the app started for a result (the plain starts before it are passed over), or null. */
	public static Intent askedFor(Activity activity) {
		ShadowActivity.IntentForResult asked;
		do {
			asked = shadowOf(activity).getNextStartedActivityForResult();
		} while (asked != null && asked.requestCode < 0);
		return asked == null ? null : asked.intent;
	}

	/** Sends an activity's result back to the one that asked for it. */
	public static void returnResult(Activity from, Activity to, Intent asked) {
		shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The windows of an activity, its dialogs and popups, as the screen shows them. */
	public static Bitmap screen(Activity activity) {
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		IBinder token = activity.getWindow().getAttributes().token;
		IBinder windowToken = activity.getWindow().getDecorView().getWindowToken();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
			if (root.getVisibility() != View.VISIBLE || (params.token != token && params.token != windowToken)) {
				continue;
			}
			Rect frame = new Rect();
			Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, width, height),
					params.x, params.y, frame);
			canvas.save();
			canvas.translate(frame.left, frame.top);
			Drawable background = root.getBackground();
			if (drawSurfaces(root, canvas)) {
				// A surface shows through the window, as the compositor puts it behind.
				root.setBackground(null);
			}
			root.draw(canvas);
			root.setBackground(background);
			canvas.restore();
		}
		return bitmap;
	}

	private static boolean drawSurfaces(View view, Canvas canvas) {
		if (view instanceof SurfaceDraw && view.isShown()) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			((SurfaceDraw) view).onDraw(canvas);
			canvas.restore();
			return true;
		}
		boolean drawn = false;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				drawn |= drawSurfaces(((ViewGroup) view).getChildAt(i), canvas);
			}
		}
		return drawn;
	}

	/** Saves the screen under target/screens/. */
	public static File save(Activity activity, String name) throws IOException {
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		screen(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
