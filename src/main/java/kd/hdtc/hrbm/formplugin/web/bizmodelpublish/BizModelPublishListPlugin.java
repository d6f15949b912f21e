/*
 * Handles the "downcicd" list operation once the platform has run it. The primary keys that
 * succeeded are mapped to business model record ids, and those records are downloaded through the
 * domain service. The view then shows a success or failure notification. When the "datanumber"
 * page cache entry is set, the success message is skipped and the entry is removed.
 */
package kd.hdtc.hrbm.formplugin.web.bizmodelpublish;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hdtc.hrbm.business.domain.model.IBizModelRecordDomainService;
import kd.hdtc.hrbm.business.domain.model.impl.BizModelRecordDomainServiceImpl;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 业务模型发布 列表插件
 *
 */

public class BizModelPublishListPlugin extends HDTCDataBaseList {
    IBizModelRecordDomainService bizModelRecordDomainService = new BizModelRecordDomainServiceImpl();

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {
        super.afterDoOperation(event);
        if(HRStringUtils.equals(event.getOperateKey(), "downcicd")){
            List<Object> bizModelRecordIdList = bizModelRecordDomainService.getBizModelRecordIdsByIds(event.getOperationResult().getSuccessPkIds());
            if(bizModelRecordDomainService.downloadRecordByIds(
                    bizModelRecordIdList, this.getView())){
                // A non-empty "datanumber" entry skips the success message once. Removing it means
                // the next successful download shows the message again.
                if(HRStringUtils.isEmpty(this.getView().getPageCache().get("datanumber"))){
                    this.getView().showSuccessNotification(ResManager.loadKDString("下载成功", "BizModelPublishListPlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
                } else {
                    this.getView().getPageCache().remove("datanumber");
                }
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("下载失败", "BizModelPublishListPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
            }
        }
    }
}
