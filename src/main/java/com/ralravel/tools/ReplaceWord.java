/*
 * Replaces placeholder tokens, each wrapped in %% and ending in _vi, _en or _my, with fixed
 * display text. A single lazily created instance builds the token-to-text map once in its
 * constructor, and replace applies every mapping to a string. The three sets share the same nine
 * token kinds and differ only in suffix and, for _en, in plural wording.
 */
package com.ralravel.tools;

import java.util.HashMap;
import java.util.Map;

public class ReplaceWord {
	/**
	 * Tokens of the _vi set; the constructor pairs each KEY_*_VN with the VALUE_*_VN of the same
	 * stem.
	 */
	public static final String KEY_VN = "%%ZaloPage_vi%%";
	public static final String KEY_S_VN = "%%ZaloPageS_vi%%";
	public static final String KEY_BIG_VN = "%%BIGZALOPAGES_vi%%";
	public static final String KEY_ABBR_VN = "%%ZaloPageAbbr_vi%%";
	public static final String KEY_ABBR_S_VN = "%%ZaloPageSAbbr_vi%%";
	public static final String KEY_SHOP_VN = "%%ZaloShop_vi%%";
	public static final String KEY_STICKER_VN = "%%ZaloSticker_vi%%";
	public static final String KEY_GAME_VN = "%%ZaloGame_vi%%";
	public static final String KEY_ZALO_FOLDER_VN = "%%ZaloFolder_vi%%";

	public static final String VALUE_VN = "Official Account";
	public static final String VALUE_S_VN = "Official Account";
	public static final String VALUE_BIG_VN = "OFFICIAL ACCOUNT";
	public static final String VALUE_ABBR_VN = "OA";
	public static final String VALUE_ABBR_S_VN = "OA";
	public static final String VALUE_SHOP_VN = "Shop";
	public static final String VALUE_STICKER_VN = "Sticker";
	public static final String VALUE_GAME_VN = "Game";
	public static final String VALUE_ZALO_FOLDER_VN = "Media Box";

	public static final String KEY_EN = "%%ZaloPage_en%%";
	public static final String KEY_S_EN = "%%ZaloPageS_en%%";
	public static final String KEY_BIG_EN = "%%BIGZALOPAGES_en%%";
	public static final String KEY_ABBR_EN = "%%ZaloPageAbbr_en%%";
	public static final String KEY_ABBR_S_EN = "%%ZaloPageSAbbr_en%%";
	public static final String KEY_SHOP_EN = "%%ZaloShop_en%%";
	public static final String KEY_STICKER_EN = "%%ZaloSticker_en%%";
	public static final String KEY_GAME_EN = "%%ZaloGame_en%%";
	public static final String KEY_ZALO_FOLDER_EN = "%%ZaloFolder_en%%";

	/**
	 * The _en texts differ from the _vi and _my ones only in the plural S, BIG, ABBR_S, SHOP,
	 * STICKER and GAME forms; for example VALUE_S_EN is "Official Accounts" where VALUE_S_VN is
	 * "Official Account".
	 */
	public static final String VALUE_EN = "Official Account";
	public static final String VALUE_S_EN = "Official Accounts";
	public static final String VALUE_BIG_EN = "OFFICIAL ACCOUNTS";
	public static final String VALUE_ABBR_EN = "OA";
	public static final String VALUE_ABBR_S_EN = "OAs";
	public static final String VALUE_SHOP_EN = "Shops";
	public static final String VALUE_STICKER_EN = "Stickers";
	public static final String VALUE_GAME_EN = "Games";
	public static final String VALUE_ZALO_FOLDER_EN = "Media Box";

	public static final String KEY_MY = "%%ZaloPage_my%%";
	public static final String KEY_S_MY = "%%ZaloPageS_my%%";
	public static final String KEY_BIG_MY = "%%BIGZALOPAGES_my%%";
	public static final String KEY_ABBR_MY = "%%ZaloPageAbbr_my%%";
	public static final String KEY_ABBR_S_MY = "%%ZaloPageSAbbr_my%%";
	public static final String KEY_SHOP_MY = "%%ZaloShop_my%%";
	public static final String KEY_STICKER_MY = "%%ZaloSticker_my%%";
	public static final String KEY_GAME_MY = "%%ZaloGame_my%%";
	public static final String KEY_ZALO_FOLDER_MY = "%%ZaloFolder_my%%";

