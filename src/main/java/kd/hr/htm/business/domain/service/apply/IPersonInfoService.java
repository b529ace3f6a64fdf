/*
 * Contract for reading person-card field values for a batch of assignment ids, with one
 * field-name-to-value map returned for each assignment id.
 */
package kd.hr.htm.business.domain.service.apply;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.domain.service.impl.apply.PersonInfoServiceImpl;

/**
 * 模块：离职-离职管理
 * 功能：调用基础业务流程组件-获取人员名片动态表单字段
 **/
public interface IPersonInfoService {

    /**
     * Returns the shared PersonInfoServiceImpl obtained through InstanceGenUtil, cast to this
     * interface.
     */
    static IPersonInfoService getInstance() {
        return InstanceGenUtil.getSingletonInstance(PersonInfoServiceImpl.class);
    }

    /**
     * 获取人员名片字段值
     * @param assignmentIds
     * @return
     */
    Map<Long, Map<String, Object>> getPersonCardFileds(List<Long> assignmentIds);
}
