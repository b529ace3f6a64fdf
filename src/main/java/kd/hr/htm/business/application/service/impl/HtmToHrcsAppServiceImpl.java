/*
 * Connects this module to remote HR services called through HRMServiceHelper: permitted admin-org
 * lookups, task assignment and consent on activity instances, and checking onboarding bills
 * against the personnel library. For the person check, checkAndTipByPersonFields has
 * checkPersonParams build one parameter map and one dash-joined unique key per bill. It then has
 * validPersonIsExist send the maps through checkPerson and rebuild a key of the same shape from
 * each returned row. Bills are matched to results by that key, and failed rows become labelled
 * messages through buildValidPersonMsg. HTM_TO_HRPI_MAP is the shared translation from bill field
 * paths to personnel-library names on both sides, so both sides must walk the same field list in
 * the same order for keys to line up.
 */
package kd.hr.htm.business.application.service.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import kd.hr.htm.business.application.service.IHtmToHrcsAppService;
import kd.sdk.hr.htm.common.enums.ActivityStatusBaseEnum;

public class HtmToHrcsAppServiceImpl implements IHtmToHrcsAppService {
    private static final Log LOGGER = LogFactory.getLog(HtmToHrcsAppServiceImpl.class);
    private static final String CERTIFICATENUMBER = "certificatenumber";
    private static final String CERTIFICATETYPE_ID = "certificatetype.id";
    /**
     * Keys are bill field paths and values are personnel-library parameter names. Requested fields
     * with no entry here are skipped. The certificatetype.id entry is only read when
     * certificatenumber is requested, to add the cardtype parameter next to cardno.
     */
    private static final Map<String, String> HTM_TO_HRPI_MAP = new ImmutableMap.Builder<String, String>().
            put("bphone", "phone").put("bb_em_tid.empnumber", "number").put("bemail", "email").
            put("certificatenumber", "cardno").put("certificatetype.id",
            "cardtype").put("bb_em_tid.name", "name").build();

    /**
     * Builds a new map on each call, with localized labels keyed by personnel-library name. These
     * turn the parts of a dash-separated repeat-key string into readable text. Only phone, number,
     * email and cardno have labels.
     */
    private Map<String,String> buildMsgMap() {
        Map<String,String> buildMap = Maps.newHashMapWithExpectedSize(4);
        buildMap.put("phone",ResManager.loadKDString("\"手机号码\"","HtmToHrcsAppServiceImpl_0","hr-htm-business"));
        buildMap.put("number",ResManager.loadKDString("\"工号\"","HtmToHrcsAppServiceImpl_1","hr-htm-business"));
        buildMap.put("email",ResManager.loadKDString("\"电子邮箱\"","HtmToHrcsAppServiceImpl_2","hr-htm-business"));
        buildMap.put("cardno",ResManager.loadKDString("\"证件号码\"","HtmToHrcsAppServiceImpl_3","hr-htm-business"));
        return buildMap;
    }

    @Override
    public AuthorizedOrgResult getAuthorizedAdminOrgsF7(String entityNumber, String permItemId, String propKey) {
        // The current request user is the subject of the permission check. The fixed second
        // argument is passed through unchanged.
        long userId = RequestContext.get().getCurrUserId();
        Object result = HRMServiceHelper.invokeBizService("hrmp", "hrcs",
                "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsF7",
                new Object[]{userId, "1WTT6K3V3TD/", entityNumber, permItemId, propKey});
        // An empty remote result is turned into null, so callers must null-check the return value.
        if (HRObjectUtils.isEmpty(result)){
            return null;
        }
        return (AuthorizedOrgResult)result;
    }

    @Override
    public List<Long> getAuthorizedAdminOrgsF7Ids(String entityNumber, String permItemId, String propKey) {
        // Null is returned in three cases: no remote result, all-org permission, or an empty
        // permitted list. Callers cannot tell these cases apart from the return value.
        AuthorizedOrgResult authorizedOrgResult = getAuthorizedAdminOrgsF7(entityNumber,permItemId,propKey);
        if (authorizedOrgResult != null) {
            List<Long> hasPermOrgIds = authorizedOrgResult.getHasPermOrgs();
            // 非全部组织权限且有权限组织不为空时，返回有权限的组织
            if (!authorizedOrgResult.isHasAllOrgPerm() && HRCollUtil.isNotEmpty(hasPermOrgIds)) {
                return hasPermOrgIds;
            }
        }
        return null;
    }

