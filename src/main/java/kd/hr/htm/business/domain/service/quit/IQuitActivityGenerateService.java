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
     * @param quitApply 离职申请
     * @param activityTemplate 活动模板
     * @param quitNodeTeamItems 离职节点团队属性
     * @return 活动id
     */
    Long generateActivity(DynamicObject quitApply, DynamicObject activityTemplate,
                          DynamicObjectCollection quitNodeTeamItems, DynamicObjectCollection coops);

    /**
     * 离职申请-发起离职交接
     * @param quitApply 离职申请
     * @param deputy 代理人
     * @param stripInfoId 离职条线信息
     * @param coopType 活动类型
     * @return
     */
    @Deprecated
    Long initCoopActivity(DynamicObject quitApply, Long deputy, Long stripInfoId, int coopType);


    /**
     * 离职申请-发起离职交接
     * @param quitApply 离职申请
     * @param deputy 代理人
     * @param stripInfoId 离职条线信息
     * @param coopType 活动类型
     * @param params 发起参数 eg：reason-原因，remark-备注信息
     * @return
     */
    Long initCoopActivity(DynamicObject quitApply, Long deputy, Long stripInfoId, int coopType, Map<String, Object> params);


    /**
     * 离职申请-发起离职面谈
     * @param quitApply 离职申请
     * @param deputy 代理人
     * @param stripInfoId 离职条线信息
     * @param coopType 活动类型
     * @return
     */
    @Deprecated
    Long initInterview(DynamicObject quitApply, Long deputy, Long stripInfoId, int coopType);


    /**
     * 离职申请-发起离职面谈
     * @param quitApply 离职申请
     * @param deputy 代理人
     * @param stripInfoId 离职条线信息
     * @param coopType 活动类型
     * @param params 发起参数 eg：reason-原因，remark-备注信息
     * @return
     */
    Long initInterview(DynamicObject quitApply, Long deputy, Long stripInfoId, int coopType, Map<String, Object> params);

    /**
     * 终止除面谈活动外的活动
     * @param activityEntryentity
     */
    void terminateActivity(DynamicObject activityEntryentity);

    /**
     * 终止活动-撤销单据触发
     * @param activityEntryentity
     */
    void terminateActivityByRollback(DynamicObject activityEntryentity);

    /**
     * 撤回活动
     * @param activityEntryentity
     */
    void unSubmitActivity(DynamicObject activityEntryentity);

    /**
     * Batch form of the single-entry operations above: takes an array of activity entries instead
     * of one entry.
     */
    void batchRevocation(DynamicObject[] activityEntryentity);

    /**
     * Acts on one activity entry row, like terminateActivity and unSubmitActivity.
     */
    void rejectActivity(DynamicObject activityEntryentity);

    /**
     * Accepts an untyped Object payload and reports through the boolean whether it was handled.
     */
    boolean handleMessage(Object object);

    /**
     * 终止在职证明申请
     * @param quitApplys
     */
    void terminateProofApply(DynamicObject[] quitApplys);

    /**
     * 终止在职证明申请 --根据关闭离职申请终止
     * @param quitApplys
     */
    void terminateProofApplyByQuitApply(DynamicObject[] quitApplys);
}
