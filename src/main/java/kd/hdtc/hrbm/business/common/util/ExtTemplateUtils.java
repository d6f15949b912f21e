/*
 * Copies the fields of a platform template entity into a logic entity's property entry as
 * extension rows, skipping excluded keys, white-listed keys and keys already present.
 */
package kd.hdtc.hrbm.business.common.util;

import java.util.LinkedList;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.isv.ISVService;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.common.constant.PropConstants;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * 扩展模板工具：把平台模板的字段作为扩展属性加入逻辑实体的属性分录
 */
public class ExtTemplateUtils {

    private ExtTemplateUtils() {
    }

    /**
     * 模板的每个字段加一行扩展属性（extend），排除 exclude 中的字段；supportContainWhite 为 false 时也排除白名单中的系统字段。
     * 序号依次取自 indexes，已有该标识的行不再加入。
     */
    public static void handleExtTemplateField(boolean supportContainWhite, Set<String> exclude, String templateId,
            DynamicObjectCollection entry, LinkedList<Integer> indexes) {
        MainEntityType template = MetadataUtils.getMainEntityType(templateId);
        // With supportContainWhite set, the white list is not loaded and an empty set is used
        // instead, so system fields are copied too.
        Set<String> whiteList = supportContainWhite ? Set.of()
                : ServiceFactory.getService(IBaseConfigDomainService.class).getPropWhiteList();
        String isv = MetadataUtils.getFormMetadataByNumber(templateId).getIsv();
        for (FieldProp field : template.getFields().values()) {
            String key = field.getName();
            // The duplicate check rescans the entry for each field, so it also sees rows added
            // earlier in this loop and a template key is never added twice.
            if (exclude.contains(key) || whiteList.contains(key)
                    || entry.stream().anyMatch(row -> key.equals(row.getString("epropkey")))) {
                continue;
            }
            DynamicObject row = entry.addNew();
            row.set("ename", field.getDisplayName());
            // Platform types missing from the mapping fall back to TextField.
            row.set("fieldtype", PropConstants.PLATFORM_FIELD_TYPE_MAP.getOrDefault(field.getType(), "TextField"));
            row.set("epropkey", key);
            row.set("must", Boolean.FALSE);
            // Takes the next index off the caller's queue, which this call shortens; once the
            // queue is empty the remaining rows get no index.
            row.set("eindex", indexes.isEmpty() ? null : indexes.poll());
            // Rows take the template form's ISV, or the current ISV id when the form has none.
            row.set("eisv", isv == null ? ISVService.getISVInfo().getId() : isv);
            row.set("proptype", "10");
            row.set("extend", Boolean.TRUE);
            row.set("sync", Boolean.FALSE);
            row.set("primary", Boolean.FALSE);
        }
    }
}
