/*
 * This builds the progress view of a quit application's handling: one node for coop handling bills
 * and one for interview bills, each listing its activities with their task statuses.
 * getActivityList loads the application's statuses once and passes them to both builders. A
 * builder returns null when there is nothing to show, so the list holds zero to two nodes, with
 * coop first. Both builders follow the same rules: a terminated application gives a terminated
 * node only if a terminated task exists; all tasks completed gives a finished node with no
 * details; otherwise an unfinished node lists the tasks that are not terminated.
 */
package kd.hr.htm.business.domain.service.impl.handle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.htm.business.domain.repository.CoopHandleRepository;
import kd.hr.htm.business.domain.repository.InterviewRepository;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.handle.IQuitHandleCheckService;
import kd.sdk.hr.htm.common.enums.ActivityStatusBaseEnum;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

public class QuitHandleCheckServiceImpl implements IQuitHandleCheckService {
    private static final String STATUS = "status";

    @Override
    public List<ActivityNode> getActivityList(Long quitApplyId) {
        DynamicObject quitApplyDy = QuitApplyHelper.getInstance()
            .queryOne("quitstatus,billstatus,interviewstatus,activitystatus", quitApplyId);
        ActivityNode coopActivityNode = getCoopActivity(quitApplyId, quitApplyDy);
        ActivityNode interviewActivityNode = getInterviewActivity(quitApplyId, quitApplyDy);
        List<ActivityNode> activityNodeList = new ArrayList<>(3);
        if (coopActivityNode != null) {
            activityNodeList.add(coopActivityNode);
        }
        if (interviewActivityNode != null) {
            activityNodeList.add(interviewActivityNode);
        }
        return activityNodeList;
    }

    private ActivityNode getCoopActivity(Long quitApplyId, DynamicObject quitApplyDy) {
        // Only rows whose activity instance has isabandon equal to "0" are read for this
        // application.
        QFilter noAbandonFilter = new QFilter("activityins.isabandon", "=", "0");
        QFilter applyFilter = new QFilter("quitapply.id", "=", quitApplyId);
        DynamicObject[] coopHandleDys = CoopHandleRepository.getInstance().query("quitapply.id,activityins.taskstatus,activity", new QFilter[] {noAbandonFilter, applyFilter});

        // 离职已终止或单据状态为G
        if (isActivityTermed(quitApplyDy)) {
            // In the terminated case the queried rows are not used. The node appears only if a
            // non-abandoned coop task of this application has the terminated status.
            boolean exist = CoopHandleRepository.getInstance().isExist(
                    new QFilter[] { new QFilter("quitapply", "=", quitApplyId), new QFilter("activityins.taskstatus", "=", ActivityStatusBaseEnum.TERMINATED.getValue()), noAbandonFilter });
            return exist
                ? new ActivityNode("coop", ResManager.loadKDString("离职协作", "QuitHandleCheckServiceImpl_0", "hr-htm-business"), true,
                false, null)
                : null;
        }

        // The flag starts true, so an empty result would pass. The length check below stops an
        // application without coop rows from showing as finished; it falls through to the empty
        // list and returns null.
        boolean isAllFinish = true;
        for (DynamicObject dy : coopHandleDys) {
            if (!ActivityStatusBaseEnum.COMPLETED.getValue().equals(dy.getString("activityins.taskstatus"))) {
                isAllFinish = false;
                break;
            }
        }
        // 所有进程已完成，不做展示直接返回已完成
        if (isAllFinish && coopHandleDys.length > 0) {
            return new ActivityNode("coop", ResManager.loadKDString("离职协作", "QuitHandleCheckServiceImpl_0", "hr-htm-business"), false,
                true, null);
        }

        // 剔除掉已终止的进程
        List<DynamicObject> coopHandleDyList = Arrays.stream(coopHandleDys)
            .filter(dy -> !ActivityStatusBaseEnum.TERMINATED.getValue().equals(dy.getString("activityins.taskstatus")))
            .collect(Collectors.toList());
        // Every remaining row was terminated, so no coop node is shown.
        if (coopHandleDyList.size() == 0) {
            return null;
        }

        List<Map<String, Object>> coopHandleList = new ArrayList<>(coopHandleDyList.size());
        // Each map carries name (when present), number and status, and ActivityNode reads the
        // status key to count pending tasks.
        for (DynamicObject coopHandleDy : coopHandleDyList) {
            String activityStatus = coopHandleDy.getString("activityins.taskstatus");
            Map<String, Object> coopHandleMap = new HashMap<>(16);
            setNameAndNumber(coopHandleDy, coopHandleMap);
            coopHandleMap.put(STATUS, activityStatus);
            coopHandleList.add(coopHandleMap);
        }
        return new ActivityNode("coop", ResManager.loadKDString("离职协作", "QuitHandleCheckServiceImpl_0", "hr-htm-business"), false,
            false, coopHandleList);
    }

