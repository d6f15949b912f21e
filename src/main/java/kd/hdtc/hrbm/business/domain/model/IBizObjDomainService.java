package kd.hdtc.hrbm.business.domain.model;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

/**
 * 业务对象领域服务，含业务模型树
 */
public interface IBizObjDomainService {

    /**
     * 业务模型左树：根 > 云 > 应用 > 业务对象（bizModelMode 为 false 时只到云）。
     * 节点 id 为从根开始以 "." 连接的路径，段数即层级
     */
    TreeNode getLeftTreeNode(boolean bizModelMode);

    /**
     * 文本包含 text 的节点，按深度优先顺序
     */
    List<TreeNode> getSearchTreeResult(TreeNode root, String text);

    /**
     * F7 左树，withLogicEntity 为 true 时含第 5 层逻辑实体；各层按对应过滤条件过滤
     */
    TreeNode getLeftF7TreeNode(boolean withLogicEntity, QFilter cloudFilter, QFilter appFilter, QFilter bizObjFilter,
                               QFilter logicEntityFilter);

    /**
     * Single business object by id. The lists below are keyed by cloud id, app id or a set of app
     * ids.
     */
    DynamicObject getBizObjInfoById(Long bizObjId);

    List<DynamicObject> getBizObjInfoByCloudId(Long cloudId);

    List<DynamicObject> getBizObjInfoByAppId(Long appId);

    List<DynamicObject> getBizObjInfoByAppIds(Set<Long> appIds);
}
