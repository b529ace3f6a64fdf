// Stand-in for the platform's employee repository: reads credentials (hrpi_percre) and employment relations (hrpi_empentrel) from the store.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import standin.Store;

public class EmployeeRepository {

    private static final String PERCRE = "hrpi_percre";
    private static final String EMPENTREL = "hrpi_empentrel";

    public static EmployeeRepository getInstance() {
        return InstanceGenUtil.getSingletonInstance(EmployeeRepository.class);
    }

    /** The employee's major credential, or null. */
    public DynamicObject getPercre(long employeeId) {
        List<DynamicObject> rows = Store.query(PERCRE, new QFilter[]{new QFilter("employee", "=", employeeId),
                new QFilter("ismajor", "=", Boolean.TRUE)}, "id", 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The employee's employment relation, or null. */
    public DynamicObject getEmpentrel(Long employeeId) {
        List<DynamicObject> rows = Store.query(EMPENTREL, new QFilter[]{new QFilter("employee", "=", employeeId)}, "id", 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Every credential of the employee. */
    public DynamicObject[] getAllPercre(Long employeeId) {
        return Store.query(PERCRE, new QFilter[]{new QFilter("employee", "=", employeeId)}, "id", 0)
                .toArray(new DynamicObject[0]);
    }

    /** The major credentials of the employees. */
    public DynamicObject[] getPercres(List<Long> employeeIds) {
        return Store.query(PERCRE, new QFilter[]{new QFilter("employee", "in", employeeIds),
                new QFilter("ismajor", "=", Boolean.TRUE)}, "id", 0).toArray(new DynamicObject[0]);
    }

    /** For every employee asked, whether an employment relation of theirs has ishired set. */
    public static Map<Long, Boolean> empIsHired(List<Long> employeeIds) {
        Map<Long, Boolean> result = new HashMap<>(employeeIds.size());
        employeeIds.forEach(id -> result.put(id, Boolean.FALSE));
        for (DynamicObject rel : Store.query(EMPENTREL, new QFilter[]{new QFilter("employee", "in", employeeIds),
                new QFilter("ishired", "=", Boolean.TRUE)}, null, 0)) {
            result.put(rel.getLong("employee"), Boolean.TRUE);
        }
        return result;
    }
}
