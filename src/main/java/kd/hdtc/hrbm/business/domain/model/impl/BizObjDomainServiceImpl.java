/*
 * Builds the business-model navigation tree and answers the biz-object lookups that go with it.
 * The tree is built level by level: clouds, then the apps of each cloud, then the biz objects of
 * each app, then the logic entities of each biz object. Each level is queried once per parent and
 * sorted by index. A depth value decides how many levels are built. Searching walks the finished
 * tree and collects the nodes whose text contains the search text.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.IBizObjDomainService;
import kd.hdtc.hrbm.common.constant.BizModelManagementConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BizObjDomainServiceImpl implements IBizObjDomainService {

    /**
     * Serves as the root's id and as the first segment of every node id, because addNode prefixes
     * each id with its parent's id.
     */
    private static final String ROOT_ID = "0";

    private static final HRBaseServiceHelper CLOUD_HELPER = new HRBaseServiceHelper("hrbm_cloud");

    private static final HRBaseServiceHelper APP_HELPER = new HRBaseServiceHelper("hrbm_app");

    private static final HRBaseServiceHelper BIZ_OBJ_HELPER = new HRBaseServiceHelper("hrbm_bizobj");

    private static final HRBaseServiceHelper LOGIC_ENTITY_HELPER = new HRBaseServiceHelper("hrbm_logicentity");

    @Override
    public TreeNode getLeftTreeNode(boolean bizModelMode) {
        // Only the biz-object level is filtered here; the cloud, app and logic-entity filters stay
        // null.
        QFilter bizObjFilter = new QFilter("type", "in", BizModelManagementConstants.BIZ_MODEL_BIZ_OBJ_TYPE_SET);
        // Mode true gives depth 4 (clouds, apps, biz objects); false gives depth 2, so only clouds
        // are built and the type filter is never applied.
        return buildTree(bizModelMode ? 4 : 2, null, null, bizObjFilter, null);
    }

    @Override
    public TreeNode getLeftF7TreeNode(boolean withLogicEntity, QFilter cloudFilter, QFilter appFilter, QFilter bizObjFilter,
                                      QFilter logicEntityFilter) {
        // The F7 tree always reaches the biz-object level; withLogicEntity adds logic entities as
        // a fifth level.
        return buildTree(withLogicEntity ? 5 : 4, cloudFilter, appFilter, bizObjFilter, logicEntityFilter);
    }

    /**
     * 逐层构建树，depth 为最深层级（2 云，3 应用，4 业务对象，5 逻辑实体）
     */
    private TreeNode buildTree(int depth, QFilter cloudFilter, QFilter appFilter, QFilter bizObjFilter, QFilter logicEntityFilter) {
        TreeNode root = new TreeNode("", ROOT_ID, "业务模型");
        root.setChildren(new ArrayList<>());
        // One query runs per parent at each level, so the query count grows with the tree: 3
        // clouds with 4 apps each cost 1 + 3 + 12 queries at depth 4.
        for (DynamicObject cloud : CLOUD_HELPER.query(null, new QFilter[]{cloudFilter}, "index")) {
            TreeNode cloudNode = addNode(root, cloud);
            // The node is still attached, with an empty child list, before the deeper levels are
            // skipped.
            if (depth < 3) {
                continue;
            }
            // Children are limited to the current parent's primary key and also pass the caller's
            // filter for that level.
            QFilter appOfCloud = new QFilter("cloud.id", "=", cloud.getPkValue());
            for (DynamicObject app : APP_HELPER.query(null, new QFilter[]{appOfCloud, appFilter}, "index")) {
                TreeNode appNode = addNode(cloudNode, app);
                if (depth < 4) {
                    continue;
                }
                QFilter bizObjOfApp = new QFilter("app.id", "=", app.getPkValue());
                for (DynamicObject bizObj : BIZ_OBJ_HELPER.query(null, new QFilter[]{bizObjOfApp, bizObjFilter}, "index")) {
                    TreeNode bizObjNode = addNode(appNode, bizObj);
                    if (depth < 5) {
                        continue;
                    }
                    QFilter logicOfBizObj = new QFilter("bizobj.id", "=", bizObj.getPkValue());
                    for (DynamicObject logicEntity : LOGIC_ENTITY_HELPER.query(null, new QFilter[]{logicOfBizObj, logicEntityFilter}, "index")) {
                        addNode(bizObjNode, logicEntity);
                    }
                }
            }
        }
        return root;
    }

    private TreeNode addNode(TreeNode parent, DynamicObject data) {
        // The id is the parent's id plus "." plus the record's key, so cloud 11 becomes "0.11" and
        // app 22 under it becomes "0.11.22"; the parent id field holds the parent's full id.
        TreeNode node = new TreeNode(parent.getId(), parent.getId() + "." + data.getPkValue(), data.getString("name"));
        // Every node, leaves included, gets a mutable child list so that a later addNode call on
        // it can append.
        node.setChildren(new ArrayList<>());
        parent.getChildren().add(node);
        return node;
    }

    @Override
    public List<TreeNode> getSearchTreeResult(TreeNode root, String text) {
        List<TreeNode> result = new ArrayList<>();
        collectMatched(root, text, result);
        return result;
    }

    private void collectMatched(TreeNode node, String text, List<TreeNode> result) {
        if (node == null) {
            return;
        }
        // Matching is a case-sensitive substring test. An empty text matches every node that has
        // text, and text must not be null because String.contains rejects null.
        if (node.getText() != null && node.getText().contains(text)) {
            // The parent is added before its descendants are visited, so results come in pre-order
            // and may hold both a node and its child.
            result.add(node);
        }
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> collectMatched(child, text, result));
        }
    }

    @Override
    public DynamicObject getBizObjInfoById(Long bizObjId) {
        return BIZ_OBJ_HELPER.loadSingle(bizObjId);
    }

    @Override
    public List<DynamicObject> getBizObjInfoByCloudId(Long cloudId) {
        // Biz objects are matched through their app's cloud, so one query covers every app of the
        // cloud.
        return Arrays.asList(BIZ_OBJ_HELPER.query(null, new QFilter("app.cloud.id", "=", cloudId).toArray(), "index"));
    }

    @Override
    public List<DynamicObject> getBizObjInfoByAppId(Long appId) {
        return Arrays.asList(BIZ_OBJ_HELPER.query(null, new QFilter("app.id", "=", appId).toArray(), "index"));
    }

    @Override
    public List<DynamicObject> getBizObjInfoByAppIds(Set<Long> appIds) {
        // A single in-query covers all the given apps; results keep the index order, not the order
        // of appIds.
        return Arrays.stream(BIZ_OBJ_HELPER.query(null, new QFilter("app.id", "in", appIds).toArray(), "index"))
                .collect(Collectors.toList());
    }
}
