// Stand-in for the person app's assignment service: builds card fields of assignments from hrpi_assignment and hrpi_chargeperson rows in the store.
package kd.hrmp.hrpi.business.application.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import standin.Store;

public interface IAssignmentApplicationService {

    static IAssignmentApplicationService getInstance() {
        return InstanceGenUtil.getSingletonInstance(Impl.class);
    }

    /**
     * Per assignment id found: position and job (their names) and chargeinfo, the name and
     * headsculpture of each employee in charge of the assignment's adminorg.
     */
    Map<Long, Map<String, Object>> queryCardFields(List<Long> assignmentIds);

    class Impl implements IAssignmentApplicationService {
        @Override
        public Map<Long, Map<String, Object>> queryCardFields(List<Long> assignmentIds) {
            Map<Long, Map<String, Object>> result = new HashMap<>(assignmentIds.size());
            for (DynamicObject assignment : Store.query("hrpi_assignment", new QFilter[]{new QFilter("id", "in", assignmentIds)}, "id", 0)) {
                Map<String, Object> card = new HashMap<>(4);
                card.put("position", assignment.getString("position.name"));
                card.put("job", assignment.getString("job.name"));
                List<Map<String, Object>> chargeinfo = new ArrayList<>();
                for (DynamicObject charge : Store.query("hrpi_chargeperson",
                        new QFilter[]{new QFilter("adminorg", "=", assignment.getLong("adminorg"))}, "id", 0)) {
                    Map<String, Object> person = new HashMap<>(2);
                    person.put("name", charge.getString("employee.name"));
                    person.put("headsculpture", charge.getString("employee.headsculpture"));
                    chargeinfo.add(person);
                }
                card.put("chargeinfo", chargeinfo);
                result.put(assignment.getLong("id"), card);
            }
            return result;
        }
    }
}
