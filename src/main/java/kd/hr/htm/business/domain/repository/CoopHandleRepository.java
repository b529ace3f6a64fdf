/*
 * Data access for handover tasks in htm_coophandle, shared through one static instance and helper.
 * Most methods forward to the helper. The rest build filters on the quit application, the linked
 * activity instance's task status and the handler. Callers use them to list a user's tasks, to
 * check whether other tasks of the same application are still open and to list tasks for display
 * by status.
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
 * @ClassName CoopHandleRepository
 * @Description 交接任务DAO
 */
public class CoopHandleRepository {
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("htm_coophandle");
    private static final CoopHandleRepository COOP_HANDLE_REPOSITORY = new CoopHandleRepository();

    public static CoopHandleRepository getInstance() {
        return COOP_HANDLE_REPOSITORY;
    }

    /**
     * Statuses counted as still open: to assign, processing and suspended; isAllFinished and
     * isFinishedInProcess treat any other coopstatus as done.
     */
    private static final String[] PROCESS_STATUS = {ActivityStatusBaseEnum.TOASSIGN.getValue(),
            ActivityStatusBaseEnum.PROCESSING.getValue(), ActivityStatusBaseEnum.SUSPENDED.getValue()};

    public DynamicObject queryOne(String fields, Object id) {
        return SERVICE_HELPER.queryOne(fields, id);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return SERVICE_HELPER.queryOne(fields, filters);
    }

    /**
     * Returns the given tasks whose activity instance has the given task status. For a non-manager
     * the activity instance must also be in activityInsIds, while a rule manager sees the tasks
     * whoever handles them. isManager is unboxed, so it must not be null.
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

    public DynamicObject[] query(String fields, QFilter[] filters,String orderBy) {
        return SERVICE_HELPER.query(fields, filters,orderBy);
    }

    public void update(DynamicObject[] dys) {
        SERVICE_HELPER.update(dys);
    }

    public void updateOne(DynamicObject dy) {
        SERVICE_HELPER.updateOne(dy);
    }

    public void save(DynamicObject dy) {
        SERVICE_HELPER.saveOne(dy);
    }

    public void save(DynamicObjectCollection dys) {
        SERVICE_HELPER.save(dys);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 判断是否存在正在预办理且不是自身状态的交接任务
     */
    public boolean isAllFinished(Long applyId, Long id) {
        // Counts tasks of the same quit application whose coopstatus is still open, leaving out
        // the task with the given id. The result is true when none remain; for example, the last
        // open task of an application checking itself sees zero rows.
        int length = SERVICE_HELPER.query(
                new QFilter[]{new QFilter("quitapply", "=", applyId)
                        .and(new QFilter("coopstatus", "in", PROCESS_STATUS)
                                .and(new QFilter("id", "!=", id)))

                }).length;
        return length == 0;
    }

    /**
     * Queries pending tasks of several applications except the given id, counts them per
     * application and maps each given application id to whether its count is zero.
     */
    public Map<Long, Boolean> getAllFinishedMap(List<Long> applyIds, Long id) {
        DynamicObject[] coopDys = SERVICE_HELPER.query(
                new QFilter[]{new QFilter("quitapply", "in", applyIds)
                        .and(new QFilter("coopstatus", "=", ActivityStatusEnum.PENDING.getStatus())
                                .and(new QFilter("id", "!=", id)))

                });
        Map<Long, Long> idCountMap = Arrays.stream(coopDys).collect(Collectors.groupingBy(
                dy -> dy.getLong("quitapply.id"),
                Collectors.counting()));
        applyIds.forEach(applyId -> idCountMap.putIfAbsent(applyId, 0L));
        Map<Long, Boolean> idAllFinishedMap = new HashMap<>(coopDys.length);
        idCountMap.forEach((k, v) -> {
            idAllFinishedMap.put(k, v == 0L);
        });
        return idAllFinishedMap;
    }

    /**
     * 判断是否存在正在预办理且不是自身状态的待办任务
     */
    public boolean isFinishedInProcess(Long applyId, Long id) {
        // Runs the same open-status query as isAllFinished, so both give the same answer for the
        // same arguments.
        int length = SERVICE_HELPER.query(
                new QFilter[]{new QFilter("quitapply", "=", applyId)
                        .and(new QFilter("coopstatus", "in", PROCESS_STATUS)
                                .and(new QFilter("id", "!=", id)))

                }).length;
        return length == 0;
    }

    /**
     * 获取对应交接任务,预设条件交接单状态为待预办理
     * 已完成
     * 预办理
     */
    public DynamicObject[] getByStatus(Long quitApplyId, String status) {
        // With a status, returns the application's tasks in that task status ordered by
        // modification time. With null, it returns processing and completed tasks, sorted by task
        // status and then by modification time.
        QFilter applyFilter = new QFilter("quitapply", "=", quitApplyId);
        String fields = "id,coopstatus,activity.name,"
                + "activityins.handlers,finishdate,createtime,triggertime,activityins.handlers.picturefield"
                + ",activityins.taskstatus";
        if (status != null) {
            return SERVICE_HELPER.query(fields,
                    new QFilter[]{applyFilter.and(new QFilter("activityins.taskstatus", "=", status))}, "modifytime asc");
        } else {
            return SERVICE_HELPER.query(fields,
                    new QFilter[]{applyFilter.and(new QFilter("activityins.taskstatus", "in", new String[]{ActivityStatusBaseEnum.PROCESSING.getValue(), ActivityStatusBaseEnum.COMPLETED.getValue()}))}, "activityins.taskstatus asc,modifytime asc");
        }
    }


    public int count(QFilter[] qFilters) {
        // Unlike the other helper calls, this one names the entity explicitly.
        return SERVICE_HELPER.count("htm_coophandle", qFilters);
    }

    public boolean isExist(QFilter[] qFilter) {
        return SERVICE_HELPER.isExists(qFilter);
    }

}
