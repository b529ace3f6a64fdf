/*
 * Delegates a batch of assignment ids unchanged to the assignment application service and returns
 * the Long-keyed map of card fields it produces.
 */
package kd.hr.htm.business.domain.service.impl.apply;

import java.util.List;
import java.util.Map;

import kd.hr.htm.business.domain.service.apply.IPersonInfoService;
import kd.hrmp.hrpi.business.application.service.IAssignmentApplicationService;

/**
 * 接口实现
 */
public class PersonInfoServiceImpl implements IPersonInfoService {

    @Override
    public Map<Long, Map<String, Object>> getPersonCardFileds(List<Long> assignmentIds) {
        return IAssignmentApplicationService.getInstance().queryCardFields(assignmentIds);
    }
}
