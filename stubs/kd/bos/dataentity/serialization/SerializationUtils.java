// Stand-in for the platform's JSON serialization helper, handed on to fastjson.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static <T> java.util.List<T> fromJsonStringToList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }
}
