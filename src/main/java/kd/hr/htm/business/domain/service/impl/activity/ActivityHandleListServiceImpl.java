/*
 * Validates and exports batches of resignation activity instances that a handler wants to reject
 * or transfer. multValidate checks each row and records a failure message under the row's array
 * index. initExportData reads that same index-keyed log to mark each row as allowed or not.
 * initCommitConfirmExcelHead builds columns whose keys match the keys of those row maps. The
 * status field name comes from the caller, and the operate string decides the expected status and
 * the wording of messages and headers.
 */
package kd.hr.htm.business.domain.service.impl.activity;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.htm.business.application.service.IHtmToHrcsAppService;
import kd.hr.htm.business.domain.service.activity.IActivityHandleListService;
import kd.sdk.hr.htm.common.enums.ActivityOperateEnum;
import kd.sdk.hr.htm.common.enums.ActivityStatusBaseEnum;
import kd.sdk.hr.htm.common.enums.ActivityStatusEnum;
import kd.sdk.hr.htm.common.enums.MultSelectValidateResultEnum;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * <p>
 * 活动实例列表服务接口实现
 */
public class ActivityHandleListServiceImpl implements IActivityHandleListService {

    /**
     * For each row the checks run in priority order and stop at the first failure: wrong status
     * for the operation, then a terminated resignation, then, for transfers only, a task status
     * that canSubmitStatus refuses. The returned string is the overall verdict, and the map holds
     * the messages by row index.
     */
    @Override
    public Tuple<String, Map<Integer, String>> multValidate(DynamicObject[] activityIns, String operate, String status) {
        // These three are flags, not counts: each becomes 1 once any row fails that kind of check,
        // so their sum is the number of distinct failure kinds seen.
        int statusFailed = 0;
        int quitStatusFailed = 0;
        int taskStatusFailed = 0;
        boolean isAllSuccess = true;
        Map<Integer, String> errorlog = Maps.newHashMapWithExpectedSize(activityIns.length);
        // Reject expects the completed status, and every other operate, transfer included, expects
        // processing; operate must be non-null because equals is called on it.
        String operateStatus = operate.equals(ActivityOperateEnum.REJECT.getOperate())
                ? ActivityStatusBaseEnum.COMPLETED.getValue() : ActivityStatusBaseEnum.PROCESSING.getValue();
        for (int i = 0; i < activityIns.length; i++) {
            if (!operateStatus.equals(activityIns[i].getString(status))) {
                statusFailed = 1;
                errorlog.put(i, getFailMsgByOperate(status,operate));
                isAllSuccess = false;
            } else if (QuitStatusEnum.TERMINATED.getStatus().equals(activityIns[i].getString("quitapply.quitstatus"))) {
                quitStatusFailed = 1;
                errorlog.put(i,getFailMsgByOperate("quitapply.quitstatus", operate));
                isAllSuccess = false;
            } else if (isTransfer(operate)) {
                // Reached only for transfers whose row passed both earlier checks, so the
                // task-status message is recorded only when no other message exists for that row.
                String taskstatus = activityIns[i].getString("activityins.taskstatus");
				// 完成的任务是否可以转交
				if (!IHtmToHrcsAppService.getInstance().canSubmitStatus(taskstatus)) {
					taskStatusFailed = 1;
					errorlog.putIfAbsent(i,
							ResManager.loadKDString("完成的活动被驳回后不允许转交。",
							"ActivityHandleListServiceImpl_15", "hr-htm-business"));
					isAllSuccess = false;
				}
			}
        }
        MultSelectValidateResultEnum result;
        // Worked example: with three rows where row 0 has the wrong status and row 2 is
        // terminated, the flags sum to 2 and the result is PARTFAIL. If every failing row failed
        // the same check, the sum is 1 and the result is ALLSAMEFAIL, even when other rows passed.
        if (isAllSuccess) {
            result = MultSelectValidateResultEnum.SUCCESS;
        } else if (statusFailed+quitStatusFailed+taskStatusFailed == 1) {
            result = MultSelectValidateResultEnum.ALLSAMEFAIL;
        } else {
            result = MultSelectValidateResultEnum.PARTFAIL;
        }
        return Tuple.create(result.getResult(), errorlog);
    }

