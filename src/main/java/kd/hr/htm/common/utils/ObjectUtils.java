package kd.hr.htm.common.utils;

import java.util.Collection;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * Small null/empty checks and JSON helpers.
 */
public class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * True for null and for an empty string, collection, map or array; any other object, such as
     * a number (0 included) or a DynamicObject, is not empty.
     */
    public static boolean isEmpty(Object obj) {
        return HRObjectUtils.isEmpty(obj);
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Parses a JSON array, e.g. "[1,2]" into a list of the given type.
     */
    public static <T> List<T> getObjectsFromJSONStr(String jsonStr, Class<T> clazz) {
        return JSON.parseArray(jsonStr, clazz);
    }

    /**
     * A Boolean gives its value, any other object is true only when its text is "true" (any case);
     * null is false.
     */
    public static boolean getBooleanValOfObject(Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        return obj != null && Boolean.parseBoolean(obj.toString());
    }

    public static String toJSONString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
