/*
 * Data access for file transfer handling records in htm_filetransletterhandle, shared through one
 * static instance and implementing IDomainRepository for saving and creating empty records. The
 * query methods match those of the other task repositories, but the completion checks here look at
 * no status field.
 */
package kd.hr.htm.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @ClassName FileTransLetterRepository
 * @Description 档案转递情况办理单DAO
 */
public class FileTransLetterRepository implements IDomainRepository {
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("htm_filetransletterhandle");
    private static final FileTransLetterRepository FILETRANSLETTER_REPOSITORY = new FileTransLetterRepository();

    public static FileTransLetterRepository getInstance() {
        return FILETRANSLETTER_REPOSITORY;
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return SERVICE_HELPER.queryOne(fields, filters);
    }
    public DynamicObject queryOne(String fields, Object id) {
        return SERVICE_HELPER.queryOne(fields, id);
    }

    /**
     * Filters the given ids by activity instance task status and, unless isManager is true, by
     * membership in activityInsIds. isManager must not be null because it is unboxed.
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

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return SERVICE_HELPER.query(fields, filters);
    }

    /**
     * A Long argument selects this overload over queryOne(String, Object); both forward to the
     * same helper call.
     */
    public DynamicObject queryOne(String fields, Long pk) {
        return SERVICE_HELPER.queryOne(fields,pk);
    }

    public DynamicObject[] query(String fields, List<Long> ids) {
        // 规则管理员 不管处理人是谁
        QFilter idFilter = new QFilter("id", "in", ids);
        QFilter[] idFilterArray = {idFilter};
        return SERVICE_HELPER.query(fields, idFilterArray);
    }

    public void update(DynamicObject[] dys) {
        SERVICE_HELPER.update(dys);
    }

    public void save(DynamicObject dy) {
        SERVICE_HELPER.saveOne(dy);
    }

    @Override
    public void save(DynamicObjectCollection dys) {
        SERVICE_HELPER.save(dys);
    }

    @Override
    public DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    public boolean isExist(QFilter[] qFilter) {
        return SERVICE_HELPER.isExists(qFilter);
    }

    /**
     * True only when the quit application has no record other than the given id, whatever that
     * record's status. For example, one other record of the same application, even a finished one,
     * gives false.
     */
    public boolean isAllFinished(Long applyId, Long id) {
        int length = SERVICE_HELPER.query(
                new QFilter[]{new QFilter("quitapply", "=", applyId)
                        .and(new QFilter("id", "!=", id))
                }).length;
        return length == 0;
    }

    public boolean isFinishedInProcess(Long applyId, Long id) {
        // Uses the same filter as isAllFinished, so the two return the same result.
        int length = SERVICE_HELPER.query(
                new QFilter[]{new QFilter("quitapply", "=", applyId)
                        .and(new QFilter("id", "!=", id))

                }).length;
        return length == 0;
    }

}
