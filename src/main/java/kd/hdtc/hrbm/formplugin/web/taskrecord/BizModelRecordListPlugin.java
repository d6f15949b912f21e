/*
 * List plugin that acts after the download-cancel-script operation finishes. It hands the primary
 * keys that succeeded to the business model record service for download. The service's boolean
 * result decides whether a success or a failure notification is shown.
 */
package kd.hdtc.hrbm.formplugin.web.taskrecord;

import java.util.List;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelRecordDomainService;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description 业务模型实例列表界面视图插件
 */
public class BizModelRecordListPlugin extends HRDataBaseList {

    /**
     * 下载还原脚本
     */
    public static final String DOWNLOAD_CANCEL_SCRIPT = "downloadcancelscript";

    IBizModelRecordDomainService iBizModelRecordDomainService = ServiceFactory.getService(IBizModelRecordDomainService.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs arg) {
        super.afterDoOperation(arg);
        // 下载还原脚本
        if (HRStringUtils.equals(arg.getOperateKey(), DOWNLOAD_CANCEL_SCRIPT)) {
            // Only the keys that succeeded are passed. An empty list still reaches the service,
            // whose result alone picks the notification.
            List<Object> ids = arg.getOperationResult().getSuccessPkIds();
            if (iBizModelRecordDomainService.downloadRollbackStrByIds(ids, this.getView())) {
                this.getView().showSuccessNotification(BizModelMsgEnum.DOWNLOAD_SUCCESS.get());
            } else {
                this.getView().showErrorNotification(BizModelMsgEnum.DOWNLOAD_FAIL.get());
            }
        }
    }
}
