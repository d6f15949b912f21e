/*
 * List plugin for shared task pools that checks three operations before they run. "new" is
 * cancelled with an error that names every required metadata template that does not exist.
 * "preview" needs exactly one selected row and opens a modal preview form with that pool's two
 * query list numbers. "delete" is cancelled when more than one row is selected, and other
 * operations are passed on unchanged.
 */
package kd.hdtc.hrbm.formplugin.web.sharedtaskpool;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.metadata.dao.MetadataDao;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.SharedTaskPoolDomainService;
import kd.hdtc.hrbm.common.msgEnum.SharedTaskPoolEnum;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class SharedTaskPoolListPlugin extends HRDataBaseList {
    /**
     * The four form numbers that "new" needs; it is cancelled unless all of them exist.
     */
    private static final List<String> METADATA_TEMPLATE_LIST = ImmutableList.of("hstc_sscbasedataprocess", "hstc_sscbdprocess_ql", "hstc_sscbasedatafinish",
            "hstc_sscbdfinish_ql");

    SharedTaskPoolDomainService sharedTaskPoolDomainService = ServiceFactory.getService(SharedTaskPoolDomainService.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        // 新增检测模板是否存在
        if (HRStringUtils.equals(operateKey, "new")) {
            // Collects the missing numbers, which are joined with "、" into the message format; for
            // example, two missing templates give "a、b".
            List<String> tipList = Lists.newArrayListWithCapacity(4);
            METADATA_TEMPLATE_LIST.forEach(metadataNumber -> {
                if (!MetadataDao.checkNumber(metadataNumber)) {
                    tipList.add(metadataNumber);
                }
            });
            if (CollectionUtils.isEmpty(tipList)) {
                return;
            }
            this.getView().showErrorNotification(String.format(Locale.ROOT, SharedTaskPoolEnum.METADATA_TEMPLATE_NOT_EXISTS.get(), String.join("、", tipList)));
            args.setCancel(true);
            return;
        }
        // 预览只允许选中一条进行
        if (HRStringUtils.equals(operateKey, "preview")) {
            // Anything but exactly one row cancels with a tip. Otherwise that row is previewed, and
            // the operation itself is not cancelled.
            if (listSelectedData.size() != 1) {
                this.getView().showTipNotification(SharedTaskPoolEnum.SUPPORT_SINGLE_PREVIE_TIP.get());
                args.setCancel(true);
                return;
            }
            openPreviewPage(listSelectedData.get(0).getPrimaryKeyValue());
            return;
        }
        // Deleting zero or one row is allowed here; only a multi-row delete is blocked.
        if (HRStringUtils.equals(operateKey, "delete") && listSelectedData.size() > 1) {
            this.getView().showTipNotification(SharedTaskPoolEnum.SUPPORT_SINGLE_DELTE_TIP.get());
            args.setCancel(true);
            return;
        }
    }

    /**
     * Loads the pool by primary key, and opens nothing if no pool is found. The two query list
     * numbers are passed as strings under the keys that SharedTaskPoolPreviewEditPlugin reads.
     */
    private void openPreviewPage(Object id) {
        DynamicObject taskPool = sharedTaskPoolDomainService.queryTaskPoolById(id);
        if (taskPool == null) {
            return;
        }

        // 打开详情界面
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrbm_preview");
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Modal);
        showParameter.setHasRight(false);
        // 传递参数
        Map<String, Object> customParams = showParameter.getCustomParams();
        customParams.put("processquerylist", taskPool.getString("processquerylist"));
        customParams.put("finishquerylist", taskPool.getString("finishquerylist"));
        this.getView().showForm(showParameter);
    }
}
