/*
 * Holds one shared Gson instance, built once in a static block, which the static fromJson and
 * toJson methods wrap. It registers a lenient integer adapter for both Integer and int, and
 * disables HTML escaping so characters such as < and = are written as they are.
 */
package app.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * GSON Holder - 集中管理 Gson 实例
 */
public abstract class GsonHolder {
    // 创建一个全局的Gson实例
    static Gson gson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter());
        gson = gsonBuilder.disableHtmlEscaping().create();
    }

    public static Object fromJson(String result, Class cls) {
        return gson.fromJson(result, cls);
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }
    /**
     * 解决Gson将json字符串转为int类型时报错的问题。
     */
    public static class IntegerTypeAdapter implements JsonSerializer<Integer>, JsonDeserializer<Integer> {
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                // An empty string or the text null becomes 0; getAsString throws for objects and
                // arrays, and the empty catch swallows that so getAsInt decides.
                if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                    return 0;
                }
            } catch (Exception e) {

            }

            // For example, "12" gives 12, "" gives 0, and "abc" fails parsing and is rethrown as
            // JsonSyntaxException.
            try {
                return json.getAsInt();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        public JsonElement serialize(Integer id, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(id);
        }
    }
}
