// Stand-in for the platform's base data field: clicking its button opens the F7 list of the referenced
// entity, after the listeners have added their filters; the rows picked there fill the field.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends Control implements IFormPlugin {
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    @Override
    public void click() {
        super.click();
        FieldProp prop = (FieldProp) ((AbstractFormDataModel) view.getModel()).getProperty(key);
        ListShowParameter f7 = new ListShowParameter();
        f7.setFormId("bos_listf7");
        f7.setBillFormId(prop.getRef());
        f7.getOpenStyle().setShowType(ShowType.Modal);
        f7.setLookUp(true);
        f7.setCloseCallBack(new CloseCallBack(this, key));
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, prop, f7);
        new ArrayList<>(f7Listeners).forEach(l -> l.beforeF7Select(event));
        if (!event.isCancel()) {
            view.showForm(event.getFormShowParameter());
        }
    }

    /** The F7 list closed: the rows picked there (the first, or all for a multi-select field) fill the field. */
    public void closedCallBack(ClosedCallBackEvent event) {
        if (event.getReturnData() instanceof ListSelectedRowCollection && !((ListSelectedRowCollection) event.getReturnData()).isEmpty()) {
            Object[] pks = ((ListSelectedRowCollection) event.getReturnData()).getPrimaryKeyValues();
            FieldProp prop = (FieldProp) ((AbstractFormDataModel) view.getModel()).getProperty(key);
            view.getModel().setValue(key, "mulbasedata".equals(prop.getType()) ? pks : pks[0]);
        }
    }

    private boolean mustInput;

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    public List<String> render() {
        return mustInput ? List.of(key + " must input") : List.of();
    }
}
