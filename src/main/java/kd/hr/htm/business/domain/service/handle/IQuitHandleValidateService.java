/*
 * Validation contract for the HR resignation-confirmation step; each method returns pass or fail
 * with a message as a Boolean-String tuple. The two deprecated overloads check by application id
 * or by a loaded application. confirmQuitMustInputValidate checks required input on a loaded
 * application.
 */
package kd.hr.htm.business.domain.service.handle;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.handle.QuitHandleValidateServiceImpl;

/**
 * <p>
 * 活动实例任务校验服务接口
 */
public interface IQuitHandleValidateService {

    /**
     * Returns the shared QuitHandleValidateServiceImpl from InstanceGenUtil.
     */
    static IQuitHandleValidateService getInstance() {
        return InstanceGenUtil.getSingletonInstance(QuitHandleValidateServiceImpl.class);
    }

    /**
     * 推送HR--确认离职--校验
     *
     * @param applyId 离职申请id
     * @return 返回结果
     */
    @Deprecated
    Tuple<Boolean, String> confirmQuitValidate(Long applyId);

    /**
     * 推送HR--确认离职--校验
     *
     * @param quitApplyDy 离职申请
     * @return 返回结果
     */
    @Deprecated
    Tuple<Boolean, String> confirmQuitValidate(DynamicObject quitApplyDy);

    /**
     * 推送HR--确认离职--校验
     *
     * @param quitApplyDy 离职申请
     * @return 返回结果
     */
    Tuple<Boolean, String> confirmQuitMustInputValidate(DynamicObject quitApplyDy);
}
