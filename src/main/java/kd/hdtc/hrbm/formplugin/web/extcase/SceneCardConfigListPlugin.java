/*
 * Clears the shared scene card range cache of the hrbm app after a successful save, delete, enable
 * or disable from the scene card configuration list, so the next reader rebuilds the cache from
 * the changed records.
 */
package kd.hdtc.hrbm.formplugin.web.extcase;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hdtc.hrdbs.business.servicehelper.CacheServiceHelper;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

/**
 * 对象名称：SceneCardConfigListPlugin
 * <p>
 * 用途描述：场景卡片设置-列表
 * <p>
 */
public class SceneCardConfigListPlugin extends HDTCDataBaseList {

    /**
     * These operation keys change the data behind the cached range; a new data-changing list
     * operation must be added here to keep the cache in step.
     */
    private static final Set<String> NEED_CLEAR_CACHE_OPERATE_SET = ImmutableSet.of("save", "delete","enable","disable");

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if(NEED_CLEAR_CACHE_OPERATE_SET.contains(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()){
            CacheServiceHelper.removeAppCache("hrbm","HRBM_SCENE_CARD_CONFIG_UNIVERSAL_RANGE");
        }
    }
}
