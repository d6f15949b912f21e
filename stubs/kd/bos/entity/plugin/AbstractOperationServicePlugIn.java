// Stand-in for the platform's operation service plug-in: the server side of an operation. The entity's
// form definition lists its classes under "opPlugins"; they run after the operation has stored its data, with
// the operation's option: a variable they set is what the form's afterDoOperation reads.
package kd.bos.entity.plugin;

import java.lang.reflect.InvocationTargetException;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.metadata.FormDefs;

public abstract class AbstractOperationServicePlugIn {
    private OperateOption option = OperateOption.create();

    /** The variables sent with the operation. */
    public OperateOption getOption() {
        return option;
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }

    /** Runs the operation plug-ins of an entity on the data of one operation. */
    public static void run(String entity, String operateKey, OperateOption option, DynamicObject... data) {
        JSONObject def = FormDefs.get(entity);
        JSONArray names = def == null ? null : def.getJSONArray("opPlugins");
        if (names == null) {
            return;
        }
        EndOperationTransactionArgs args = new EndOperationTransactionArgs(operateKey, data);
        for (Object name : names) {
            try {
                AbstractOperationServicePlugIn plugIn =
                        (AbstractOperationServicePlugIn) Class.forName(name.toString()).getDeclaredConstructor().newInstance();
                plugIn.option = option;
                plugIn.endOperationTransaction(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("operation plug-in " + name,
                        e instanceof InvocationTargetException ? e.getCause() : e);
            }
        }
    }
}