    @Override
    public OperationResult activityAddHandler(DynamicObject activityinsObj,Long userId) {
        LOGGER.info("HtmToHrcsAppServiceImpl_activityAddHandler_start:{}",activityinsObj);
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(true);
        long activityInsId = activityinsObj.getLong("id");
        MulBasedataDynamicObjectCollection handlers = (MulBasedataDynamicObjectCollection)activityinsObj.get("handlers");
        // Each row of the multi-basedata collection holds the handler's user id under
        // fbasedataid.id.
        List<Long> userIds = handlers.stream().map(handler -> handler.getLong("fbasedataid.id")).collect(Collectors.toList());
        if(!userIds.contains(userId)){
            // The whole handler list is sent, not just the new user. For example, handlers [10,
            // 11] with userId 12 sends [10, 11, 12] for this single activity instance. If userId
            // is already a handler, no remote call is made.
            userIds.add(userId);
            //新增执行人
            OperationResult batchAssignTaskResult = batchAssignTask(ImmutableList.of(activityInsId),userIds);
            if(!batchAssignTaskResult.isSuccess()) return batchAssignTaskResult;
        }
        LOGGER.info("HtmToHrcsAppServiceImpl_activityAddHandler_end:{}",activityinsObj);
        return operationResult;
    }

    @Override
    public OperationResult consentTask(Long activityTaskId,Long userId,String auditMessage) {
        LOGGER.info("HtmToHrcsAppServiceImpl_consentTask:{}",activityTaskId);
        // Forwards the task id and user id to the remote activity service and casts its reply to
        // OperationResult.
        return (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService",
                "consentTask", new Object[]{activityTaskId,userId,""});
    }

    /**
     * Returns true only when the status equals the PROCESSING or TOASSIGN value; null or any other
     * status gives false.
     */
    @Override
    public boolean canSubmitStatus(String taskStatus) {
        //直到处理中或待分配，才可以提交任务
        return ActivityStatusBaseEnum.PROCESSING.getValue().equals(taskStatus) || ActivityStatusBaseEnum.TOASSIGN.getValue().equals(taskStatus);
    }

    @Override
    public Map<Long, String> checkAndTipByPersonFields(List<DynamicObject> bills,List<String> fieldNames) {
        // A null or empty field list falls back to this default. Its order fixes the order of the
        // parts in every unique key.
        if(CollectionUtils.isEmpty(fieldNames)) {
            fieldNames = ImmutableList.of("bb_em_tid.empnumber","bphone","certificatenumber","bemail","bb_em_tid.name");
        }
        //构造调用人员库接口的入参
        List<Map<String, Object>> checkList = new ArrayList<>(bills.size());
        Map<Long,String> billKeyMap = new HashMap<>(bills.size());

        for (DynamicObject bill : bills) {
            //检查人员库参数
            checkPersonParams(fieldNames, checkList, billKeyMap, bill);
        }
        // The same field list is passed, so the remote rows are keyed in the same field order as
        // the bills.
        Map<String, String> resMap = validPersonIsExist(checkList,new ArrayList<>(fieldNames));
        // If the personnel library returns nothing usable, no bill gets a message.
        if (CollectionUtils.isEmpty(resMap)) {
            //如果返回为空，则认为无
            return new HashMap<>(1);
        }
        Map<Long,String> resultMap = new HashMap<>(bills.size());
        // Example: a bill with employee number E01 and phone 139 has the key "E01-139-". A result
        // of "true" under that key adds nothing. A result of "phone-" produces the phone label as
        // that bill's message. Bills that share a key share one result.
        for (Map.Entry<Long, String> entry: billKeyMap.entrySet()) {
            String uniqueKey = entry.getValue();
            String isSuccess = resMap.get(uniqueKey);
            if(isSuccess == null) {
                // A missing result is only logged here. Because null is neither "true" nor
                // non-empty, the bill then gets the generic no-result message.
                LOGGER.error("uniqueKey:"+uniqueKey+" isSuccess is null ");
            }
            if(!"true".equals(isSuccess)) {
                String errMsg =resMap.get(uniqueKey);
                StringBuilder msgBulid = new StringBuilder();
                if(HRStringUtils.isEmpty(errMsg)){
                    LOGGER.info("entry:{}", String.valueOf(entry));
                    msgBulid.append(ResManager.loadKDString("人员接口没有返回该数据的查询结果。",
                            "HtmToHrcsAppServiceImpl_4", "hr-htm-business"));
                } else {
                    buildValidPersonMsg(errMsg, msgBulid, fieldNames);
                }
                Long billId = entry.getKey();
                resultMap.put(billId, msgBulid.toString());
            }
        }
        return resultMap;
    }

