// Replacement for the HR base module's app service.
package kd.hdtc.hrdbs.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IBizAppDomainService {
    /** The apps (bos_devportal_bizapp) with these numbers, by number. */
    Map<String, DynamicObject> queryBizAppByBizAppNumberList(List<String> numbers);
}
