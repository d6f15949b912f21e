/*
 * Helpers for the logic entity edit form that work on the entryentity rows holding property
 * definitions. They cover a check that required extension attribute names are filled, per-row
 * enable rules, eindex ordering numbers, a shared column setter for loading rows, and alias
 * parsing by field type. A row's owner is found by comparing its eisv with the current ISV id,
 * ignoring case. The methods keep no state of their own, and all data comes from the view, model
 * or collection passed in.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.isv.ISVService;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrbm.business.common.metadatafield.parse.MetaDataFieldParserFactory;
import kd.hdtc.hrbm.common.constant.HRBMAppConstants;
import kd.hdtc.hrbm.common.constant.LogicEntityConstants;
import kd.hdtc.hrbm.common.constant.PropConstants;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 逻辑实体页面工具类，处理分录校验、可编辑控制及序号计算
 */
public class LogicEntityUtils {

    /**
     * Columns locked on rows whose otherImportProp is nonzero; shared by controlEntry and
     * setEntryFieldDisable.
     */
    private static final Set<String> OTHER_IMPORT_FIELD_LOCK_SET =
            Sets.newHashSet("fieldtype", "epropkey", "must", "fieldextattrname");

    /**
     * 校验必填类型的属性是否已填写扩展属性名
     *
     * @param plugin plugin
     * @return 是否通过校验
     */
    public static boolean checkEntryEntity(HDTCDataBaseEdit plugin) {
        DynamicObjectCollection propList = plugin.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        List<String> nameList = Lists.newArrayListWithCapacity(10);
        String curIsv = ISVService.getISVInfo().getId();
        // Rows of another ISV are skipped only when marked extend, while rows of the current ISV
        // are always checked, extend or not.
        propList.stream().filter(prop -> {
            if (!HRStringUtils.equalsIgnoreCase(curIsv, prop.getString("eisv"))) {
                //检查是否属于扩展参数
                if (prop.getBoolean("extend")) {
                    return false;
                }
            }
            return true;
        }).forEach(prop -> {
            String name = prop.getString("ename");
            String fieldType = prop.getString("fieldtype");
            String fieldExt = prop.getString("fieldextattrname");
            // A row is reported when its field type needs an extension attribute name and that
            // name is empty. For example, a row named Grade of such a type with a blank
            // fieldextattrname adds Grade.
            if (LogicEntityConstants.MUST_INPUT_LIST.contains(fieldType) && HRStringUtils.isEmpty(fieldExt)) {
                nameList.add(name);
            }
        });

        if (CollectionUtils.isEmpty(nameList)) {
            return true;
        }

        StringBuilder sb = new StringBuilder();
        // Each missing name becomes its own formatted line, so two misses show as two lines in one
        // message.
        nameList.forEach(name -> sb.append(String.format(Locale.ROOT, BizModelMsgEnum.PROP_TYPE_VALUE_IS_EMPTY_TIP.get(), name)).append("\n"));

        plugin.getView().showMessage(BizModelMsgEnum.MISS_REQUIERD_TIP.get(), sb.toString(), MessageTypes.Default);
        return false;
    }

