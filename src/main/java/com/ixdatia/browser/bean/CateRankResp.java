/*
 * Reads both shapes of result into one CateRankResult, which is itself a list. The @JsonAdapter on
 * the field sends result through Adapter in both directions. Callers iterate result for the array
 * form and read type_0 and type_1 for the object form.
 */
package com.ixdatia.browser.bean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The category list answers result as a list of beans; the rank titles answer it as an object
 * with type_0 and type_1 lists. CateRankResult takes either form.
 */
public class CateRankResp extends BaseBean {

    @JsonAdapter(CateRankResult.Adapter.class)
    public CateRankResult result;

    public static class CateRankBean {
        public int type_id;
        public String type_name;
        public String type_info;
        public String type_corver_url;
    }

    /**
     * Extending ArrayList lets the array form be used as a list directly. In the object form the
     * list stays empty and the two fields hold the data.
     */
    public static class CateRankResult extends ArrayList<CateRankBean> {
        public List<CateRankBean> type_0;
        public List<CateRankBean> type_1;

        static class Adapter implements JsonDeserializer<CateRankResult>, JsonSerializer<CateRankResult> {
            private static final Type LIST = new TypeToken<List<CateRankBean>>() {}.getType();

            @Override
            public CateRankResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                CateRankResult result = new CateRankResult();
                // Any other element, such as a bare primitive, yields an empty result with both
                // fields null.
                if (json.isJsonArray()) {
                    List<CateRankBean> list = context.deserialize(json, LIST);
                    result.addAll(list);
                } else if (json.isJsonObject()) {
                    JsonObject object = json.getAsJsonObject();
                    // A missing type_0 or type_1 key passes null to context.deserialize, which
                    // returns null, so that field stays null.
                    result.type_0 = context.deserialize(object.get("type_0"), LIST);
                    result.type_1 = context.deserialize(object.get("type_1"), LIST);
                }
                return result;
            }

            @Override
            public JsonElement serialize(CateRankResult src, Type typeOfSrc, JsonSerializationContext context) {
                // Both fields null marks the array form, which is written back as a plain array.
                // If either field is set, the object form is written.
                if (src.type_0 == null && src.type_1 == null) {
                    return context.serialize(new ArrayList<>(src), LIST);
                }
                JsonObject object = new JsonObject();
                object.add("type_0", context.serialize(src.type_0, LIST));
                object.add("type_1", context.serialize(src.type_1, LIST));
                return object;
            }
        }
    }
}
