/*
 * Opens bill forms from a given view and reuses a page that is already open for the same target.
 * The page id of each opened form is stored in the session under a key made by joining the
 * caller's page id, the form id, the primary key and, in showBillNewForm, the current node id. The
 * two show methods look that key up and reuse the stored show parameter while its view still
 * exists; otherwise they create a new one and record its page id. showPageInContainer uses the
 * same key and skips opening whenever a page id is already recorded.
 */
package kd.hdtc.hrbm.formplugin.web.common.util;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.mvc.SessionManager;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description: 通用显示方法封装类
 */
public class CommonPageUtils {

    /**
     * 显示表单或Form
     * @param view 跳转视图
     * @param formId 打开的formid
     * @param pkId pkid
     * @param params 表单参数
     * @param pageStatus 页面状态
     * @param showType 显示的类型
     */
    public static void showBillNewForm(IFormView view, String formId, Object pkId, Map params,OperationStatus pageStatus, ShowType showType) {
        BillShowParameter showParameter;
        String curNodeIdStr = "";
        // A non-empty "curnodeid" becomes part of the session key, so one form and primary key
        // opened under different nodes get separate pages.
        Object curNodeIdObj = params.get("curnodeid");
        if(!ObjectUtils.isEmpty(curNodeIdObj)) {
            curNodeIdStr =  ConvertUtils.toString(curNodeIdObj);
        }
        // The key is plain concatenation; caller page "p1", form "f", primary key 100 and node "5"
        // give "p1f1005".
        String pageId = SessionManager.getCurrent().get(view.getPageId() + formId + pkId + curNodeIdStr);
        // A recorded id whose view no longer exists counts as absent, so a new page replaces the
        // closed one and overwrites the key.
        if (HRStringUtils.isEmpty(pageId) || SessionManager.getCurrent().getView(pageId) == null) {
            showParameter = new BillShowParameter();
            showParameter.setFormId(formId);
            SessionManager.getCurrent().put(view.getPageId() + formId + pkId + curNodeIdStr, showParameter.getPageId());
        }else {
            showParameter = (BillShowParameter)SessionManager.getCurrent().getFormShowParameter(pageId);
        }
        showParameter.getOpenStyle().setShowType(showType);
        // Copies "iscopy" before the bulk copy below; it is set even when the caller did not
        // supply it.
        showParameter.setCustomParam("iscopy", params.get("iscopy"));
        // Unlike showBillForm, the primary key is not set on the show parameter. It goes into
        // params as "pkid", is written into the caller's map and reaches the form only as a custom
        // parameter.
        params.put("pkid", pkId);
        // Both show methods turn off the permission check for the opened form.
        showParameter.setHasRight(false);
        if(CollectionUtils.isNotEmpty(params)) {
            showParameter.getCustomParams().putAll(params);
        }
        //是否设置页面状态
        if (pageStatus != null) {
            showParameter.setStatus(pageStatus);
        }
        view.showForm(showParameter);
    }

    /**
     * 显示表单或Form
     * @param view 跳转视图
     * @param formId 打开的formid
     * @param pkId pkid
     * @param params 表单参数
     * @param pageStatus 页面状态
     * @param showType 显示的类型
     */
    public static void showBillForm(IFormView view, String formId, Object pkId, Map params,OperationStatus pageStatus, ShowType showType) {
        BillShowParameter showParameter;
        String pageId = SessionManager.getCurrent().get(view.getPageId() + formId + pkId);
        if (HRStringUtils.isEmpty(pageId) || SessionManager.getCurrent().getView(pageId) == null) {
            showParameter = new BillShowParameter();
            showParameter.setFormId(formId);
            SessionManager.getCurrent().put(view.getPageId() + formId + pkId, showParameter.getPageId());
        }else {
            showParameter = (BillShowParameter)SessionManager.getCurrent().getFormShowParameter(pageId);
        }
        showParameter.getOpenStyle().setShowType(showType);
        showParameter.setHasRight(false);
        // The primary key is set only when it is non-empty; the session key still contains its
        // text form.
        if (!ObjectUtils.isEmpty(pkId)) {
            showParameter.setPkId(pkId);
        }
        if(CollectionUtils.isNotEmpty(params)) {
            showParameter.getCustomParams().putAll(params);
        }
        //是否设置页面状态
        if (pageStatus != null) {
            showParameter.setStatus(pageStatus);
        }
        view.showForm(showParameter);
    }


    public static void showPageInContainer(IFormView view, String formId, Object pkId,String targetKey) {
        String uniqueIdenty = view.getPageId() + formId + pkId;
        String pageId = SessionManager.getCurrent().get(uniqueIdenty);
        // Returns as soon as any page id is recorded for this key, without checking that its view
        // is still open, so each key opens the view only once.
        if (HRStringUtils.isNotEmpty(pageId)) {
            return;
        }
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setShowType(ShowType.InContainer);
        openStyle.setTargetKey(targetKey);
        showParameter.setHasRight(false);
        showParameter.setPkId(pkId);
        showParameter.setStatus(OperationStatus.VIEW);
        view.showForm(showParameter);
        // Records the page id only after the form has been shown.
        SessionManager.getCurrent().put(uniqueIdenty, showParameter.getPageId());
    }
}
