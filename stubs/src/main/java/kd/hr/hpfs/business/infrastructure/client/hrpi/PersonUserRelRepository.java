// Stand-in for the platform's person-user relation repository: maps employees and users through hrpi_personuserrel rows in the store.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class PersonUserRelRepository {

    private static final String PERSON_USER_REL = "hrpi_personuserrel";

    /** Every user asked, with the employees related to it (an empty list when none). */
    public static Map<Long, List<Long>> bosUser2Employee(List<Long> userIds) {
        Map<Long, List<Long>> result = new HashMap<>(userIds.size());
        userIds.forEach(id -> result.put(id, new ArrayList<>()));
        for (DynamicObject rel : Store.query(PERSON_USER_REL, new QFilter[]{new QFilter("user", "in", userIds)}, "id", 0)) {
            result.get(rel.getLong("user")).add(rel.getLong("employee"));
        }
        return result;
    }

    /** The employees asked that have users, with those users. */
    public static Map<Long, List<Long>> employee2BosUser(List<Long> employeeIds) {
        Map<Long, List<Long>> result = new HashMap<>(employeeIds.size());
        for (DynamicObject rel : Store.query(PERSON_USER_REL, new QFilter[]{new QFilter("employee", "in", employeeIds)}, "id", 0)) {
            result.computeIfAbsent(rel.getLong("employee"), k -> new ArrayList<>()).add(rel.getLong("user"));
        }
        return result;
    }
}
