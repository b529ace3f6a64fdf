// Stand-in for the platform's permission helper: answers from the user's perm_userperm rows in the store.
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import standin.Store;

/**
 * A user's permissions are rows of entity "perm_userperm": user (user id), app (app id or number as the
 * caller passes it), entity (entity number), permitem (permission item id), org (id of a permitted org)
 * and allorg (true: every org). One row per permitted org; the org view type is not modelled.
 */
public class PermissionServiceHelper {
    public static final String ENTITY = "perm_userperm";

    public static boolean hasSpecificPerm(long userId, String appId, String entityNumber, String permItemId) {
        return !rows(userId, appId, entityNumber, permItemId).isEmpty();
    }

    public static boolean checkPermission(Long userId, String appId, String entityNumber, String permItemId) {
        return userId != null && hasSpecificPerm(userId, appId, entityNumber, permItemId);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNumber,
        String permItemId) {
        return orgs(rows(userId, appId, entityNumber, permItemId));
    }

    public static HasPermOrgResult getAuthorizedBizOrg(long userId, String orgViewType, String appId, String entityNumber,
        String permItemId) {
        return orgs(rows(userId, appId, entityNumber, permItemId));
    }

    private static List<DynamicObject> rows(long userId, String appId, String entityNumber, String permItemId) {
        return Store.query(ENTITY, new QFilter[] {new QFilter("user", "=", userId), new QFilter("app", "=", appId),
            new QFilter("entity", "=", entityNumber), new QFilter("permitem", "=", permItemId)}, null, 0);
    }

    private static HasPermOrgResult orgs(List<DynamicObject> rows) {
        boolean allOrg = rows.stream().anyMatch(row -> row.getBoolean("allorg"));
        List<Long> orgIds = rows.stream().map(row -> row.getLong("org")).filter(id -> id != 0L).distinct()
            .collect(Collectors.toList());
        return new HasPermOrgResult(allOrg, orgIds);
    }
}
