/*
 * Declares the quit-related staffing operations. It sends quit messages at three points (interview
 * activity, submission and effect) and pre-occupies staffing for quit applications on pre-submit
 * and on modify. It also queries staff usage data per application and resolves the staffing org
 * field key from a property collection. Both pre-occupy methods may throw TCCTryException from the
 * kdtx transaction framework, so callers running them in a transaction's try phase must handle
 * that failure. Unlike the other services here, getInstance builds a fresh object on every call.
 */
package kd.hr.htm.business.domain.service.quit;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.kdtx.common.exception.TCCTryException;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.htm.business.domain.service.impl.quit.QuitStaffServiceImpl;

/**
 * @Description: 任职服务接口
 */
public interface IQuitStaffService {

    /**
     * Does not go through InstanceGenUtil, so two calls never return the same object.
     */
    static IQuitStaffService getInstance() {
        // 每次返回新的实例，不使用单例
        return new QuitStaffServiceImpl();
    }

    /**
     * 离职面谈-发送离职消息
     * @param quitApplyId
     * @param activityNumber
     */
    void sendQuitActivityMsg(Long quitApplyId, String activityNumber);

    /**
     * 提交离职-发送离职消息
     * @param quitApplyDy
     */
    void sendQuitTermMsg(DynamicObject quitApplyDy);

    /**
     * 离职生效-发送离职消息
     * @param quitApplyDy
     */
    void sendQuitEffectMsg(DynamicObject quitApplyDy);

    /**
     * 任职预占(预提交)
     * @param quitApplyDys
     */
    void staffPreOccupy(DynamicObject[] quitApplyDys) throws TCCTryException;

    /**
     * 任职预占(修改)
     * @param quitApplyDys
     */
    void modifyStaffPreOccupy(DynamicObject[] quitApplyDys) throws TCCTryException;

    /**
     * 任职服务查询-人事业务组织及离职日期字段
     * @param quitApplyDys
     * @param opCode
     * @return
     */
    Map<Long, StaffQueryOutParam> queryStaffUseInfos(DynamicObject[] quitApplyDys, String opCode);

    /**
     * 获取任职组织字段标识
     * @param properties
     * @return
     */
    String getStaffAdminorgKey(DataEntityPropertyCollection properties);

}
