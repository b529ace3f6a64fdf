/*
 * Implements the HRMP facade by calling HRMServiceHelper.invokeHRMPService with an app number, a
 * service interface name, a method name and an argument array. The returned Object is cast to the
 * type the interface declares. Nothing is checked or converted here; each method is a single
 * forwarding call.
 */
package kd.hr.htm.business.application.service.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.htm.business.application.service.IHrmpExternalService;

public class HrmpExternalServiceImpl implements IHrmpExternalService {


    @Override
    public Map<Long, DynamicObject> invokeAdminOrgInfoQuery(List<Long> ids, Date queryDate) {
        // The ids and query date are passed in order, followed by an empty-string third argument.
        // The reply is used directly as a map of organisation id to dynamic object.
        return (Map<Long, DynamicObject>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "queryAdminOrgDetailInfoByBoidToMap", new Object[]{ids, queryDate, ""});
    }


    /**
     * 通过岗位Id查询岗位历史信息
     * @param positionBoIdList 岗位Id
     * @param effectivedate 查询日期
     * @return HrApiResponse
     */
    @Override
    public HrApiResponse<Map<String, Object>> invokeQueryPositionHis(List<Long> positionBoIdList, Date effectivedate) {
        // Position history goes to the hbpm app with the same three-argument shape, and the reply
        // is cast to an HrApiResponse wrapping a map.
        return (HrApiResponse<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hbpm", "IPositionService", "queryPositionHis", new Object[]{positionBoIdList,effectivedate,""});
    }

    /**
     * 标准岗位查询接口
     * @param ids 标准岗位Id 集合
     * @return 查询结果
     */
    @Override
    public Map<String, Object> invokeQueryStandardPosition(List<Long> ids, Date date) {
        // This call passes only ids and date, and the reply is a plain map rather than an
        // HrApiResponse, unlike the position and job history calls.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbpm", "IStandardPositionQueryService", "queryStandardPosition", new Object[]{ids,date});
    }

    /**
     * 根据职位id查询信息
     * @param jobBoIds 职位ids
     * @param date 查询日期
     * @return 查询结果
     */
    @Override
    public HrApiResponse<Map<String, Object>> invokeSelectJobHisinfo(List<Long> jobBoIds, Date date) {
        // Job history goes to the hbjm app with two arguments and comes back as an HrApiResponse
        // wrapping a map.
        return (HrApiResponse<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobService", "queryJobHisInfoByBoIdToMap", new Object[]{jobBoIds, date});
    }
}
