/*
 * Fetches every subordinate administrative org for a batch of org ids through a remote HR service
 * call, treating a null date as the current time. batchGetAllSubOrgIds builds on batchGetAllSubOrg
 * and reduces each returned org map to its id. A null or empty reply becomes a new empty list, so
 * callers never get null back.
 */
package kd.hr.htm.business.infrastructure.client.haos;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class HaosDataServiceImpl implements IHaosDataService {

    private static final Log LOGGER = LogFactory.getLog(HaosDataServiceImpl.class);

    @Override
    public List<Map<String, Object>> batchGetAllSubOrg(List<Long> orgIdList, Date date) {
        LOGGER.info("batchGetAllSubOrg orgIdList:{},date:{}", orgIdList, date);

        // The date is replaced only at call time, and the reply is cast to a list of maps without
        // checking.
        List<Map<String, Object>> batchGetAllSubOrgList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("haos",
                "IHAOSBatchAdminOrgInfoQueryService", "batchGetAllSubOrg",
                new Object[]{orgIdList, date == null ? new Date() : date});
        if (CollectionUtils.isEmpty(batchGetAllSubOrgList)){
            LOGGER.warn("batchGetAllSubOrg batchGetAllSubOrgList is empty");
            return new ArrayList<>(0);
        }
        LOGGER.info("batchGetAllSubOrg batchGetAllSubOrgList:{}", batchGetAllSubOrgList);
        return batchGetAllSubOrgList;
    }

    @Override
    public List<Long> batchGetAllSubOrgIds(List<Long> orgIdList, Date date) {
        List<Map<String, Object>> batchGetAllSubOrgList = batchGetAllSubOrg(orgIdList, date);
        if (CollectionUtils.isEmpty(batchGetAllSubOrgList)){
            return new ArrayList<>(0);
        }
        // Each orgId goes through String.valueOf and then Long.valueOf, so 100 stored as an
        // Integer, a Long or "100" all become 100L. A missing key gives "null", which makes
        // Long.valueOf throw NumberFormatException.
        List<Long> orgIds = batchGetAllSubOrgList.stream().map(batchGetAllSubOrgMap -> Long.valueOf(String.valueOf(batchGetAllSubOrgMap.get("orgId")))).collect(Collectors.toList());
        LOGGER.info("batchGetAllSubOrgIds orgIds:{}", orgIds);
        return orgIds;
    }
}
