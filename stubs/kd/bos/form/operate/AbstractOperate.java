// Stand-in for the platform's operation base: its key and the view it runs on.
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public abstract class AbstractOperate {
    private final String operateKey;
    private final IFormView view;
    private kd.bos.dataentity.OperateOption option = kd.bos.dataentity.OperateOption.create();

    protected AbstractOperate(String operateKey, IFormView view) {
        this.operateKey = operateKey;
        this.view = view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public IFormView getView() {
        return view;
    }

    /** The variables sent with the operation. */
    public kd.bos.dataentity.OperateOption getOption() {
        return option;
    }

    public void setOption(kd.bos.dataentity.OperateOption option) {
        this.option = option;
    }
}
