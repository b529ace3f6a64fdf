// Stand-in for the ham app (assignment management): ends the open assignments of a quitting employee in the store.
// Writes ham_assignment rows: employee, status ("1" open -> "2" ended), enddate (= the quit's contract end date).
//   A request without an employee is refused ({success: false}).
package standin.remote;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;
import standin.Values;

final class HamHandler {

    private HamHandler() {
    }

    @SuppressWarnings("unchecked")
    static void register() {
        Remote.on("ham", "IHAMQuitService", "quitEffectHam", a -> {
            Map<String, Object> params = (Map<String, Object>) a[0];
            Map<String, Object> refused = Remote.noEmployee(params);
            if (refused != null) {
                return refused;
            }
            for (DynamicObject assignment : Store.query("ham_assignment", new QFilter[]{
                    new QFilter("employee", "=", Values.toLong(params.get("employee_id"))), new QFilter("status", "=", "1")}, null, 0)) {
                assignment.set("status", "2");
                assignment.set("enddate", params.get("contractenddate"));
                Store.save(assignment);
            }
            return Remote.ok();
        });
    }
}
