// Stand-in for the maker's own org.cynevel.commons library (not served by any registry), over Gson.
package org.cynevel.commons.data.json;

import com.google.gson.Gson;

public class JsonTool {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
