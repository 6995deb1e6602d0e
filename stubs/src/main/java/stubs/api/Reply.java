// Stand-in for the app's backend API: the reply envelope {"Error": "...", "response": ...}.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

/** "Error" is always present ("" when fine), and so is "response". */
public final class Reply {

    private Reply() {
    }

    public static JsonObject ok(JsonElement response) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Error", "");
        reply.add("response", response);
        return reply;
    }

    /** An error with an empty list as response, for the list-reading models. */
    public static JsonObject error(String message) {
        return error(message, new JsonArray());
    }

    public static JsonObject error(String message, JsonElement response) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Error", message);
        reply.add("response", response);
        return reply;
    }

    /** {"Error":"","response":{"type":type,"content":content}} as the info pages, contact and requests read it. */
    public static JsonObject typed(String type, String content) {
        JsonObject response = new JsonObject();
        response.addProperty("type", type);
        response.addProperty("content", content);
        return ok(response);
    }

    /** {"Error":"","response":{"content":content}} as the member actions read it; add more keys to the result. */
    public static JsonObject content(String content) {
        JsonObject response = new JsonObject();
        response.addProperty("content", content);
        return ok(response);
    }

    /** An error for the member actions: response.content is "" there. */
    public static JsonObject failure(String message) {
        JsonObject response = new JsonObject();
        response.addProperty("content", "");
        return error(message, response);
    }

    /** A page of a list: 1-based page of the given size. */
    public static <T> List<T> page(List<T> items, int page, int size) {
        if (size < 1) return items;
        int from = (Math.max(page, 1) - 1) * size;
        if (from >= items.size()) return Collections.emptyList();
        return items.subList(from, Math.min(items.size(), from + size));
    }
}
