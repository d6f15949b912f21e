/*
 * Checks whether a selected logic entity may be added to or revoked from the onboarding person
 * info configuration. When a check fails, the method shows a tip notification on the form view and
 * returns false. Adding is rejected for entities already covered by OnBrdPersonEnum, for an
 * hcf_candidate extended from hcf_canbaseinfo, for blacklisted numbers, and for entities that are
 * not in effect. Revoking rejects the same standard entities, then requires an enabled row in
 * hom_peronbrdinfoconf for the entity number. Callers get one shared instance through getHandler.
 */
package kd.hdtc.hrbm.formplugin.web.handler;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.common.enums.OnBrdPersonEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @ClassName: BizModelValidatorHandler
 * @Description: 基础数据模型 校验处理器
 */
public class BizModelValidatorHandler {

    /**
     * 入职人员信息服务帮助类
     */
    private static final HRBaseServiceHelper PER_ON_BRD_INFO_CONF_HELPER = new HRBaseServiceHelper("hom_peronbrdinfoconf");

    /**
     * Entity numbers that validateAddPersonInfo rejects even when they pass the two "already
     * exists" checks that run before this one.
     */
    private final Set<String> HCF_BLACK_NUMBER_SET = Sets.newHashSet(
            "hcf_educertificate",
            "hcf_canaddress",
            "hcf_canocpqual"
    );

    /**
     * Private so that instances come only from getHandler.
     */
    private BizModelValidatorHandler() {
    }

    private static BizModelValidatorHandler handler;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static BizModelValidatorHandler getHandler() {
        if (handler == null) {
            handler = new BizModelValidatorHandler();
        }
        return handler;
    }

    /**
     * 添加入职人员信息
     */
    public boolean validateAddPersonInfo(final IFormView view, final DynamicObject curLogicEntity) {
        // A null entity skips every check and is accepted with no tip shown.
        if(curLogicEntity != null) {
            String logicEntityNumber = curLogicEntity.getString("number");
            // This check runs first, so an entity that OnBrdPersonEnum already covers gets the
            // "already exists" tip rather than the blacklist or status tip.
            if (OnBrdPersonEnum.getEnumByHcfNumber(logicEntityNumber) != null) {
                view.showTipNotification(ResManager.loadKDString("当前所选子实体在“入职人员信息”中已存在，无需重复添加。", "BizModelValidatorHandler_13", "hdtc-hrbm-formplugin", new Object[0]));
                return false;
            } else if ("hcf_candidate".equals(logicEntityNumber)
                    && "hcf_canbaseinfo".equals(curLogicEntity.get("extmetanum"))) {
                // 扩展自 hcf_canbaseinfo 的 hcf_candidate 实体视为已存在
                view.showTipNotification(ResManager.loadKDString("当前所选子实体在“入职人员信息”中已存在，无需重复添加。", "BizModelValidatorHandler_13", "hdtc-hrbm-formplugin", new Object[0]));
                return false;
            } else if (HCF_BLACK_NUMBER_SET.contains(logicEntityNumber)) {
                // 黑名单排除部分基础实体
                view.showTipNotification(ResManager.loadKDString("当前所选实体不支持添加至“入职人员信息”。", "BizModelValidatorHandler_18",
                        "hdtc-hrbm-formplugin", new Object[0]));
                return false;
            } else if (!"1".equals(curLogicEntity.get("cusstatus"))) {
                view.showTipNotification(ResManager.loadKDString("只允许添加已生效的子实体。", "BizModelValidatorHandler_17",
                        "hdtc-hrbm-formplugin", new Object[0]));
                return false;
            }
        }
        return true;
    }

    /**
     * 撤销入职人员信息
     */
    public boolean validateRevokePersonInfo(final IFormView view, final DynamicObject curLogicEntity) {
        // A null entity skips the standard-entity checks but still reaches
        // validateExistsPersonInfo, which shows the "not present" tip and returns false, so
        // revoking with null fails, unlike adding.
        if(curLogicEntity != null) {
            if ("hcf_candidate".equals(curLogicEntity.get("number"))
                    && "hcf_canbaseinfo".equals(curLogicEntity.get("extmetanum"))) {
                // 扩展自 hcf_canbaseinfo 的 hcf_candidate 实体为标品实体，不可撤销
                view.showTipNotification(ResManager.loadKDString("当前所选子实体为标品实体，不允许操作撤销。", "BizModelValidatorHandler_14", "hdtc-hrbm-formplugin", new Object[0]));
                return false;
            } else if (OnBrdPersonEnum.getEnumByHcfNumber(curLogicEntity.getString("number")) != null) {
                view.showTipNotification(ResManager.loadKDString("当前所选子实体为标品实体，不允许操作撤销。", "BizModelValidatorHandler_14", "hdtc-hrbm-formplugin", new Object[0]));
                return false;
            }
        }
        // 校验“入职人员信息”是否已存在该数据
        return validateExistsPersonInfo(view, curLogicEntity);
    }

    /**
     * 校验是否存在【hom_peronbrdinfoconf】中，如果不存在，则提示
     */
    private boolean validateExistsPersonInfo(final IFormView view, final DynamicObject curLogicEntity) {
        // Matches config rows whose obj equals the entity number and whose enable is "1"; any
        // single match is enough to return true.
        if(curLogicEntity != null) {
            QFilter qFilter = new QFilter("obj", "=", curLogicEntity.getString("number"));
            qFilter.and("enable", "=", "1");
            if (PER_ON_BRD_INFO_CONF_HELPER.isExists(new QFilter[]{qFilter})) {
                return true;
            }
        }
        // Reached both for a null entity and when no enabled row matches.
        view.showTipNotification(ResManager.loadKDString("“入职人员信息”中不存在该实体，无需操作撤销。", "BizModelValidatorHandler_12", "hdtc-hrbm-formplugin", new Object[0]));
        return false;
    }

}
