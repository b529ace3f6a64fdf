/*
 * Looks up business application records by number and checks whether the current user holds a
 * permission item on an entity within the htm application. The check first resolves that
 * application's id, then passes the user, application, entity and item to the platform permission
 * service.
 */
package kd.hr.htm.business.domain.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class HtmPermissionUtil {

    private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";

    private static final HRBaseServiceHelper BOS_DEVPORTAL_BIZAPP_SERVICEHELPER = new HRBaseServiceHelper(BOS_DEVPORTAL_BIZAPP);
    /**
     * 根据应用编号获取应用信息，默认取全部字段
     * @param number 应用编号
     * @param selectProperties 查询的字段，为空时查询全部字段
     * @return {@link DynamicObject} 应用信息
     */
    public static DynamicObject getBizAppInfo(String number, String selectProperties) {
        QFilter filter = new QFilter("number", "=", number);
        // An empty field list loads the whole record. Otherwise queryOne fetches only the listed
        // comma-separated fields, as the permission check does with just id.
        if(HRStringUtils.isEmpty(selectProperties)) {
            return BOS_DEVPORTAL_BIZAPP_SERVICEHELPER.loadDynamicObject(filter);
        }else {
            return BOS_DEVPORTAL_BIZAPP_SERVICEHELPER.queryOne(selectProperties, filter);
        }

    }
    /**
     * 校验当前用户在htm应用下的权限
     * @param entityNum 单据标识
     * @param permItemId 权限项编码
     * @return boolean true,false
     */
    public static boolean checkHtmPermission(String entityNum, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // The application id is looked up again on every call and is never cached.
        String appId = getBizAppInfo("htm", "id").getString("id");
        return PermissionServiceHelper.checkPermission(userId, appId, entityNum, permItemId);
    }

}
