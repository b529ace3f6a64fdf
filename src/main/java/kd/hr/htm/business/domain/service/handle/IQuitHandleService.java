/*
 * Contract for resignation activity tasks. It pushes applications to HR to confirm the resignation
 * and returns a list of Long ids, and it lists interview names for one application. For each
 * application it also reports the interview process status, or whether that process is visible
 * only to the employee.
 */
package kd.hr.htm.business.domain.service.handle;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.handle.QuitHandleService;

/**
 * <p>
 * 活动实例任务服务接口
 */

public interface IQuitHandleService {

    /**
     * Returns the shared QuitHandleService instance from InstanceGenUtil, cast to this interface.
     */
    static IQuitHandleService getInstance() {
        return InstanceGenUtil.getSingletonInstance(QuitHandleService.class);
    }

    /**
     * 推送HR--确认离职
     * 参与
     *
     * @param quitApplys
     * @return
     */
    List<Long> confirmQuit(DynamicObject[] quitApplys);

    /**
     * 根据离职申请id获取面谈名称
     * 参与
     *
     * @param quitApplyId
     * @return
     */
    List<Map<String, Object>> getInterviewMap(Long quitApplyId);

    /**
     * 查找员工面谈的活动流程状态
     * 承接
     *
     * @param selectedApplys
     * @return
     */
    Map<Long, String> getCoopSumStatusById(List<Long> selectedApplys);
    /**
     * 查找员工面谈的活动流程是否仅本人查看
     * 承接
     *
     * @param selectedApplys
     * @return
     */
    Map<Long, String> getInterViewSumStatusById(List<Long> selectedApplys);

   }
