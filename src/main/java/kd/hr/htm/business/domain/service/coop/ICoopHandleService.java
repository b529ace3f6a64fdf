/*
 * Contract for special-session activities tied to resignations. It counts interview participants
 * on submit and fetches activity instances by attendance result, returning the instances together
 * with a list of ids. It also lists the bill numbers of in-progress sessions and finds normally
 * applied participants when an arrangement is published. Finally, it sets each instance's process
 * state to cancelled for absentees, or to self-view otherwise.
 */
package kd.hr.htm.business.domain.service.coop;

import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.coop.CoopHandleServiceImpl;

/**
 * <p>
 * 专场面谈人数统计服务
 */
public interface ICoopHandleService {

    /**
     * Returns the shared CoopHandleServiceImpl from InstanceGenUtil.
     */
    static ICoopHandleService getInstance() {
        return InstanceGenUtil.getSingletonInstance(CoopHandleServiceImpl.class);
    }

    /**
     * 离职面谈人数处理
     * 参与
     *
     * @param billDy
     * @return
     */
    Tuple<Boolean, String> dealSubmit(DynamicObject billDy);

    /**
     * 根据专场活动的考勤结果获取活动实例
     * 参与
     * @param selectFields
     * @param ids
     * @return
     */
    Tuple<DynamicObject[], List<Long>> getActivityIns(String selectFields, List<Long> ids);

    /**
     * 获取状态为“进行中”的专场活动的单据编号
     * 参与-转岗专场
     *
     * @return
     */
    List<String> getCoopPageNumbers();
    /**
     * 离职安排活动发布时查询正常申请的活动实例参与人
     * 
     * @return
     */
    List<Long> getActivityInsOfUser(List<Long> ids);

    /**
     * 专业活动未出席的将活动实例的流程状态改为【取消】，否则改为【仅本人查看】
     * 参与-转岗专场
     *
     * @param status  离职申请的单据状态
     * @param applyId 离职申请ID
     * @param id      本工作交接单ID
     * @return
     */
    boolean dealActivityStaus(String status, Long applyId, Long id);
}