    /**
     * Builds one bill's parameters and key. Each mapped field's value goes into personParams under its
     * personnel-library name, and each non-empty value is appended to the key followed by '-'.
     * Empty values still go into the map but are left out of the key. The certificate number is
     * not taken from the bill; it is read from the employee's credential record found through
     * bb_em_tid.id. If there is no credential record, both cardno and cardtype are omitted.
     */
    private void checkPersonParams(List<String> fieldNames, List<Map<String, Object>> checkList, Map<Long, String> billKeyMap, DynamicObject bill) {
        StringBuilder uniqueKey = new StringBuilder();
        Map<String, Object> personParams = new HashMap<>(8);
        for (String fieldName: fieldNames) {
            String keyName = HTM_TO_HRPI_MAP.get(fieldName);
            if(HRStringUtils.isEmpty(keyName)) continue;
            if(!HRStringUtils.equals(CERTIFICATENUMBER, fieldName)){
                Object value = bill.get(fieldName);
                if (!HRObjectUtils.isEmpty(value)) {
                    // Strings are trimmed so this key matches the one validPersonIsExist rebuilds,
                    // which trims the same way.
                    uniqueKey.append(value instanceof String ? value.toString().trim(): value).append('-');
                }
                personParams.put(keyName, bill.getString(fieldName));
            } else {
                // 如果需要证件号码，要去查询人员的证件信息
                long employeeId = bill.getLong("bb_em_tid.id");
                DynamicObject percre = EmployeeRepository.getInstance()
                        .getPercre(employeeId);
                if(percre == null)continue;
                String certificatenumber = percre.getString("number").trim();
                Long credentialstypeId = percre.getLong("credentialstype.id");

                personParams.put(keyName, certificatenumber);
                // The credential type id is sent with the number under the cardtype name, but only
                // the number becomes part of the key.
                personParams.put(HTM_TO_HRPI_MAP.get(CERTIFICATETYPE_ID), credentialstypeId);
                uniqueKey.append(certificatenumber).append('-');
            }
        }
        // Keyed by bill id, so two bills with the same id would keep only the last key.
        billKeyMap.put(bill.getLong("id"), uniqueKey.toString());
        checkList.add(personParams);
    }

    /**
     * Splits the repeat-key string on '-' and keeps only the parts that are the personnel-library
     * name of a requested field. Their labels are joined with '、'. Example: "phone-email-" splits
     * into phone and email, because Java drops trailing empty strings. With bphone and bemail
     * requested, the result is the phone label, '、', then the email label.
     */
    private void buildValidPersonMsg(String errMsg, StringBuilder msgBulid,List<String> fieldNames) {
        String[] strs = errMsg.split("-");
        Map<String,String> msgMap = buildMsgMap();
        for (String str : strs) {
            // Fields with no mapping become "" and so never match a part.
            List<String> fieldNameHrips = fieldNames.stream().map(fieldName -> HTM_TO_HRPI_MAP.getOrDefault(fieldName,""))
                    .collect(Collectors.toList());

            // When the field list is empty, every part is accepted.
            if(CollectionUtils.isEmpty(fieldNames) || fieldNameHrips.contains(str)){
                if(msgBulid.length() > 0) {
                    msgBulid.append('、');
                }
                msgBulid.append(msgMap.get(str));
            }
        }
    }

