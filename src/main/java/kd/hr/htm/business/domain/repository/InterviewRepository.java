/*
 * Data access for interview tasks in htm_interviewhandle, built like the handover repository: one
 * static instance and helper, pass-through save, update and query methods, and filters on the quit
 * application and the activity instance's task status. Callers use it to list a handler's
 * interviews, to check whether other interviews of an application are still open and to list
 * interviews for display by status.
 */
package kd.hr.htm.business.domain.repository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.htm.common.enums.ActivityStatusBaseEnum;
import kd.sdk.hr.htm.common.enums.ActivityStatusEnum;

/**
 * @ClassName InterviewRepository
 * @Description 面谈任务DAO
 */
public class InterviewRepository {
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("htm_interviewhandle");
    private static final InterviewRepository INTERVIEW_REPOSITORY = new InterviewRepository();

    public static InterviewRepository getInstance() {
        return INTERVIEW_REPOSITORY;
    }

    /**
     * Task statuses still regarded as open: to assign, processing and suspended.
     */
    private static final String[] PROCESS_STATUS = {ActivityStatusBaseEnum.TOASSIGN.getValue(),
            ActivityStatusBaseEnum.PROCESSING.getValue(), ActivityStatusBaseEnum.SUSPENDED.getValue()};

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return SERVICE_HELPER.queryOne(fields, filters);
    }

    public DynamicObject queryOne(String fields, Object id) {
        return SERVICE_HELPER.queryOne(fields, id);
    }

    /**
     * Returns the given interviews whose activity instance is in the given task status. For a
     * non-manager the activity instance must also be in activityInsIds, while a rule manager sees
     * them whoever handles them. isManager must not be null because it is unboxed.
     */
    public DynamicObject[] query(String fields, List<Long> ids, List<Long> activityInsIds, String status, Boolean isManager) {
        // 规则管理员 不管处理人是谁
        QFilter idFilter = new QFilter("id", "in", ids);
        idFilter.and(new QFilter("activityins.taskstatus", "=", status));
        if (!isManager) {
            idFilter.and("activityins", "in", activityInsIds);
        }
        QFilter[] idFilterArray = {idFilter};
        return SERVICE_HELPER.query(fields, idFilterArray);
    }

    public DynamicObject[] query(String fields, List<Long> ids) {
        // 规则管理员 不管处理人是谁
        QFilter idFilter = new QFilter("id", "in", ids);
        QFilter[] idFilterArray = {idFilter};
        return SERVICE_HELPER.query(fields, idFilterArray);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return SERVICE_HELPER.query(fields, filters);
    }


    /**
     * 判断是否存在正在预办理且不是自身状态的面谈任务
     */
    public boolean isAllFinished(Long applyId, Long id) {
        // Unlike the handover repository, openness here is read from the activity instance's task
        // status rather than from a status field on the record. The result is true when no other
        // interview of the application is still open.
        int length = SERVICE_HELPER.query(
                new QFilter[]{new QFilter("quitapply", "=", applyId)
                        .and(new QFilter("activityins.taskstatus", "in", PROCESS_STATUS)
                                .and(new QFilter("id", "!=", id)))

                }).length;
        return length == 0;
    }

    /**
     * Queries pending interviews of several applications by interviewstatus, except the given id.
     * It counts them per application and maps each given application id to whether its count is
     * zero.
     */
    public Map<Long, Boolean> getAllFinishedMap(List<Long> applyIds, Long id) {
        DynamicObject[] interviewDys = SERVICE_HELPER.query(
                new QFilter[]{new QFilter("quitapply", "in", applyIds)
                        .and(new QFilter("interviewstatus", "=", ActivityStatusEnum.PENDING.getStatus())
                                .and(new QFilter("id", "!=", id)))

                });
        Map<Long, Long> idCountMap = Arrays.stream(interviewDys).collect(Collectors.groupingBy(
                dy -> dy.getLong("quitapply.id"),
                Collectors.counting()));
        applyIds.forEach(applyId -> idCountMap.putIfAbsent(applyId, 0L));
        Map<Long, Boolean> idAllFinishedMap = new HashMap<>(interviewDys.length);
        idCountMap.forEach((k, v) -> {
            idAllFinishedMap.put(k, v == 0L);
        });
        return idAllFinishedMap;
    }

    /**
     * 判断是否存在正在预办理且不是自身状态的待办任务
     */
    public boolean isFinishedInProcess(Long applyId, Long id) {
        // Same query as isAllFinished, so the results agree for equal arguments.
        int length = SERVICE_HELPER.query(
                new QFilter[]{new QFilter("quitapply", "=", applyId)
                        .and(new QFilter("activityins.taskstatus", "in", PROCESS_STATUS)
                                .and(new QFilter("id", "!=", id)))

                }).length;
        return length == 0;
    }

    public void save(DynamicObject dy) {
        SERVICE_HELPER.saveOne(dy);
    }

    public void save(DynamicObjectCollection dys) {
        SERVICE_HELPER.save(dys);
    }

    public void update(DynamicObject[] dys) {
        SERVICE_HELPER.update(dys);
    }

    public void update(DynamicObject dy) {
        SERVICE_HELPER.updateOne(dy);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 获取对应面谈任务,预设条件面谈任务状态为待预办理
     * 已完成
     * 预办理
     */
    public DynamicObject[] getByStatus(Long quitApplyId, String status) {
        // A non-null status narrows the result to that task status, ordered by modification time.
        // Null returns processing and completed interviews sorted by task status first, then
        // modification time. Unlike the handover query, handler pictures are not loaded here.
        QFilter applyFilter = new QFilter("quitapply", "=", quitApplyId);
        String fields = "id,interviewstatus,activity.name,"
                + "activityins.handlers,finishdate,createtime,triggertime" + ",activityins.taskstatus";
        if (status != null) {
            return SERVICE_HELPER.query(fields,
                    new QFilter[]{applyFilter.and(new QFilter("activityins.taskstatus", "=", status))}, "modifytime asc");
        } else {
            return SERVICE_HELPER.query(fields,
                    new QFilter[]{applyFilter.and(new QFilter("activityins.taskstatus", "in", new String[]{ActivityStatusBaseEnum.PROCESSING.getValue(), ActivityStatusBaseEnum.COMPLETED.getValue()}))}, "activityins.taskstatus asc,modifytime asc");
        }
    }


    public int count(QFilter[] qFilters) {
        // Counts with the entity name given explicitly rather than relying on the helper's own
        // entity.
        return SERVICE_HELPER.count("htm_interviewhandle", qFilters);
    }

    public boolean isExist(QFilter[] qFilter) {
        return SERVICE_HELPER.isExists(qFilter);
    }

}
