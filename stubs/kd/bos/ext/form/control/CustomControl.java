// Stand-in for the platform's custom (client-rendered) control: keeps the data the code sends to it.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;

public class CustomControl extends Control {
    private Map<String, Object> data;

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }

    @Override
    public List<String> render() {
        List<String> lines = new ArrayList<>();
        if (data != null) {
            lines.add(key + " data " + JSON.toJSONString(data.get("showData")));
        }
        return lines;
    }
}