    private ActivityNode getInterviewActivity(Long quitApplyId, DynamicObject quitApplyDy) {
        QFilter noAbandonFilter = new QFilter("activityins.isabandon", "=", "0");
        QFilter applyFilter = new QFilter("quitapply.id", "=", quitApplyId);
        DynamicObject[] interviewDys = InterviewRepository.getInstance().query("quitapply.id,activityins.taskstatus,activity", new QFilter[] {noAbandonFilter, applyFilter});
        // 离职已终止或单据状态为G
        if (isActivityTermed(quitApplyDy)) {
            // As in the coop check, only a non-abandoned interview task with the terminated status
            // produces the node.
            boolean exist = InterviewRepository.getInstance().isExist(new QFilter[] {new QFilter("quitapply", "=", quitApplyId), new QFilter("activityins.taskstatus", "=", ActivityStatusBaseEnum.TERMINATED.getValue()), noAbandonFilter});
            return exist
                ? new ActivityNode("interview",
                ResManager.loadKDString("离职访谈", "QuitHandleCheckServiceImpl_1", "hr-htm-business"), true,
                false, null)
                : null;
        }
        // 所有进程已完成，不做展示直接返回已完成
        boolean isAllFinish = true;
        for (DynamicObject dy : interviewDys) {
            if (!ActivityStatusBaseEnum.COMPLETED.getValue().equals(dy.getString("activityins.taskstatus"))) {
                isAllFinish = false;
                break;
            }
        }
        // The length check keeps an application with no interview rows from being reported as
        // finished.
        if (isAllFinish && interviewDys.length > 0) {
            return new ActivityNode("interview", ResManager.loadKDString("离职访谈", "QuitHandleCheckServiceImpl_1", "hr-htm-business"),
                false, true, null);
        }

        // 剔除掉已终止的进程
        List<DynamicObject> interviewDyList = Arrays.stream(interviewDys)
            .filter(dy -> !ActivityStatusBaseEnum.TERMINATED.getValue().equals(dy.getString("activityins.taskstatus")))
            .collect(Collectors.toList());
        // No node is shown when every interview task was terminated.
        if (interviewDyList.size() == 0) {
            return null;
        }

        List<Map<String, Object>> interviewList = new ArrayList<>(interviewDyList.size());
        // Builds the same name, number and status entries as the coop branch.
        for (DynamicObject interviewDy : interviewDyList) {
            String activityStatus = interviewDy.getString("activityins.taskstatus");
            Map<String, Object> interviewMap = new HashMap<>(16);
            setNameAndNumber(interviewDy, interviewMap);
            interviewMap.put(STATUS, activityStatus);
            interviewList.add(interviewMap);
        }
        return new ActivityNode("interview",
            ResManager.loadKDString("离职访谈", "QuitHandleCheckServiceImpl_1", "hr-htm-business"), false, false,
            interviewList);
    }

    private void setNameAndNumber(DynamicObject activityDy, Map<String, Object> activityMap) {
        // The name is set only when the localized name is non-null, while number is always put,
        // possibly as null.
        if (activityDy.getLocaleString("activity.name") != null) {
            activityMap.put("name", activityDy.getLocaleString("activity.name").toString());
        }
        activityMap.put("number", activityDy.getString("activity.number"));
    }

    // 离职状态为已终止 || 单据状态为G
    private boolean isActivityTermed(DynamicObject quitApplyDy) {
        String quitStatus = quitApplyDy.getString("quitstatus");
        String billStatus = quitApplyDy.getString("billstatus");
        return QuitStatusEnum.TERMINATED.getStatus().equals(quitStatus) || "G".equals(billStatus);
    }
}
