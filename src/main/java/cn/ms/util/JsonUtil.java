/*
 * Converts between fastjson objects, plain maps and JSON text.
 */
package cn.ms.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * json和map互转
 */
@SuppressWarnings("rawtypes")
public class JsonUtil {

    /**
     * JSONObject转为map，值都转为字符串（null保持null），
     * 所以既可当Map<String,String>用，也可当Map<String,Object>用
     */
    public static Map jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        // Nested objects become their JSON text and numbers their decimal text; for example,
        // {"a":1,"b":{"c":2}} gives a→"1" and b→"{"c":2}".
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value == null ? null : value.toString());
        }
        return map;
    }

    /** map转为json字符串 */
    public static String mapToJson(Map<String, String> map) {
        return JSON.toJSONString(map);
    }

    /** 复制一份JSONObject（深拷贝，改动不影响原配置） */
    public static JSONObject mapToJson(JSONObject json) {
        // Serializing and reparsing builds new nested objects, so the copy shares none of them
        // with json.
        return JSON.parseObject(json.toJSONString());
    }
}
