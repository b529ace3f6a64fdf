/*
 * Contract for querying subordinate administrative orgs at a given date, with getInstance
 * returning the shared HaosDataServiceImpl singleton.
 */
package kd.hr.htm.business.infrastructure.client.haos;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;

public interface IHaosDataService {

    static IHaosDataService getInstance() {
        return InstanceGenUtil.getSingletonInstance(HaosDataServiceImpl.class);
    }

    /**
     *  批量获取所有下级组织
     * @param orgIdList 机构集合
     * @param date 日期/有效日期
     */
    List<Map<String, Object>> batchGetAllSubOrg(List<Long> orgIdList, Date date);

    /**
     * Same query as batchGetAllSubOrg, reduced to each org's orgId in reply order.
     */
    List<Long> batchGetAllSubOrgIds(List<Long> orgIdList, Date date);

}
