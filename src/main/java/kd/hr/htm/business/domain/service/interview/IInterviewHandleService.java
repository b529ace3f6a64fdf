/*
 * Declares the interview handling operations: submitting an interview, loading activity instances
 * by type, narrowing activity ids to the current user, and updating an activity's status.
 * Submission reports success and a message together in one Tuple. getInstance returns the shared
 * InstanceGenUtil singleton.
 */
package kd.hr.htm.business.domain.service.interview;

import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.interview.InterviewHandleServiceImpl;

/**
 * @Description: 面谈处理接口
 */
public interface IInterviewHandleService {

    static IInterviewHandleService getInstance() {
        return InstanceGenUtil.getSingletonInstance(InterviewHandleServiceImpl.class);
    }


    /**
     * 提交面谈
     * @param interview
     */
    Tuple<Boolean, String> dealSubmit(DynamicObject interview);

    /**
     * One call returns two results: the activity objects in item1 and a list of Long ids in item2.
     */
    Tuple<DynamicObject[], List<Long>> getActivityIns(String selectFields, List<Long> ids);

    List<Long> getActivityInsOfUser(List<Long> activityIds);

    /**
     * Takes the quit application's bill status, its id and the id of this interview record, and
     * reports the outcome as a boolean.
     */
    boolean dealActivityStaus(String status, Long applyId, Long id);
}
