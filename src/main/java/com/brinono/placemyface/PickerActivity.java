/*
 * Shows a full-screen picker with two lists side by side: categories on one side and the frames of
 * the selected category on the other. Before the category adapter is built, loadDownloadCategories
 * reorders the category list and picks the category to select at start. Tapping a category calls
 * selectCategory, which swaps thumbnails, fills FrameAdapter and, on first use, wraps it in a
 * MoPub native-ad adapter, then animates the highlight. Tapping a frame stores it in App and opens
 * FramePicker. selectCategory depends on CategoryAdapter's cache of row views by position, and
 * freezeAnimate is shared by the ad listener, the scroll listener and FrameAdapter.getView.
 */
package com.brinono.placemyface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.brinono.placemyface.object.CategoryItem;
import com.brinono.placemyface.object.FrameItem;
import com.brinono.placemyface.xml.Parser;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PickerActivity extends Activity {

	private LayoutInflater inflater;
	
	private ListView categories;
	private CategoryAdapter categoriesAdapter;
	
	private ListView frames;
	private FrameAdapter framesAdapter;
	
	private DownloadDialog buyDialog;
	
	private LinearLayout bonusLayout;
	private TextView bonus;
	
    private MoPubAdAdapter mAdAdapter;

	private LinearLayout main;
	
	private SlidingMenu menu;
	
	/**
	 * Set true when a native ad loads and false on any scroll-state change; while true,
	 * FrameAdapter skips its staggered entry animation.
	 */
	protected boolean freezeAnimate;

	/**
	 * Position of the category to select after start; loadDownloadCategories sets it to the
	 * just-downloaded category, otherwise it stays 0.
	 */
	private int selectCategoryOnStart = 0;

	/**
	 * Tracks whether loadAds or clearAds ran last, so selectCategory requests ads only once while
	 * the network stays available.
	 */
	private boolean isAdOn = false;

	private MoPubView mopub; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, so the title bar is removed here
		// and not later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picker);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Runs before the adapters and the delayed selection so that selectCategoryOnStart is
		// already set when the delayed runnable reads it.
		loadDownloadCategories();
		
		main = (LinearLayout) findViewById(R.id.main);
		
		buyDialog = new DownloadDialog(this);
		
		bonusLayout = (LinearLayout) findViewById(R.id.bonusLayout);
		bonusLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BonusDialog bonus = new BonusDialog(PickerActivity.this);
				bonus.show();
				
			}
		});
		
		bonus = (TextView) findViewById(R.id.bonusText);
		updateBonusText();
		
		// 53 dp converted to pixels is used as bottom padding on both lists; with clipToPadding
		// off, the last rows can still scroll up past that strip.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, getResources().getDisplayMetrics());
		
		LinearLayout lists = (LinearLayout) findViewById(R.id.lists);
		
		categories = new ListView(this);
		categories.setDividerHeight(0);
		categories.setClipToPadding(false);
		categories.setPadding(0, 0, 0, (int) px);
		
		// The category list gets weight 0.85 against the frame list's 0.3 in the shared row.
		lists.addView(categories, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.85f));
		
		categories.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				selectCategory(position);
			}

		});

		
		categoriesAdapter = new CategoryAdapter(this, App.get().getItems(this));
		categories.setAdapter(categoriesAdapter);
		
		frames = new ListView(this);
		frames.setDividerHeight(0);
		frames.setClipToPadding(false);
		frames.setPadding(0, 0, 0, (int) px);
		
		lists.addView(frames, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.3f));
		frames.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PickerActivity.this, FramePicker.class);
				// The frame list's adapter is the ad wrapper, so the position counts ad rows;
				// getFrameItem maps it back to a frame index.
				App.get().setSelectedFrame(framesAdapter.getFrameItem(position));
		    	startActivity(intent);	
			}
		});
		
		// The frame list gets no adapter until the first selectCategory call sets the items and
		// attaches the ad wrapper.
		framesAdapter = new FrameAdapter(this);
		slidingMenu();
		
		ImageButton menuButton = (ImageButton) findViewById(R.id.menu);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.showMenu();
				
			}
		});
		
		// The 1000 ms delay lets the category list inflate rows so getViewWithPosition can find
		// one. For a later position such as 7, the list scrolls there first and then waits 100 ms
		// so row 7 exists before it is selected. If the row is still missing, selectCategory does
		// nothing.
		lists.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (selectCategoryOnStart > 0) {
					categories.setSelection(selectCategoryOnStart);
					lists.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							selectCategory(selectCategoryOnStart);
						}
					}, 100);
				} else {
					selectCategory(selectCategoryOnStart);
				}
			}
		}, 1000);
		
		LinearLayout adPlace = (LinearLayout) findViewById(R.id.bottomAd);
		mopub = new MoPubView(this);
		mopub.setAdUnitId(App.get().bannerMopubKey);
		mopub.loadAd();
        adPlace.addView(mopub);
		

		// The Appboy checks read the launch extras forwarded by SplashActivity; any exception is
		// only logged so the rest of startup is not affected.
		try {
		 boolean appboyCheckNewsFeed = App.get().getAppboy().checkNewsFeed(getIntent().getExtras());
			if (appboyCheckNewsFeed) {
				App.get().getAppboy().newsMore(this);
			}
	        App.get().getAppboy().checkDeepLink(getIntent().getExtras());
	        
	        
		} catch (Exception e) {
			Log.e("error", "check deeplinks", e);
		}
	}

	private void updateBonusText() {
		if (bonus != null) {
			bonus.setText(App.get().getBonusAmount() + " Bonus");
		}
	}
	
	private RequestParameters mRequestParameters;
	
	/**
	 * Requests native ads with the parameters built in selectCategory; isAdOn becomes true even
	 * when no ad adapter exists yet.
	 */
	private void loadAds() {
		if (mAdAdapter != null) {
	    mAdAdapter.loadAds(App.get().mopubId, mRequestParameters);
		}
		isAdOn = true;
	}

	private void clearAds() {
		if (mAdAdapter != null) {
			mAdAdapter.clearAds();
		}
		isAdOn = false;
	}
	
	/**
	 * Example: the list [A, B, P(pack), D(downloaded)] counts 2 asset categories, drops D, drops
	 * hidden packs, then inserts each stored download at index 2. Since every insert uses the same
	 * index, stored entries X then Y give [A, B, Y, X, P].
	 */
	private void loadDownloadCategories() {
		Set<String> data = App.get().readSetFromMemory(this,
				"com.brinono.pmf.data"); //Read from preferences the categories that have been downloaded
		
		List<CategoryItem> categories = App.get().getItems(this); 
		
		//Categories added through a pack on download are listed in the list after the pre downloaded assets categories are finished
		// in order to insert the categories at the end of the asset's categories first need to find the length of this list
		// find number of categories included in app download
		int assetCategoriesPosition = 0;
		
		// The count is taken before any removal, so downloaded items already present do not shift
		// the insert index.
		Iterator iter = categories.iterator();
		while (iter.hasNext()) {
			CategoryItem categoryItem = (CategoryItem) iter.next();
			if (!(categoryItem.isPack() || categoryItem.isDownloaded())) {
				assetCategoriesPosition++;
			}
		}

		//remove the downloaded categories from this previous list
		Iterator<CategoryItem> iterator = categories.iterator();
		while(iterator.hasNext()){
			CategoryItem item = iterator.next();
		    if(item.isDownloaded() )
		        iterator.remove();
		}

		// For each hidden name, only the first pack with that category name is removed, because of
		// the break.
		iter = App.get()
				.readSetFromMemory(this, "com.lemondo.pmf.hide")
				.iterator(); //Read from preferences the categories that have been deleted from list

		//delete the categories that have been deleted from existing list
		while (iter.hasNext()) {
			String categoryName = (String) iter.next();
			iterator = categories.iterator();
			while(iterator.hasNext()){
				CategoryItem item = iterator.next();
			    if(item.isPack() && categoryName.equals(item.getCategoryName())){
			        iterator.remove();
					break;
			    }
			}
		}
	
		// Add the downloaded categories to the category list
		iter = data.iterator();
		  while (iter.hasNext()) {
			String def = (String) iter.next();
			CategoryItem newItem = new CategoryItem();
			newItem.setDef(def);
			newItem.setDownloaded(true);
			// Details come from a plist named after the def inside a folder of the same name.
			Parser.parseCategoryDetail(this, def + "/" + def + ".plist",
					newItem, false);
			newItem.setPack(false);
			// Insertion order follows the stored set's iteration order.
			categories.add(assetCategoriesPosition, newItem);
		}
		  
		// Select category that was downloaded
		int positionCats = 0;  
		Iterator<CategoryItem> categoryIter = categories.iterator();		
		// positionCats counts every row, so it matches the adapter position. The recorded download
		// is cleared once matched so later starts do not reselect it.
		while (categoryIter.hasNext()) {
			CategoryItem next = categoryIter.next();
			if (next.isDownloaded() && App.get().getCategoryDownloaded() != null && App.get().getCategoryDownloaded().equals(next.getDef())) {
				selectCategoryOnStart = positionCats;
				App.get().setCategoryDownloaded(null);
				break;
			}
			positionCats++;
		}
	}
	
	private void slidingMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.slidingmenuWidth);
		menu.setBehindOffsetRes(R.dimen.slidingmenuOffset);
		// Replaces the offset set from the resource just above with half the screen width, e.g.
		// 540 px on a 1080 px wide screen.
		menu.setBehindOffset((int)(getResources().getDisplayMetrics().widthPixels / 2.0f));
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu);
		
		Button newsMore = (Button) menu.findViewById(R.id.newsMore);
		newsMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				App.get().getAppboy().newsMore(PickerActivity.this);
			}
		});
		
		Button rateUs = (Button) menu.findViewById(R.id.rateUs);
		rateUs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(Intent.ACTION_VIEW,
				       Uri.parse("market://details?id=com.brinono.placemyface"));
				startActivity(i);
				// showMenu is called after the store page is launched.
				menu.showMenu();
			}
		});
		
		Button share = (Button) menu.findViewById(R.id.tellFriend);
		share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(android.content.Intent.ACTION_SEND); 
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.brinono.placemyface"); 
				startActivity(Intent.createChooser(i, "Tell a Friend"));
			}
		});
		
		Button feedback = (Button) menu.findViewById(R.id.feedback);
		feedback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				App.get().getAppboy().sendFeedback(PickerActivity.this);
			}
		});
		
		// Any scroll-state change clears freezeAnimate so rows scrolled into view animate again.
		frames.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				freezeAnimate = false;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mopub.destroy();
		if (mAdAdapter != null) {
			mAdAdapter.destroy();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("Restart", "");
		// Refreshes the label from App's current bonus amount each time the activity returns to
		// the foreground.
		updateBonusText();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Resume", "");
	}
	
	private RelativeLayout lastCategoryView;
	private int lastCategoriPosition;
	
	/**
	 * Works only on a row CategoryAdapter has already inflated; for any other position the view is
	 * null and nothing changes. A pack that is not downloaded opens the buy dialog and keeps the
	 * current frames, except on the very first call, which loads its frames anyway.
	 */
	private void selectCategory(final int position) {
		final RelativeLayout main = categoriesAdapter.getViewWithPosition(position);
		if (main != null) {
				
				final ImageView colorFull = (ImageView) main.findViewById(R.id.colorFull);
				ImageView image = (ImageView) main.findViewById(R.id.image);
				
				CategoryItem item = categoriesAdapter.getCategoryItem(position);
				if (item.isPack() || item.isDownloaded()) {
					if (item.isDownloaded()) {
						image.setImageBitmap(App.get().getBitmapFromDownload(item.getSelectedThumbFile()));
					} else {
						buyDialog.show(item);
					}
				} else {
					image.setImageBitmap(App.get().getBitmap(item.getSelectedThumbFile()));
				}
				
				// The first call builds the ad wrapper around framesAdapter and attaches it to the
				// frame list. Later calls only swap items for non-pack categories, refresh through
				// the wrapper and scroll back to the top.
				if (mAdAdapter == null) {
					EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.ICON_IMAGE, RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
					mRequestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();
					
					framesAdapter.setItems(item.getFrameItems());
					
					mAdAdapter = new MoPubAdAdapter(PickerActivity.this, framesAdapter);
					
					ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ad_limited)
				     .callToActionId(R.id.button)
				     .iconImageId(R.id.native_icon_image)
				     .titleId(R.id.native_title)
				     .build();
				     
				    MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

				    mAdAdapter.registerAdRenderer(adRenderer);
				    
				    mAdAdapter.setAdLoadedListener(new MoPubNativeAdLoadedListener() {
						
						@Override
						public void onAdRemoved(final int position) {
						}
						
						@Override
						public void onAdLoaded(int position) {
							freezeAnimate = true;
						}
					});
					
					frames.setAdapter(mAdAdapter);
				} else if (!item.isPack()) {
					framesAdapter.setItems(item.getFrameItems());
					mAdAdapter.notifyDataSetChanged();
					frames.setSelection(0);
				}
				
				// Without a network, ads are cleared; once a network is available, ads are
				// requested again only if they were cleared or never loaded.
				if (!App.isNetworkAvailable(this)) {
					clearAds();
				} else if (!isAdOn) {
					loadAds();
				}

				// Reselecting the same row skips this block. Otherwise the new row's colour
				// overlay animates in, and the previous row's overlay animates out. The previous
				// row gets its unselected thumbnail back unless it is a pack.
				if (lastCategoryView != main) {
					colorFull.setVisibility(View.VISIBLE);
					anim(colorFull, true);
					if (lastCategoryView != null) {
						ImageView lastViewImage = (ImageView) lastCategoryView.findViewById(R.id.image);
						anim(lastCategoryView.findViewById(R.id.colorFull), false);
						CategoryItem lastItem = categoriesAdapter.getCategoryItem(lastCategoriPosition);
						if (categoriesAdapter.getCategoryItem(lastCategoriPosition).isPack()) {
							
						} else {
							if (categoriesAdapter.getCategoryItem(lastCategoriPosition).isDownloaded()) {
								lastViewImage.setImageBitmap(App.get().getBitmapFromDownload(lastItem.getThumbFile()));
							}
							else {
								lastViewImage.setImageBitmap(App.get().getBitmap(lastItem.getThumbFile()));
							}
						
						}
					}
					lastCategoryView = main;
					lastCategoriPosition = position;
				}
		}
	}
	

	/**
	 * The unselect animation hides the overlay when it ends; the select animation leaves it
	 * visible, since the caller has already made it visible.
	 */
	private void anim(final View colorFull, final boolean onClick) {
		Animation anim = null;
		if (onClick) {
			anim = AnimationUtils.loadAnimation(this, R.anim.category_onclick);
		} else {
			anim = AnimationUtils.loadAnimation(this, R.anim.category_onunclick);
		}

		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation1) {
				if (!onClick) {
					colorFull.setVisibility(View.INVISIBLE);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		colorFull.requestLayout();
		colorFull.startAnimation(anim);
	}
	
	/**
	 * getItemViewType returns the position and the type count equals the list size, so the
	 * ListView only hands back a recycled view for the same position. Each position is therefore
	 * inflated once, and getView returns recycled views unchanged, keeping the views cache aligned
	 * with positions.
	 */
	class CategoryAdapter extends BaseAdapter {
		private List<CategoryItem> items;
		/**
		 * Row colours cycle by position modulo 6; for example, position 8 uses index 2.
		 */
		private int[] colors = new int[6];

		/**
		 * Maps position to the row inflated for it; selectCategory reads it through
		 * getViewWithPosition.
		 */
		private HashMap<Integer, RelativeLayout> views;
		
		public CategoryAdapter (final Context context, final List<CategoryItem> items) {
			this.items = items;
			
			colors[0] = Color.rgb(249, 104, 75);
			colors[1] = Color.rgb(255, 203, 93);
			colors[2] = Color.rgb(187, 148, 208);
			colors[3] = Color.rgb(100, 217, 221);
			colors[4] = Color.rgb(239, 92, 127);
			colors[5] = Color.rgb(121, 210, 178);
			
			views = new HashMap<>();
		}
		
		public RelativeLayout getViewWithPosition(int position) {
			return views.get(position);
		}
		
		public void clear() {
			views.clear();
		}
		
		@Override
		public int getItemViewType(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			return items.size();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		
		public CategoryItem getCategoryItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					CategoryItem item = items.get(position);
					RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.category_item, null);
					
					if (!views.containsKey(position)) {
						views.put(position, view);
					}
					
					LinearLayout bg = (LinearLayout) view.findViewById(R.id.background);
					// Even rows get a light grey background, giving alternating stripes.
					if (position % 2 == 0) {
						bg.setBackgroundColor(0xFFF6F6F6);
					}
					ImageView image = (ImageView) view.findViewById(R.id.image);
					// If a thumbnail fails to load, the error is logged and the activity finishes.
					try {
						if (item.isPack() || item.isDownloaded()) {
							image.setImageBitmap(App.get().getBitmapFromDownload(item.getThumbFile()));
						} else {
							image.setImageBitmap(App.get().getBitmap(item.getThumbFile()));
						}
					} catch (Exception e) {
						Log.e("Error", "", e);
						finish();
					}
					TextView text = (TextView) view.findViewById(R.id.title);
					text.setText(items.get(position).getCategoryName());
					text.setTextColor(0xFF3C4041);
					
					LinearLayout color = (LinearLayout) view.findViewById(R.id.color);
					ImageView colorFull = (ImageView) view.findViewById(R.id.colorFull);
					int colorIndex = position % colors.length;
					
					
					// The canvas is filled with the row colour, then the mask is drawn with
					// DST_IN, which keeps that colour only where the mask is opaque. The result is
					// a colour-filled copy of the mask's shape, decoded anew for each inflated
					// row.
					Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask);
					Bitmap result = Bitmap.createBitmap(mask.getWidth(),
					mask.getHeight(), Config.ARGB_8888);
					Canvas mCanvas = new Canvas(result);
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

					mCanvas.drawColor(colors[colorIndex]);
					mCanvas.drawBitmap(mask, 0, 0, paint);
					paint.setXfermode(null);
					
					colorFull.setImageBitmap(result);
					colorFull.setScaleType(ScaleType.FIT_XY);
					
					color.setBackgroundColor(colors[colorIndex]);
					
					convertView = view;
				}
			return convertView;
	   }
	}
	
	class FrameAdapter extends BaseAdapter {
		
		private List<FrameItem> items;
		
		private boolean animStates[];

		
		public FrameAdapter (final Context context) {
		}
		
		class ViewHolder {
			ImageView image;
		}
		
		public void setItems(List<FrameItem> items) {
			this.items = items;
			animStates = new boolean[items.size()];
		}

		@Override
		public int getCount() {
			// Returns 0 until setItems is first called, so the list is empty before any category
			// is selected.
			return items == null ? 0 :items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		/**
		 * Takes a position in the ad-wrapped list, including ad rows, and converts it to a frame
		 * index.
		 */
		public FrameItem getFrameItem(int position) {
			int adjustedPosition = mAdAdapter.getOriginalPosition(position);
			return items.get(adjustedPosition);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				FrameItem item = items.get(position);
				ViewHolder holder;
				
				if (convertView == null) {
					LinearLayout view = (LinearLayout) inflater.inflate(R.layout.frame_item, null);
					holder = new ViewHolder();
					holder.image  = (ImageView) view.findViewById(R.id.frameImage);
					view.setTag(holder);
					convertView = view;
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
					
				// The thumbnail file name is the folder plus the file name plus a "t.jpg" suffix.
				// It is loaded from downloaded storage when the frame's category was downloaded.
				if (!item.getCategory().isDownloaded()) {
					App.get().loadBitmapInto(PickerActivity.this, item.getFolder() + item.getFileName() + "t.jpg", holder.image);
				} else {
					App.get().loadBitmapIntoFromDownload(PickerActivity.this, item.getFolder() + item.getFileName() + "t.jpg", holder.image);
				}
				
				if (!freezeAnimate) {
					Animation anim = AnimationUtils.loadAnimation(PickerActivity.this, R.anim.frame_list_onstart);
					// Start offsets are spread across one animation length. For example, a 400 ms
					// animation, 10 frames and position 3 give 3*400/10 = 120 ms, using integer
					// division.
					anim.setStartOffset(position*anim.getDuration() / getCount());
					convertView.startAnimation(anim);
				}

			return convertView;
	   }
	}
}
