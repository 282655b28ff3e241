/*
 * Shows a splash image, sets screen scale factors and configures the image loader. A background
 * thread loads the category items, reads the bonus counter, sets up Appboy and, when online,
 * downloads the content list and parses free packs. It then messages the handler, which opens
 * PickerActivity with the launch extras and finishes.
 */
package com.brinono.placemyface;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field so both the worker thread and the handler can forward the launch extras.
		this.extras = getIntent().getExtras();
		try {
		    PackageInfo info = getPackageManager().getPackageInfo(
		            "com.brinono.placemyface", 
		            PackageManager.GET_SIGNATURES);
		    // Logs a Base64 SHA digest of each signing certificate; lookup failures are ignored.
		    for (Signature signature : info.signatures) {
		        MessageDigest md = MessageDigest.getInstance("SHA");
		        md.update(signature.toByteArray());
		        Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
		    }
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView bg = new ImageView(this);
		// For example, a 1080 px wide screen gives alphaX = 1080/640 = 1.6875.
		App.get().alphaX = getResources().getDisplayMetrics().widthPixels/640.0f; //640 * 960 is our basis
		App.get().alphaY = getResources().getDisplayMetrics().heightPixels/960.0f;
          
		bg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(false)
        .build();
		// The global ImageLoader caches images in memory only, with no disk cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
        .defaultDisplayImageOptions(defaultOptions)
        .build();
		ImageLoader.getInstance().init(config);
		        
		setContentView(bg);
		
		App.get().loadBitmapInto(this, "splashscreen_bg.png", bg);
		
		new Thread() {
			public void run() {
				App.get().getItems(SplashActivity.this);
				// -1 means no stored value, so the first run stores and uses 5.
				int bonusAmount = App.get().readIntegerFromMemory(SplashActivity.this, "com.brinono.pmf.b");
				if (bonusAmount == -1) {
					bonusAmount = 5;
					App.get().writeIntegerToMemory(SplashActivity.this, "com.brinono.pmf.b", bonusAmount);
				}
				
				App.get().setBonusAmount(bonusAmount);
				
				
				//Start AppBoy
				try {
					// Throwable is caught, so errors as well as exceptions from Appboy setup are
					// only logged.
					App.get().setAppboy(new AppBoyIntegrate(SplashActivity.this));
				} catch (Throwable e) {
					//catch errors with app boy
					Log.e("Error:", "error init appboy", e);
				}
				
				//Actions must be started after init finished.
				App.get().getAppboy().checkGift(extras);
	
				if (App.isNetworkAvailable(SplashActivity.this)) {
					App.get().getDownloader().downloadFile(null, SplashActivity.this, "http://data.content.example/pmf-40/content.plist", getFilesDir() + "/content.plist", true);

					// Parse free packs
					App.get().parseFreePacks(SplashActivity.this);
				}
				
				// Signals the handler after all setup work above has finished, whether or not the
				// network was available.
				handler.sendEmptyMessage(0);
				
			};
		}.start();
	}

	private Bundle extras;

	/**
	 * Created on the main thread as a field, so handleMessage runs there and can start the next
	 * activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(SplashActivity.this, PickerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			if (extras != null) {
				intent.putExtras(extras);
			}
			startActivity(intent);
			finish();
		};
	};
	
}
