/*
 * Checks that Item reads quantity, item_id and a nested Info from JSON, and that reading stops at
 * the first missing key, leaving later fields at their defaults.
 */
package net.talveren.android.pf.greeapp57501;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemTest {

	@Test
	public void readsItemAndInfo() throws Exception {
		Item item = new Item(new JSONObject("{quantity:3,item_id:9,info:{is_presentable:true,id:9,is_tradable:false,"
				+ "created_at:'2012-01-01',description:'heals',name:'Potion',sequence:2}}"));
		assertEquals(3, item.quantity);
		assertEquals(9, item.item_id);
		assertTrue(item.info.is_presentable);
		assertEquals("Potion", item.info.name);
		assertEquals(2, item.info.sequence);
	}

	@Test
	public void missingKeyKeepsTheRestAtDefaults() throws Exception {
		// item_id is missing, so it stays 0 and info stays null, although an info object is given.
		Item item = new Item(new JSONObject("{quantity:3,info:{id:1}}"));
		assertEquals(3, item.quantity);
		assertEquals(0, item.item_id);
		assertNull(item.info);
		// Info reads is_presentable and id, then finds no is_tradable, so name stays "" although
		// it is present.
		Item.Info info = item.new Info(new JSONObject("{is_presentable:true,id:4,name:'x'}"));
		assertEquals(4, info.id);
		assertEquals("", info.name);
	}
}