    /**
     * Produces one row map per instance in array order, so row i lines up with errorlog key i from
     * multValidate. A non-null entry marks the row with the localized no label and copies the
     * message into reason. Rows without an entry get the yes label and no reason key.
     */
    @Override
    public List<Map<String, Object>> initExportData(DynamicObject[] activityIns, Map<Integer, String> errorlog, String status ) {
        List<Map<String, Object>> exportDataList = Lists.newArrayListWithExpectedSize(activityIns.length);
        for (int i = 0; i < activityIns.length; i++) {
            DynamicObject dy = activityIns[i];
            Map<String, Object> exportData = Maps.newHashMapWithExpectedSize(16);
            exportData.put("id", dy.getLong("id"));
            exportData.put("name", dy.getString("quitapply.bb_em_tid.name"));
            exportData.put("quitapply.bb_em_tid.empnumber", dy.getString("quitapply.bb_em_tid.empnumber"));
            exportData.put("quitapply.contractenddate", dy.getDate("quitapply.contractenddate"));
            exportData.put("activity.name", dy.getString("activity.name"));
            // Both status codes are turned into display values through the enums' STATUS_CACHE
            // lookup, so the stored code must be one that the cache knows.
            exportData.put("quitapply.quitstatus", QuitStatusEnum.STATUS_CACHE.get(dy.getString("quitapply.quitstatus")).getValue());
            exportData.put(status, ActivityStatusEnum.STATUS_CACHE.get(dy.getString(status)).getValue());
            if (errorlog.get(i) != null) {
                exportData.put("islegal", ResManager.loadKDString("否", "ActivityHandleListServiceImpl_0", "hr-htm-business"));
                exportData.put("reason", errorlog.get(i));
            } else {
                exportData.put("islegal", ResManager.loadKDString("是", "ActivityHandleListServiceImpl_1", "hr-htm-business"));
            }
            exportDataList.add(exportData);
        }
        return exportDataList;
    }

    /**
     * Fixed employee and activity columns come first, then the caller's status column titled
     * statusName, then the verdict and reason columns. Reject gets reject wording, and any other
     * operate gets the transfer wording.
     */
    @Override
    public List<HRExportHeadObject> initCommitConfirmExcelHead(String operate,String status, String statusName) {
        List<HRExportHeadObject> headobjlist = new ArrayList<>();
        headobjlist.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "ActivityHandleListServiceImpl_2", "hr-htm-business")));
        headobjlist.add(new HRExportHeadObject("quitapply.bb_em_tid.empnumber", ResManager.loadKDString("员工编号", "ActivityHandleListServiceImpl_3", "hr-htm-business")));
        headobjlist.add(new HRExportHeadObject("quitapply.contractenddate", ResManager.loadKDString("离职日期", "ActivityHandleListServiceImpl_4", "hr-htm-business")));
        headobjlist.add(new HRExportHeadObject("activity.name", ResManager.loadKDString("活动名称", "ActivityHandleListServiceImpl_5", "hr-htm-business")));
        headobjlist.add(new HRExportHeadObject("quitapply.quitstatus", ResManager.loadKDString("离职状态", "ActivityHandleListServiceImpl_6", "hr-htm-business")));
        headobjlist.add(new HRExportHeadObject(status, statusName));
        // 是否可驳回或转交
        String islegal;
        // 不可驳回或转交原因
        String reason;
        if (isReject(operate)) {
            islegal = ResManager.loadKDString("是否可驳回", "ActivityHandleListServiceImpl_7", "hr-htm-business");
            reason = ResManager.loadKDString("不可驳回原因", "ActivityHandleListServiceImpl_8", "hr-htm-business");
        } else {
            islegal = ResManager.loadKDString("是否可转交", "ActivityHandleListServiceImpl_9", "hr-htm-business");
            reason = ResManager.loadKDString("不可转交原因", "ActivityHandleListServiceImpl_10", "hr-htm-business");
        }
        headobjlist.add(new HRExportHeadObject("islegal", islegal));
        headobjlist.add(new HRExportHeadObject("reason",reason));
        return headobjlist;
    }

    /**
     * The comparison starts from the constant, so a null operate yields false here and in
     * isReject.
     */
    @Override
    public boolean isTransfer(String operate) {
        return ActivityOperateEnum.TRANSFER.getOperate().equals(operate);
    }

    @Override
    public boolean isReject(String operate) {
        return ActivityOperateEnum.REJECT.getOperate().equals(operate);
    }

    /**
     * Picks the message by field name and operate; a field name other than the two checked below
     * returns the empty string set here.
     */
    private String getFailMsgByOperate(String field, String operate) {
        String failReaseon = "";
        // multValidate passes its status argument as field, so this branch applies when the
        // caller's status column is the task status.
        if ("activityins.taskstatus".equals(field)) {
            if (isReject(operate)) {
                failReaseon = ResManager.loadKDString("只可驳回处理状态为“已完成”的活动任务。",
                        "ActivityHandleListServiceImpl_11", "hr-htm-business");
            } else {
                failReaseon = ResManager.loadKDString("只可转交处理状态为“待处理”的活动任务。",
                        "ActivityHandleListServiceImpl_12", "hr-htm-business");
            }
        }
        if ("quitapply.quitstatus".equals(field)) {
            if (isReject(operate)) {
                failReaseon = ResManager.loadKDString("若离职人员的活动任务已终止，则无法驳回。",
                        "ActivityHandleListServiceImpl_13", "hr-htm-business");
            } else {
                failReaseon = ResManager.loadKDString("离职人员的活动任务若已终止，则无法转交。",
                        "ActivityHandleListServiceImpl_14", "hr-htm-business");
            }
        }
        return failReaseon;
    }
}
