// Stand-in for the platform's service factory: hands out the stand-in's services by interface.
package kd.bos.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import standin.Store;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(PermissionService.class, (PermissionService) ServiceFactory::dataPermWithOrg);
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }

    /**
     * The data a user may see of an entity: its perm_userperm rows for the app and entity (any permission
     * item). With an allorg row every row of the entity (id is not null); otherwise the rows whose "org"
     * is one of the permitted orgs (none when there are no rows).
     */
    private static QFilter dataPermWithOrg(long userId, String appId, String entityNumber, Map<String, Object> customParams) {
        List<DynamicObject> rows = Store.query(PermissionServiceHelper.ENTITY, new QFilter[] {
            new QFilter("user", "=", userId), new QFilter("app", "=", appId), new QFilter("entity", "=", entityNumber)},
            null, 0);
        if (rows.stream().anyMatch(row -> row.getBoolean("allorg"))) {
            return QFilter.isNotNull("id");
        }
        List<Long> orgIds = rows.stream().map(row -> row.getLong("org")).filter(id -> id != 0L).distinct()
            .collect(Collectors.toList());
        return new QFilter("org", "in", orgIds);
    }
}
