/*
 * Shows the frames of one category as full-screen pages in a ViewPager, with MoPub native ads
 * placed between them and a MoPub banner below. Each frame page is built by cutting the frame
 * image with its mask over a checkerboard background, and the built page is cached per FrameItem.
 * A popup near the frame offers camera, gallery or Facebook as the picture source. The picked
 * bitmap, the current page's drawable, the frame and the background are stored on App before
 * EditorActivity starts. currentPossition holds the ad-free index of the visible page, and
 * showDialog, the camera button and start all read it.
 */
package com.brinono.placemyface;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brinono.placemyface.controller.MultiTouchController;
import com.brinono.placemyface.object.FrameItem;
import com.brinono.placemyface.object.Img;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

public class FramePicker extends Activity  implements MultiTouchController.MultiTouchObjectCanvas<Img> {

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the gallery,
	 * camera and Facebook results apart.
	 */
	public static final int SELECT_PICTURE = 1;
	public static final int PICTURE_RESULT = 2;
	public static final int FACEBOOK_PICKER_RESULT = 3;
	private MoPubView mopub;
	private RelativeLayout mainFrame;
	private LayoutInflater inflater;
	private PopupWindow dialog;
	private ImageButton back;
	private Bitmap background;
	private SurfaceDraw draw;
	private Img img;

	private ViewPager mViewPager;
	private Pager pagerAdapter;
	private MoPubStreamAdPlacer mStreamAdPlacer;
	/**
	 * Index into the category's item list, with ads removed. onPageSelected sets it to -1 while an
	 * ad page is visible.
	 */
	protected int currentPossition;
	private FrameItem selectedFrame;
	private boolean selectMode;
	private int firstItemPosition;
	/**
	 * Set when the delayed popup show runs. showDialog skips dismissing the popup if a call comes
	 * within 320 ms of that time.
	 */
	long lastDissmis = 0;

	/**
	 * Maps pager positions through the ad placer onto items. The holders map keeps each built
	 * page, so a frame's bitmap is composited only once and the same layout is reused when the
	 * pager brings the page back.
	 */
	public class Pager extends PagerAdapter {
		private List<FrameItem> items;
		private HashMap<FrameItem, Holder> holders;

		public Pager(List<FrameItem> items) {
			this.items = items;
			holders = new HashMap<FrameItem, FramePicker.Pager.Holder>();
			// The placer is told the item count here, before getCount first asks it for the
			// adjusted count. This needs mStreamAdPlacer to exist already, which is why onCreate
			// creates it before this constructor runs.
			mStreamAdPlacer.placeAdsInRange(0, 2);
			mStreamAdPlacer.setItemCount(items.size());
		}

		/**
		 * Takes an ad-free index. It returns null while that item's page has not been generated
		 * yet, and the index must lie within items.
		 */
		public Holder getItemWithIndex(int currentItem) {
			return holders.get(items.get(currentItem));
		}



		public FrameItem getItem(int position){
			return items.get(position);
		}
		class Holder{
			RelativeLayout layout;
			ImageView image;
			BitmapDrawable drawDrawable;
			SurfaceDraw draw;
			FrameItem item;
			boolean isLocked;

		}

