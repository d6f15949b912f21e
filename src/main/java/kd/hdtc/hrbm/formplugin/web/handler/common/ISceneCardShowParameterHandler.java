package kd.hdtc.hrbm.formplugin.web.handler.common;

import kd.bos.form.FormShowParameter;

/**
 * 业务场景卡片打开参数处理
 */
public interface ISceneCardShowParameterHandler {

    /**
     * 开放接口：处理formShowParameter
     *
     * @param formShowParameter 公用界面参数
     */
    void dealParameter(FormShowParameter formShowParameter);
}
