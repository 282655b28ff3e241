package com.brinono.placemyface;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would, follows each activity it starts, and saves a picture of each
 * screen under target/screens/. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		Device.prepare();
		Intent intent = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
		Activity activity = Device.start(intent);
		for (int n = 1; activity != null; n++) {
			Device.idle(1500);
			System.out.println("Screen " + n + ": " + Device.save(activity, n + "-" + activity.getClass().getSimpleName()));
			activity = Device.next(5000);
		}
	}
}
