/*
 * Builds the stem for new property keys and passes it to the property domain service, together
 * with the entity id and the current property entry rows; that service produces the keys.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

import java.util.Queue;

import kd.bos.entity.datamodel.IDataModel;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 属性分录新行的属性标识：新建的属性以 field 为词干，从其他实体引入的以 import 加位置为词干
 */
public class PropKeyGenerateBo {

    private final LogicEntityPageSourceParam param;

    PropKeyGenerateBo(LogicEntityPageSourceParam param) {
        this.param = param;
    }

    public Queue<String> generate(int size, String location, boolean importProp) {
        IDataModel model = param.getModel();
        // Example: an import at location 2 gives the stem import2_, an import with no location
        // gives import_, and a new property gives field.
        String stem = importProp ? "import" + (location == null ? "" : location) + "_" : "field";
        return ServiceFactory.getService(IPropDomainService.class).getPropNumberList(size,
                model.getDataEntity().getLong("id"), model.getEntryEntity("entryentity"), stem);
    }
}