	public static final String VALUE_MY = "Official Account";
	public static final String VALUE_S_MY = "Official Account";
	public static final String VALUE_BIG_MY = "OFFICIAL ACCOUNT";
	public static final String VALUE_ABBR_MY = "OA";
	public static final String VALUE_ABBR_S_MY = "OA";
	public static final String VALUE_SHOP_MY = "Shop";
	public static final String VALUE_STICKER_MY = "Sticker";
	public static final String VALUE_GAME_MY = "Game";
	public static final String VALUE_ZALO_FOLDER_MY = "Media Box";

	/**
	 * Filled once with 27 entries, nine per suffix, and only read afterwards; all 27 tokens are
	 * distinct.
	 */
	private Map<String, String> map;
	/**
	 * volatile makes a thread that reads a non-null reference also see the fully built map, which
	 * the double-checked getInstance relies on.
	 */
	private static volatile ReplaceWord mInstance;

	/**
	 * Singleton pattern, private constructor
	 * */
	private ReplaceWord() {
		// The map is complete before the instance can be seen, since getInstance assigns mInstance
		// only after this constructor returns.
		try {
			map = new HashMap<String, String>();
			map.put(KEY_VN, VALUE_VN);
			map.put(KEY_S_VN, VALUE_S_VN);
			map.put(KEY_BIG_VN, VALUE_BIG_VN);
			map.put(KEY_ABBR_VN, VALUE_ABBR_VN);
			map.put(KEY_ABBR_S_VN, VALUE_ABBR_S_VN);
			map.put(KEY_SHOP_VN, VALUE_SHOP_VN);
			map.put(KEY_GAME_VN, VALUE_GAME_VN);
			map.put(KEY_STICKER_VN, VALUE_STICKER_VN);
			map.put(KEY_ZALO_FOLDER_VN, VALUE_ZALO_FOLDER_VN);

			map.put(KEY_EN, VALUE_EN);
			map.put(KEY_S_EN, VALUE_S_EN);
			map.put(KEY_BIG_EN, VALUE_BIG_EN);
			map.put(KEY_ABBR_EN, VALUE_ABBR_EN);
			map.put(KEY_ABBR_S_EN, VALUE_ABBR_S_EN);
			map.put(KEY_SHOP_EN, VALUE_SHOP_EN);
			map.put(KEY_GAME_EN, VALUE_GAME_EN);
			map.put(KEY_STICKER_EN, VALUE_STICKER_EN);
			map.put(KEY_ZALO_FOLDER_EN, VALUE_ZALO_FOLDER_EN);

			map.put(KEY_MY, VALUE_MY);
			map.put(KEY_S_MY, VALUE_S_MY);
			map.put(KEY_BIG_MY, VALUE_BIG_MY);
			map.put(KEY_ABBR_MY, VALUE_ABBR_MY);
			map.put(KEY_ABBR_S_MY, VALUE_ABBR_S_MY);
			map.put(KEY_SHOP_MY, VALUE_SHOP_MY);
			map.put(KEY_GAME_MY, VALUE_GAME_MY);
			map.put(KEY_STICKER_MY, VALUE_STICKER_MY);
			map.put(KEY_ZALO_FOLDER_MY, VALUE_ZALO_FOLDER_MY);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The outer check skips locking once the instance exists; the inner check, under the class
	 * lock, stops two racing threads from building two instances.
	 */
	public static ReplaceWord getInstance() {
		if (mInstance == null) {
			synchronized (ReplaceWord.class) {
				if (mInstance == null) {
					mInstance = new ReplaceWord();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Returns null or an empty string unchanged; otherwise each token is replaced at every
	 * occurrence, so "Buy " + KEY_SHOP_EN gives "Buy Shops".
	 */
	public String replace(final String input) {
		String output = input;
		if (output != null && output.length() > 0) {
			// HashMap order is unspecified, but no token contains another and no replacement text
			// contains %%, so the order cannot change the result.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				output = output.replace(entry.getKey(), entry.getValue());
			}
		}
		return output;
	}
}
