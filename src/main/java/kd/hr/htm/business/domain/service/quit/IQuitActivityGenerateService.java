/*
 * Declares the service that turns quit applications into follow-up activities and then drives
 * those activities through their life cycle. Activities can be started in bulk from a list of
 * applications or one at a time for a handover or an interview. Later they can be terminated,
 * unsubmitted, revoked in batch or rejected. It also terminates employment-proof applications
 * linked to quit applications. Each start-up method returns the Long id of the activity it
 * created. getInstance returns the InstanceGenUtil singleton, so every caller shares one object.
 */
package kd.hr.htm.business.domain.service.quit;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.quit.QuitActivityGenerateServiceImpl;

/**
 * @Description: 离职活动生成服务接口
 */
public interface IQuitActivityGenerateService {

    /**
     * Singleton lookup: repeated calls hand back the same QuitActivityGenerateServiceImpl
     * instance.
     */
    static IQuitActivityGenerateService getInstance() {
        return InstanceGenUtil.getSingletonInstance(QuitActivityGenerateServiceImpl.class);
    }

    /**
     * 根据离职申请发起任务生成各类活动
     * @param quitApplys 离职申请列表
     */
    void initAllActivities(DynamicObject[] quitApplys);

    /**
     * 生成各类活动
     * @param quitApplyDy 离职申请
     * @param activityPlan 活动方案
     * @param coopDys 生成的工作交接单
     * @param interviewDys 生成的离职面谈单
     * @return 活动id
     */
    Long generateActivity(DynamicObject quitApplyDy, DynamicObject activityPlan,
                          DynamicObjectCollection coopDys, DynamicObjectCollection interviewDys);

    /**
     * 离职申请-发起离职交接
     * @param quitApply 离职申请
     * @param deputy 代理人
     * @param stripInfoId 离职条线信息
     * @param coopType 活动类型
     * @return
     */
    @Deprecated
    Long initCoopActivity(DynamicObject applyDy, Long activityId, Long activityInsId, int sla);


    /**
     * 离职申请-发起离职交接
     * @param applyDy 离职申请
     * @param activityId 活动ID
     * @param activityInsId 活动实例ID
     * @param sla 处理时限（小时）
     * @param messageObj 发起参数 eg：reason-原因，remark-备注信息
     * @return
     */
    Long initCoopActivity(DynamicObject applyDy, Long activityId, Long activityInsId, int sla, Map<String, Object> messageObj);


    /**
     * 离职申请-发起离职面谈
     * @param quitApply 离职申请
     * @param deputy 代理人
     * @param stripInfoId 离职条线信息
     * @param coopType 活动类型
     * @return
     */
    @Deprecated
    Long initInterview(DynamicObject applyDy, Long activityId, Long activityInsId, int sla);


    /**
     * 离职申请-发起离职面谈
     * @param applyDy 离职申请
     * @param activityId 活动ID
     * @param activityInsId 活动实例ID
     * @param sla 处理时限（小时）
     * @param messageObj 发起参数 eg：reason-原因，remark-备注信息
     * @return
     */
    Long initInterview(DynamicObject applyDy, Long activityId, Long activityInsId, int sla, Map<String, Object> messageObj);

    /**
     * 终止除面谈活动外的活动
     * @param quitApplyDy
     */
    void terminateActivity(DynamicObject quitApplyDy);

    /**
     * 终止活动-撤销单据触发
     * @param quitApplyDy
     */
    void terminateActivityByRollback(DynamicObject quitApplyDy);

    /**
     * 撤回活动
     * @param quitApplyDy
     */
    void unSubmitActivity(DynamicObject quitApplyDy);

    /**
     * Batch form of the single-bill operations above: takes an array of quit applications instead
     * of one.
     */
    void batchRevocation(DynamicObject[] quitApplyDys);

    /**
     * Acts on one quit application, like terminateActivity and unSubmitActivity.
     */
    void rejectActivity(DynamicObject quitApplyDy);

    /**
     * Accepts an untyped Object payload and reports through the boolean whether it was handled.
     */
    boolean handleMessage(Object message);

    /**
     * 终止在职证明申请
     * @param certifyDys
     */
    void terminateProofApply(DynamicObject[] certifyDys);

    /**
     * 终止在职证明申请 --根据关闭离职申请终止
     * @param quitApplys
     */
    void terminateProofApplyByQuitApply(DynamicObject[] quitApplys);
}
