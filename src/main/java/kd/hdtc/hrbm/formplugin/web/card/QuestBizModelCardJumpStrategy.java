/*
 * Strategy for person-type cards that opens a questionnaire form. handleJumpFormShowParameter
 * reads the business object of the current node. If that object names a questionnaire form, it
 * builds a modal dialog carrying the node, the root logic entity id and the config id. The dialog
 * is registered for a close callback under "addsonlogicentity_card". On close, the inherited
 * handleCloseCallBack runs with the default validation, and buildFormShowParameter merges the
 * returned data into the target form.
 */
package kd.hdtc.hrbm.formplugin.web.card;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.IBizObjEntityService;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 默认业务模型输出的人员类型卡片减增项执行后跳转的动作类型
 * 如果有其他业务需求，含有人员基础功能卡片加减项操作，请扩展该类，新建一个类
 *
 */
public class QuestBizModelCardJumpStrategy extends AbstractBizModelCardJumpStrategy {
    private static final Log LOG = LogFactory.getLog(QuestBizModelCardJumpStrategy.class);
    /**
     * 弹框关闭回调动作号
     */
    protected static final String ADD_SON_LOGIC_ENTITY_CARD = "addsonlogicentity_card";
    /**
     * 业务对象服务对象
     */
    private final IBizObjEntityService bizObjEntityService = ServiceFactory
            .getService(IBizObjEntityService.class);
    /**
     * Both services are fetched from ServiceFactory per instance. This one resolves the root logic
     * entity of a business object.
     */
    private final ILogicEntityDomainService logicEntityDomainService = ServiceFactory
            .getService(ILogicEntityDomainService.class);

    public QuestBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }

    @Override
    public FormShowParameter handleJumpFormShowParameter(IFormPlugin plugin) {
        // 查询跳转到问卷页面的信息
        DynamicObject bizObjDy = this.bizObjEntityService.query("classify,tempmapple,questionnaire,type",
                bizModelCardParamBean.getCurrentNodeId());
        // Only the four listed fields are loaded. "questionnaire" holds the id of the form to
        // open.
        String questionnaire = bizObjDy.getString("questionnaire");

        LOG.info("bizModelAllLineLog about QuestBizModelCardJumpStrategy.handleJumpFormShowParameter(): questionnaire:{}", questionnaire);

        // If no questionnaire is set, this parameter is returned with no form id, custom
        // parameters or close callback.
        FormShowParameter formShowParameter = new FormShowParameter();

        // 如果问卷参数存在，则设置相关信息
        if (HRStringUtils.isNotEmpty(questionnaire)) {
            // 设置弹框参数
            formShowParameter.setHasRight(false);

            // The node id is sent as a string, for example node 42 becomes "42".
            formShowParameter.setCustomParam("opentype", "bizmode");
            // 当前节点
            formShowParameter.setCustomParam("curnodeid",
                    String.valueOf(bizModelCardParamBean.getCurrentNodeId()));
            // The value is null when the node has no root logic entity.
            formShowParameter.setCustomParam("mainentity",
                    this.getMainLogicEntityId(bizModelCardParamBean.getCurrentNodeId()));
            // 卡片配置id
            formShowParameter.setCustomParam("sceneCardconfigid",
                    bizModelCardParamBean.getSceneCardConfig().getString("id"));
            // 设置弹框打开方式
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // 设置表单标识
            formShowParameter.setFormId(questionnaire);
            // 添加弹框关闭回调
            formShowParameter
                    .setCloseCallBack(new CloseCallBack(plugin, ADD_SON_LOGIC_ENTITY_CARD));
        }
        return formShowParameter;
    }

    @Override
    protected void buildFormShowParameter(FormShowParameter baseShowParameter, Map<String, Object> returnData) {
        // Runs after the base custom parameters, so returned keys override earlier ones. A null
        // returnData throws.
        baseShowParameter.getCustomParams().putAll(returnData);
    }

    @Override
    public String getReturnActionId() {
        return ADD_SON_LOGIC_ENTITY_CARD;
    }

    /**
     * 获取主逻辑实体
     * @param curNodeId id
     * @return 返回
     */
    private String getMainLogicEntityId(Long curNodeId) {
        // 获取主逻辑实体id
        DynamicObject[] rootLogicEntity = logicEntityDomainService.getRootLogicEntityByBizObjId(curNodeId);
        // Several roots may come back, and the first in array order is used. For example, roots
        // with ids 7 and 9 give "7".
        if (!HRArrayUtils.isEmpty(rootLogicEntity)) {
            return rootLogicEntity[0].getString("id");
        }
        LOG.info("bizModelAllLineLog about QuestBizModelCardJumpStrategy.getMainLogicEntityId(): "
            + "the curNodeId:{} mainLogicEntityId is null return", curNodeId);
        // The caller puts this null under "mainentity" as it is.
        return null;
    }
}
