/*
 * Runs the logic entity and property domain services against the fixture rows that FormTestSupport
 * reloads before each test, and pins their results for number editability, number prefixes,
 * generated prop keys and generated indexes.
 */
package kd.hdtc.hrbm.business.domain.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hdtc.hrbm.FormTestSupport;
import kd.hdtc.hrbm.business.common.ServiceFactory;

/**
 * Rules the logic-entity editor rests on: which numbers may be edited, and which keys and indexes new props get.
 */
class LogicEntityRulesTest extends FormTestSupport {

    private final ILogicEntityDomainService logicEntityService = ServiceFactory.getService(ILogicEntityDomainService.class);

    private final IPropDomainService propService = ServiceFactory.getService(IPropDomainService.class);

    @Test
    void numberIsEditableOnlyForAKnownCaseThatDoesNotExtendAnotherDevelopersEntity() {
        assertTrue(logicEntityService.checkNumberIsEnable("1001", "1"));
        assertFalse(logicEntityService.checkNumberIsEnable("1001", "2"));
        assertFalse(logicEntityService.checkNumberIsEnable("1020", "1"));
        assertFalse(logicEntityService.checkNumberIsEnable("9999", "1"));
        // A null case id returns false instead of throwing.
        assertFalse(logicEntityService.checkNumberIsEnable(null, "1"));
        // The prefix depends on the mode and the node: bdmode under node 11 adds the hr_ segment,
        // while bizmode under node 9999 gives only the base prefix.
        assertEquals("hrbmdev_hr_", logicEntityService.getLogicEntityNumber(0L, "bdmode", 11L));
        assertEquals("hrbmdev_", logicEntityService.getLogicEntityNumber(0L, "bizmode", 9999L));
    }

    @Test
    void newPropKeysAndIndexesSkipThoseTheEntityAndTheGridAlreadyUse() {
        DynamicObjectCollection entry = new DynamicObjectCollection("entryentity");
        // With field4 already taken in the grid, the two requested keys come out as field5 and
        // field6.
        entry.addNew().set("epropkey", "hrbmdev_field4");
        assertEquals(List.of("hrbmdev_field5", "hrbmdev_field6"), new ArrayList<>(propService.getPropNumberList(2, 4001L, entry)));
        // Without an entity id, three indexes start at 10 and step by 10.
        assertEquals(List.of(10, 20, 30), propService.getPropIndexList(null, 3));
        // Elements 0 to 29 run from 10 to 300 in steps of 10, so element 29 is 300. The next two
        // are 350 and 360, which means 310 to 340 are skipped for entity 4001.
        assertEquals(List.of(300, 350, 360), propService.getPropIndexList(4001L, 32).subList(29, 32));
    }
}
