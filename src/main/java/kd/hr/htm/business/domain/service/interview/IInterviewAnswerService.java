/*
 * Declares the service that saves the answer record for an interview record; getInstance returns
 * the shared singleton that InstanceGenUtil builds from InterviewAnswerServiceImpl.
 */
package kd.hr.htm.business.domain.service.interview;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.interview.InterviewAnswerServiceImpl;

/**
 * @Description: 面谈答复记录服务
 */
public interface IInterviewAnswerService {

    static IInterviewAnswerService getInstance() {
        return InstanceGenUtil.getSingletonInstance(InterviewAnswerServiceImpl.class);
    }

    /**
     * 保存答复记录
     * @param interview
     */
    void saveAnswer(DynamicObject interview);

}
