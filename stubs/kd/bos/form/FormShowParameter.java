// Stand-in for the platform's parameter of a form to show: form id, page id, custom params, style, status.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private static final AtomicLong PAGES = new AtomicLong();

    private String formId;
    private final String pageId = "page" + PAGES.incrementAndGet();
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private OpenStyle openStyle = new OpenStyle();
    private OperationStatus status = OperationStatus.ADDNEW;
    private CloseCallBack closeCallBack;
    private String caption;
    private boolean hasRight = true;
    private boolean showTitle = true;
    private String parentPageId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * This stub keeps the has-right flag, the show-title flag and the parent page id, but no
     * member here reads them back, unlike the platform, which applies them when it shows the form.
     */
    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    private String appId;

    /** The app the form belongs to: the one set, else the one of its definition. */
    public String getAppId() {
        com.alibaba.fastjson.JSONObject def = kd.bos.metadata.FormDefs.get(formId);
        return appId != null || def == null ? appId : def.getString("bizapp");
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServiceAppId() {
        return getAppId();
    }

    /** The form's configuration from its definition: its caption. */
    public FormConfig getFormConfig() {
        com.alibaba.fastjson.JSONObject def = kd.bos.metadata.FormDefs.get(formId);
        return new FormConfig(new kd.bos.dataentity.entity.LocaleString(def == null ? formId : def.getString("caption")));
    }
}
