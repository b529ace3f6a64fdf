/*
 * Builds staffing-use requests from quit-application records and sends them to the "haos" staffing
 * services through HRMServiceHelper: effect occupation, abort occupation, pre-occupation, modified
 * pre-occupation, and a usage query. Every path that sets an org team resolves it the same way.
 * getStaffAdminorgKey reads the "staff_adminorg" config, and when that names a property on the
 * entity and its ".boid" value is positive, that value is used; otherwise "bb_po_adminorg.boid" is
 * used. buildStaffUseInParam is shared by the effect and pre-occupy paths, and each built param
 * passes through the IStaffQuitExtPlugin extension hook before it is sent. The methods share no
 * state apart from the logger.
 */
package kd.hr.htm.business.domain.service.impl.quit;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.impl.apply.QuitApplyServiceImpl;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;
import kd.sdk.hr.htm.business.args.StaffQuitAfterBuildStaffUseParamEventArgs;
import kd.sdk.hr.htm.business.extpoint.IStaffQuitExtPlugin;

public class QuitStaffServiceImpl implements IQuitStaffService {
    private static final Log LOGGER = LogFactory.getLog(QuitStaffServiceImpl.class);

    /**
     * 发布事务消息
     * @param quitApplyId 离职申请主键ID
     * @param activityNumber 事务编号
     */
    @Override
    public void sendQuitActivityMsg(Long quitApplyId, String activityNumber) {
        // 先获取员工管控组织字段
        String staffAdminorgKey = getStaffAdminorgKey(MetadataServiceHelper.getDataEntityType("htm_quitapplybasebill").getProperties());
        // The base field list is widened with the configured org field so that the loaded record
        // also carries the ".boid" value that buildStaffUseInParam reads for the org team.
        String selectSField = QuitApplyServiceImpl.SELECT_FIELD;
        if(HRStringUtils.isNotEmpty(staffAdminorgKey)){
            // For example, a configured key "orgx" turns the selection into SELECT_FIELD +
            // ",orgx.boid". An empty key leaves SELECT_FIELD unchanged, and the org team then
            // falls back to "bb_po_adminorg.boid".
            selectSField = selectSField + "," + staffAdminorgKey + ".boid";
        }
        DynamicObject quitapplyDy = QuitApplyHelper.getInstance().queryOne(selectSField,
                quitApplyId);
        StaffUseParam staffUseParam = new StaffUseParam();
        StaffUseInParam staffUseInParam = buildStaffUseInParam(quitapplyDy);
        // The change event number is set after buildStaffUseInParam has run the plugin hook, so
        // the caller's activityNumber always wins over any value a plugin sets.
        staffUseInParam.setChangeEventNumber(activityNumber);
        staffUseParam.setStaffUseInParamList(Lists.newArrayList(staffUseInParam));
        LOGGER.info("call IHAOSStaffUseService#staffEffectOccupy, staffUseParam: {}", staffUseParam);
        // Whatever the remote call returns is discarded; this method neither inspects it nor
        // reports it.
        HRMServiceHelper.invokeHRMPService("haos","IHAOSStaffUseService", "staffEffectOccupy",
                new Object[]{ staffUseParam });
    }

    @Override
    public void sendQuitTermMsg(DynamicObject quitApplyDy) {
        // Unlike the other senders, this one skips buildStaffUseInParam. The request carries only
        // the employee, the relation, the effective date and the bill id, with no position, org,
        // job or labour type, and the extension hook is never called.
        StaffUseParam staffUseParam = new StaffUseParam();
        StaffUseInParam staffUseInParam = new StaffUseInParam();
        staffUseInParam.setEmployeeId(quitApplyDy.getLong("bb_em_tid.id"));
        staffUseInParam.setEmpposorgrelId(quitApplyDy.getLong("bb_po_tid.id"));
        staffUseInParam.setEffDate(quitApplyDy.getDate("contractenddate"));
        staffUseInParam.setBizBillId(quitApplyDy.getLong("id"));
        staffUseParam.setStaffUseInParamList(Lists.newArrayList(staffUseInParam));
        LOGGER.info("call IHAOSStaffUseService#staffEffectOccupy, staffAbortOccupy: {}", staffUseParam);
        HRMServiceHelper.invokeHRMPService("haos","IHAOSStaffUseService", "staffAbortOccupy", new Object[]{ staffUseParam });
    }

    @Override
    public void sendQuitEffectMsg(DynamicObject quitApplyDy) {
        StaffUseParam staffUseParam = new StaffUseParam();
        StaffUseInParam staffUseInParam = buildStaffUseInParam(quitApplyDy);
        // This fixed event number is applied after the plugin hook, so it overrides any change
        // event number a plugin sets.
        staffUseInParam.setChangeEventNumber("1040_S");
        staffUseParam.setStaffUseInParamList(Lists.newArrayList(staffUseInParam));
        LOGGER.info("call IHAOSStaffUseService#staffEffectOccupy, staffUseParam: {}", staffUseParam);
        HRMServiceHelper.invokeHRMPService("haos","IHAOSStaffUseService", "staffEffectOccupy",
                new Object[]{ staffUseParam });
    }

