// Stand-in for the platform's permission service: the data-permission filter of a user on an entity.
package kd.bos.permission.api;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface PermissionService {
    QFilter getDataPermWithOrg(long userId, String appId, String entityNumber, Map<String, Object> customParams);
}
