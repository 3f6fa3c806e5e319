/*
 * Parses JSON object text into a HashMap of its top-level keys; nested objects, arrays and JSON
 * null stay as org.json values instead of being turned into maps.
 */
package com.zentenix.sdk.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtils {

    /** The top-level keys of a JSON object and their values. */
    public static Map<String, Object> jsonToMap(String json) throws JSONException {
        // Throws JSONException when the text is malformed or is not an object, for example a
        // top-level array.
        JSONObject jo = new JSONObject(json);
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = jo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jo.get(key));
        }
        return map;
    }
}
