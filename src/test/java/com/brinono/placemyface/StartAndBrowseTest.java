/*
 * Checks app start and browsing on the picker screen: the width scale factor, the starting and
 * stored bonus counts, the two side-by-side lists and opening a frame. It also checks that a
 * relaunch after a download lists each pack once and that the bonus bar opens the bonus dialog.
 * The list and click helpers are shared with PacksTest: list takes index 0 for the category list
 * and 1 for the frame list.
 */
package com.brinono.placemyface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinono.placemyface.object.CategoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAndBrowseTest {

	static ListView list(PickerActivity picker, int index) {
		return (ListView) ((LinearLayout) picker.findViewById(R.id.lists)).getChildAt(index);
	}

	static void click(ListView list, int position) {
		// Only visible rows have child views, so the child index is the position minus the first
		// visible position; a row scrolled out of view gives a null child.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		Device.idle(500);
	}

	@Test
	public void startReadsCategoriesGivesBonusesAndOpensCategoryScreen() throws Exception {
		PickerActivity picker = Device.startApp(null);
		assertNotNull(picker);
		// alphaX is the screen width over 640; a 1080-pixel-wide screen gives 1.6875.
		assertEquals(picker.getResources().getDisplayMetrics().widthPixels / 640f, App.get().alphaX, 0.001f);
		List<CategoryItem> items = App.get().getItems(picker);
		assertEquals("Love", items.get(0).getCategoryName());
		assertEquals(2, items.get(0).getFrameItems().size());
		// A first start grants 5 bonuses and also stores that count.
		assertEquals(5, App.get().getBonusAmount());
		assertEquals(5, App.get().readIntegerFromMemory(picker, "com.brinono.pmf.b"));
		Device.save(picker, "start-categories");
	}

	@Test
	public void storedBonusAmountIsKept() throws Exception {
		Device.prepare();
		// A stored count of 2 is kept at start rather than reset to 5.
		App.get().writeIntegerToMemory(Device.app(), "com.brinono.pmf.b", 2);
		Device.startApp(null);
		assertEquals(2, App.get().getBonusAmount());
	}

	@Test
	public void categoryScreenListsCategoriesSelectsFirstAndOpensFrame() throws Exception {
		PickerActivity picker = Device.startApp(null);
		ListView categories = list(picker, 0);
		ListView frames = list(picker, 1);
		String[] names = { "Love", "Travel", "Pets", "Space" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) categories.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		// The first category is selected on start, and its two frames fill the frame list.
		assertEquals(View.VISIBLE, categories.getChildAt(0).findViewById(R.id.colorFull).getVisibility());
		assertEquals(2, frames.getAdapter().getCount());

		click(categories, 1);
		List<CategoryItem> items = App.get().getItems(picker);
		// The adapter holds the very same frame objects as the category list, not copies.
		assertSame(items.get(1).getFrameItems().get(0), frames.getAdapter().getItem(0));
		Device.save(picker, "browse-travel");

		click(frames, 1);
		// Clicking a frame starts FramePicker and records that frame as the selected one.
		Intent started = shadowOf(picker).getNextStartedActivity();
		assertEquals(FramePicker.class.getName(), started.getComponent().getClassName());
		assertSame(items.get(1).getFrameItems().get(1), App.get().getSelectedFrame());
	}

	@Test
	public void secondLaunchInTheSameProcessListsEachPackOnce() throws Exception {
		PickerActivity picker = PacksTest.downloadPets();
		// Back finishes the picker; a relaunch in the same process must not add the packs a second
		// time.
		picker.onBackPressed();
		assertTrue(picker.isFinishing());
		picker = Device.launch(null);
		assertEquals("[Love, Travel, Pets downloaded, Space pack]", PacksTest.names(App.get().getItems(picker)).toString());
		Device.save(picker, "second-launch");
	}

	@Test
	public void bonusBarOpensBonusDialogWithTheSameNumber() throws Exception {
		PickerActivity picker = Device.startApp(null);
		assertEquals("5 Bonus", ((TextView) picker.findViewById(R.id.bonusText)).getText().toString());
		picker.findViewById(R.id.bonusLayout).performClick();
		Device.idle(200);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("5 Bonus", shadowOf(dialog).getTitle().toString());
		Device.save(picker, "bonus-dialog");
	}
}
