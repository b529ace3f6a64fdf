// Stand-in for the platform's assignment repository: reads primary assignments (hrpi_assignment) from the store.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import standin.Store;

public class AssignmentRepository {

    public static AssignmentRepository getInstance() {
        return InstanceGenUtil.getSingletonInstance(AssignmentRepository.class);
    }

    /** One slot per employee asked, in order: that employee's primary assignment, or null. */
    public DynamicObject[] getPrimaryAssignments(List<Long> employeeIds) {
        DynamicObject[] result = new DynamicObject[employeeIds.size()];
        List<DynamicObject> rows = Store.query("hrpi_assignment", new QFilter[]{new QFilter("employee", "in", employeeIds),
                new QFilter("isprimary", "=", Boolean.TRUE)}, "id", 0);
        for (int i = 0; i < result.length; i++) {
            long employeeId = employeeIds.get(i);
            result[i] = rows.stream().filter(row -> row.getLong("employee") == employeeId).findFirst().orElse(null);
        }
        return result;
    }
}
