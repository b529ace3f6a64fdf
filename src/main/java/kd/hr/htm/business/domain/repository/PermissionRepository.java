/*
 * Checks whether the current user holds one permission item on a page. The item is looked up by
 * its number in perm_permitem, and its id is then passed to PermissionServiceHelper along with the
 * user id, app id and page id. Callers share the single instance returned by getInstance.
 */
package kd.hr.htm.business.domain.repository;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.common.utils.ObjectUtils;

public class PermissionRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("perm_permitem");
    private static final PermissionRepository PERMISSION_REPOSITORY = new PermissionRepository();

    public static PermissionRepository getInstance() {
        return PERMISSION_REPOSITORY;
    }


    /**
     * 检测是否具有特定的页签/按钮的权限
     *
     * @param pageId        页面标识
     * @param operateNumber 权限项编码
     * @param appid         应用编码，为空时使用htm
     * @return true，具有权限，false，没有权限
     */
    public boolean checkOperatePermission(String pageId, String operateNumber, String appid) {

        QFilter permFilter = new QFilter("number", "=", operateNumber);
        DynamicObject permItem = SERVICE_HELPER.queryOne(new QFilter[]{permFilter});

        // invalid permissionItem, no need permission
        if (ObjectUtils.isEmpty(permItem)) {
            // An operation number with no item in perm_permitem has nothing to guard, so access is
            // granted; for example, a number that is not configured returns true without asking
            // the permission service.
            return true;
        }

        // 未指定应用时，权限挂在htm应用上
        appid = HRStringUtils.isEmpty(appid) ? "htm" : appid;

        // real permission validation
        return PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), appid, pageId, permItem.getString("id"));
    }

}
