package kd.hdtc.hrbm.formplugin.web.tree.strategy;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * <p>IButtonStrategy
 * 树形页面-按钮策略
 */
public interface IButtonStrategy {

    /**
     * check treeEntryGrid
     *
     * @param view IFormView
     * @return boolean
     */
    boolean check(IFormView view);

    /**
     * check entity
     *
     * @param view          IFormView
     * @param logicEntityId Long
     * @return boolean
     */
    boolean check(IFormView view, Long logicEntityId);

    /**
     * get form show parameter
     *
     * @param view IFormView
     * @return FormShowParameter
     */
    FormShowParameter getFormShowParameter(IFormView view);

    /**
     * get form show parameter
     *
     * @param logicEntityId Long
     * @return FormShowParameter
     */
    FormShowParameter getFormShowParameter(Long logicEntityId);
}
