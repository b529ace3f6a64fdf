// Stand-in for the platform's assignment-relation repository: reads the employees' unended hrpi_empposorgrel rows from the store.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Store;

public class EmpposorgrelRepository {

    /** The employees' current relations: those whose enddate is empty or not before today. */
    public static DynamicObject[] getAllCurrEmpExpByEmpIds(String selectFields, List<?> employeeIds) {
        Date today = new Date();
        return Store.query("hrpi_empposorgrel", new QFilter[]{new QFilter("employee", "in", employeeIds)}, "id", 0)
                .stream().filter(rel -> !HRDateTimeUtils.dayBefore(rel.getDate("enddate"), today))
                .toArray(DynamicObject[]::new);
    }
}
