/*
 * Declares the one-shot job that updates the boid values on quit bills; getInstance returns the
 * shared InstanceGenUtil singleton.
 */
package kd.hr.htm.business.domain.service.update;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.update.QuitBillBoIdUpdateServiceImpl;

/**
 * 离职单据更新服务接口
 **/
public interface IQuitBillBoIdUpdateService {


    static IQuitBillBoIdUpdateService getInstance() {
        return InstanceGenUtil.getSingletonInstance(QuitBillBoIdUpdateServiceImpl.class);
    }
    /**
     * 更新离职单据boid
     */
    void updateBillBoId();
}
