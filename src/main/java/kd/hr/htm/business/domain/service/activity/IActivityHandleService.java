/*
 * Declares the service behind single and batch handling of activities. It covers permission and
 * handler/status checks before an operation; the transfer, assign and reject actions; loading and
 * updating activity records; handler-name formatting; status refresh; reminders; and result
 * export. Batches travel as a Tuple of loaded records and a List<Long> of ids: getActivityIns
 * produces it, and the deal methods and result builders consume it. The checks return a Boolean
 * with a message, and the deal methods return a Boolean with an id-to-reason map, which
 * buildOperateResultMap and initOperateResutlExportData take as failIds.
 */
package kd.hr.htm.business.domain.service.activity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.activity.ActivityHandleServiceImpl;
import kd.hr.htm.common.bean.dto.ActivityBean;
import kd.sdk.hr.htm.common.enums.ActivityTypeEnum;

/**
 * 活动处理服务
 */
public interface IActivityHandleService {


    /**
     * 单例模式获取对象
     *
     * @return 获取活动处理服务对象实例
     */
    static IActivityHandleService getInstance() {
        // Every call returns the instance that InstanceGenUtil holds for
        // ActivityHandleServiceImpl, so all callers share one implementation object and whatever
        // state it keeps.
        return InstanceGenUtil.getSingletonInstance(ActivityHandleServiceImpl.class);
    }

    /**
     * 批量操作活动实体类型权限
     *
     * @return 权限
     */
    Map<String, String> getPermissions();

    /**
     * 获取操作名称
     *
     * @param opNumber 操作编码
     * @return 操作名称
     */
    String getOpName(String opNumber);

    /**
     * 检查权限
     *
     * @param activityType 离职活动类型
     * @param isManager 是否管理员（列表页）
     * @param operateKey 操作编码
     * @param pagePerm 权限校验的页面标识
     * @return 检查权限结果
     */
    Tuple<Boolean, String> checkPermission(String activityType, boolean isManager, String operateKey, String pagePerm);

    /**
     * 检查处理人和离职单状态
     *
     * @param activityType 离职活动类型
     * @param operateKey 操作编码
     * @param isManager 是否管理员（列表页）
     * @param id 活动单据ID
     * @return 检查处理人和离职单状态结果
     */
    Tuple<Boolean, String> checkHandlerAndStatus(String activityType, String operateKey, boolean isManager, Long id);


    /**
     * 检查处理人和离职单状态
     *
     * @param activityType 离职活动类型
     * @param operateKey 操作编码
     * @param isManager 是否管理员（列表页）
     * @param ids 活动单据ID集合
     * @return 检查处理人和离职单状态结果
     */
    Tuple<Boolean, String> checkHandlerAndStatus(String activityType, String operateKey, boolean isManager, List<Long> ids);

    /**
     * 操作前检查
     *
     * @param operateKey 操作编码
     * @param isManager 是否管理员（列表页）
     * @param id 活动单据ID
     * @param activityType 离职活动类型
     * @return 检查结果
     */
    Tuple<Boolean, String> checkBeforeDoOp(String operateKey, boolean isManager, Long id, String activityType);

    /**
     * 对话框操作前检查
     *
     * @param activityType 离职活动类型
     * @param operateKey 操作编码
     * @param isManager 是否管理员（列表页）
     * @param customParams 页面自定义参数
     * @return 对话框操作前检查结果
     */
    Tuple<Boolean, String> checkDialogBeforeDoOp(String activityType, String operateKey, boolean isManager, Map<String, Object> customParams);

    /**
     * 处理转交
     *
     * @param type 离职活动类型
     * @param handles 活动
     * @param handler 转交人
     * @param description 备注
     * @return 转交处理结果
     */
    Tuple<Boolean, Map<Long, String>> dealTransfer(String type, Tuple<DynamicObject[], List<Long>> handles, DynamicObject handler, String description);

    /**
     * 分配处理
     *
     * @param type 离职活动类型
     * @param handles 活动
     * @param handlers 分配人员
     * @param description 备注
     * @return 分配结果
     */
    Tuple<Boolean, Map<Long, String>> dealAssign(String type, Tuple<DynamicObject[], List<Long>> handles, DynamicObjectCollection handlers, String description);

    /**
     * 处理驳回
     *
     * @param type 离职活动类型
     * @param handles 活动
     * @param description 备注
     * @return 处理结果
     */
    Tuple<Boolean, Map<Long, String>> dealReject(String type, Tuple<DynamicObject[], List<Long>> handles, String description);


    /**
     * 获取活动实体
     *
     * @param type 离职活动类型
     * @param selectFields 查询字段
     * @param ids 活动单据ID集合
     * @return 活动实体
     */
    Tuple<DynamicObject[], List<Long>> getActivityIns(String type, String selectFields, List<Long> ids);


    /**
     * 更新
     *
     * @param type 离职活动类型
     * @param dys 活动
     */
    void update(String type, DynamicObject[] dys);

    /**
     * 获取处理人
     *
     * @param activity 活动
     * @return 处理人名称
     */
    String getHandlerNames(DynamicObject activity);

    /**
     * 带分隔符的活动处理人名称
     *
     * @param activity  活动
     * @param separator 分隔符
     * @return 带分隔符的活动处理人名称
     */
    String getHandlerNames(DynamicObject activity, String separator);


    /**
     * 获取全部处理人
     *
     * @param activityHandlers 活动处理人
     * @return 处理人名称
     */
    String getAllHandlers(DynamicObjectCollection activityHandlers);


    /**
     * 处理活动状态
     *
     * @param quitApplyId 离职申请ID
     */
    void handleActivityStatus(Long quitApplyId);


    /**
     * 批量处理活动状态
     *
     * @param quitApplyIds 离职申请ID集合
     */
    void batchHandleActivityStatus(List<Long> quitApplyIds);


    /**
     * 按状态获取活动
     *
     * @param quitApplyId 离职申请ID
     * @param status 状态
     * @return 活动及相关信息
     */
    Tuple<List<ActivityBean>, Map<String, String>> getActivitiesByStatus(Long quitApplyId, String status);


    /**
     * 提醒消息模板
     *
     * @param activityType 活动类型
     * @return 提醒消息模板
     */
    String getRemindMessageTemplate(ActivityTypeEnum activityType);

    /**
     * 提醒
     *
     * @param activityType 活动类型
     * @param activity     活动实体
     */
    void remind(ActivityTypeEnum activityType, DynamicObject activity);

    /**
     * 构建链接
     *
     * @param activity 活动实体
     * @return 构建链接
     */
    String buildUrl(DynamicObject activity);

    /**
     * 获取操作结果
     *
     * @param activities 活动
     * @param successIds 成功ID
     * @param failIds    失败ID，和失败原因
     * @return 获取操作结果
     */
    Map<String, Object> buildOperateResultMap(Tuple<DynamicObject[], List<Long>> activities, List<Long> successIds, Map<Long, String> failIds);

    /**
     * 初始化操作结果excel头
     *
     * @return 初始化操作结果excel头
     */
    List<HRExportHeadObject> initOperateResultExcelHead();

    /**
     * 初始化操作结果数据
     *
     * @param activities 活动
     * @param failIds    失败ID，和失败原因
     * @return 初始化操作结果数据
     */
    List<Map<String, Object>> initOperateResutlExportData(Tuple<DynamicObject[], List<Long>> activities, Map<Long, String> failIds);

}
