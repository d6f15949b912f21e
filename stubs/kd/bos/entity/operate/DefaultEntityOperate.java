// Stand-in for the platform's operation on the form's entity, with the options passed to its server side.
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class DefaultEntityOperate extends FormOperate {
    private final OperateOption option = new OperateOption();

    public DefaultEntityOperate(String operateKey, IFormView view) {
        super(operateKey, view);
    }

    public OperateOption getOption() {
        return option;
    }
}
