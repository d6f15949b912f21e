// Stand-in for the platform's operation service plug-in: the server side of an operation. The entity's
// form definition lists its classes under "opPlugins"; they hear the operation's transaction begin (before it
// stores its data) and end (after), with the operation's option: a variable they set is what the form's
// afterDoOperation reads.
package kd.bos.entity.plugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.metadata.FormDefs;

public abstract class AbstractOperationServicePlugIn {
    private OperateOption option = OperateOption.create();

    /** The variables sent with the operation. */
    public OperateOption getOption() {
        return option;
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }

    /** Runs one operation on its data: the plug-ins' transaction begins, the store does its work, it ends. */
    public static void run(String entity, String operateKey, OperateOption option, Runnable work, DynamicObject... data) {
        JSONObject def = FormDefs.get(entity);
        JSONArray names = def == null || def.getJSONArray("opPlugins") == null ? new JSONArray() : def.getJSONArray("opPlugins");
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (Object name : names) {
            try {
                AbstractOperationServicePlugIn plugIn =
                        (AbstractOperationServicePlugIn) Class.forName(name.toString()).getDeclaredConstructor().newInstance();
                plugIn.option = option;
                plugIns.add(plugIn);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("operation plug-in " + name,
                        e instanceof InvocationTargetException ? e.getCause() : e);
            }
        }
        BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(operateKey, data);
        plugIns.forEach(p -> p.beginOperationTransaction(begin));
        work.run();
        EndOperationTransactionArgs end = new EndOperationTransactionArgs(operateKey, data);
        plugIns.forEach(p -> p.endOperationTransaction(end));
    }
}
