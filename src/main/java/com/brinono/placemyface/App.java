package com.brinono.placemyface;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.brinono.placemyface.object.CategoryItem;
import com.brinono.placemyface.object.FrameItem;
import com.brinono.placemyface.xml.Parser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds what the screens share: the scale of the screen over the 640 x 960 basis, the category
 * list, the decoded bitmaps, the values kept in preferences and the state one screen hands the
 * next.
 */
public class App extends Application {

	private static App instance;

	public float alphaX;
	public float alphaY;

	public String bannerMopubKey = "YOUR_MOPUB_BANNER_ID";
	public String interstitialMopubKey = "YOUR_MOPUB_INTERSTITIAL_ID";
	public String mopubId = "YOUR_MOPUB_NATIVE_ID";

	private List<CategoryItem> items;
	private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private final Downloader downloader = new Downloader();

	private int bonusAmount;
	private AppBoyIntegrate appboy;
	private FrameItem selectedFrame;
	private Bitmap selectedBitmap;
	private Bitmap background;
	private BitmapDrawable drawDrawable;
	private Bitmap mark;
	private String categoryDownloaded;

	public static App get() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The categories are read from the assets once; the same list is returned after, so that
	 * changes made to it are seen by every screen.
	 */
	public synchronized List<CategoryItem> getItems(Context ctx) {
		if (items == null) {
			items = Parser.parseCategoriesFromAsset(ctx);
		}
		return items;
	}

	/** The packs listed by an earlier launch in this process go before content.plist's are appended. */
	public void parseFreePacks(Context ctx) {
		List<CategoryItem> items = getItems(ctx);
		Iterator<CategoryItem> iterator = items.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isPack()) {
				iterator.remove();
			}
		}
		Parser.parseFreePacks(ctx, items);
	}

	public String getDirectory(Context ctx) {
		return ctx.getFilesDir() + File.separator;
	}

	public Downloader getDownloader() {
		return downloader;
	}

	private SharedPreferences preferences(Context ctx) {
		return ctx.getSharedPreferences("com.brinono.pmf", Context.MODE_PRIVATE);
	}

	public int readIntegerFromMemory(Context ctx, String key) {
		return preferences(ctx).getInt(key, -1);
	}

	public void writeIntegerToMemory(Context ctx, String key, int value) {
		preferences(ctx).edit().putInt(key, value).apply();
	}

	public Set<String> readSetFromMemory(Context ctx, String key) {
		return new HashSet<String>(preferences(ctx).getStringSet(key, new HashSet<String>()));
	}

	public void addToSetInMemory(Context ctx, String key, String value) {
		Set<String> set = readSetFromMemory(ctx, key);
		set.add(value);
		preferences(ctx).edit().putStringSet(key, set).apply();
	}

	/**
	 * A frame that a bonus unlocked, kept by its folder and file name.
	 */
	public boolean isFrameUnlocked(Context ctx, FrameItem item) {
		return readSetFromMemory(ctx, "com.brinono.pmf.unlocked").contains(item.getFolder() + item.getFileName());
	}

	public void unlockItem(Context ctx, FrameItem item) {
		addToSetInMemory(ctx, "com.brinono.pmf.unlocked", item.getFolder() + item.getFileName());
	}

	public Bitmap getBitmap(String asset) {
		return loadBitmap(this, asset);
	}

	/**
	 * Decodes an asset once and keeps it by name. Null when the asset can't be read.
	 */
	public Bitmap loadBitmap(Context ctx, String asset) {
		synchronized (bitmaps) {
			Bitmap bitmap = bitmaps.get(asset);
			if (bitmap == null) {
				try {
					InputStream in = ctx.getAssets().open(asset);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					bitmaps.put(asset, bitmap);
				} catch (IOException e) {
					Log.e("App", "no asset " + asset, e);
				}
			}
			return bitmap;
		}
	}

	public Bitmap getBitmapFromDownload(String path) {
		return loadBitmapFromDownload(this, path);
	}

	/**
	 * Decodes a file once and keeps it by path. Null when the file can't be read.
	 */
	public Bitmap loadBitmapFromDownload(Context ctx, String path) {
		synchronized (bitmaps) {
			Bitmap bitmap = bitmaps.get(path);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null) {
					bitmaps.put(path, bitmap);
				}
			}
			return bitmap;
		}
	}

	public void loadBitmapInto(Context ctx, String asset, ImageView view) {
		ImageLoader.getInstance().displayImage("assets://" + asset, view);
	}

	public void loadBitmapIntoFromDownload(Context ctx, String path, ImageView view) {
		ImageLoader.getInstance().displayImage("file://" + path, view);
	}

	public Bitmap decodeUri(Uri uri) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	public Bitmap getExternalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public int getBonusAmount() {
		return bonusAmount;
	}
	public void setBonusAmount(int bonusAmount) {
		this.bonusAmount = bonusAmount;
	}
	public AppBoyIntegrate getAppboy() {
		return appboy;
	}
	public void setAppboy(AppBoyIntegrate appboy) {
		this.appboy = appboy;
	}
	public FrameItem getSelectedFrame() {
		return selectedFrame;
	}
	public void setSelectedFrame(FrameItem selectedFrame) {
		this.selectedFrame = selectedFrame;
	}
	public Bitmap getSelectedBitmap() {
		return selectedBitmap;
	}
	public void setSelectedBitmap(Bitmap selectedBitmap) {
		this.selectedBitmap = selectedBitmap;
	}
	public Bitmap getBackground() {
		return background;
	}
	public void setBackground(Bitmap background) {
		this.background = background;
	}
	public BitmapDrawable getDrawDrawable() {
		return drawDrawable;
	}
	public void setDrawDrawable(BitmapDrawable drawDrawable) {
		this.drawDrawable = drawDrawable;
	}
	public Bitmap getMark() {
		return mark;
	}
	public void setMark(Bitmap mark) {
		this.mark = mark;
	}
	public String getCategoryDownloaded() {
		return categoryDownloaded;
	}
	public void setCategoryDownloaded(String categoryDownloaded) {
		this.categoryDownloaded = categoryDownloaded;
	}
}