    /**
     * 发布编制预占消息
     * @param quitApplyDyArray 离职申请数据
     */
    @Override
    public void staffPreOccupy(DynamicObject[] quitApplyDyArray) {
        StaffUseParam staffUseParam = new StaffUseParam();
        // Produces one entry per record, all tagged "1030_S" after the hook runs. An empty array
        // sends a request with an empty list.
        List<StaffUseInParam> paramList = Lists.newArrayListWithExpectedSize(quitApplyDyArray.length);
        for (DynamicObject quitApplyDy : quitApplyDyArray) {
            StaffUseInParam staffUseInParam = buildStaffUseInParam(quitApplyDy);
            staffUseInParam.setChangeEventNumber("1030_S");
            paramList.add(staffUseInParam);
        }
        staffUseParam.setStaffUseInParamList(paramList);
        invokeStaffPreOccupy(staffUseParam);
    }

    /**
     * Fills the after-change, non-update entry from the record's fields, then lets the extension
     * hook adjust it. The effective date comes from "contractenddate".
     */
    private StaffUseInParam buildStaffUseInParam(DynamicObject quitApplyDy) {
        StaffUseInParam staffUseInParam = new StaffUseInParam();
        staffUseInParam.setEmployeeId(quitApplyDy.getLong("bb_em_tid.id"));
        staffUseInParam.setEmpposorgrelId(quitApplyDy.getLong("bb_po_tid.id"));
        staffUseInParam.setPositionId(quitApplyDy.getLong("bb_po_position.boid"));

        // The key is resolved against this record's own entity type, and getStaffAdminorgKey
        // queries the config again on every call, so a batch performs one config lookup per
        // record.
        DataEntityPropertyCollection properties = quitApplyDy.getDataEntityType().getProperties();
        String staffAdminorgKey = getStaffAdminorgKey(properties);
        // The configured org is used only when its boid is positive. For example, with key "orgx"
        // and orgx.boid = 0, the org team becomes bb_po_adminorg.boid instead.
        if(!HRStringUtils.isEmpty(staffAdminorgKey) && quitApplyDy.getLong(staffAdminorgKey + ".boid") > 0){
            staffUseInParam.setOrgTeamId(quitApplyDy.getLong(staffAdminorgKey + ".boid"));
        }else {
            staffUseInParam.setOrgTeamId(quitApplyDy.getLong("bb_po_adminorg.boid"));
        }
        staffUseInParam.setJobId(quitApplyDy.getLong("jobhis.id"));
        staffUseInParam.setJobLevelId(quitApplyDy.getLong("joblevel.id"));
        staffUseInParam.setLaborRelTypeId(quitApplyDy.getLong("ba_e_laborreltype.id"));
        staffUseInParam.setEffDate(quitApplyDy.getDate("contractenddate"));
        staffUseInParam.setBizBillId(quitApplyDy.getLong("id"));
        // These two flags mark this as the new-state entry of a fresh pre-occupation.
        // modifyStaffPreOccupy sets update to true instead.
        staffUseInParam.setBeforeChange(Boolean.FALSE);
        staffUseInParam.setUpdate(false);

        // 添加自定义扩展参数
        StaffQuitAfterBuildStaffUseParamEventArgs staffQuitAfterBuildStaffUseParamEventArgs = new StaffQuitAfterBuildStaffUseParamEventArgs(staffUseInParam, quitApplyDy);
        // A new plugin proxy is created on every build. The plugin receives the param and the
        // source record through the event args. The lambda's null result is ignored, and the
        // method returns staffUseInParam regardless.
        HRPluginProxy<IStaffQuitExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(null, IStaffQuitExtPlugin.class, "kd.sdk.hr.htm.business.extpoint.IStaffQuitExtPlugin", null);
        hrPluginProxy.callReplace(hrPlugin -> {
            hrPlugin.afterBuildStaffUseParam(staffQuitAfterBuildStaffUseParamEventArgs);
            return null;
        });

        return staffUseInParam;
    }

