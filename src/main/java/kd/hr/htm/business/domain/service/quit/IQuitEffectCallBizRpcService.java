/*
 * Declares the calls made once a quit takes effect. It pushes one quit application to the RPC
 * service and a list of applications to the business services, and sends contract change messages.
 * getInstance supplies the shared InstanceGenUtil singleton.
 */
package kd.hr.htm.business.domain.service.quit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.quit.QuitEffectCallBizServiceImpl;

/**
 * @Description: 离职单位置回rpc接口
 */
public interface IQuitEffectCallBizRpcService {

    static IQuitEffectCallBizRpcService getInstance() {
        return InstanceGenUtil.getSingletonInstance(QuitEffectCallBizServiceImpl.class);
    }

    /**
     * @param quitApplyDy
     */
    void callRpcService(DynamicObject quitApplyDy);

    /**
     * List counterpart of callRpcService. It hands several applications to the business services
     * in one call.
     */
    void callBizService(List<DynamicObject> quitApplyDys);

    /**
     * 发送合同变更消息
     */
    void callContractService(List<DynamicObject> quitApplyList);

}
