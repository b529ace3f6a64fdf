/*
 * Looks up the VID of an admin organisation or a job as of an effective date. getInstance returns
 * the QueryVidServiceImpl instance from InstanceGenUtil, cast to this interface.
 */
package kd.hr.htm.business.application.service;

import java.util.Date;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.application.service.impl.QueryVidServiceImpl;

public interface IQueryVidService {

    static IQueryVidService getInstance() {
        return InstanceGenUtil.getSingletonInstance(QueryVidServiceImpl.class);
    }

    /**
     * 查询行政组织VID
     * @param adminOrg 行政组织id
     */
    Long queryOrgVid(Long adminOrg, Date effectiveDate);

    /**
     * 查询职位VID
     * @param job 职位id
     */
    Long queryJobVid(Long job, Date effectiveDate);
}
