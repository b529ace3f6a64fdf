/*
 * Declares the list-page side of batch activity handling. It validates a set of activities for one
 * operation, turns them into export rows, and builds the header of the commit-confirmation sheet.
 * It also tells transfer and reject operations apart from the others. The message map that
 * multValidate returns has the same Map<Integer, String> shape that initExportData takes as
 * valueMap.
 */
package kd.hr.htm.business.domain.service.activity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.activity.ActivityHandleListServiceImpl;

/**
 * 活动批量处理列表服务
 */
public interface IActivityHandleListService {
    /**
     * 单例模式获取方法
     *
     * @return 活动批量处理列表服务实例
     */
    static IActivityHandleListService getInstance() {
        // Every call returns the instance that InstanceGenUtil holds for
        // ActivityHandleListServiceImpl, so all callers share one implementation object.
        return InstanceGenUtil.getSingletonInstance(ActivityHandleListServiceImpl.class);
    }

    /**
     * 多操作校验
     *
     * @param activityIns 活动
     * @param operate     操作编码
     * @param status      状态字段标识
     * @return 多操作校验结果
     */
    Tuple<String, Map<Integer, String>> multValidate(DynamicObject[] activityIns, String operate, String status);

    /**
     * 初始化导出数据
     *
     * @param activityIns 活动实体
     * @param errorlog    行号与失败原因
     * @param status      状态字段标识
     * @return 初始化导出结果
     */
    List<Map<String, Object>> initExportData(DynamicObject[] activityIns, Map<Integer, String> errorlog, String status);

    /**
     * 构建批量操作提交确认excel头
     *
     * @param operate    操作编码
     * @param status     状态字段标识
     * @param statusName 状态列标题
     * @return 批量操作提交确认excel头
     */
    List<HRExportHeadObject> initCommitConfirmExcelHead(String operate, String status, String statusName);

    /**
     * 是否是转交
     *
     * @param opNumber 操作编码
     * @return 是否是转交
     */
    boolean isTransfer(String opNumber);

    /**
     * 是否是驳回
     *
     * @param opNumber 操作编码
     * @return 是否是驳回
     */
    boolean isReject(String opNumber);

}
