/*
 * Holds an execution's generated metadata and preset data, written to JSON with fastjson and read
 * back from it. Both lists start empty, and addMetadataResultBo appends one metadata entry at a
 * time.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 执行结果：生成的元数据及预置数据，以 JSON 存于记录的 result 字段
 */
public class DataResultBo {

    private List<MetadataDataResultBo> metadata = new ArrayList<>();

    private List<PresetDataResultBo> data = new ArrayList<>();

    public void addMetadataResultBo(String number, String id, String version) {
        metadata.add(new MetadataDataResultBo(number, id, version));
    }

    public List<MetadataDataResultBo> getMetadata() {
        return metadata;
    }

    public void setMetadata(List<MetadataDataResultBo> metadata) {
        this.metadata = metadata;
    }

    public List<PresetDataResultBo> getData() {
        return data;
    }

    public void setData(List<PresetDataResultBo> data) {
        this.data = data;
    }

    public String toJson() {
        return JSON.toJSONString(this);
    }

    private static DataResultBo parse(String json) {
        // Empty JSON, or JSON that parses to null, yields a fresh empty result, so the two static
        // readers never return null from parse.
        DataResultBo bo = HRStringUtils.isEmpty(json) ? null : JSON.parseObject(json, DataResultBo.class);
        return bo == null ? new DataResultBo() : bo;
    }

    public static List<PresetDataResultBo> analysisJsonToData(String json) {
        return parse(json).getData();
    }

    public static List<MetadataDataResultBo> analysisJsonToMeta(String json) {
        return parse(json).getMetadata();
    }
}
