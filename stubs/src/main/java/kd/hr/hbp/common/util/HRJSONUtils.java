// Stand-in for the platform's JSON helpers: turns queue payloads into maps and custom params into Longs.
package kd.hr.hbp.common.util;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class HRJSONUtils {

    /** A mutable map of the payload: a Map is copied, a JSON string or any other object is parsed. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> convertJSONObjectToMap(Object message) {
        if (message == null) {
            return new HashMap<>();
        }
        if (message instanceof Map) {
            return new HashMap<>((Map<String, Object>) message);
        }
        String json = message instanceof String ? (String) message : JSON.toJSONString(message);
        Map<String, Object> map = JSON.parseObject(json);
        return map == null ? new HashMap<>() : new HashMap<>(map);
    }

    /** A Number or numeric String as a Long; null for null or a blank string. */
    public static Long getLongValOfCustomParam(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String s = value.toString().trim();
        return s.isEmpty() ? null : Long.valueOf(s);
    }
}
