/*
 * Builds QFilter conditions on a property's fieldtype for use when properties are offered for
 * selection.
 */
package kd.hdtc.hrbm.business.common.util;

import java.util.Arrays;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;

/**
 * 属性选择的公共过滤
 */
public class PropUtils {

    private static final String ATTACHMENT_FIELD = "AttachmentField";

    private PropUtils() {
    }

    /**
     * 排除附件及基础资料属性字段
     */
    public static QFilter getNoAttAndPropFieldFilter() {
        // Keeps every field type except attachment fields and basedata property fields.
        return new QFilter("fieldtype", "not in", Arrays.asList(ATTACHMENT_FIELD, FieldTypeEnum.BASEDATAPROPFIELD.getType()));
    }

    /**
     * 只取引入方逻辑实体可用的字段类型；没有配置时不限制
     */
    public static QFilter getIncludeFieldTypeFilter(IDataModel parentModel) {
        DynamicObject parent = parentModel.getDataEntity();
        Set<String> fieldTypes = ServiceFactory.getService(IBaseConfigDomainService.class)
                .getIncludeFieldTypes(parent == null ? null : parent.getString("number"));
        // Returns null rather than an always-true filter when nothing is configured, so callers
        // must handle a null filter; a default of "TextField,ComboField" yields fieldtype in
        // {TextField, ComboField}.
        return fieldTypes.isEmpty() ? null : new QFilter("fieldtype", "in", fieldTypes);
    }
}
