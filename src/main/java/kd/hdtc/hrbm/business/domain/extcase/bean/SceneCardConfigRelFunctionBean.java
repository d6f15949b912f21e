package kd.hdtc.hrbm.business.domain.extcase.bean;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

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
        return desc == null ? new LocaleString("") : desc;
    }

    public LocaleString getFunctionName() {
        LocaleString name = functionRow.getLocaleString("functionname");
        return name == null ? new LocaleString("") : name;
    }

    /**
     * 关联模型卡片，每行的 fbasedataid_id 为卡片 id（配置值为以逗号分隔的卡片 id）
     */
    public List<DynamicObject> getRelModelCardList() {
        String ids = functionRow.getString("relmodelcard");
        if (ids == null || ids.isEmpty()) {
            return new java.util.ArrayList<>();
        }
        return Arrays.stream(ids.split(",")).map(id -> {
            DynamicObject row = new DynamicObject("relmodelcard");
            row.set("fbasedataid_id", Long.parseLong(id.trim()));
            return row;
        }).collect(Collectors.toList());
    }

    public Long getRelCardId() {
        DynamicObject relCard = functionRow.getDynamicObject("relcard");
        return relCard == null ? null : relCard.getLong("id");
    }
}
