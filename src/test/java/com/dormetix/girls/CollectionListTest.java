/*
 * Robolectric tests of the collection list: which entries loadList keeps, how sortJSONArray orders
 * them and when either gives null. They also check which rows MainActivity shows at start, from
 * the bundled list or from a saved pics/list.json, read back through rows().
 */
package com.dormetix.girls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectionListTest {

	/** The rows the list shows: each name, with "*" where the "new" mark shows. */
	static String rows(MainActivity activity) {
		ListView lv = (ListView) activity.findViewById(R.id.listView1);
		String shown = "";
		// Each row is built through the adapter's getView with no recycled view; the result is the
		// names joined by spaces, for example "Lily* Rose*", or "" for an empty list.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			shown += ((TextView) row.findViewById(R.id.label)).getText()
					+ (row.findViewById(R.id.statusLabel).getVisibility() == View.VISIBLE ? "*" : "") + " ";
		}
		return shown.trim();
	}

	@Test
	public void startShowsBundledGirlsCollectionsSortedByName() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// With no saved list in files/pics, the bundled list is shown sorted by name, and both
		// rows carry the new mark.
		assertEquals("Lily* Rose*", rows(activity));
	}

	@Test
	public void startShowsSavedListInsteadOfBundledOne() throws Exception {
		// The start reads the saved list only from files/pics/list.json.
		File pics = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pics");
		pics.mkdirs();
		FileOutputStream fos = new FileOutputStream(new File(pics, "list.json"));
		fos.write(("[{\"name\":\"Zoe\",\"icon\":\"rose/ico.png\",\"images\":[\"rose/1.png\"],\"categryPath\":[\"girls\"],\"count\":2},"
				+ "{\"name\":\"Amy\",\"icon\":\"lily/ico.png\",\"images\":[\"lily/1.png\"],\"categryPath\":[\"girls\"]},"
				+ "{\"name\":\"Bea\",\"icon\":\"\",\"images\":[],\"categryPath\":[\"girls\"]},"
				+ "{\"name\":\"Cat\",\"images\":[],\"categryPath\":[\"girls\"]}]").getBytes());
		fos.close();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The rows are sorted by name. Zoe carries a count of 2 and loses the mark, while entries
		// without a count keep it. Bea's empty icon and Cat's missing one still give rows.
		assertEquals("Amy* Bea* Cat* Zoe", rows(activity));
	}

	@Test
	public void listKeepsGirlsCategoryAndSortsByName() {
		JSONArray list = listUtils.loadList(new ByteArrayInputStream(("[{\"name\":\"B\",\"categryPath\":[\"girls\",\"x\"]},"
				+ "{\"name\":\"C\",\"categryPath\":[\"boys\"]},{\"name\":\"D\"},{\"name\":\"A\",\"categryPath\":[\"girls\"]},"
				+ "{\"categryPath\":[\"girls\"]}]").getBytes()));
		// Kept in input order are B (its path starts with girls, and extra levels are allowed) and
		// A; C (boys), D (no path) and the unnamed entry are dropped.
		assertEquals("[\"B\",\"A\"]", names(list));
		assertEquals("[\"A\",\"B\"]", names(listUtils.sortJSONArray(list)));
	}

	@Test
	public void unreadableListGivesNull() {
		// A missing file, text that is not JSON, and a null array each give null rather than
		// throwing.
		assertNull(listUtils.loadList(new File("no such list.json")));
		assertNull(listUtils.loadList(new ByteArrayInputStream("not json".getBytes())));
		assertNull(listUtils.sortJSONArray(null));
	}

	private static String names(JSONArray list) {
		JSONArray names = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			// Collects the names into a JSONArray so that its toString gives a compact form such
			// as ["A","B"] to compare.
			names.put(list.optJSONObject(i).optString("name", null));
		}
		return names.toString();
	}
}
