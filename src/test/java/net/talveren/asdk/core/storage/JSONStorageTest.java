/*
 * Exercises JSONStorage on the Robolectric application's database: single and batch insert and
 * replace, filtered, ordered and limited queries, the distinct sub filter list, delete, a query
 * failing on a dropped table, and refusal of rows that carry an id. setUp gives each test a fresh
 * storage, and row and json build a row and read one row's JSON back by key.
 */
package net.talveren.asdk.core.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSONStorageTest {

	private JSONStorage storage;

	@Before
	public void setUp() {
		storage = new JSONStorage(RuntimeEnvironment.getApplication());
	}

	private static ContentValues row(String key, String filter, String sub, String json) {
		ContentValues cv = new ContentValues();
		cv.put(JSONStorage.COLUMN_KEY, key);
		cv.put(JSONStorage.COLUMN_FILTER, filter);
		cv.put(JSONStorage.COLUMN_FILTER_SUB, sub);
		cv.put(JSONStorage.COLUMN_JSON, json);
		// Every row gets a one-byte blob, so each column is filled.
		cv.put(JSONStorage.COLUMN_BLOB, new byte[] {1});
		return cv;
	}

	private String json(String key) {
		Cursor c = storage.getDataFilterCursor(JSONStorage.COLUMN_KEY + " = ?", new String[] {key});
		try {
			return c.moveToFirst() ? c.getString(JSONStorage.COLUMN_INDEX_JSON) : null;
		} finally {
			// Closed in finally, so the cursor is released even when a read throws.
			c.close();
		}
	}

	@Test
	public void insertReplaceQueryAndDelete() {
		assertEquals(1, storage.insert(row("a", "card", "fire", "{\"v\":1}")));
		// A batch insert returns how many rows went in: 2 here.
		assertEquals(2, storage.insert(Arrays.asList(row("b", "card", "water", "{}"), row("c", "enemy", "fire", "{}"))));
		// a second insert of the same key breaks the unique constraint
		assertEquals(-1, storage.insert(row("a", "card", "fire", "{}")));

		storage.replace(row("a", "card", "fire", "{\"v\":2}"));
		assertEquals("{\"v\":2}", json("a"));
		storage.replace(Arrays.asList(row("d", "enemy", "", "{}"), row("b", "card", "water", "{\"v\":3}")));
		assertEquals("{\"v\":3}", json("b"));

		String where = JSONStorage.COLUMN_FILTER + " = ?";
		// A limit of 1 cuts the two card rows, a and b, to one.
		Cursor c = storage.getDataFilterCursor(where, new String[] {"card"}, 1);
		assertEquals(1, c.getCount());
		c.close();
		// Ordered by key descending, b comes before a.
		c = storage.getDataFilterCursor(where, new String[] {"card"}, JSONStorage.COLUMN_KEY + " desc", 5);
		c.moveToFirst();
		assertEquals(2, c.getCount());
		assertEquals("b", c.getString(JSONStorage.COLUMN_INDEX_KEY));
		c.close();

		// a row stored without filter or sub filter counts in neither list
		storage.insert(row("e", null, null, "{}"));
		storage.setSubFilterList(null);
		// fire, in rows a and c, is listed once, and d's empty sub filter is not listed at all.
		assertArrayEquals(new String[] {"fire", "water"}, storage.getSubFilterList());
		storage.setSubFilterList("enemy");
		// Limited to enemy rows, c gives fire and d gives nothing.
		assertArrayEquals(new String[] {"fire"}, storage.getSubFilterList());

		// Deletes the two card rows, a and b; c, an enemy row, stays.
		assertEquals(2, storage.delete(where, new String[] {"card"}));
		assertEquals(null, json("a"));
		assertEquals("{}", json("c"));
	}

	@Test
	public void aFailedSubFilterQueryLetsTheWritersIn() {
		// With the table dropped, the sub filter query must fail.
		storage.dropTable();
		try {
			storage.setSubFilterList(null);
			fail();
		} catch (SQLiteException e) {
			// the query's own error, and the read lock is given back
		}
		storage.createTable();
		// This insert would wait forever if the failed query still held the read lock.
		assertEquals(1, storage.insert(row("a", "card", "fire", "{}")));
	}

	@Test
	public void insertWithIdIsRefused() {
		ContentValues cv = row("x", "card", "", "{}");
		cv.put(JSONStorage.COLUMN_ID, 7L);
		// A row carrying an id is refused with 0, whether inserted alone or in a batch.
		assertEquals(0, storage.insert(cv));
		assertEquals(0, storage.insert(Arrays.asList(cv)));
		assertEquals(null, json("x"));
	}
}
