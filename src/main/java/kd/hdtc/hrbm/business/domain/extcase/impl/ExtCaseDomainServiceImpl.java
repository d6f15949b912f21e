/*
 * Picks the single extension case for a business model: it queries cases of the model's level and
 * ISV scope, then prefers a case scoped to that model over an unscoped one.
 */
package kd.hdtc.hrbm.business.domain.extcase.impl;

import java.util.Arrays;
import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ExtCaseDomainServiceImpl implements IExtCaseDomainService {

    private static final HRBaseServiceHelper EXT_CASE_HELPER = new HRBaseServiceHelper("hrbm_extcase");

    /**
     * 匹配条件：场景的模型类型（bizmodeltype，模型层级）一致，开发商范围（isvscope：1 本开发商，2 其他开发商，空 不限）
     * 一致，且场景范围（分录 bizmodel）为空或包含该模型；范围指定了该模型的场景优先，其次按编码
     */
    @Override
    public DynamicObject getMatchedExtCase(BizModelDataBean bizModelDataBean, boolean isCurrentIsv) {
        Object bizModelId = bizModelDataBean.getBizModel().getPkValue();
        QFilter typeFilter = new QFilter("bizmodeltype", "=", String.valueOf(bizModelDataBean.getBizModelType().getLevel()));
        // An empty or null isvscope means any ISV; otherwise 1 must match a current-ISV model and
        // 2 must match any other.
        QFilter isvFilter = new QFilter("isvscope", "in", Arrays.asList("", isCurrentIsv ? "1" : "2")).or("isvscope", "is null", null);
        // Rows arrive ordered by number and min keeps the first of equal rank. With unscoped A and
        // scoped B, B wins; between two unscoped cases the lower number wins; cases scoped only to
        // other models are dropped.
        return Arrays.stream(EXT_CASE_HELPER.query(null, new QFilter[]{typeFilter, isvFilter}, "number"))
                .filter(extCase -> extCase.getDynamicObjectCollection("entryentity").isEmpty() || inRange(extCase, bizModelId))
                .min(Comparator.comparing(extCase -> inRange(extCase, bizModelId) ? 0 : 1))
                .orElse(null);
    }

    private static boolean inRange(DynamicObject extCase, Object bizModelId) {
        // Compares the primary key, as a string, with each range row's bizmodel value.
        return extCase.getDynamicObjectCollection("entryentity").stream()
                .anyMatch(row -> String.valueOf(bizModelId).equals(row.getString("bizmodel")));
    }
}
