/*
 * Creates or updates the quit-interview answer record tied to one interview handle. It looks up
 * the answer by the handle's id, and if none exists it generates a new one bound to that id. It
 * then copies the eight answer fields from the handle object and saves a new record or updates the
 * found one.
 */
package kd.hr.htm.business.domain.service.impl.interview;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.repository.InterviewAnswerRepository;
import kd.hr.htm.business.domain.service.interview.IInterviewAnswerService;

/**
 * 离职面谈回答
 */
public class InterviewAnswerServiceImpl implements IInterviewAnswerService {

    @Override
    public void saveAnswer(DynamicObject interviewDy) {
        Long handleId = interviewDy.getLong("id");
        // The field list loads every answer field overwritten below, plus the link back to the
        // handle.
        DynamicObject dy = InterviewAnswerRepository.getInstance().queryByHandleId("id,interviewhandle,answerone,answeronedetail,answertwo,answertwodetail,answerthree,answerfour,answerfive,answerfivedetail", handleId);
        boolean isNew = false;
        if (Objects.isNull(dy)) {
            dy = InterviewAnswerRepository.getInstance().generate();
            // The handle link is set only on creation; a record found by handle id already carries
            // it.
            dy.set("interviewhandle", handleId);
            isNew = true;
        }
        dy.set("answerone", interviewDy.get("answerone"));
        dy.set("answeronedetail", interviewDy.get("answeronedetail"));
        dy.set("answertwo", interviewDy.get("answertwo"));
        dy.set("answertwodetail", interviewDy.get("answertwodetail"));
        dy.set("answerthree", interviewDy.get("answerthree"));
        dy.set("answerfour", interviewDy.get("answerfour"));
        dy.set("answerfive", interviewDy.get("answerfive"));
        dy.set("answerfivedetail", interviewDy.get("answerfivedetail"));
        // isNew records whether dy came from generate() or from the query, so the matching
        // repository write is chosen.
        if (isNew) {
            InterviewAnswerRepository.getInstance().save(dy);
        } else {
            InterviewAnswerRepository.getInstance().update(dy);
        }
    }
}
