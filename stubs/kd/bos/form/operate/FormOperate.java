// Stand-in for the platform's form operation: its key and the view it runs on.
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public class FormOperate extends AbstractOperate {
    private final String operateKey;
    private final IFormView view;

    public FormOperate(String operateKey, IFormView view) {
        this.operateKey = operateKey;
        this.view = view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public IFormView getView() {
        return view;
    }
}
