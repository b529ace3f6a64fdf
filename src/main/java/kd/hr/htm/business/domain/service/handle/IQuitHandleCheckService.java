/*
 * Contract for loading the activity instance nodes that belong to one resignation application,
 * returned as a list of ActivityNode.
 */
package kd.hr.htm.business.domain.service.handle;

import java.util.List;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.handle.ActivityNode;
import kd.hr.htm.business.domain.service.impl.handle.QuitHandleCheckServiceImpl;

/**
 * <p>
 * 活动实例校验服务
 */
public interface IQuitHandleCheckService {

    /**
     * Returns the shared QuitHandleCheckServiceImpl from InstanceGenUtil.
     */
    static IQuitHandleCheckService getInstance() {
        return InstanceGenUtil.getSingletonInstance(QuitHandleCheckServiceImpl.class);
    }

    /**
     * 获取离职申请对应活动实例数据
     *
     * @param applyId
     * @return
     */
    List<ActivityNode> getActivityList(Long applyId);
}
