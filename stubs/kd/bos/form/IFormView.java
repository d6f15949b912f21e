// Stand-in for the platform's form view contract.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    IFormView getParentView();

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void close();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void setStatus(kd.bos.bill.OperationStatus status);

    void updateView(String key);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, kd.bos.dataentity.OperateOption option);

    void download(String url);

    IFormView getView(String pageId);

    void activate();

    void cacheFormShowParameter();

    void addCustomControls(String[] keys);

    Control getRootControl();

    void updateView();

    <T> T getService(Class<T> type);

    /** The open view of a page (null when there is none), without its plug-ins' help. */
    IFormView getViewNoPlugin(String pageId);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, java.util.Map<Integer, String> btnNameMaps);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showMessage(String message);

    void showMessage(String message, String detail, MessageTypes type);

    void updateControlMetadata(String key, java.util.Map<String, Object> metadata);

    void sendFormAction(IFormView view);
}
