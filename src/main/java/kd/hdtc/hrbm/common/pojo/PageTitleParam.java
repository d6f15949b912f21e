/*
 * Wraps the form show parameter from which a page title is taken, held in a single final field.
 */
package kd.hdtc.hrbm.common.pojo;

import kd.bos.form.FormShowParameter;

/**
 * 页面标题的来源：打开页面的参数
 */
public class PageTitleParam {

    private final FormShowParameter formShowParameter;

    public PageTitleParam(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
