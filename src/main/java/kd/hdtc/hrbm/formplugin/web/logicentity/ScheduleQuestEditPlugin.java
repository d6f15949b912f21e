/*
 * Runs a dialog where the user picks an information type and a multi-line setting, then returns
 * the choice to the parent form. A new dialog presets infotype from the main entity passed as
 * mainentity, and type 3 always forces mulline to 2 and locks it. On btnok the two values build a
 * rule string, which is used to look up a template mapping. The mapping id, mulline and the id of
 * the entity for the chosen type go into the dialog's own custom parameters, which are returned
 * before the dialog closes.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.google.common.collect.ImmutableMap;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.ITempMappingDomainService;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

public class ScheduleQuestEditPlugin extends AbstractHDTCFormPlugin {

    ITempMappingDomainService tempMappingDomainService = ServiceFactory.getService(ITempMappingDomainService.class);

    ILogicEntityDomainService logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);

    /**
     * Maps infotype codes to entity numbers, the reverse of the presets in afterCreateNewData, so
     * a type left at its preset resolves back to the same entity number.
     */
    private static final Map<String, String> PERSON_TYPE_MAP = ImmutableMap.of("1", "hrpi_person", "2", "hrpi_employee", "3", "hrpi_depemp");

    /**
     * Help texts for the three labels, loaded through ResManager each time the plugin is created.
     */
    private final String PERSON_LABEL_TEXT = ResManager.loadKDString("个人信息，比如年龄、联系电话、家庭住址、教育经历等不因为企业产生变更的信息", "ScheduleQuestEditPlugin_0", "hdtc-hrbm-formplugin");

    private final String COMPANY_LABEL_TEXT = ResManager.loadKDString("企业服务过程中产生的信息，如协议工作地、企业培训记录、薪资发放账户、试用期表现、试用期情况评定等，且用工关系类型变更后，信息会跟随新的用工经历更新，不同阶段的数据是否要按照管理组织做权限控制或展示限制",
            "ScheduleQuestEditPlugin_1", "hdtc-hrbm-formplugin");

    private final String ORG_LABEL_TEXT = ResManager.loadKDString("企业服务过程中产生的任职情况变化，如调动、外派或兼职产生的任职信息变化，或跟岗位/行政组织严格关联的信息",
            "ScheduleQuestEditPlugin_2", "hdtc-hrbm-formplugin");


    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        addClickListeners("btnok");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyKey = propertyChangedArgs.getProperty().getName();
        if ("infotype".equals(propertyKey)) {
            // Leaving type 3 resets mulline to 1 and unlocks it, so any value picked before the
            // switch is overwritten.
            if ("3".equals(this.getModel().getValue("infotype"))) {
                this.getModel().setValue("mulline", "2");
                this.getView().setEnable(Boolean.FALSE, "mulline");
            } else {
                this.getModel().setValue("mulline", "1");
                this.getView().setEnable(Boolean.TRUE, "mulline");
            }
        }
    }


    /*
    根据主实体预设信息类型
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        String mainLogicEntity = this.getView().getFormShowParameter().getCustomParam("mainentity");
        // If no entity is found for the passed id, infotype keeps its default and mulline stays
        // unlocked.
        DynamicObject logicEntity = logicEntityDomainService.getLogicEntityInfoById(mainLogicEntity);
        if (!HRObjectUtils.isEmpty(logicEntity)) {
            String logicEntityNumber = logicEntity.getString("number");
            if ("hrpi_person".equals(logicEntityNumber)) {
                this.getModel().setValue("infotype", "1");
            } else if ("hrpi_employee".equals(logicEntityNumber)) {
                this.getModel().setValue("infotype", "2");
            } else if ("hrpi_depemp".equals(logicEntityNumber)) {
                this.getModel().setValue("infotype", "3");
                // Mirrors the type 3 rule in propertyChanged, fixing mulline to 2 and locking it.
                this.getModel().setValue("mulline", "2");
                this.getView().setEnable(Boolean.FALSE, "mulline");
            }
        }

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Label personLabel = this.getView().getControl("personlabel");
        Label companyLabel = this.getView().getControl("companylabel");
        Label orgLabel = this.getView().getControl("orglabel");
        personLabel.setText(PERSON_LABEL_TEXT);
        companyLabel.setText(COMPANY_LABEL_TEXT);
        orgLabel.setText(ORG_LABEL_TEXT);

        // The company and org fields stay disabled whatever type is chosen.
        this.getView().setEnable(Boolean.FALSE, "company", "org");
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if ("btnok".equals(key)) {
            String infoType = (String) this.getModel().getValue("infotype");
            String mulLine = (String) this.getModel().getValue("mulline");
            // The template is looked up by a rule built from both values, so changing either one
            // can select a different mapping.
            String ruleStr = tempMappingDomainService.generateRuleStr(infoType, mulLine);
            DynamicObject tempMapping = tempMappingDomainService.getTempMappingByRule(ruleStr);
            // These are the dialog's own custom parameters, so the parent receives everything it
            // passed in plus the keys added below.
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            customParams.put("template", tempMapping.getLong("id"));
            customParams.put("mulline", mulLine);
            // A type outside 1 to 3 gives a null number here.
            String personTypeNumber = PERSON_TYPE_MAP.get(infoType);
            DynamicObject[] logicEntity = logicEntityDomainService.getLogicEntityInfoByNumber(personTypeNumber);
            if (!HRArrayUtils.isEmpty(logicEntity)) {
                // mainentity is replaced with the id of the first entity found for the chosen
                // type. If none is found, the value the parent passed stays in the map.
                customParams.put("mainentity", logicEntity[0].getString("id"));
            }
            this.getView().returnDataToParent(customParams);
            this.getView().close();
        }

    }
}
