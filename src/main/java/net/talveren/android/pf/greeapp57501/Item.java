/*
 * Holds one item entry parsed from JSON. An Item reads the quantity and item_id keys and builds
 * its nested Info from the "info" object, and Info reads the item's name, text, flags and id
 * fields. All parsing happens in the constructors.
 */
package net.talveren.android.pf.greeapp57501;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アイテムクラス
 *
 */
public class Item
{
	/** アイテム数 */
	public int quantity = 0;

	/** アイテムID */
	public int item_id = 0;

	/** アイテムの詳細情報 */
	public Info info = null;

	/**
	 * Leaves every field at its default, with info null; only subclasses and this package can call
	 * it.
	 */
	protected Item()
	{
	}

	/**
	 * A missing or wrongly typed key stops parsing at that key. Fields read before it keep their
	 * values and later ones keep their defaults, so info stays null only if the failure comes
	 * before the "info" object is read.
	 */
	public Item( JSONObject json )
	{
		try {
			quantity = json.getInt("quantity");
			item_id = json.getInt("item_id");
			info = new Info( json.getJSONObject("info") );

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	/**
	 *
	 * アイテムの属性情報
	 *
	 */
	public class Info
	{
		/** プレゼント可フラグ */
		public boolean is_presentable = false;

		/** アイテムID */
		public int id = 0;

		/** 譲渡可フラグ */
		public boolean is_tradable = false;

		/** 作成日時 */
		public String created_at = "";

		/** アイテム説明文 */
		public String description = "";

		/** アイテム名 */
		public String name = "";

		public int sequence = 0;

		/**
		 * Follows the same partial-fill rule. An error here is caught inside Info, so the
		 * enclosing Item still gets a non-null info, with defaults for any unread keys.
		 */
		public Info( JSONObject json )
		{
			try {
				is_presentable = json.getBoolean("is_presentable");

				id = json.getInt("id");

				is_tradable = json.getBoolean("is_tradable");

				created_at = json.getString("created_at");

				description = json.getString("description");

				name = json.getString("name");

				sequence = json.getInt("sequence");

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

};
