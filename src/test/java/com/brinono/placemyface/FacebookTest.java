/*
 * Checks the Facebook album and photo picker against canned Graph answers, whose cover and photo
 * paths point into stubs/facebook. The first test walks the screens from the frame screen's import
 * dialog through albums and photos to the editor. The second checks that albums are parsed off the
 * UI thread, then calls parseAlbums and parsePhotos by reflection on answers to Graph requests.
 */
package com.brinono.placemyface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinono.placemyface.facebook.FBAlbum;
import com.brinono.placemyface.facebook.FBPhoto;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookTest {

	/** The picker as the app runs it, noting whether the albums and covers were read on the UI thread. */
	public static class Picker extends FacebookPicker {
		/**
		 * Static so the test can read it after building the activity; each parseAlbums call
		 * overwrites it.
		 */
		static boolean albumsOnUiThread = true;

		@Override
		protected List<FBAlbum> parseAlbums(LoginResult result, GraphResponse response) throws JSONException {
			// True only when this call runs on the main looper.
			albumsOnUiThread = Looper.myLooper() == Looper.getMainLooper();
			return super.parseAlbums(result, response);
		}
	}

	@Test
	public void photoFromFacebookOpensEditor() throws Exception {
		FramePicker frame = EditorTest.openFrame();
		EditorTest.importButton(R.id.fbGallery).performClick();
		Intent asked = Device.askedFor(frame);
		FacebookPicker picker = Device.start(asked);
		Device.idle(1000);
		ListView albums = (ListView) picker.findViewById(R.id.listView_albums);
		// The loading overlay is gone once the albums have been read.
		assertEquals(View.GONE, picker.findViewById(R.id.progress_overlay).getVisibility());
		assertEquals("Summer", ((TextView) albums.getChildAt(0).findViewById(R.id.albumName)).getText().toString());
		assertEquals("2", ((TextView) albums.getChildAt(0).findViewById(R.id.albumCount)).getText().toString());
		assertNotNull(((ImageView) albums.getChildAt(0).findViewById(R.id.albumCover)).getDrawable());
		assertEquals("Winter", ((TextView) albums.getChildAt(1).findViewById(R.id.albumName)).getText().toString());
		Device.save(picker, "facebook-albums");

		GridView photos = (GridView) picker.findViewById(R.id.gridView_photos);
		albums.performItemClick(albums.getChildAt(1), 1, 0);
		// Right after the Winter click the grid has no adapter; it gets one only after the looper
		// runs. Winter then shows 0 photos.
		assertNull(photos.getAdapter());
		Device.idle(300);
		assertEquals(0, photos.getAdapter().getCount());
		// Back from the photo grid returns to the album list.
		picker.onBackPressed();
		assertEquals(View.VISIBLE, albums.getVisibility());
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		Device.idle(1000);
		assertEquals(View.VISIBLE, photos.getVisibility());
		assertEquals(2, photos.getAdapter().getCount());
		Device.save(picker, "facebook-photos");

		photos.performItemClick(photos.getChildAt(1), 1, 0);
		Device.idle(1000);
		assertTrue(picker.isFinishing());
		Device.returnResult(picker, frame, asked);
		EditorActivity editor = Device.next(2000);
		assertNotNull(editor);
		// The second Summer photo is picked, the picker finishes, and its result reaches the frame
		// screen. The editor then holds that photo, checked by color at 10,10.
		EditorTest.assertColor(0xFFF4511E, App.get().getSelectedBitmap().getPixel(10, 10));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void albumsAreParsedWithAndWithoutCoversAndPhotosFromTheirFirstImage() throws Exception {
		Device.startApp(null);
		FacebookPicker picker = Robolectric.buildActivity(Picker.class).setup().get();
		Device.idle(500);
		// The Picker subclass recorded that parseAlbums ran off the main thread.
		assertFalse(Picker.albumsOnUiThread);
		// parseAlbums is protected, so this package can invoke it as is; parsePhotos is made
		// accessible first.
		Method parseAlbums = FacebookPicker.class.getDeclaredMethod("parseAlbums", LoginResult.class, GraphResponse.class);
		Method parsePhotos = FacebookPicker.class.getDeclaredMethod("parsePhotos", GraphResponse.class);
		parsePhotos.setAccessible(true);
		LoginResult login = new LoginResult(new AccessToken("token"));
		GraphResponse albumsAnswer = new GraphRequest(login.getAccessToken(), "/me/albums", null, HttpMethod.GET).executeAndWait();
		List<FBAlbum> albums = (List<FBAlbum>) parseAlbums.invoke(picker, login, albumsAnswer);
		assertEquals("Summer", albums.get(0).getName());
		// A cover id is the album name and file name joined by a slash, and the cover URL ends
		// with the same path under the stubs.
		assertEquals("Summer/beach.jpg", albums.get(0).getCoverPhotoId());
		assertTrue(albums.get(0).getCoverPhoto().endsWith("stubs/facebook/Summer/beach.jpg"));
		assertEquals("Winter", albums.get(1).getName());
		// Winter has no cover: its id equals its name, its count is 0 and its cover URL is null.
		assertEquals("Winter", albums.get(1).getAlbumId());
		assertEquals(0, albums.get(1).getCount());
		assertNull(albums.get(1).getCoverPhoto());

		GraphResponse photosAnswer = new GraphRequest(login.getAccessToken(), "/Summer/photos", null, HttpMethod.GET).executeAndWait();
		List<FBPhoto> photos = (List<FBPhoto>) parsePhotos.invoke(picker, photosAnswer);
		assertEquals(2, photos.size());
		// Each photo URL comes from its first image and is a file URL, here ending in sunset.jpg.
		assertTrue(photos.get(1).getUrl().startsWith("file://") && photos.get(1).getUrl().endsWith("/sunset.jpg"));
	}
}