    /**
     * 核对人员是否在HCM中已经存在记录
     * @param checkList 需要查询的参数
     * @param keyNames 用于拼接返回map的key的字段
     * @return 返回map key为拼接的人员key，value为"true"或对应的重复key的值
     */
    public  Map<String, String> validPersonIsExist(List<Map<String, Object>> checkList, List<String> keyNames){
        if(CollectionUtils.isEmpty(checkList)){
            return new HashMap<>(1);
        }
        LOGGER.info("===start-checkPerson-params===");
        List<Map<String,Object>> checkPersonList = checkPerson(checkList);
        LOGGER.info("===end-checkPerson result=== ");
        if(CollectionUtils.isEmpty(checkPersonList)) {
            LOGGER.error("checkPersonList is empty");
            return new HashMap<>(1);
        }
        //定义最终的返回map
        Map<String,String> resMap = new HashMap<>(checkPersonList.size());
        for (Map<String, Object> checkPersonMap : checkPersonList) {
            //结果 true false
            boolean res = (boolean)checkPersonMap.get("result");
            String key = "";
            //未指定key 默认用cardno和phone拼接
            if(CollectionUtils.isEmpty(keyNames)) {
                // The default key joins cardno and phone with no separator; for example, cardno A1
                // and phone 139 give "A1139".
                key = String.valueOf(checkPersonMap.get("cardno")) + checkPersonMap.get("phone");
            } else {
                StringBuilder builder = new StringBuilder();
                // Mirrors checkPersonParams: same field order, trimmed strings, '-' after each
                // value and empty values skipped. The certificate number comes back under cardno.
                for (String str : keyNames) {
                    //与人员库字段比对
                    String keyName = HTM_TO_HRPI_MAP.get(str);
                    Object value = checkPersonMap.get(keyName);
                    if (!HRObjectUtils.isEmpty(value)) {
                        builder.append(value instanceof String ? value.toString().trim(): value).append('-');
                    }
                }
                key = builder.toString();
            }
            if(res) {
                resMap.put(key,"true");
            } else {
                // The message lists repeat keys from the data-exception check (checkbos) first,
                // then those from the existing-person check (checkhr), each followed by '-'.
                StringBuilder strBuild = new StringBuilder();
                //1，判断数据是否异常
                checkRepeatKey(checkPersonMap, strBuild,"checkbos");
                //2，判断人员是否已存在
                checkRepeatKey(checkPersonMap, strBuild,"checkhr");
                String msg = strBuild.toString();
                if(HRStringUtils.isEmpty(msg)){
                    LOGGER.error("checkPersonMap:{}", String.valueOf(checkPersonMap));
                }
                // An empty message is still stored. The caller then shows the generic no-result
                // text for that bill.
                resMap.put(key, msg);
            }
        }
        return resMap;
    }

    /**
     * 调用人员库检查人员是否存在
     * @param checkList 需要查询的参数
     * @return 返回调用人员库的结果
     */
    public List<Map<String, Object>> checkPerson(List<Map<String, Object>> checkList){
        // Empty input returns at once without calling the remote service.
        if(CollectionUtils.isEmpty(checkList)) {
            return new ArrayList<>(1);
        }
        // The fixed employee type is passed to the remote check as-is, and its reply is returned
        // unchanged.
        String employeeType = "0";
        return (List<Map<String,Object>>)HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIEmployeeService",
                "checkEmployeeByOpt", new Object[]{checkList, employeeType});
    }


    /**
     * If the row has no entry under the given type, nothing is appended.
     */
    private void checkRepeatKey(Map<String, Object> checkPersonMap, StringBuilder strBuild, String type) {
        if(checkPersonMap.get(type) != null) {
            List<Map<String, Object>> bosList = (ArrayList<Map<String, Object>>) checkPersonMap.get(type);
            buildMsg(strBuild, bosList);
        }
    }

    /**
     * Appends each repeat key followed by '-'. A key already contained anywhere in the builder is
     * skipped, so "phone" found by both checks appears once.
     */
    private void buildMsg(StringBuilder strBuild, List<Map<String, Object>> bosList) {
        if(!CollectionUtils.isEmpty(bosList)) {
            for (Map<String, Object> bosMap : bosList) {
                String repeatkey = (String) bosMap.get("repeatkey");
                if (!strBuild.toString().contains(repeatkey)) {
                    strBuild.append(repeatkey).append('-');
                }
            }
        }
    }

    /**
     * Assigns every given user to every given activity instance in one remote call and returns the
     * remote OperationResult.
     */
    private OperationResult batchAssignTask(List<Long> activityIns,List<Long> userIds) {
        LOGGER.info("HtmToHrcsAppServiceImpl_consentTask:{}",activityIns);
        return (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService",
                "batchAssignTask", new Object[]{activityIns,userIds,""});
    }
}
