/*
 * Stores and exports business model records. saveBizModelRecord writes one record per operation
 * with its JSON result, and publish ids can be mapped to record ids. Records can be downloaded as
 * a JSON file, or turned into a delete script for the preset data their results list. Both
 * downloads go through queryRecords and download, which puts the text into the temporary file
 * cache and sends its URL to the view.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrbm.business.domain.model.IBizModelRecordDomainService;
import kd.hdtc.hrbm.business.domain.task.bo.BizModelRecordBo;
import kd.hdtc.hrbm.business.domain.task.bo.DataResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.PresetDataResultBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class BizModelRecordDomainServiceImpl implements IBizModelRecordDomainService {

    private static final HRBaseServiceHelper RECORD_HELPER = new HRBaseServiceHelper("hrbm_bizmodelrecord");

    private static final HRBaseServiceHelper PUBLISH_HELPER = new HRBaseServiceHelper("hrbm_bizmodelpublish");

    /**
     * 下载文件的有效时间（秒）
     */
    private static final int TIMEOUT = 7200;

    @Override
    public Object saveBizModelRecord(BizModelRecordBo bizModelRecordBo) {
        DynamicObject record = RECORD_HELPER.generateEmptyDynamicObject();
        // The model is referenced by its type and id only, without loading it.
        DynamicObject bizModel = new DynamicObject(bizModelRecordBo.getBaseDatatype());
        bizModel.set("id", bizModelRecordBo.getBizModelId());
        record.set("bizmodel", bizModel);
        record.set("basedatatype", bizModelRecordBo.getBaseDatatype());
        // A missing result is stored as null instead of being serialized.
        record.set("result", bizModelRecordBo.getDataResultBo() == null ? null : bizModelRecordBo.getDataResultBo().toJson());
        record.set("createtime", new Date());
        return RECORD_HELPER.saveOne(record);
    }

    @Override
    public List<Object> getBizModelRecordIdsByIds(List<Object> publishIds) {
        DynamicObject[] publishes = PUBLISH_HELPER.query("bizmodelrecord", new QFilter[]{new QFilter("id", "in", publishIds)});
        List<Object> recordIds = new ArrayList<>(publishes.length);
        for (DynamicObject publish : publishes) {
            DynamicObject record = publish.getDynamicObject("bizmodelrecord");
            // Publishes without a linked record are skipped, so the returned list can be shorter
            // than the input.
            if (record != null) {
                recordIds.add(record.getPkValue());
            }
        }
        return recordIds;
    }

    @Override
    public boolean downloadRecordByIds(List<Object> recordIds, IFormView view) {
        DynamicObject[] records = queryRecords(recordIds);
        // When there are no ids or no matching records, nothing is downloaded and false is
        // returned.
        if (records.length == 0) {
            return false;
        }
        JSONArray content = new JSONArray();
        for (DynamicObject record : records) {
            // The ordered JSONObject keeps keys in insertion order, so each row reads id,
            // bizmodel, basedatatype, result.
            JSONObject row = new JSONObject(true);
            row.put("id", record.getPkValue());
            row.put("bizmodel", record.getString("bizmodel.number"));
            row.put("basedatatype", record.getString("basedatatype"));
            row.put("result", record.getString("result"));
            content.add(row);
        }
        return download(view, "bizmodelrecord.json", content.toJSONString());
    }

    /**
     * 还原脚本：删除执行结果中预置的数据
     */
    @Override
    public boolean downloadRollbackStrByIds(List<Object> recordIds, IFormView view) {
        StringBuilder script = new StringBuilder();
        for (DynamicObject record : queryRecords(recordIds)) {
            for (PresetDataResultBo data : DataResultBo.analysisJsonToData(record.getString("result"))) {
                MainEntityType entityType = MetadataServiceHelper.getDataEntityType(data.getNumber());
                // Entity types without a table alias, and results without ids, contribute no
                // statement.
                if (HRStringUtils.isEmpty(entityType.getAlias()) || data.getIdList().isEmpty()) {
                    continue;
                }
                // Null ids are dropped before joining. Example: ids 1, null and 3 give DELETE FROM
                // the alias WHERE FID IN (1,3).
                String ids = data.getIdList().stream().filter(Objects::nonNull).map(Object::toString)
                        .collect(Collectors.joining(","));
                script.append("DELETE FROM ").append(entityType.getAlias()).append(" WHERE FID IN (").append(ids).append(");\n");
            }
        }
        // The && short-circuits, so an empty script returns false without creating a download.
        return script.length() > 0 && download(view, "rollback.sql", script.toString());
    }

    @Override
    public DynamicObject getBizModelRecordById(Long id) {
        return RECORD_HELPER.loadSingle(id);
    }

    private DynamicObject[] queryRecords(List<Object> recordIds) {
        // This guard keeps an empty in filter from reaching the query and gives callers an empty
        // array.
        if (recordIds == null || recordIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return RECORD_HELPER.query("id,bizmodel,basedatatype,result", new QFilter[]{new QFilter("id", "in", recordIds)});
    }

    private boolean download(IFormView view, String fileName, String content) {
        // The file stays reachable through the URL for TIMEOUT seconds (7200, or two hours). This
        // method always returns true once the view has been told to download.
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(fileName, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), TIMEOUT);
        view.download(url);
        return true;
    }
}
