/*
 * Declares the call that reports quit revocation bills to the RPC service. getInstance returns the
 * shared InstanceGenUtil singleton.
 */
package kd.hr.htm.business.domain.service.quit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.quit.QuitRevokeCallBizServiceImpl;

/**
 * @Description: 离职撤销单位置回rpc接口
 */
public interface IQuitRevokeCallBizRpcService {

    static IQuitRevokeCallBizRpcService getInstance() {
        return InstanceGenUtil.getSingletonInstance(QuitRevokeCallBizServiceImpl.class);
    }

    /**
     * Takes the whole array of revocation bills, so one call covers a batch.
     */
    void callRpcService(DynamicObject[] quitRevokes);
}
