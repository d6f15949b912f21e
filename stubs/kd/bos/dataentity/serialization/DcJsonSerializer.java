// Stand-in for the platform's object serializer: a bean becomes a map of its properties, through fastjson.
package kd.bos.dataentity.serialization;

import java.util.Map;

import com.alibaba.fastjson.JSON;

public class DcJsonSerializer {
    public DcJsonSerializer(ListDcxmlBinder binder) {
    }

    public Map<String, Object> serializeToMap(Object obj, Object option) {
        return JSON.parseObject(JSON.toJSONString(obj));
    }
}
