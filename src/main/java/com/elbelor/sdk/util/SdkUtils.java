package com.elbelor.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The serialized form in which Unity hands the SDK a dictionary: a JSON object of strings.
 */
public class SdkUtils {
    public static boolean isSerializedData(String data) {
        if (data == null) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(data);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                if (!(object.get(keys.next()) instanceof String)) {
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The dictionary, or an empty one when the data is not in the serialized form. */
    public static HashMap<String, String> parseSerializedData(String data) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!isSerializedData(data)) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(data);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            map.clear();
        }
        return map;
    }
}
