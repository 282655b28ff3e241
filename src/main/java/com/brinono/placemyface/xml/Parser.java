/*
 * Loads picture categories and their frame layouts from property-list files.
 * parseCategoriesFromAsset reads category names from a bundled plist, then passes each one to
 * parseCategoryDetail. That method opens the category's own plist from assets or from the app's
 * files directory, turns it into nested maps with parsePlist, and builds one FrameItem per entry
 * of its Images array. parseFreePacks reads a downloaded content plist with the dd-plist library
 * and adds pack items to the caller's list. Each public method catches its exceptions and logs or
 * prints them, keeping whatever was built before the failure.
 */
package com.brinono.placemyface.xml;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.brinono.placemyface.App;
import com.brinono.placemyface.object.CategoryItem;
import com.brinono.placemyface.object.FrameItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Parser {

	/**
	 * Every string element in the categories plist is taken as a category name, and its detail
	 * comes from assets at CategoryPlists/<name>.plist. Items are added in document order. If
	 * parsing fails, the list built so far is returned.
	 */
	public static List<CategoryItem> parseCategoriesFromAsset(Context act) {
		List<CategoryItem> items = new ArrayList<CategoryItem>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setValidating(false);

			XmlPullParser myxml = factory.newPullParser();
			InputStream raw = act.getAssets().open(
					"Categories/Categories.plist");

			myxml.setInput(raw, null);

			int eventType = myxml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				if (eventType == XmlPullParser.START_TAG) {
					name = myxml.getName();
					if (name.equals("string")) {

						CategoryItem item = new CategoryItem();
						// nextText consumes up to the matching end tag, so the next() below moves
						// on to the following element.
						item.setCategoryName(myxml.nextText());


						item = parseCategoryDetail(act, "CategoryPlists/"
								+ item.getCategoryName() + ".plist", item, true);

						items.add(item);
					}

				}
				eventType = myxml.next();
			}
			raw.close();

		} catch (Exception ex) {
			Log.e("ParseCategoriesFromAsset", "", ex);
		}
		return items;

	}

	/**
	 * fromAsset chooses between two layouts. Asset paths stay relative (ThumbImages/,
	 * Categories/<name>/). File paths are absolute under filesDir/<def>/<def>/ and lowercased, so
	 * item.getDef() must already be set. For example, def "summer" and ThumbName "Icon.PNG" give
	 * filesDir/summer/summer/icon.png.
	 */
	public static CategoryItem parseCategoryDetail(Context act,
			String fileName, CategoryItem item, boolean fromAsset) {

		InputStream mPlistStreamInput = null;
		try {
			if (fromAsset) {
				mPlistStreamInput = act.getAssets().open(fileName);
			} else {
				mPlistStreamInput = new FileInputStream(act.getFilesDir() + "/"
						+ fileName.toLowerCase());
			}

			HashMap<String, Object> mPlistHashMap = Parser
					.parsePlist(mPlistStreamInput);
			mPlistStreamInput.close();

			if (fromAsset) {
				item.setThumbFile("ThumbImages/"
						+ mPlistHashMap.get("ThumbName"));
				item.setSelectedThumbFile("SelectedThumbImages/"
						+ mPlistHashMap.get("SelectedThumbName"));
			} else {
				item.setThumbFile(act.getFilesDir() + "/" + item.getDef()
						+ "/" + item.getDef() + "/"
						+ mPlistHashMap.get("ThumbName").toString().toLowerCase());
				item.setSelectedThumbFile(act.getFilesDir() + "/"
						+ item.getDef() + "/" + item.getDef() + "/"
						+ mPlistHashMap.get("SelectedThumbName").toString()
						.toLowerCase());
				// Only the file-based case takes the display name from the plist's CategoryName
				// key, replacing the name on the passed item.
				item.setCategoryName((String) mPlistHashMap.get("CategoryName"));
			}
			// parsePlist stores nested dicts as HashMaps and numbers as Double, so these casts
			// hold when Images is an array of dicts whose X, Y, Width, Height and Angle are real
			// or integer tags.
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> array = (ArrayList<HashMap<String, Object>>) mPlistHashMap
					.get("Images");

			ArrayList<FrameItem> frameItems = new ArrayList<FrameItem>();
			// A missing Images key leaves array null; the exception this causes is caught below,
			// so the item is returned without frame items.
			for (HashMap<String, Object> arrayElement : array) {
				FrameItem frameItem = new FrameItem();

				frameItem.setCategory(item);

				if (fromAsset) {
					frameItem.setFolder("Categories/" + item.getCategoryName()
							+ "/");
				} else {
					frameItem
							.setFolder(act.getFilesDir() + "/" + item.getDef()
									+ "/" + item.getDef() + "/");
				}
				if (fromAsset) {
					frameItem
							.setFileName((String) arrayElement.get("Filename"));
				} else {
					frameItem.setFileName(((String) arrayElement
							.get("Filename")).toLowerCase());
				}
				frameItem.setX((Double) arrayElement.get("X"));
				frameItem.setY((Double) arrayElement.get("Y"));
				frameItem.setWidth((Double) arrayElement.get("Width"));
				frameItem.setHeight((Double) arrayElement.get("Height"));
				frameItem.setAngle((Double) arrayElement.get("Angle"));

				// The pivot is the frame position scaled by the app-wide alphaX/alphaY factors;
				// for example, X 100 with alphaX 1.5 gives a pivot of 150.
				frameItem.setPivotX((float) (frameItem.getX())
						* App.get().alphaX);

				frameItem.setPivotY((float) (frameItem.getY())
						* App.get().alphaY);
				frameItem.setScaleX(1.5f);
				frameItem.setScaleY(1.5f);
				frameItems.add(frameItem);
			}
			item.setFrameItems(frameItems);

		} catch (Exception e) {
			Log.e("parseCategoryDetail", "", e);
		}
		return item;
	}

	/**
	 * Walks the XML events, keeping the current dict, a stack of enclosing dicts and one current
	 * array. Values of real and integer tags become Double; values of string tags stay String. A
	 * value sitting directly inside the array, one level deeper than the array tag, is appended to
	 * it; any other value is stored under the last key read. For example,
	 * <key>Images</key><array><dict><key>X</key><real>2</real></dict></array> maps Images to a
	 * list holding {X=2.0}.
	 */
	public static HashMap<String, Object> parsePlist(InputStream inputStream) {
		HashMap<String, Object> mPlistHashMap = new HashMap<String, Object>();

		// Defines the XmlPullParser to be used to parse the PLIST info
		XmlPullParser parser = Xml.newPullParser();

		try {
			// auto-detect the encoding from the stream
			parser.setInput(inputStream, null);
			int eventType = parser.getEventType();
			String key = null;
			boolean done = false;
			Stack<HashMap<String, Object>> stack = new Stack<HashMap<String, Object>>();
			HashMap<String, Object> dict = null;
			boolean bIsInArray = false;
			@SuppressWarnings("rawtypes")
			ArrayList array = null;
			// Records the depth of the array start tag, which the value branches compare against
			// to tell array elements from entries of a dict inside the array.
			int arraydept = 0;

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("dict")) {
						// key is still null only before the first key has been read, so that dict
						// becomes the root map itself.
						if (key == null) {
							dict = mPlistHashMap;
							mPlistHashMap.clear();
						} else {
							if (bIsInArray) {
								HashMap<String, Object> temp = new HashMap<String, Object>();
								array.add(temp);
								// The parent is pushed so the matching </dict> can restore it as
								// the target for later keys.
								stack.push(dict);
								dict = temp;
							} else {
								HashMap<String, Object> temp = new HashMap<String, Object>();
								dict.put(key, temp);
								stack.push(dict);
								dict = temp;
							}
						}
					} else if (name.equalsIgnoreCase("key")) {
						key = parser.nextText();
					} else if (name.equalsIgnoreCase("real")
							|| name.equalsIgnoreCase("integer")) {
						// Numbers go into the array on the same terms as strings.
						if (bIsInArray && parser.getDepth() == arraydept + 1)
							array.add(Double.valueOf(parser.nextText()));
						else
							dict.put(key, Double.valueOf(parser.nextText()));
					} else if (name.equalsIgnoreCase("string")) {
						if (bIsInArray && parser.getDepth() == arraydept + 1)
							array.add(parser.nextText());
						else
							dict.put(key, parser.nextText());
					} else if (name.equalsIgnoreCase("array")) {
						// bIsInArray, array and arraydept describe only the most recently opened
						// array.
						bIsInArray = true;
						array = new ArrayList<Object>();
						dict.put(key, array);
						arraydept = parser.getDepth();
					}
					break;

				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("dict")) {
						if (!stack.empty()) {
							dict = stack.pop();
						}
					} else if (name.equalsIgnoreCase("array")) {
						bIsInArray = false;
						array = null;
					} else if (name.equalsIgnoreCase("plist")) {
						// Parsing stops at </plist> even if more events follow.
						done = true;
					}
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mPlistHashMap;
	}

	/**
	 * Expects a root array of dicts, each with Title, isPaid and Details. Details holds Icon,
	 * Poster, Description and Content, and Content holds Default and Previews with Host and
	 * Images. An exception ends the loop, but packs already appended to items are kept.
	 */
	public static void parseFreePacks(Context ctx, List<CategoryItem> items) {
		try {
			String filePath = App.get().getDirectory(ctx);
			filePath += "content.plist";

			NSArray rootArray = (NSArray) PropertyListParser
					.parse(new File(filePath));

			for (NSObject object : rootArray.getArray()) {
				CategoryItem item = new CategoryItem();
				item.setPack(true);

				NSDictionary dictionary = (NSDictionary) object;

				NSString title = (NSString) dictionary.get("Title");
				NSNumber isPaid = (NSNumber) dictionary.get("isPaid");

				NSDictionary details = (NSDictionary) dictionary.get("Details");
				NSString icon = (NSString) details.get("Icon");
				NSString poster = (NSString) details.get("Poster");
				NSString desc = (NSString) details.get("Description");

				NSDictionary content = (NSDictionary) details.get("Content");
				NSDictionary previews = (NSDictionary) content.get("Previews");
				NSString host = (NSString) previews.get("Host");
				NSArray images = (NSArray) previews.get("Images");
				NSString def = (NSString) content.get("Default");

				item.setCategoryName(title.getContent());
				// The icon path is joined to the files directory with no separator added, then
				// checked in canonical form before anything is written.
				String savePath = ctx.getFilesDir().toString() + icon.getContent();
				// Entries whose icon would resolve outside the files directory, for example
				// through "..", are skipped entirely and not added to items.
				if (!isInsideDirectory(ctx.getFilesDir(), savePath)) {
					Log.e("Error", "parseFreePacks: icon path outside files dir");
					continue;
				}
				
				App.get().getDownloader().downloadFile(null, ctx, "http://data.packs.example/pmf-40/"+icon.getContent(), savePath, false);
				item.setThumbFile(savePath);
				item.setDsc(desc.getContent());
				item.setPosterFile("http://data.packs.example/pmf-40/"+poster.getContent());

				List<String> imagesList = new ArrayList<String>();
				for (NSObject i : images.getArray()) {
					NSString s = (NSString) i;
					// Each preview URL is the Host string joined directly to the image name.
					imagesList.add(host.getContent() + s.getContent());
				}
				item.setPreviews(imagesList);
				item.setDef(def.getContent());

				items.add(item);
			}

		} catch (Exception e) {
			Log.e("Error", "parseFreePacks", e);
		}

	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator keeps a sibling such
	 * as /data/files2 from matching base /data/files, and /data/files/../x resolves to /data/x and
	 * fails the check.
	 */
	private static boolean isInsideDirectory(File base, String path)
			throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return new File(path).getCanonicalPath().startsWith(basePath);
	}
}
