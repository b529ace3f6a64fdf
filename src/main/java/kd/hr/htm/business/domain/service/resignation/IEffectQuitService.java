/*
 * Declares the quit-effect service. A scheduled entry point, automatic and manual effect variants,
 * and their async task forms all lead to single or batch effect processing. Batch and manual
 * variants return a map keyed by Long ids, and each value pairs a ResultStatusEnum with a message.
 * That lets a caller report per-application outcomes rather than one overall result. The service
 * also archives the workflow after approval and rewrites old bills' linked ids. getInstance
 * returns the shared InstanceGenUtil singleton.
 */
package kd.hr.htm.business.domain.service.resignation;

import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.resignation.EffectQuitServiceImpl;
import kd.hr.htm.common.enums.ResultStatusEnum;

/**
 * @Description: 离职生效服务接口
 */
public interface IEffectQuitService {

    /**
     * Shared singleton, so implementations see concurrent calls from both the scheduled and the
     * manual paths.
     */
    static IEffectQuitService getInstance() {
        return InstanceGenUtil.getSingletonInstance(EffectQuitServiceImpl.class);
    }

    /**
     * 自动离职生效
     */
    void excuteEffectQuit();

    /**
     * 自动离职生效-批量走弹性域的数据
     * @param quitApplys 走弹性域的数据
     */
    void autoEffectQuit(DynamicObject[] quitApplys);

    /**
     * 自动离职生效-批量走弹性域的数据-异步任务
     * @param quitApplys 走弹性域的数据
     */
    void autoEffectQuitForTask(DynamicObject[] quitApplys);

    /**
     * （手动）离职生效
     * @param quitApplys 走弹性域的数据
     */
    Map<Long, Tuple<ResultStatusEnum,String>> manualEffectQuit(DynamicObject[] quitApplys);

    /**
     * （手动）离职生效-异步任务
     * @param quitApplys 走弹性域的数据
     */
    Map<Long, Tuple<ResultStatusEnum,String>> manualEffectQuitForTask(DynamicObject[] quitApplys);

    /**
     * 离职生效
     *
     * @param quitApplyDy 走弹性域的数据
     * @return 返回值 1、离职生效之后的结果状态 2、提示信息
     */
    Tuple<ResultStatusEnum,String> effectQuit(DynamicObject quitApplyDy);

    /**
     * 批量离职生效
     * @param quitApplyDys 走弹性域的数据
     */
    Map<Long, Tuple<ResultStatusEnum,String>> batchEffectQuit(DynamicObject[] quitApplyDys);

    /**
     * 审批后，归档
     *
     * @param quitApplyDy 离职申请
     */
    void finishWorkFlow(DynamicObject quitApplyDy);

    /**
     * 离职老单据关联个人调离调薪单ID为个人调离调薪单单据行ID
     * @param quitApply
     */
    void changeBoidToVid(DynamicObject quitApply);
    
}
