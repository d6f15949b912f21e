/*
 * Wraps one recommended-function entry row and reads its columns on each call, holding no state
 * beyond the row.
 */
package kd.hdtc.hrbm.business.domain.extcase.bean;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * 主卡片的推荐功能（分录 opentryentity 的一行）
 */
public class SceneCardConfigRelFunctionBean {

    private final DynamicObject functionRow;

    public SceneCardConfigRelFunctionBean(DynamicObject functionRow) {
        this.functionRow = functionRow;
    }

    public String getPageNumber() {
        return functionRow.getString("pageid");
    }

    public String getParamRule() {
        return functionRow.getString("paramrule");
    }

    public LocaleString getRecommendDesc() {
        LocaleString desc = functionRow.getLocaleString("recommenddesc");
        // An empty LocaleString replaces null here and for the name below, so callers can use both
        // without null checks.
        return desc == null ? new LocaleString("") : desc;
    }

    public LocaleString getFunctionName() {
        LocaleString name = functionRow.getLocaleString("functionname");
        return name == null ? new LocaleString("") : name;
    }

    /**
     * 关联模型卡片（多选基础资料），每行的 fbasedataid_id 为卡片 id
     */
    public List<DynamicObject> getRelModelCardList() {
        return functionRow.getDynamicObjectCollection("relmodelcard");
    }

    public Long getRelCardId() {
        DynamicObject relCard = functionRow.getDynamicObject("relcard");
        // When no card is linked this gives a null id instead of failing.
        return relCard == null ? null : relCard.getLong("id");
    }
}