		/**
		 * Returns the cached holder if there is one. Otherwise it builds the page: the frame image
		 * stretched to the screen, masked, and given the checkerboard background; downloaded
		 * frames that are still locked also get a lock button.
		 */
		private Holder generateView(final FrameItem item) {
			Log.i("ReqeuestGenerate", "Item=" + item.getFileName());
			if (holders.containsKey(item)) {
				return holders.get(item);
			}

			RelativeLayout layout = new RelativeLayout(FramePicker.this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			ImageView image = new ImageView(FramePicker.this);

			// This colour matrix zeroes the RGB output and copies the source red channel into
			// alpha. A mask pixel with red 255 gives alpha 255, and one with red 0 gives alpha 0.
			final float grayToAlphaMatrix[] = { 0, 0, 0, 0, 0,

			0, 0, 0, 0, 0,

			0, 0, 0, 0, 0,

			1, 0, 0, 0, 0, };

			// Create the mask
			Bitmap mask;
			// Downloaded categories read from download storage, the others through getBitmap. The
			// mask is named fileName + "m.jpg" and the frame is named fileName + ".jpg".
			if (!item.getCategory().isDownloaded()) {
				mask = App.get().getBitmap(
						item.getFolder() + item.getFileName() + "m.jpg");
			} else {
				mask = App.get().getBitmapFromDownload(
						item.getFolder() + item.getFileName() + "m.jpg");

			}

			// Load background image

			if (background == null) {
				// One background bitmap is shared by every holder. start later passes it on to
				// App.
				background = App.get().getBitmap("checkerbg.jpeg");
			}
			// Create deawer for image
			final Bitmap drawBitmap = Bitmap
					.createBitmap(
							getResources().getDisplayMetrics().widthPixels,
							getResources().getDisplayMetrics().heightPixels,
							Bitmap.Config.ARGB_8888);
			final BitmapDrawable drawDrawable = new BitmapDrawable(
					getResources(), drawBitmap);
			Canvas canvas = new Canvas(drawBitmap);
			Rect rect = new Rect(0, 0,
					getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);
			if (!item.getCategory().isDownloaded()) {
				canvas.drawBitmap(App.get().getBitmap(
						item.getFolder() + item.getFileName() + ".jpg"), null,
						rect, null);
			} else {
				canvas.drawBitmap(App.get().getBitmapFromDownload(
						item.getFolder() + item.getFileName() + ".jpg"), null,
						rect, null);
			}
			Paint grayToAlpha = new Paint();
			ColorMatrixColorFilter sRedToAlphaFilter = new ColorMatrixColorFilter(
					grayToAlphaMatrix);
			grayToAlpha.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			grayToAlpha.setColorFilter(sRedToAlphaFilter);
			grayToAlpha.setAntiAlias(true);
			// The mask is drawn last, with DST_IN, so only the alpha of the frame pixels already
			// drawn changes. Frame pixels under a dark mask become transparent, and the background
			// set next shows through them.
			canvas.drawBitmap(mask, null, rect, grayToAlpha);
			image.setImageDrawable(drawDrawable);
			image.setBackgroundDrawable(new BitmapDrawable(getResources(),
					background));
			params.width = getResources().getDisplayMetrics().widthPixels;
			params.height = getResources().getDisplayMetrics().heightPixels;
			layout.addView(image, params);
			
			
			final Holder holder = new Holder();
			// Only downloaded frames that App does not report as unlocked get the centred lock
			// button, and holder.isLocked stays false for every other frame.
			if (item.getCategory().isDownloaded()) {
				if(!App.get().isFrameUnlocked(FramePicker.this, item)){
				final ImageButton lock = new ImageButton(FramePicker.this);
				lock.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int bonusLeft = App.get().getBonusAmount();
						// With no bonus left, BonusDialog is shown. Otherwise one bonus is spent
						// and saved, for example 3 becomes 2, the item is unlocked and the popup
						// is opened.
						if(bonusLeft == 0){
							BonusDialog dialog = new BonusDialog(FramePicker.this);
							dialog.show();
						}else{
							bonusLeft--;
							App.get().setBonusAmount(bonusLeft);
							App.get().writeIntegerToMemory(FramePicker.this, "com.brinono.pmf.b", bonusLeft);
							App.get().unlockItem(FramePicker.this, item);
							lock.setVisibility(View.GONE);
							holder.isLocked = false;
							// Passing -1 makes showDialog skip its lookup of the locked state.
							showDialog(item, -1);
						}
					}
				});
				lock.setImageBitmap(null);
				lock.setBackgroundResource(R.drawable.locked);
				layout.addView(lock, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				((RelativeLayout.LayoutParams) lock.getLayoutParams())
						.addRule(RelativeLayout.CENTER_IN_PARENT,
								RelativeLayout.TRUE);
				// showDialog reads this flag to keep the import popup hidden on locked pages.
				holder.isLocked = true;
				}
						
			}
			holder.image = image;
			holder.layout = layout;
			holder.drawDrawable = drawDrawable;
			holder.item = item;
			holders.put(item, holder);
			Log.i("Generated", "Item=" + item.getFileName());
			return holder;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed; the holder stays in the cache, so instantiateItem can add
			// the same layout again.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// The count includes the ad slots, so pager positions differ from item indices once
			// ads are placed.
			return mStreamAdPlacer.getAdjustedCount(items.size());
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the page view itself as the key, so identity with the view
			// is the test.
			return view.equals(obj);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// If it is an ad
			View adView;
			// When the placer returns no ad view, nothing is added and null is returned as the
			// page key.
			if (mStreamAdPlacer.isAd(position)) {
				adView = mStreamAdPlacer.getAdView(position, null, container);
				if (adView != null) {
					container.addView(adView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, 1f));
				}
			} else {
				// Converts the pager position back to the item index before looking up the cached
				// holder.
				int originalPosition = mStreamAdPlacer
						.getOriginalPosition(position);
				FrameItem item = items.get(originalPosition);
				// check if we already created it
				Holder holder = holders.get(item);
				if (holder == null) {
					holder = generateView(item);
				}
				// addView throws if the cached layout still has a parent. The exception is logged
				// and the page keeps that layout as its key.
				try {
					container.addView(holder.layout,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT,
									1f));
				} catch (Exception e) {
					Log.e("Error", "add layout", e);
				}

