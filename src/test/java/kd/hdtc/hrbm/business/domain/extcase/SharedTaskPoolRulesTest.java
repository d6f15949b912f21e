/*
 * Checks what QueryEntityParser produces for task_task joined with the hrbm_testleave source. The
 * source entity and its applier reference must be flagged as complex, the applier's sub-fields
 * must be tagged with the basedata complex type and carry dotted captions, and plain task_task
 * fields must have an empty complex type.
 */
package kd.hdtc.hrbm.business.domain.extcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.hdtc.hrbm.FormTestSupport;
import kd.hdtc.hrbm.business.domain.extcase.bo.QueryFieldBo;
import kd.hdtc.hrbm.business.domain.extcase.parser.QueryEntityParser;

class SharedTaskPoolRulesTest extends FormTestSupport {

    @Test
    void theParserMarksTheJoinedSourceAndReferenceFieldsComplexAndTheirSubFieldsBelongingToThem() {
        // Collectors.toMap throws on a duplicate key, so the test also requires every full field
        // number to appear only once.
        Map<String, QueryFieldBo> fields = new QueryEntityParser("task_task", "hrbm_testleave").getQueryFieldBoList()
                .stream().collect(Collectors.toMap(QueryFieldBo::getFullFieldNumber, Function.identity()));

        assertTrue(fields.get("hrbm_testleave").isComplexType());
        assertTrue(fields.get("hrbm_testleave.applier").isComplexType());
        QueryFieldBo applierName = fields.get("hrbm_testleave.applier.name");
        assertEquals("basedata", applierName.getBelongComplexFieldType());
        // The full name chains the captions with a dot, the reference caption first, while the
        // entity name is the source's own caption.
        assertEquals("申请人.姓名", applierName.getFullFieldName());
        assertEquals("请假单", applierName.getEntityName());
        assertEquals("", fields.get("task_task.description").getBelongComplexFieldType());
    }
}
