// Stand-in for the platform's form plug-in base: the events a view fires, all empty here.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;

public abstract class AbstractFormPlugin implements IFormPlugin, ClickListener {
    private IFormView view;

    @Override
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            view.getControl(key).addClickListener(this);
        }
    }

    public void preOpenForm(PreOpenFormEventArgs e) {
    }

    public void initialize() {
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void afterLoadData(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    @Override
    public void click(EventObject evt) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
    }

    public void closedCallBack(ClosedCallBackEvent e) {
    }

    public void onGetControl(OnGetControlArgs e) {
    }

    public void confirmCallBack(MessageBoxClosedEvent e) {
    }

    public void beforeClosed(BeforeClosedEvent e) {
    }

    public void customEvent(kd.bos.form.events.CustomEventArgs e) {
    }

    /** Listens to the clicks of these toolbar items. */
    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            ((kd.bos.form.control.Toolbar) view.getControl(key)).addItemClickListener(this::itemClick);
        }
    }

    public void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
    }
}
