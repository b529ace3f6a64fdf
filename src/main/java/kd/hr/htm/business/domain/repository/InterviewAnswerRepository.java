/*
 * Data access for quit-interview answers in htm_interviewanswer, one record per interview handle
 * (field interviewhandle), shared through one static instance and helper.
 */
package kd.hr.htm.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @ClassName InterviewAnswerRepository
 * @Description 离职面谈回答DAO
 */
public class InterviewAnswerRepository {
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("htm_interviewanswer");
    private static final InterviewAnswerRepository INTERVIEW_ANSWER_REPOSITORY = new InterviewAnswerRepository();

    public static InterviewAnswerRepository getInstance() {
        return INTERVIEW_ANSWER_REPOSITORY;
    }

    /**
     * The answer record of the given interview handle, or null when none has been saved yet.
     */
    public DynamicObject queryByHandleId(String fields, Long handleId) {
        return SERVICE_HELPER.queryOne(fields, new QFilter[]{new QFilter("interviewhandle", "=", handleId)});
    }

    public DynamicObject generate() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    public void save(DynamicObject dy) {
        SERVICE_HELPER.saveOne(dy);
    }

    public void update(DynamicObject dy) {
        SERVICE_HELPER.updateOne(dy);
    }
}
