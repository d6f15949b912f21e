/*
 * List plugin for task details that can also run embedded in a task record form. When the show
 * parameter carries an "id", it hides the toolbar and filter container and limits rows to that
 * task. Rows are always ordered by operate.runseq. The "logrecord" operation opens the result view
 * modally for the first selected row.
 */
package kd.hdtc.hrbm.formplugin.web.taskrecord;

import com.google.common.collect.Lists;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 任务明细列表插件
 */
public class TaskDetailListPlugin extends HDTCDataBaseList {
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // 获取表单对象关联的任务id
        Object taskRecordId = this.getView().getFormShowParameter().getCustomParam("id");
        // Without an "id" the list behaves as a standalone list, with its toolbar and filters
        // visible.
        if (taskRecordId != null) {
            // 隐藏 工具栏
            this.getView().setVisible(Boolean.FALSE, "toolbarap");
            // 将过滤栏的 过滤 控件隐藏
            this.getView().setVisible(Boolean.FALSE, "filtercontainerap");
        }
    }

    @Override
    public void setFilter(SetFilterEvent filterEvent) {
        super.setFilter(filterEvent);
        // 获取表单对象关联的任务id
        Object taskRecordId = this.getView().getFormShowParameter().getCustomParam("id");
        if (null != taskRecordId) {
            // The custom filter matches task.id against the "id" that TaskRecordEditPlugin sets
            // when it embeds this list.
            filterEvent.setCustomQFilters(Lists.newArrayList(new QFilter("task.id", "=", taskRecordId)));
        }
        // 添加排序字段
        filterEvent.setOrderBy("operate.runseq");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 获取当前操作
        FormOperate formOp = (FormOperate) args.getSource();
        // 获取当前按钮key
        String operateKey = formOp.getOperateKey();
        if (HRStringUtils.equals(operateKey, "logrecord")) {
            // 打开执行结果视图
            Object primaryKeyValue = args.getListSelectedData().getPrimaryKeyValues()[0];
            this.showResultView(primaryKeyValue);
        }
    }

    private void showResultView(Object primaryKeyValue) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrbm_metadataview");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("id", primaryKeyValue);
        // Passing the bill form id lets the result view recognise hrbm_taskdetail and load a task
        // detail instead of a business model record.
        parameter.setCustomParam("entityNumber", ((ListView) this.getView()).getBillFormId());
        this.getView().showForm(parameter);
    }
}
