/*
 * Stand-in for the game's server, its content: the quest and boss JSON, the pages, the notices,
 * the share texts and the placeholder art that GameServer answers with. Everything is built
 * from the id asked for and the player's session, so the same request gives the same answer.
 */
package gameserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GameData {

	/** The page names of the game_url_* strings (http://game.example/<name>) and the top page. */
	static final String PAGES = "top|mypage|battle|quest|enhance|evolve|gacha|base|shop|item|user_card|treasure"
			+ "|bazaar|archive|allies|guild|history|status|help|deck|sns|devsound";
	static final String GAME = "http://game.example/";
	private static final Pattern ART = Pattern.compile("/assets/res/(cd_s|cd_l|ey_s|bs_l|qb_ls|item)/\\w+\\.(png|jpg)");

	static int maxStamina(int level) {
		return 20 + 2 * level;
	}

	static int nextExp(int level) {
		return 100 + 20 * level;
	}

	static int toClear(int id) {
		return 3 + id % 10;
	}

	static int chapter(int id) {
		return (id - 1) / 5 + 1;
	}

	/** Quest JSON (kind quest or tutorial) as QuestActivity reads it: longer and harder as the id grows; every third quest meets a raid boss. */
	static JSONObject quest(GameServer.Session s, String kind, int id) throws JSONException {
		boolean tutorial = kind.equals("tutorial");
		int st = maxStamina(s.level);
		JSONObject j = new JSONObject();
		j.put("param", new JSONObject().put("st", array(st, st, 1 + id % 3))
				.put("ex", array(0, nextExp(s.level), 5 + 60 / id, 0)).put("pr", array(0, toClear(id), 20)));
		if (tutorial) j.put("tutorial", true);
		j.put("quest", new JSONObject().put("enemy_encounter_pattern_id", id % 18).put("suspendable", true)
				.put("golds_min", 10 * id).put("golds_max", 20 * id + 10).put("quest_chapter_id", "" + chapter(id))
				.put("id", "" + id).put("raid_boss_encounter_rate", !tutorial && id % 3 == 0 ? 100 : 0).put("sound_code", 1 + id % 5));
		j.put("quest_start_time", System.currentTimeMillis() / 1000);
		j.put("image_path", "/assets/res/qb_ls/loading_" + chapter(id) + ".jpg");
		JSONArray unit = new JSONArray(), effect = new JSONArray(), level = new JSONArray(), enemy = new JSONArray();
		for (int k = 0; k < 6; k++) {
			unit.put(100 + (id * 7 + k) % 50);
			effect.put(1 + (id + k) % 11);
			level.put(1 + (id + k) % 5);
		}
		for (int k = 0; k < 5; k++) {
			enemy.put(new JSONObject().put("id", 1000 + id * 10 + k).put("hp", 10 + 5 * id + 3 * k)
					.put("encounter_pattern_id", k).put("action_pattern_id", (k % 4) * 10 + k % 3));
		}
		j.put("unit", unit).put("effect_pattern", effect).put("effect_pattern_level", level).put("enemy", enemy);
		j.put("drop_box_rate", array(100 + id, 50, 20, 5));
		if (!tutorial) {
			j.put("drop_box_max", array(-1, 3, 2, 1));
			shop(s, j);
		}
		return j;
	}

	/** Boss JSON (kind quest_boss) as BossActivity reads it. */
	static JSONObject boss(GameServer.Session s, int id, int attack) throws JSONException {
		JSONObject j = new JSONObject();
		j.put("user", new JSONObject().put("leader_user_card", card(id + 10 * s.level)));
		JSONObject fellows = new JSONObject();
		// every tenth boss: the second fellow has left the game and comes without its card
		for (int k = 0; k < 3; k++) fellows.put("" + k, k == 1 && id % 10 == 0 ? new JSONObject() : new JSONObject().put("leader_user_card", card(id + k + 1)));
		j.put("fellows", fellows);
		// attacks of 120 and more unless a test sets another: the battle rolls damage as attack +- attack / 100
		j.put("quest_boss", new JSONObject().put("hp", 800 * id).put("attack", attack > 0 ? attack : 120 * id).put("absorbed_rate", id % 30)
				.put("attack_times", 1 + id % 3).put("attack_effect_pattern_id", 1 + (id + 3) % 11).put("id", id)
				.put("is_first_attack", id % 2 == 0));
		return shop(s, j);
	}

	private static JSONObject card(int seed) throws JSONException {
		return new JSONObject().put("defense", 400 + 10 * seed).put("attack", 200 + 5 * seed).put("card_id", 100 + seed % 50)
				.put("effect_pattern_id", 1 + seed % 11).put("effect_pattern_level", 1 + seed % 5);
	}

	private static JSONObject shop(GameServer.Session s, JSONObject j) throws JSONException {
		j.put("item", new JSONArray().put(new JSONObject().put("quantity", s.potions)));
		return j.put("shop", new JSONObject().put("payment_callback_url", paymentCallback(s)).put("itemId", 1)
				.put("itemName", "Stamina potion").put("unitPrice", 100).put("quantity", 1)
				.put("imageUrl", "assets/res/item/potion.png").put("description", "Refills stamina"));
	}

	/** Where the platform confirms a bought potion; the app adds "&platform=android". */
	static String paymentCallback(GameServer.Session s) {
		return "http://game-server.example/payment/callback?session=" + s.id;
	}

	/** The page after a quest: a cleared quest opens the next one, a raid its chapter's boss. */
	static String questNext(GameServer.Session s, String kind, String section, JSONObject posted) {
		int result = posted.optInt("result");
		if (kind.equals("tutorial")) {
			s.tutorialDone = true;
			return GAME + "mypage";
		}
		int id = section == null ? s.cleared + 1 : Integer.parseInt(section);
		if (result == 3) return GAME + "quest/run/quest_boss/" + chapter(id);
		if (result == 0 && posted.optInt("progress") >= toClear(id)) {
			s.cleared = Math.max(s.cleared, id);
			return GAME + "quest?cleared=" + id;
		}
		return GAME + (result == 2 ? "item" : "quest");
	}

	static String bossNext(String id, JSONObject posted) {
		return posted.optInt("result") == 0 ? GAME + "quest?boss_cleared=" + id : GAME + "mypage";
	}

	static JSONObject notice(GameServer.Session s, int i) throws JSONException {
		String date = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - i * 86400000L));
		return new JSONObject().put("title", "Notice " + (i + 1)).put("body", "Message " + (i + 1) + " for player " + s.userId)
				.put("date", date);
	}

	/** Text of a share (with the address that records it), invite or message-copy link. */
	static JSONObject shareMessage(GameServer.Session s, String kind, int id) throws JSONException {
		if (kind.equals("share")) {
			return new JSONObject().put("message", "Player " + s.userId + " has reached quest " + id + "!")
					.put("callback_url", GAME + "shared/" + id);
		}
		if (kind.equals("invite")) {
			return new JSONObject().put("message", "Join player " + s.userId + " in the game! Invite code " + s.userId + "-" + id);
		}
		return new JSONObject().put("text", "Message " + id + " from player " + s.userId).put("message", "Copied to the clipboard");
	}

	/** A page with the meta tags the app's bridge reads and links to the other pages. */
	static String page(GameServer.Session s, String path, int notices) {
		String name = path.substring(1);
		boolean run = name.startsWith("quest/run/");
		boolean full = run || name.equals("top");
		String chapter = run ? name.substring(10) : name.equals("quest") ? "quest/" + (s.cleared + 1) : null;
		StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + name + "</title>\n");
		meta(h, "hfview", full ? "hide" : "show");
		meta(h, "BACK", full ? "FALSE" : "TRUE");
		meta(h, "RELOAD", run ? "FALSE" : "TRUE");
		if (!run) meta(h, "notice", "" + notices);
		if (chapter != null) meta(h, "chapter_info", chapter);
		h.append("</head><body>\n<h1>").append(name).append("</h1>\n<p>Player ").append(s.userId).append(", level ")
				.append(s.level).append(", potions ").append(s.potions).append("</p>\n");
		if (name.equals("top")) {
			link(h, s.tutorialDone ? "mypage" : "quest/run/tutorial/1");
		} else if (run) {
			link(h, "quest");
		} else {
			if (name.equals("quest")) {
				for (int id = 1; id <= s.cleared + 1; id++) link(h, "quest/run/quest/" + id);
				link(h, "quest/run/quest_boss/" + chapter(s.cleared + 1));
			} else if (name.equals("mypage") || name.equals("sns")) {
				link(h, "share/" + (s.cleared + 1));
				link(h, "invite/" + (s.cleared + 1));
				link(h, "message_copy/" + (s.cleared + 1));
			}
			for (String p : PAGES.split("\\|")) if (!p.equals(name)) link(h, p);
		}
		return h.append("</body></html>\n").toString();
	}

	private static void meta(StringBuilder h, String name, String content) {
		h.append("<meta name=\"").append(name).append("\" content=\"").append(content).append("\">\n");
	}

	private static void link(StringBuilder h, String path) {
		h.append("<a href=\"").append(GAME).append(path).append("\">").append(path).append("</a><br>\n");
	}

	/** A solid placeholder for an art file ResourceTask fetches: blue cards, red enemies, green backgrounds, yellow items. */
	static byte[] art(String path) throws IOException {
		Matcher m = ART.matcher(path);
		if (!m.matches()) return null;
		String dir = m.group(1);
		Color c = dir.startsWith("cd") ? new Color(0x3060c0) : dir.startsWith("qb") ? new Color(0x30a040)
				: dir.equals("item") ? new Color(0xe0c020) : new Color(0xc03030);
		int w = dir.endsWith("_s") || dir.equals("item") ? 64 : dir.equals("qb_ls") ? 320 : 256;
		int hgt = dir.equals("qb_ls") ? 480 : w;
		BufferedImage img = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < hgt; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, m.group(2).equals("png") ? "png" : "jpg", out);
		return out.toByteArray();
	}

	private static JSONArray array(int... v) {
		JSONArray a = new JSONArray();
		for (int x : v) a.put(x);
		return a;
	}
}
