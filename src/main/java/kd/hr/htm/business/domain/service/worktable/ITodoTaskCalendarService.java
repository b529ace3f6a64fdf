/*
 * Declares the quit to-do calendar service. The record methods log events for applications,
 * effects, activities, handovers and interviews. getQuitCalendar returns entries between two
 * dates, grouped as string keys mapped to lists of string maps. getAuthorizedBizOrgs supplies the
 * org ids the current user may see. getInstance returns the shared singleton.
 */
package kd.hr.htm.business.domain.service.worktable;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.worktable.TodoTaskCalendarServiceImpl;

/**
 * @Description: 离职待办日历
 */
public interface ITodoTaskCalendarService {

    static ITodoTaskCalendarService getInstance() {
        return InstanceGenUtil.getSingletonInstance(TodoTaskCalendarServiceImpl.class);
    }

    void recordQuitApplyEvent(DynamicObject quitApply);

    void recordEffectQuitEvent(DynamicObject quitApply);

    void recordActivityEvent(String dataEntityName, Long bindBizId);

    void recordCoopEvent(Long billId);

    void recordInterviewEvent(Long billId);

    /**
     * 已过时
     */
    @Deprecated
    Map<String, List<Map<String, String>>> getQuitCalendar(Date startDate, Date endDate);

    /**
     * Same result shape as the deprecated overload, with an extra params map for caller-supplied
     * conditions.
     */
    Map<String, List<Map<String, String>>> getQuitCalendar(Date startDate, Date endDate, Map<String, Object> params);

    /**
     * Returns org ids as Longs, in a form ready for building an "in" filter.
     */
    List<Long> getAuthorizedBizOrgs();

}