				adView = holder.layout;
			}

			return adView;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frame_picker);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mainFrame = (RelativeLayout) findViewById(R.id.mainFrame);
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		selectMode = true;
		selectedFrame = App.get().getSelectedFrame();
		mStreamAdPlacer = new MoPubStreamAdPlacer(this);
		MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(
				new ViewBinder.Builder(R.layout.native_ad_list_item)
						.titleId(R.id.native_title)
						.textId(R.id.native_text)
						.mainImageId(R.id.native_main_image)
						.iconImageId(R.id.native_icon_image).build());

		mStreamAdPlacer.registerAdRenderer(adRenderer);
		// When an ad loads, positions shift, so the adapter is set again and the page is moved
		// back to the adjusted position of currentPossition. This keeps the same frame visible
		// after an ad is inserted in front of it.
		mStreamAdPlacer.setAdLoadedListener(new MoPubNativeAdLoadedListener() {

			@Override
			public void onAdRemoved(int arg0) {
				mViewPager.invalidate();
				pagerAdapter.notifyDataSetChanged();
			}

			@Override
			public void onAdLoaded(int arg0) {
				mViewPager.invalidate();
				pagerAdapter.notifyDataSetChanged();
				mViewPager.setAdapter(pagerAdapter);
				mViewPager.setCurrentItem(mStreamAdPlacer
						.getAdjustedPosition(currentPossition));
			}
		});

		// The pager holds the selected frame's whole category. The selected frame's page is built
		// at once so that it is cached before the pager and showDialog first look it up.
		pagerAdapter = new Pager(selectedFrame.getCategory().getFrameItems());
		pagerAdapter.generateView(selectedFrame);
		mViewPager = (ViewPager) this.findViewById(R.id.pager);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// An original position of -1 means an ad page: the back button and banner
						// are hidden and the popup is dismissed. A frame page shows them again and
						// opens the popup for that frame.
						currentPossition = mStreamAdPlacer
								.getOriginalPosition(position);

						if (currentPossition == -1) {
							back.setVisibility(View.INVISIBLE);
							if (mopub != null) {
								mopub.setVisibility(View.INVISIBLE);
							}
							if (dialog != null && dialog.isShowing()) {

								dialog.dismiss();
							}
						} else {
							back.setVisibility(View.VISIBLE);
							if (mopub != null) {
								mopub.setVisibility(View.VISIBLE);
							}
							showDialog(pagerAdapter.getItem(currentPossition),
									currentPossition);
						}

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
		// The raw list index is used as the pager position here, because loadAds is only called
		// later, in the posted runnable.
		firstItemPosition = selectedFrame.getCategory().getFrameItems()
				.indexOf(selectedFrame);
		currentPossition=firstItemPosition;
		mViewPager.setCurrentItem(firstItemPosition);
		
		// The banner is inserted at index 0 of this container, ahead of any other children.
		final LinearLayout adPlace = (LinearLayout) findViewById(R.id.bottomAd);
		// Create MoPub View
		try {
			// The banner belongs to this activity and is destroyed with it. A banner already placed
			// is detached from its parent first, because a view can have only one parent.
			if (mopub == null) {
				mopub = new MoPubView(this);
				mopub.setAdUnitId(App.get().bannerMopubKey);
				mopub.loadAd();
			} else {
				((ViewGroup) mopub.getParent()).removeView(mopub);
			}
			adPlace.addView(mopub, 0);
		} catch (Throwable t) {
			Log.e("Error", "loading ad", t);
			mopub = new MoPubView(this);
			mopub.setAdUnitId(App.get().bannerMopubKey);
			mopub.loadAd();
			adPlace.addView(mopub, 0);
		}
		

		// mopub is not null by this point, so this path takes the banner off adPlace and adds it
		// again at index 0.
		if (mopub == null) {
			mopub = new MoPubView(this);
			mopub.setAdUnitId(App.get().bannerMopubKey);
			mopub.loadAd();
		} else {
			((ViewGroup) mopub.getParent()).removeView(mopub);
		}
		adPlace.addView(mopub, 0);
		
		// A background thread waits 100 ms and then calls the load methods for the thumbnail
		// ("t.jpg"), frame and mask of every other item in the category. The selected frame is
		// skipped because generateView has already loaded it.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				for(FrameItem item: selectedFrame.getCategory().getFrameItems()){
					if(item==selectedFrame){
						continue;
					}
					Log.w("PreLoad","Item=" + item.getFileName());
					if (!item.getCategory().isDownloaded()) {
						App.get().loadBitmap(FramePicker.this,item.getFolder() + item.getFileName() + "t.jpg");
						App.get().loadBitmap(FramePicker.this,item.getFolder() + item.getFileName() + ".jpg");
						App.get().loadBitmap(FramePicker.this,item.getFolder() + item.getFileName() + "m.jpg");
					} else {
						App.get().loadBitmapFromDownload(FramePicker.this,item.getFolder() + item.getFileName() + "t.jpg");
						App.get().loadBitmapFromDownload(FramePicker.this,item.getFolder() + item.getFileName() + ".jpg");
						App.get().loadBitmapFromDownload(FramePicker.this,item.getFolder() + item.getFileName() + "m.jpg");
					}
				}
				
			}
		});
		t.start();
		// Posting defers this until the current main-thread work ends. It then asks the placer for
		// ads with text, title, icon and main image, and shows the popup for the first frame.
		mainFrame.post(new Runnable() {

			@Override
			public void run() {
				final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet
						.of(RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.TITLE,
								RequestParameters.NativeAdAsset.ICON_IMAGE, RequestParameters.NativeAdAsset.MAIN_IMAGE);
				RequestParameters mRequestParameters = new RequestParameters.Builder()
						.desiredAssets(desiredAssets).build();

				mStreamAdPlacer.loadAds(App.get().mopubId, mRequestParameters);
				showDialog(selectedFrame, firstItemPosition);
			}
		});

	}

	/**
	 * Only RESULT_OK is handled. The gallery result is decoded from its URI, while camera and
	 * Facebook results carry a file path in the "path" extra. Any exception, such as missing data,
	 * is logged and nothing starts.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				try {
					Uri selectedImageUri = data.getData();
					Bitmap back = App.get().decodeUri(selectedImageUri);
					start(back);
				} catch (Exception ex) {
					Log.e("EditorActivity", "get image from gallery", ex);
				}
			}
			else if (requestCode == PICTURE_RESULT) {
				try {
					String picturePath = data.getExtras().getString("path");
					start(App.get().getExternalBitmap(picturePath));
				} catch (Exception ex) {
					Log.e("EditorActivity", "camera capture", ex);
				}
			} else if (requestCode == FACEBOOK_PICKER_RESULT) {
				try {
					String picturePath = data.getExtras().getString("path");
					start(App.get().getExternalBitmap(picturePath));
				} catch (Exception ex) {
					Log.e("EditorActivity", "facebook import", ex);
				}
			}
		}
	}

	/**
	 * Leaves early, closing any open popup, when the page at position is built and locked.
	 * Otherwise the popup is built once, closed if more than 320 ms have passed since the last
	 * show, and shown 300 ms later at the frame's lower-right corner. For example, x 100 and width
	 * 200 with alphaX 1.5 give a left edge of 450.
	 */
	public void showDialog(final FrameItem item, int position) {

		if(position != -1 && pagerAdapter.getItemWithIndex(position) != null && pagerAdapter.getItemWithIndex(position).isLocked){
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			return;
		}
		// initialize dialog
		if (dialog == null) {
			dialog = new PopupWindow(this);
			final View inflate = inflater.inflate(R.layout.import_dialog, null);
			dialog.setContentView(inflate);
			inflate.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// measure(0, 0) passes UNSPECIFIED for both sides, so the popup takes the layout's
			// natural size. The 0.6 scale only affects drawing, not that measured size.
			inflate.measure(0, 0);
			inflate.setScaleX(0.6f);
			inflate.setScaleY(0.6f);

			dialog.setWidth(inflate.getMeasuredWidth());
			dialog.setHeight(inflate.getMeasuredHeight());
			dialog.setBackgroundDrawable(new ColorDrawable(0));
			// showing dialog near clicked item

			Button takePhoto = (Button) inflate.findViewById(R.id.takePhoto);
			takePhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// When permissions are missing, a request is sent and the camera does not
						// start; the user has to tap again after granting them.
						if (checkIfOk()) {
							// The current page's drawable and frame are stored on App before
							// CameraActivity opens; its result comes back to onActivityResult as
							// PICTURE_RESULT.
							Pager.Holder holder = pagerAdapter
									.getItemWithIndex(currentPossition);
							App.get().setDrawDrawable(holder.drawDrawable);
							App.get().setSelectedFrame(holder.item);
							Intent camera = new Intent(FramePicker.this,
									CameraActivity.class);
							startActivityForResult(camera, PICTURE_RESULT);
						}
					} catch (Exception ex) {
						Log.e("Error", "camera error", ex);
						Toast.makeText(FramePicker.this,
								"camera is not available!", Toast.LENGTH_LONG)
								.show();
					}
				}
			});
			Button gallery = (Button) inflate.findViewById(R.id.gallery);
			gallery.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent,
							"Select Picture"), SELECT_PICTURE);
				}
			});

			Button fbGallery = (Button) inflate.findViewById(R.id.fbGallery);
			fbGallery.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent camera = new Intent(FramePicker.this,
							FacebookPicker.class);
					startActivityForResult(camera, FACEBOOK_PICKER_RESULT);
				}
			});

		}

		System.out.println(System.currentTimeMillis()-lastDissmis);
		// The show timestamp is set inside the delayed runnable. So if a second call comes within
		// 320 ms, for example 200 ms after the last show, the open popup is not dismissed first.
		if(System.currentTimeMillis()-lastDissmis>320){
			try{
				if(dialog!=null&&dialog.isShowing()){

					dialog.dismiss();
				}

			}catch (IllegalArgumentException e){

			}catch (Exception e) {
			}
		}


		// The Handler uses the calling thread's looper, here the main thread, and the show runs
		// 300 ms after the call.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try{
					lastDissmis=System.currentTimeMillis();
					dialog.showAtLocation(mainFrame, Gravity.LEFT|Gravity.TOP,
							(int) ((item.getX()+item.getWidth())*App.get().alphaX), (int) ((item.getY()+item.getHeight())*App.get().alphaY));

				}catch (Throwable e) {
					Log.e("error","show dialog",e);
				}

			}
		}, 300);
	}

	private boolean checkIfOk() {
		// Runtime permissions apply from API 23, so lower versions pass without a check.
		if (Build.VERSION.SDK_INT > 22) {
			return checkPermission();
		} else {
			return true;
		}
	}

	@TargetApi(22)
	private boolean checkPermission() {

		String[] perms = { "android.permission.CAMERA",
				"android.permission.WRITE_EXTERNAL_STORAGE" };

		int permsRequestCode = 200;
		boolean result = true;

		// If either permission is missing, both are requested with code 200 and false is returned.
		// The answer arrives in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, perms[0]) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, perms[1]) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, perms, permsRequestCode);
			result = false;
		}

		return result;

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 200:

			// Only the first result, for CAMERA, is checked, and the outcome is just shown as a
			// toast.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "Permission accepted", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this, "This permission required",
						Toast.LENGTH_SHORT).show();

			}
			break;
		}
	}

	/**
	 * Stores the background, the current page's drawable, the picked bitmap and the frame on App,
	 * then opens EditorActivity without an animation. The page at currentPossition must already
	 * have a holder.
	 */
	private void start(Bitmap bitmap) {
		Pager.Holder holder = pagerAdapter.getItemWithIndex(currentPossition);
		App.get().setBackground(background);
		App.get().setDrawDrawable(holder.drawDrawable);
		App.get().setSelectedBitmap(bitmap);
		App.get().setSelectedFrame(holder.item);
		Intent intent = new Intent(this,
				EditorActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every activity touch goes to the multi-touch controller, which calls back into the four
		// canvas methods below.
		return multiTouchController.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The banner is destroyed together with this activity.
		mopub.destroy();
	}
	
	/**
	 * The field initializer runs during construction and passes this activity as the controller's
	 * object canvas.
	 */
	private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(
			FramePicker.this);

	// For multi-touch
	public MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();

	@Override
	public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
		// Returns the img field whatever the touch point is.
		return img;
	}

	@Override
	public void selectObject(Img img, MultiTouchController.PointInfo touchPoint) {
		// Only records the touch point; nothing is selected here.
		currTouchPoint.set(touchPoint);
	}

	@Override
	public void getPositionAndScale(Img img,
			MultiTouchController.PositionAndScale objPosAndScaleOut) {
		// The UI_MODE_ANISOTROPIC_SCALE bit of mUIMode picks the scaling mode. When it is clear,
		// one uniform scale is the average of the x and y scales. When it is set, x and y scale
		// separately. Rotation is always enabled.
		objPosAndScaleOut
				.set(img.getCenterX(),
						img.getCenterY(),
						(img.mUIMode & Img.UI_MODE_ANISOTROPIC_SCALE) == 0,
						(img.getScaleX() + img.getScaleY()) / 2,
						(img.mUIMode & Img.UI_MODE_ANISOTROPIC_SCALE) != 0,
						img.getScaleX(), img.getScaleY(), true, img.getAngle());
	}

	@Override
	public boolean setPositionAndScale(Img img,
			MultiTouchController.PositionAndScale newImgPosAndScale, MultiTouchController.PointInfo touchPoint) {
		// The touch point is recorded, and the result of setPos is returned to the controller.
		currTouchPoint.set(touchPoint);
		return img.setPos(newImgPosAndScale);
	}

}
