// Stand-in for the platform's operation on the form's entity, with the options passed to its server side.
package kd.bos.entity.operate;

import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class DefaultEntityOperate extends FormOperate {
    public DefaultEntityOperate(String operateKey, IFormView view) {
        super(operateKey, view);
    }
}
