/*
 * Preview form that embeds up to two list pages: one for processquerylist in container processap
 * and one for finishquerylist in finishap, both taken from its custom params. Each is opened on
 * its own by showPageInContainer, so an empty value skips only that pane, and an unknown number
 * shows a tip for that pane alone.
 */
package kd.hdtc.hrbm.formplugin.web.sharedtaskpool;

import java.util.EventObject;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.hdtc.hrbm.common.msgEnum.SharedTaskPoolEnum;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

public class SharedTaskPoolPreviewEditPlugin extends HDTCDataBaseEdit {
    private static final String IS_PREVIEW = "isPreview";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        showPageInContainer(customParams, "processquerylist", "processap");
        showPageInContainer(customParams, "finishquerylist", "finishap");
    }

    /**
     * Opens hrbm_previewlist inside the target container with the query list number as bill form
     * id, and sets isPreview true in that page's params.
     */
    private void showPageInContainer(Map<String, Object> customParams, String queryListTag, String targetKey) {
        // 获取查询列表编码，打开界面
        Object queryListObj = customParams.get(queryListTag);
        if (!ObjectUtils.isEmpty(queryListObj)) {
            String queryListNumber = queryListObj.toString();
            // 模板不存在时进行提示
            if (!MetadataDao.checkNumber(queryListNumber)) {
                this.getView().showTipNotification(String.format(Locale.ROOT, SharedTaskPoolEnum.METADATA_TEMPLATE_NOT_EXISTS.get(), queryListNumber));
                return;
            }
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setFormId("hrbm_previewlist");
            showParameter.setBillFormId(queryListNumber);
            //打开的方式
            OpenStyle openStyle = showParameter.getOpenStyle();
            openStyle.setShowType(ShowType.InContainer);
            openStyle.setTargetKey(targetKey);
            showParameter.setHasRight(false);
            // 标记为预览模式
            showParameter.getCustomParams().put(IS_PREVIEW, true);
            this.getView().showForm(showParameter);
        }
    }
}
