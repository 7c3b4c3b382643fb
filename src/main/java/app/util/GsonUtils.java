/*
 * Parses JSON with one shared default Gson instance.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class GsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Parses a JSON array into a list of the given element type.
     */
    public static <T> List<T> jsonToList(String json, Class<T> type) {
        // getParameterized builds the List-of-type at run time, so the elements become instances
        // of type instead of Gson's generic maps.
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }
}
