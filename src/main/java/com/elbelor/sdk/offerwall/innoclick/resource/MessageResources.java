/*
 * Keeps one map from message key to text for each language code, filled once when the class loads.
 * getMessage picks the map for the language and looks the key up; getString does the same lookup.
 * A language with no map uses English, so getMessage("load_error", "fr") gives the English text.
 */
package com.elbelor.sdk.offerwall.innoclick.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * The offerwall's texts in English, Korean and Japanese; any other language gets English.
 */
public class MessageResources {
    public static final String USER_DATA_ERROR = "user_data_error";
    public static final String LOAD_ERROR = "load_error";
    public static final String HEADER_LEFT = "header_left";
    public static final String HEADER_RIGHT = "header_right";
    public static final String EMPTY_LIST = "empty_list";
    public static final String POINTS_BUTTON = "points_button";
    public static final String CLOSE_BUTTON = "close_button";
    public static final String BACK_BUTTON = "back_button";
    public static final String POINT_UNIT = "point_unit";
    /**
     * The outer key is the language code (en, ko or ja); the inner key is the message key.
     */
    private static final Map<String, Map<String, String>> MESSAGES = new HashMap<String, Map<String, String>>();

    /**
     * The pairs alternate key and text. An odd count throws at class load, because pairs[i + 1]
     * runs past the end. A repeated key keeps its last text, and a second call for the same
     * language replaces its whole map.
     */
    private static void put(String language, String... pairs) {
        Map<String, String> messages = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            messages.put(pairs[i], pairs[i + 1]);
        }
        MESSAGES.put(language, messages);
    }

    static {
        put("en", USER_DATA_ERROR, "The user's data could not be read.", LOAD_ERROR, "The list could not be loaded.",
                HEADER_LEFT, "History", HEADER_RIGHT, "Points", EMPTY_LIST, "You have no point history yet.",
                POINTS_BUTTON, "My points", CLOSE_BUTTON, "Close", BACK_BUTTON, "Back", POINT_UNIT, "P");
        put("ko", USER_DATA_ERROR, "사용자 정보를 읽을 수 없습니다.", LOAD_ERROR, "목록을 불러올 수 없습니다.",
                HEADER_LEFT, "내역", HEADER_RIGHT, "포인트", EMPTY_LIST, "아직 포인트 내역이 없습니다.",
                POINTS_BUTTON, "내 포인트", CLOSE_BUTTON, "닫기", BACK_BUTTON, "뒤로", POINT_UNIT, "P");
        put("ja", USER_DATA_ERROR, "ユーザー情報を読み込めません。", LOAD_ERROR, "リストを読み込めません。",
                HEADER_LEFT, "履歴", HEADER_RIGHT, "ポイント", EMPTY_LIST, "ポイント履歴はまだありません。",
                POINTS_BUTTON, "マイポイント", CLOSE_BUTTON, "閉じる", BACK_BUTTON, "戻る", POINT_UNIT, "P");
    }

    public static String getMessage(String key, String language) {
        Map<String, String> messages = MESSAGES.get(language);
        // A key missing from the chosen map gives null. English is used only when the whole
        // language is missing, not for single keys.
        return (messages != null ? messages : MESSAGES.get("en")).get(key);
    }

    public static String getString(String key, String language) {
        return getMessage(key, language);
    }
}
