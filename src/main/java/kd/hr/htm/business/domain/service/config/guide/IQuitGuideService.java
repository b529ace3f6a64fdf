/*
 * Contract for sending process-guide messages for a batch of resignation applications.
 */
package kd.hr.htm.business.domain.service.config.guide;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.config.guide.QuitGuideServiceImpl;

/**
 * <p>
 * 离职配置-离职流程引导服务接口
 */
public interface IQuitGuideService {

    /**
     * Returns the one QuitGuideServiceImpl instance that InstanceGenUtil keeps for this interface.
     */
    static IQuitGuideService getInstance() {
        return InstanceGenUtil.getSingletonInstance(QuitGuideServiceImpl.class);
    }

    /**
     * 发送流程引导消息
     *
     * @param quitApplies 离职申请
     */
    void sendGuideMsg(DynamicObject[] quitApplies);

}