    /**
     * 分录数据可编辑设置
     *
     * @param view  单据视图
     * @param model 模型
     */
    public static void controlEntry(IFormView view, IDataModel model){
        //获取分录数据
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        String curIsv = ISVService.getISVInfo().getId();
        String[] otherImportLocks = OTHER_IMPORT_FIELD_LOCK_SET.toArray(new String[0]);
        // Branches are exclusive and checked in order, and the loop index i is the row index
        // passed to setEnable. A synced row that also came from another import therefore gets only
        // the DEPT_FIELD_SET lock, not the import lock set.
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject propDy = entryEntity.get(i);
            String fieldType = propDy.getString("fieldtype");
            String isv = propDy.getString("eisv");
            boolean extend = propDy.getBoolean("extend");
            boolean sync = propDy.getBoolean("sync");
            String cusStatus = propDy.getString("ecusstatus");
            if (!HRStringUtils.equalsIgnoreCase(curIsv, isv) || extend) {
                //非当前ISV或扩展的数据, 设置为不可编辑
                view.setEnable(Boolean.FALSE, i, PropConstants.FIELD_SET.toArray(new String[0]));
            } else {
                //已生效或已同步的数据，设置部分字段不可编辑
                if (HRStringUtils.equals(cusStatus, "1") || sync) {
                    view.setEnable(Boolean.FALSE, i, PropConstants.DEPT_FIELD_SET.toArray(new String[0]));
                } else {
                    if (propDy.getLong("otherImportProp") != 0) {
                        //其他导入的属性，相关字段不可编辑
                        view.setEnable(Boolean.FALSE, i, otherImportLocks);
                    } else {
                        //根据字段类型控制扩展属性名是否可编辑
                        view.setEnable(FieldTypeEnum.getExtField(fieldType), i, new String[]{"fieldextattrname"});
                    }
                }
            }
        }
    }

    /**
     * 控制其他导入的属性字段不可编辑
     * @param view view
     */
    @Deprecated
    public static void setEntryFieldDisable(IFormView view){
        IDataModel model = view.getModel();
        // Returns without changes when the form was opened in view status.
        if(view.getFormShowParameter().getStatus().getValue() == OperationStatus.VIEW.getValue()){
            return;
        }
        DynamicObjectCollection col = model.getEntryEntity("entryentity");
        if(CollectionUtils.isEmpty(col)){
            return;
        }
        String[] fields = OTHER_IMPORT_FIELD_LOCK_SET.toArray(new String[0]);
        // i counts every row, not only the locked ones, so it stays the row index that setEnable
        // expects.
        int i = 0;
        for (DynamicObject entityDy : col) {
            if(entityDy.getLong("otherImportProp") != 0){
                view.setEnable(Boolean.FALSE, i, fields);
            }
            i++;
        }
    }

    /**
     * Returns the largest eindex, but never less than PROP_MIN_INDEX. An empty collection also
     * returns PROP_MIN_INDEX.
     */
    public static int getEntryMaxIndex(DynamicObjectCollection col){
        // Rows are compared by eindex alone. With eindexes 30, 70 and 50 the row holding 70 is
        // picked, and 70 is returned unless PROP_MIN_INDEX is larger.
        Optional<DynamicObject> maxIndexOp = col.stream().max(Comparator.comparingInt(dy -> dy.getInt("eindex")));
        int index = HRBMAppConstants.PROP_MIN_INDEX;
        if(maxIndexOp.isPresent()){
            index = maxIndexOp.get().getInt("eindex");
            index = index < HRBMAppConstants.PROP_MIN_INDEX ? HRBMAppConstants.PROP_MIN_INDEX: index;
        }
        return index;
    }

    /**
     * Steps by 10 and clamps to PROP_MAX_INDEX, so 40 gives 50. Once the sum would pass the
     * maximum, every call returns the maximum itself, so successive values can be equal.
     */
    public static int getEntryNextIndex(int index){
        index += 10;
        index = index > HRBMAppConstants.PROP_MAX_INDEX? HRBMAppConstants.PROP_MAX_INDEX: index;
        return index;
    }


    /**
     * Declares the fifteen entry columns filled through this setter: name, type, key, must flag,
     * rule, extension name, config, property type, labels, eindex, description, ISV, extend and
     * both import markers.
     */
    public static TableValueSetter buildCommonTableValueSetter(){
        TableValueSetter vs = new TableValueSetter();
        vs.addField("ename");
        vs.addField("fieldtype");
        vs.addField("epropkey");
        vs.addField("must");
        vs.addField("ebizrule");
        vs.addField("fieldextattrname");
        vs.addField("fieldconfig");
        vs.addField("proptype");
        vs.addField("proplabelmul");
        vs.addField("eindex");
        vs.addField("edescription");
        vs.addField("eisv");
        vs.addField("extend");
        vs.addField("otherImportProp");
        vs.addField("personimportprop");
        return vs;
    }

    public static String getAlias(String fieldType, String fieldConfig){
        // A field type with no registered parser gives a null parser and so a null alias.
        // Otherwise the parser reads the alias out of fieldConfig.
        IMetaDataFieldParser metaDataFieldParser =
                MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType);
        String alias = null;
        if(metaDataFieldParser != null){
            //解析别名
            alias = metaDataFieldParser.parseAlias(fieldConfig);
        }
        return alias;
    }
}
