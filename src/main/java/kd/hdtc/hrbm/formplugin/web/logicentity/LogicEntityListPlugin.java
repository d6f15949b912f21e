/*
 * Runs the logic entity list in an optional export mode. When the caller opens the list with the
 * custom parameter isExport set to TRUE, initialize turns off the hyperlink on one column.
 * afterBindData then counts the rows that match the list filters and opens hies_exportplugin as a
 * modal child, whose custom parameters putCustomParams fills with request, page, caption, export
 * type and plugin data. Once the dialog is opened, the isExport flag is cleared, the toolbar is
 * hidden and the child's page id is kept under childPageId.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.util.NetAddressUtils;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

import org.apache.commons.lang3.tuple.Pair;

public class LogicEntityListPlugin extends HDTCDataBaseList {

    private final ILogicEntityEntityService logicEntityEntityService = ServiceFactory.getService(ILogicEntityEntityService.class);

    @Override
    public void initialize() {
        super.initialize();
        // The flag is read as a Boolean object, so a missing parameter gives null and the column
        // keeps its hyperlink.
        Boolean isExport = getView().getFormShowParameter().getCustomParam("isExport");
        if (Boolean.TRUE.equals(isExport)) {
            ListColumn listColumn = getView().getControl("listcolumnap");
            listColumn.setHyperlink(false);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        Boolean isExport = getView().getFormShowParameter().getCustomParam("isExport");
        if (Boolean.TRUE.equals(isExport)) {
            String entityNumber = getView().getFormShowParameter().getCustomParam("entityNumber");
            showExportStartPage(entityNumber);
            // Clearing the flag means a later afterBindData on the same view finds false and does
            // not open a second export dialog.
            getView().getFormShowParameter().setCustomParam("isExport", false);
            getView().setVisible(Boolean.FALSE, "_toolbar_");
        }
    }

    protected void showExportStartPage(String entityNumber) {
        // The cast assumes the list was opened with a ListShowParameter, and the count uses the
        // same filters the list shows, so the number in the message matches the list's current
        // filter.
        List<QFilter> qFilters = ((ListShowParameter) getView().getFormShowParameter()).getListFilterParameter().getQFilters();
        int count = logicEntityEntityService.count(qFilters.toArray(new QFilter[0]));
        String message = ResManager.loadKDString("仅导出已生效数据。当前操作将导出%1$s条%2$s。确认要继续吗？", "LogicEntityListPlugin_0", "hdtc-hrbm-formplugin");
        // Only the first placeholder gets the count, and the second is refilled with the literal
        // text %1$s. For 12 rows the content therefore keeps one open %1$s slot, while the caption
        // travels separately as displayName.
        Pair<String, String> showMsg = Pair.of(String.format(message, count, "%1$s"), getView().getFormShowParameter().getCaption());
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hies_exportplugin");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("content", showMsg.getLeft());
        showParameter.setCustomParam("displayName", showMsg.getRight());
        this.putCustomParams(entityNumber, showParameter.getCustomParams());
        // Records on the list's own show parameter which page the export dialog was opened as.
        getView().getFormShowParameter().setCustomParam("childPageId", showParameter.getPageId());
        getView().showForm(showParameter);
    }

    private void putCustomParams(String entityNumber, Map<String, Object> params) {
        IFormView view = this.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        params.put("requestContext", RequestContext.get());
        params.put("sourceIp", NetAddressUtils.getLocalIpAddress());
        params.put("userStartTime", new Date().getTime());
        params.put("ServiceAppId", formShowParameter.getServiceAppId());
        params.put("appId", formShowParameter.getAppId());
        params.put("formId", entityNumber);
        params.put("queryEntityId", null);
        params.put("pageId", view.getPageId());
        // A blank caption on the show parameter falls back to the localized caption of the form
        // configuration.
        String entityName =
                StringUtils.isBlank(formShowParameter.getCaption()) ? formShowParameter.getFormConfig().getCaption().getLocaleValue() : formShowParameter.getCaption();
        params.put("entityname", entityName);
        boolean isBillViewExport = view instanceof IBillView;
        params.put("isBillViewExport", isBillViewExport);
        // A missing isSelect cache entry parses as false, so exportType defaults to Filter.
        boolean isSelect = Boolean.parseBoolean((String) view.getPageCache().get("isSelect"));
        params.put("exportType", isSelect ? "Select" : "Filter");
        params.put("exportModle", "Tpl");
        params.put("tmpltype", "EXPT");
        params.put("oprtype", "export");
        params.put("OprCategory", "export_from_expttpl");
        params.put("isFillParent", String.valueOf(true));
        Map map = new HashMap();
        map.put("plugins", "");
        StringBuilder opPlugins = new StringBuilder();
        String pluginstr = (String) map.get("plugins");
        List<Map<String, Object>> plugins =
                (List) JSONObject.parseObject(pluginstr, new TypeReference<List<Map<String, Object>>>() {
                }, new Feature[0]);
        // Each parsed entry whose Enabled value is Boolean TRUE adds its ClassName and a comma, so
        // enabled entries A and B give "A,B,". A null or empty parse result leaves opPlugins
        // empty.
        if (plugins != null && plugins.size() > 0) {
            Iterator iterator = plugins.iterator();
            while (iterator.hasNext()) {
                Map p = (Map) iterator.next();
                if (Boolean.TRUE.equals(p.get("Enabled"))) {
                    opPlugins.append((String) p.get("ClassName")).append(",");
                }
            }
        }
        params.put("opPlugins", opPlugins.toString());
        params.put("listPlugins", view.getPageCache().get("listPlugins"));
    }
}
