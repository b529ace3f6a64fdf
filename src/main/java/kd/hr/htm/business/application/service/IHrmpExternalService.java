/*
 * Facade for HRMP queries: admin organisation details, position history, standard positions and
 * job history. Each query takes a list of ids and a date. getInstance returns the
 * HrmpExternalServiceImpl instance from InstanceGenUtil, which passes each call on by service and
 * method name and casts the untyped result to the return type declared here.
 */
package kd.hr.htm.business.application.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.application.service.impl.HrmpExternalServiceImpl;

/**
 * @description:调用HRMP的service
 *
 */
public interface IHrmpExternalService {
    static IHrmpExternalService getInstance() {
        return InstanceGenUtil.getSingletonInstance(HrmpExternalServiceImpl.class);
    }

    /**
     * 管理组织主数据查询接口
     * @param ids 行政组织Id 集合
     * @param queryDate 查询日期
     * @return 查询结果
     */
    Map<Long, DynamicObject> invokeAdminOrgInfoQuery(List<Long> ids, Date queryDate);

    /**
     * 通过岗位id，获取岗位全历史信息
     * @param positionBoIdList 岗位Id
     * @param effectivedate 查询日期
     * @return HrApiResponse返回信息
     */
    HrApiResponse<Map<String, Object>> invokeQueryPositionHis(List<Long> positionBoIdList, Date effectivedate);


    /**
     * 标准岗位查询接口
     * @param ids 标准岗位Id 集合
     * @return 查询结果
     */
    Map<String, Object> invokeQueryStandardPosition(List<Long> ids, Date date);

    /**
     * 通过职位Id，获取职位历史信息
     * @param jobBoIds 职位Id 集合
     * @param date 查询日期
     * @return HrApiResponse返回信息
     */
    HrApiResponse<Map<String, Object>> invokeSelectJobHisinfo(List<Long> jobBoIds, Date date);
}
