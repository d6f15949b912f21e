/*
 * Finds the cadre file types whose comma-separated publishentities list contains a given business
 * model number, and returns their primary keys.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 干部花名册辅助：业务模型已发布的干部档案类型
 */
public class SnapCadreRosterHelper {

    /**
     * 干部档案类型（soecs_cadrefiletype）：publishentities 为已发布到的实体编码，逗号分隔
     */
    private static final HRBaseServiceHelper CADRE_FILE_TYPE_HELPER = new HRBaseServiceHelper("soecs_cadrefiletype");

    private SnapCadreRosterHelper() {
    }

    /**
     * 已发布到该业务模型（实体编码）的干部档案类型 id
     */
    public static Object[] getPublishCadreFileType(String bizModelNumber) {
        // A null or empty number returns an empty array without running any query.
        if (HRStringUtils.isEmpty(bizModelNumber)) {
            return new Object[0];
        }
        // Only rows with a non-null publishentities are loaded, and each comma-split token must
        // equal the number exactly: with "a,b" the number "b" matches, but " b" with a space does
        // not, and neither does "a,b".
        return Arrays.stream(CADRE_FILE_TYPE_HELPER.query("id,publishentities", new QFilter("publishentities", "is not null", null).toArray()))
                .filter(type -> Arrays.asList(type.getString("publishentities").split(",")).contains(bizModelNumber))
                .map(type -> type.getPkValue())
                .toArray();
    }
}
