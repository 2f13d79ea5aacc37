package com.cyrofen.cams.helper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 与对象互转（Gson），字段名即 JSON 键名
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> getList(String jsonArray, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        for (JsonElement element : new JsonParser().parse(jsonArray).getAsJsonArray()) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }

    public static String objectToJson(Object obj) {
        return gson.toJson(obj);
    }
}
