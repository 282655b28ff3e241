/*
 * Checks the parsing and download rules behind packs without driving any screen. It covers four
 * pieces: the property-list reader, category details read from bundled assets and from downloaded
 * folders, the free pack list read from a content file in the app's files directory, and the
 * downloader's keep, refetch and failure paths. The static helpers build pack entries as text,
 * write them to disk and run the pack parser over them, so each pack test controls exactly which
 * entries the parser sees. The pack tests call Device.prepare before writing anything.
 */
package com.brinono.placemyface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brinono.placemyface.object.CategoryItem;
import com.brinono.placemyface.object.FrameItem;
import com.brinono.placemyface.xml.Parser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PacksRulesTest {

	/**
	 * Parent folders are created first because FileOutputStream cannot create missing folders; the
	 * text is written as UTF-8 so the parser reads it back unchanged.
	 */
	static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/**
	 * One pack entry as a dict string: title, icon path and default folder name are spliced in,
	 * and every entry gets the same two preview images on one host. The title is used twice, so a
	 * pack titled Pets has the description About Pets.
	 */
	static String pack(String title, String icon, String def) {
		return "<dict><key>Title</key><string>" + title + "</string><key>isPaid</key><false/>"
				+ "<key>Details</key><dict><key>Icon</key><string>" + icon + "</string>"
				+ "<key>Poster</key><string>poster.png</string><key>Description</key><string>About " + title + "</string>"
				+ "<key>Content</key><dict><key>Previews</key><dict><key>Host</key><string>http://h/</string>"
				+ "<key>Images</key><array><string>a.jpg</string><string>b.jpg</string></array></dict>"
				+ "<key>Default</key><string>" + def + "</string></dict></dict></dict>";
	}

	/**
	 * All entries are wrapped in one plist array and written as content.plist under the files
	 * directory, which Parser.parseFreePacks then reads into the list passed in; no arguments give
	 * an empty array.
	 */
	static List<CategoryItem> parsePacks(String... packs) throws Exception {
		Context context = Device.app();
		write(new File(context.getFilesDir(), "content.plist"),
				"<?xml version=\"1.0\"?><plist version=\"1.0\"><array>" + String.join("", packs) + "</array></plist>");
		List<CategoryItem> items = new ArrayList<CategoryItem>();
		Parser.parseFreePacks(context, items);
		return items;
	}

	@Test
	public void parsePlistReadsNestedDictsArraysNumbersAndStopsAtPlistEnd() {
		String plist = "<plist><dict><key>Name</key><string>n</string><key>Inner</key><dict><key>N</key><integer>3</integer></dict>"
				+ "<key>After</key><real>1.5</real><key>List</key><array><string>a</string><string>b</string></array>"
				+ "<key>Items</key><array><dict><key>X</key><real>2</real><key>F</key><string>f</string></dict></array>"
				+ "</dict></plist><dict><key>Late</key><string>x</string></dict>";
		// Integers and reals both come back as Double, so integer 3 reads as 3.0 and real 2 as
		// 2.0; nested dicts become HashMaps and arrays become Lists.
		HashMap<String, Object> map = Parser.parsePlist(new ByteArrayInputStream(plist.getBytes()));
		assertEquals("n", map.get("Name"));
		assertEquals(3.0, ((HashMap<?, ?>) map.get("Inner")).get("N"));
		assertEquals(1.5, map.get("After"));
		assertEquals("[a, b]", map.get("List").toString());
		HashMap<?, ?> item = (HashMap<?, ?>) ((List<?>) map.get("Items")).get(0);
		assertEquals(2.0, item.get("X"));
		assertEquals("f", item.get("F"));
		// Late sits in a dict after the closing plist tag, so its absence shows the reader stops
		// at the end of the plist.
		assertNull(map.get("Late"));
	}

	@Test
	public void categoryDetailReadsFramesFromAssetsAndFromDownloads() throws Exception {
		Context context = Device.app();
		// The scale factors are fixed here because the parsed Y, pivots and scale of each frame
		// depend on them, and the expected numbers below hold only for 0.5 and 2.
		App.get().alphaX = 0.5f;
		App.get().alphaY = 2f;
		CategoryItem love = Parser.parseCategoryDetail(context, "CategoryPlists/Love.plist", new CategoryItem(), true);
		assertEquals("ThumbImages/love.png", love.getThumbFile());
		FrameItem frame = love.getFrameItems().get(1);
		assertEquals("love2", frame.getFileName());
		assertEquals(300.0, frame.getY(), 0);
		assertEquals(60f, frame.getPivotX(), 0.001f);
		assertEquals(600f, frame.getPivotY(), 0.001f);
		assertEquals(1.5f, frame.getScaleX(), 0);

		// The file is written in lower case at cats/cats.plist while the call below names
		// Cats/Cats.plist, and its names are mixed case, so the expectations below show that
		// downloaded names and paths are lower-cased: Cat.PNG becomes cat.png and Cat1 becomes
		// cat1.
		write(new File(context.getFilesDir(), "cats/cats.plist"), "<plist><dict><key>CategoryName</key><string>Cats</string>"
				+ "<key>ThumbName</key><string>Cat.PNG</string><key>SelectedThumbName</key><string>CatS.PNG</string>"
				+ "<key>Images</key><array><dict><key>Filename</key><string>Cat1</string><key>X</key><real>1</real>"
				+ "<key>Y</key><real>2</real><key>Width</key><real>3</real><key>Height</key><real>4</real>"
				+ "<key>Angle</key><real>0</real></dict></array></dict></plist>");
		CategoryItem cats = new CategoryItem();
		cats.setDef("cats");
		// With the flag false the plist is read from the files directory rather than from assets.
		// The CategoryItem passed in is filled in place, with its def already set to the folder
		// the file was written to.
		Parser.parseCategoryDetail(context, "Cats/Cats.plist", cats, false);
		String dir = context.getFilesDir() + "/cats/cats/";
		assertEquals("Cats", cats.getCategoryName());
		assertEquals(dir + "cat.png", cats.getThumbFile());
		assertEquals(dir + "cats.png", cats.getSelectedThumbFile());
		assertEquals(dir, cats.getFrameItems().get(0).getFolder());
		assertEquals("cat1", cats.getFrameItems().get(0).getFileName());

		// A plist that is not there leaves the frame list null rather than empty, so code that
		// reads frames must check for null.
		CategoryItem missing = Parser.parseCategoryDetail(context, "CategoryPlists/None.plist", new CategoryItem(), true);
		assertNull(missing.getFrameItems());
	}

	@Test
	public void freePacksAreReadWithIconsUnderTheFilesDir() throws Exception {
		Device.prepare();
		List<CategoryItem> items = parsePacks(pack("Pets", "/pets_icon.png", "pets"));
		CategoryItem pets = items.get(0);
		assertTrue(pets.isPack());
		assertEquals("Pets", pets.getCategoryName());
		// The icon path is joined to the files directory, and the next assertion shows that
		// parsing also leaves the icon file on disk.
		assertEquals(Device.app().getFilesDir() + "/pets_icon.png", pets.getThumbFile());
		assertTrue(new File(pets.getThumbFile()).isFile());
		assertEquals("http://data.packs.example/pmf-40/poster.png", pets.getPosterFile());
		// Previews join the entry's Host with each image name, while the poster is expected under
		// a fixed base rather than that Host.
		assertEquals("[http://h/a.jpg, http://h/b.jpg]", pets.getPreviews().toString());
		assertEquals("About Pets", pets.getDsc());
		assertEquals("pets", pets.getDef());
	}

	@Test
	public void packWithIconOutsideFilesDirIsSkippedAndMalformedPackEndsTheList() throws Exception {
		Device.prepare();
		// Out's icon path climbs out of the files directory and that pack is skipped; Broken has
		// no Details, and parsing stops there, so Space is never read and only Pets remains.
		List<CategoryItem> items = parsePacks(pack("Out", "/../out.png", "out"), pack("Pets", "/pets_icon.png", "pets"),
				"<dict><key>Title</key><string>Broken</string></dict>", pack("Space", "/space_icon.png", "space"));
		assertEquals(1, items.size());
		assertEquals("Pets", items.get(0).getCategoryName());
		// Nothing may be written in the folder above the files directory, where the icon of the
		// skipped pack would have landed.
		assertFalse(new File(Device.app().getFilesDir().getParentFile(), "out.png").exists());
	}

	@Test
	public void downloaderKeepsOrFetchesAgainAndLeavesNothingOnFailure() throws Exception {
		Device.prepare();
		Downloader downloader = new Downloader();
		File file = new File(Device.app().getFilesDir(), "a/b/content.plist");
		String url = "http://data.content.example/pmf-40/content.plist";
		write(file, "old");
		// With the last argument false an existing file is returned untouched, so the old text
		// survives.
		assertEquals(file, downloader.downloadFile(null, Device.app(), url, file.getPath(), false));
		assertEquals("old", new String(Files.readAllBytes(file.toPath())));
		// With true the same path is fetched again and overwritten with the real content file.
		assertEquals(file, downloader.downloadFile(null, Device.app(), url, file.getPath(), true));
		assertTrue(new String(Files.readAllBytes(file.toPath())).contains("<string>Pets</string>"));

		File missing = new File(Device.app().getFilesDir(), "c/missing.zip");
		assertNull(downloader.downloadFile(null, Device.app(), "http://data.packs.example/pmf-40/missing.zip", missing.getPath(), true));
		// A failed download returns null and leaves its folder empty; list() is non-null here only
		// because the folder exists, so no partial file is left behind.
		assertEquals(0, missing.getParentFile().list().length);
	}
}
