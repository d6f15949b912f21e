/*
 * Mutable holder joining one business object with the metadata rows related to a logic entity.
 * Both parts start null and are set separately, so readers must allow for either one being unset.
 */
package kd.hdtc.hrbm.business.domain.model.bean;

import java.util.List;

/**
 * 逻辑实体导出的附加信息：业务对象及对应的元数据
 */
public class LogicEntityExtInfoBean {

    private BizObjBean bizObjBean;

    private List<LogicEntityRelBean> logicEntityRelBeanList;

    public BizObjBean getBizObjBean() {
        return bizObjBean;
    }

    public void setBizObjBean(BizObjBean bizObjBean) {
        this.bizObjBean = bizObjBean;
    }

    public List<LogicEntityRelBean> getLogicEntityRelBeanList() {
        return logicEntityRelBeanList;
    }

    public void setLogicEntityRelBeanList(List<LogicEntityRelBean> logicEntityRelBeanList) {
        this.logicEntityRelBeanList = logicEntityRelBeanList;
    }
}