    @Override
    public void modifyStaffPreOccupy(DynamicObject[] quitApplyDyArray) {
        StaffUseParam staffUseParam = new StaffUseParam();
        // Reading element 0 means an empty array throws ArrayIndexOutOfBoundsException. The key is
        // resolved once and reused for every record, so all records are treated as sharing one
        // entity type.
        DataEntityPropertyCollection properties = quitApplyDyArray[0].getDataEntityType().getProperties();
        String staffAdminorgKey = getStaffAdminorgKey(properties);

        List<StaffUseInParam> paramList = Lists.newArrayListWithExpectedSize(quitApplyDyArray.length);
        for (DynamicObject quitApplyDy : quitApplyDyArray) {
            // The before-change entry holds only identity, position, date and bill data, with no
            // org, job, job level or labour type. It is flagged beforeChange TRUE and update true.
            StaffUseInParam beforeStaffUseInParam = new StaffUseInParam();
            beforeStaffUseInParam.setEmployeeId(quitApplyDy.getLong("bb_em_tid.id"));
            beforeStaffUseInParam.setEmpposorgrelId(quitApplyDy.getLong("bb_po_tid.id"));
            beforeStaffUseInParam.setPositionId(quitApplyDy.getLong("bb_po_position.boid"));

            beforeStaffUseInParam.setEffDate(quitApplyDy.getDate("contractenddate"));
            beforeStaffUseInParam.setChangeEventNumber("1030_S");
            beforeStaffUseInParam.setBizBillId(quitApplyDy.getLong("id"));
            beforeStaffUseInParam.setBeforeChange(Boolean.TRUE);
            beforeStaffUseInParam.setUpdate(true);
            paramList.add(beforeStaffUseInParam);

            // The after-change entry repeats the field mapping of buildStaffUseInParam but with
            // update true. Because "1030_S" is set here, before the hook runs, a plugin can
            // replace the event number on this path.
            StaffUseInParam afterStaffUseInParam = new StaffUseInParam();
            if(!HRStringUtils.isEmpty(staffAdminorgKey) && quitApplyDy.getLong(staffAdminorgKey + ".boid") > 0){
                afterStaffUseInParam.setOrgTeamId(quitApplyDy.getLong(staffAdminorgKey + ".boid"));
            }else {
                afterStaffUseInParam.setOrgTeamId(quitApplyDy.getLong("bb_po_adminorg.boid"));
            }
            afterStaffUseInParam.setEmployeeId(quitApplyDy.getLong("bb_em_tid.id"));
            afterStaffUseInParam.setEmpposorgrelId(quitApplyDy.getLong("bb_po_tid.id"));
            afterStaffUseInParam.setPositionId(quitApplyDy.getLong("bb_po_position.boid"));
            afterStaffUseInParam.setJobId(quitApplyDy.getLong("jobhis.id"));
            afterStaffUseInParam.setJobLevelId(quitApplyDy.getLong("joblevel.id"));
            afterStaffUseInParam.setLaborRelTypeId(quitApplyDy.getLong("ba_e_laborreltype.id"));
            afterStaffUseInParam.setEffDate(quitApplyDy.getDate("contractenddate"));
            afterStaffUseInParam.setChangeEventNumber("1030_S");
            afterStaffUseInParam.setBizBillId(quitApplyDy.getLong("id"));
            afterStaffUseInParam.setBeforeChange(Boolean.FALSE);
            afterStaffUseInParam.setUpdate(true);

            // 添加自定义扩展参数
            StaffQuitAfterBuildStaffUseParamEventArgs staffQuitAfterBuildStaffUseParamEventArgs = new StaffQuitAfterBuildStaffUseParamEventArgs(afterStaffUseInParam, quitApplyDy);
            HRPluginProxy<IStaffQuitExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(null, IStaffQuitExtPlugin.class, "kd.sdk.hr.htm.business.extpoint.IStaffQuitExtPlugin", null);
            hrPluginProxy.callReplace(hrPlugin -> {
                hrPlugin.afterBuildStaffUseParam(staffQuitAfterBuildStaffUseParamEventArgs);
                return null;
            });
            // Entries are added as before/after pairs in record order, so n records produce 2n
            // entries.
            paramList.add(afterStaffUseInParam);
        }
        staffUseParam.setStaffUseInParamList(paramList);
        invokeStaffPreOccupy(staffUseParam);
    }

