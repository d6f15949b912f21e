// Replacement for the HR base module's JSON helper, handed on to fastjson.
package kd.hdtc.hrdbs.common.util;

import com.alibaba.fastjson.JSON;

public class JsonUtils {
    public static <T> T castType(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
