/*
 * Edit form for a property record. Before binding, it adds one entry row for each relation whose
 * source is the current record and copies the target property and relation type into it. After
 * binding, it picks a field parser by fieldtype and shows the alias parsed from fieldconfig in
 * fieldextattrname.
 */
package kd.hdtc.hrbm.formplugin.web.prop;

import java.util.Arrays;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrbm.business.common.metadatafield.parse.MetaDataFieldParserFactory;
import kd.hdtc.hrbm.business.domain.model.IPropRelPropDomainService;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

public class PropEditPlugin extends HDTCDataBaseEdit {

    private final IPropRelPropDomainService propRelPropDomainService = ServiceFactory.getService(IPropRelPropDomainService.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 获取当前数据
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long pkId = dataEntity.getLong("id");
        // 获取关联属性
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // Rows are appended with addNew, so rows already in the entry stay and the loaded
        // relations follow them.
        DynamicObject[] propDyc = propRelPropDomainService.getPropRelPropInfoBySourcePropId(pkId);
        // 将关联的属性数据填入分录
        Arrays.stream(propDyc).forEach(prop -> {
            DynamicObject dyc = entryEntity.addNew();
            dyc.set("targetprop", prop.getDynamicObject("targetprop"));
            dyc.set("reltype", prop.getString("reltype"));
        });
    }

    @Override
    public void afterBindData(EventObject e) {
        String fieldType = this.getModel().getDataEntity().getString("fieldtype");
        String fieldConfig = this.getModel().getDataEntity().getString("fieldconfig");
        IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType);
        // The factory returns null for a field type it has no parser for; fieldextattrname is then
        // left as it was.
        if (metaDataFieldParser != null) {
            String alias = metaDataFieldParser.parseAlias(fieldConfig);
            this.getModel().setValue("fieldextattrname", alias);
        }
    }
}
