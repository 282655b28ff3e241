/*
 * Drives the pack flow through the real screens under Robolectric with native graphics. It covers
 * packs listed beside the built-in categories, no packs without a network or a content file, the
 * pack dialog, and a download that becomes the selected category and survives a restart. It also
 * covers a failed download and unlocking frames with bonuses. The helpers build on each other:
 * openPack clicks a category row and returns the latest dialog, downloadPets confirms the Pets
 * dialog and returns the picker that follows, and lock finds the lock button on a frame page. Rows
 * follow the order Love, Travel, Pets, Space, so position 2 is Pets and 3 is Space.
 */
package com.brinono.placemyface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brinono.placemyface.object.CategoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PacksTest {

	/**
	 * Each name is tagged pack or downloaded, so a single string comparison checks both order and
	 * state. isPack is tested first, so an item that is both a pack and downloaded reads as pack.
	 */
	static List<String> names(List<CategoryItem> items) {
		List<String> names = new ArrayList<String>();
		for (CategoryItem item : items) {
			names.add(item.getCategoryName() + (item.isPack() ? " pack" : item.isDownloaded() ? " downloaded" : ""));
		}
		return names;
	}

	/**
	 * Returns whatever dialog was shown last, so the caller gets the pack dialog only if the click
	 * opened one; any other dialog type fails the cast.
	 */
	static AlertDialog openPack(PickerActivity picker, int position) {
		StartAndBrowseTest.click(StartAndBrowseTest.list(picker, 0), position);
		Device.idle(1000);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Downloads the Pets pack and answers the category screen that comes back. */
	static PickerActivity downloadPets() throws Exception {
		PickerActivity picker = Device.startApp(null);
		// Position 2 is the Pets pack; its positive button starts the download.
		openPack(picker, 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A successful download opens a new picker and finishes the old one, which the next
		// assertion checks.
		PickerActivity next = Device.next(5000);
		assertTrue(picker.isFinishing());
		Device.idle(1500);
		return next;
	}

	static ImageButton lock(FramePicker frame) {
		// Looks only at the first page of the pager and returns its first ImageButton, or null
		// when that page has none; callers click the result directly.
		ViewGroup page = (ViewGroup) ((ViewGroup) frame.findViewById(R.id.pager)).getChildAt(0);
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof ImageButton) {
				return (ImageButton) page.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void packsAreListedWithTheirDownloadedIcons() throws Exception {
		PickerActivity picker = Device.startApp(null);
		List<CategoryItem> items = App.get().getItems(picker);
		// Packs are listed after the built-in categories, still marked as packs because nothing
		// has been downloaded.
		assertEquals("[Love, Travel, Pets pack, Space pack]", names(items).toString());
		assertTrue(new File(items.get(2).getThumbFile()).isFile());
		// Row 3 is the Space pack, so its icon must also be loaded from the downloaded file.
		ImageView icon = (ImageView) StartAndBrowseTest.list(picker, 0).getChildAt(3).findViewById(R.id.image);
		assertNotNull(icon.getDrawable());
	}

	@Test
	public void noNetworkListsNoPacks() throws Exception {
		Device.prepare();
		ConnectivityManager manager = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app is expected to skip the pack list entirely.
		shadowOf(manager).setActiveNetworkInfo(null);
		PickerActivity picker = Device.startApp(null);
		assertEquals("[Love, Travel]", names(App.get().getItems(picker)).toString());
	}

	@Test
	public void noContentPlistListsNoPacks() throws Exception {
		Device.prepare();
		// The proxy port property stays set in this JVM after the test; with it set, no content
		// file is read and only the two built-in categories are listed.
		System.setProperty("http.proxyPort", "1");
		PickerActivity picker = Device.launch(null);
		assertEquals("[Love, Travel]", names(App.get().getItems(picker)).toString());
	}

	@Test
	public void packDialogShowsPackAndCancelCloses() throws Exception {
		PickerActivity picker = Device.startApp(null);
		AlertDialog dialog = openPack(picker, 2);
		assertEquals("Pets", shadowOf(dialog).getTitle().toString());
		assertEquals("Two frames for you and your pets.", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
		assertNotNull(((ImageView) dialog.findViewById(R.id.poster)).getDrawable());
		LinearLayout previews = (LinearLayout) dialog.findViewById(R.id.previews);
		// Two preview images are expected because every pack built for these tests lists a.jpg and
		// b.jpg.
		assertEquals(2, previews.getChildCount());
		assertNotNull(((ImageView) previews.getChildAt(1)).getDrawable());
		Device.save(picker, "pack-dialog");
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle(100);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void downloadAddsCategorySelectedAndKeepsItAfterRestart() throws Exception {
		PickerActivity picker = downloadPets();
		assertEquals("[Love, Travel, Pets downloaded, Space pack]", names(App.get().getItems(picker)).toString());
		ListView categories = StartAndBrowseTest.list(picker, 0);
		// colorFull shows on the selected row, so the downloaded pack becomes the selected
		// category.
		assertEquals(View.VISIBLE, categories.getChildAt(2).findViewById(R.id.colorFull).getVisibility());
		// The frame list now holds the Pets frames, starting with the first one.
		assertEquals(App.get().getItems(picker).get(2).getFrameItems().get(0), StartAndBrowseTest.list(picker, 1).getAdapter().getItem(0));
		Device.save(picker, "downloaded");

		// A new process reads the categories again.
		Field items = App.class.getDeclaredField("items");
		// Setting the private items field to null drops the in-memory list; the same labels
		// afterwards show the downloaded state is read back from storage.
		items.setAccessible(true);
		items.set(App.get(), null);
		picker = Device.startApp(null);
		assertEquals("[Love, Travel, Pets downloaded, Space pack]", names(App.get().getItems(picker)).toString());
	}

	@Test
	public void packWhoseArchiveIsMissingFailsAndStaysAPack() throws Exception {
		PickerActivity picker = Device.startApp(null);
		// Space's archive cannot be fetched, so the download must fail.
		openPack(picker, 3).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle(1500);
		assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		// The stored set of downloaded packs stays empty, so Space is still offered as a pack.
		assertTrue(App.get().readSetFromMemory(picker, "com.brinono.pmf.data").isEmpty());
		assertEquals("[Love, Travel, Pets pack, Space pack]", names(App.get().getItems(picker)).toString());
	}

	@Test
	public void lockedFrameSpendsBonusOrOpensBonusDialog() throws Exception {
		PickerActivity picker = downloadPets();
		StartAndBrowseTest.click(StartAndBrowseTest.list(picker, 1), 0);
		FramePicker frame = Device.next(2000);
		Device.idle(800);
		ImageButton lock = lock(frame);
		assertEquals(View.VISIBLE, lock.getVisibility());
		// No popup is showing before the lock is pressed.
		assertFalse(shadowOf(Device.app()).getLatestPopupWindow() != null
				&& shadowOf(Device.app()).getLatestPopupWindow().isShowing());
		Device.save(frame, "locked");
		lock.performClick();
		Device.idle(800);
		assertEquals(View.GONE, lock.getVisibility());
		// Pressing the lock spends one bonus: the starting 5 becomes 4, stored under the bonus
		// key.
		assertEquals(4, App.get().readIntegerFromMemory(frame, "com.brinono.pmf.b"));
		assertTrue(App.get().isFrameUnlocked(frame, App.get().getItems(frame).get(2).getFrameItems().get(0)));
		// A popup appears once the frame is unlocked.
		assertTrue(shadowOf(Device.app()).getLatestPopupWindow().isShowing());
		frame.finish();
		// Restarting the picker refreshes its bonus bar to the new count.
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(picker);
		assertEquals("4 Bonus", ((TextView) picker.findViewById(R.id.bonusText)).getText().toString());

		// With no bonuses left, pressing the lock on the second frame opens the bonus dialog
		// instead, and the frame stays locked.
		App.get().setBonusAmount(0);
		StartAndBrowseTest.click(StartAndBrowseTest.list(picker, 1), 1);
		frame = Device.next(2000);
		Device.idle(800);
		lock(frame).performClick();
		Device.idle(300);
		assertEquals("0 Bonus", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		assertEquals(View.VISIBLE, lock(frame).getVisibility());
		assertFalse(App.get().isFrameUnlocked(frame, App.get().getItems(frame).get(2).getFrameItems().get(1)));
	}
}