    /**
     * 查询编制使用信息
     * @param quitApplyDyArray 离职申请数据
     * @param opCode 操作编码
     * @return 编制使用信息
     */
    @Override
    public Map<Long, StaffQueryOutParam> queryStaffUseInfos(DynamicObject[] quitApplyDyArray, String opCode) {
        LOGGER.info("###queryStaffUseInfos-start");
        // This map stays empty and is returned whenever the call fails or comes back with no data.
        Map<Long, StaffQueryOutParam> resultMap = Maps.newHashMapWithExpectedSize(quitApplyDyArray.length);

        List<StaffQueryInParam> staffQueryInParams = getStaffUseInParamForQuery(quitApplyDyArray, opCode);

        // The response is cast unchecked; a different runtime payload type would only fail later,
        // when values are read.
        StaffResponse<Map<String, StaffQueryOutParam>> staffResponse =
                (StaffResponse<Map<String, StaffQueryOutParam>>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSStaffService",
                        "getStaffUseInfoDetail", new Object[]{staffQueryInParams});
        LOGGER.info("###queryStaffUseInfos-staffResponse {}", staffResponse);
        // A failed response and an empty data map are handled the same way: the response is logged
        // at error level and an empty map is returned.
        if (staffResponse.isSuccess() && !CollectionUtils.isEmpty(staffResponse.getData())){
            // Each key is converted by dropping its first character and parsing the remainder. For
            // example, "x1001" becomes 1001L. A remainder that is not numeric throws
            // NumberFormatException. If two keys map to the same id, the value met later in
            // iteration order is kept.
            Map<String, StaffQueryOutParam> dataMap = staffResponse.getData();
            // 返回的键首位为前缀字符，去掉后即为主键
            return dataMap.entrySet().stream().collect(
                    Collectors.toMap(e -> Long.parseLong(e.getKey().substring(1)), Map.Entry::getValue, (oldValue, newValue) -> newValue));
        } else {
            LOGGER.error(String.valueOf(staffResponse));
        }
        return resultMap;
    }

    /**
     * @description 获取 员工管控组织字段， staff_adminorg
     * 为空则使用原有仅用的获取方式 bb_po_adminorg
     * @param properties 实体字段集合
     * @return java.lang.String
     */
    @Override
    public String getStaffAdminorgKey(DataEntityPropertyCollection properties) {
        // The config is queried on every call with no caching. A missing config row yields an
        // empty key, which makes callers fall back to "bb_po_adminorg".
        DynamicObject dynamicObject = DevParamConfigRepository.queryConfigByBusinessKey("staff_adminorg");
        if(dynamicObject == null){
            return "";
        }
        String businessvalue = dynamicObject.getString("businessvalue");
        LOGGER.info("getStaffAdminorgKey.businessvalue={}",businessvalue);
        // The configured value is returned only when it is non-empty and the given entity actually
        // has that property. For example, a value "orgx" on an entity without "orgx" yields "".
        if (HRStringUtils.isNotEmpty(businessvalue) && properties.containsKey(businessvalue)){
            return businessvalue;
        } else {
            return "";
        }
    }

    private List<StaffQueryInParam> getStaffUseInParamForQuery(DynamicObject[] quitApplyDyArray, String opCode) {
        List<StaffQueryInParam> staffQueryInParams = new ArrayList<>(quitApplyDyArray.length);

        // The same single-lookup rule as in modifyStaffPreOccupy applies here. An empty array
        // fails at index 0, and the first record's type decides the key for the whole batch.
        DataEntityPropertyCollection properties = quitApplyDyArray[0].getDataEntityType().getProperties();
        String staffAdminorgKey = getStaffAdminorgKey(properties);

        for (DynamicObject quitApplyDy : quitApplyDyArray) {
            StaffQueryInParam staffQueryInParam = new StaffQueryInParam();
            // Only an exact "UPDATE" opCode sets the update flag. Any other value, including null,
            // leaves the flag at the param's default.
            if(HRStringUtils.equals("UPDATE", opCode)){
                staffQueryInParam.setUpdate(true);
            }
            staffQueryInParam.setEmployeeId(quitApplyDy.getLong("bb_em_tid.id"));
            staffQueryInParam.setEmpposorgrelId(quitApplyDy.getLong("bb_po_tid.id"));

            if(!HRStringUtils.isEmpty(staffAdminorgKey) && quitApplyDy.getLong(staffAdminorgKey + ".boid") > 0){
                staffQueryInParam.setOrgTeamId(quitApplyDy.getLong(staffAdminorgKey + ".boid"));
            }else {
                staffQueryInParam.setOrgTeamId(quitApplyDy.getLong("bb_po_adminorg.boid"));
            }

            staffQueryInParam.setJobId(quitApplyDy.getLong("jobhis.id"));
            staffQueryInParam.setJobLevelId(quitApplyDy.getLong("joblevel.id"));
            staffQueryInParam.setLaborRelTypeId(quitApplyDy.getLong("ba_e_laborreltype.id"));
            // The query is dated with the current time, unlike the occupation requests, which use
            // "contractenddate".
            staffQueryInParam.setEffDate(new Date());
            LOGGER.info("staffQueryInParam:{}",staffQueryInParam);
            staffQueryInParams.add(staffQueryInParam);
        }
        return staffQueryInParams;
    }

    /**
     * Shared by staffPreOccupy and modifyStaffPreOccupy as their single batched remote call. The
     * service's return value is discarded.
     */
    private void invokeStaffPreOccupy(StaffUseParam staffUseParam) {
        HRMServiceHelper.invokeHRMPService("haos","IHAOSStaffUseService", "staffPreOccupy", new Object[]{ staffUseParam });
    }

}
