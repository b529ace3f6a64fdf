/*
 * Service contract through which this module reaches HRCS functions. It finds the admin
 * organisations the current user may use for an app, entity and permission item, as an F7 result
 * or as plain ids. It adds an activity for a task and consents a task towards a next activity,
 * both reporting through an OperationResult. It also tells whether a target status may be
 * submitted and checks person fields of records, returning tip text keyed by id.
 */
package kd.hr.htm.business.application.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.application.service.impl.HtmToHrcsAppServiceImpl;

/**
 * @Desc HTM调用HRCS的相关数据提供方法
 */
public interface IHtmToHrcsAppService {

    // 获取当前服务实例
    static IHtmToHrcsAppService getInstance() {
        return InstanceGenUtil.getSingletonInstance(HtmToHrcsAppServiceImpl.class);
    }

    /**
     * 获取应用下实体对应当前用户具有权限的行政组织F7集合
     *
     * @param entityNumber 实体编号
     * @param permItemId   权限项ID
     * @param propKey      组织属性标识
     * @return 具有应用下实体对应权限的用户的行政组织F7集合
     */
    AuthorizedOrgResult getAuthorizedAdminOrgsF7(String entityNumber, String permItemId, String propKey);

    /**
     * 获取应用下实体对应当前用户具有权限的行政组织F7 id集合
     *
     * @param entityNumber 实体编号
     * @param permItemId   权限项ID
     * @param propKey      组织属性标识
     * @return 具有应用下实体对应权限的用户的行政组织id集合
     */
    List<Long> getAuthorizedAdminOrgsF7Ids(String entityNumber, String permItemId, String propKey);

    /**
     * 新增活动处理
     * @param activityinsObj 活动实例
     * @param userId 新增的执行人id
     */
    OperationResult activityAddHandler(DynamicObject activityinsObj, Long userId);

    /**
     * 同意任务
     * @param activityTaskId 活动任务id
     * @param userId 当前用户id
     * @param auditMessage 审批意见
     */
    OperationResult consentTask(Long activityTaskId, Long userId, String auditMessage);

    /**
     * 判断状态是否能够提交
     * @param toStatus 目标状态
     * @return 结果
     */
    boolean canSubmitStatus(String toStatus);

    /**
     * 根据人员字段校验并返回提示
     * @param bills 传入单据数据源
     * @param fieldNames 要校验的字段标识
     * @return 校验结果
     */
    Map<Long, String> checkAndTipByPersonFields(List<DynamicObject> bills, List<String> fieldNames);
}
