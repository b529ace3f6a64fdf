/*
 * Checks leave applications before submission and decides which page an employee sees when
 * applying for themselves. Batch validation first gathers data for the whole batch: duplicate
 * employees, existing bills, hire status, the result of a cross-transaction check from the hpfs
 * service, and contract end dates against the latest assignment start. It then records at most one
 * error per bill position. perchgValidate and newPerchgValidate both use requestPerchg, which
 * sends one request entry per distinct employee. empApplyValidate finds the current user's
 * employee, checks hire status, and passes to handleEmpQuit and getEmpQuitInfo, which choose a
 * NEW, VIEW or PROHIBIT page status and build the page parameters.
 */
package kd.hr.htm.business.domain.service.impl.apply;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hpfs.business.infrastructure.client.hrpi.AssignmentRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmpposorgrelRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.PersonUserRelRepository;
import kd.hr.htm.business.domain.repository.CommonRepository;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.common.enums.PageStatusEnum;
import kd.hr.htm.common.enums.QuitApplySubmitTypeEnum;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.sdk.hr.htm.common.enums.PerChgStatusEnum;

/**
 * Holds no state apart from the logger; all data comes from repository and service calls, so one
 * instance can serve any number of calls.
 */
public class QuitApplyValidateServiceImpl implements IQuitApplyValidateService {

    private static final Log LOGGER = LogFactory.getLog(QuitApplyValidateServiceImpl.class);

    /**
     * The keys of errorLog and perChgLog are bill positions in quitBills, not bill ids. A bill
     * that passes every check gets no errorLog entry. The submitType argument is not read.
     */
    @Override
    @Deprecated
    public void batchSubmitValidate(DynamicObject[] quitBills, Map<Integer, Tuple<Boolean, String>> errorLog,
                                    Map<Integer, String> perChgLog, QuitApplySubmitTypeEnum submitType) {
        //是否同一人提交多单
        Map<Long, Boolean> personRepeatMap = Maps.newHashMapWithExpectedSize(quitBills.length);
        List<Long> ermanfileList = Lists.newArrayListWithExpectedSize(quitBills.length);
        List<Long> quitBillIdList = Lists.newArrayListWithExpectedSize(quitBills.length);
        // For employees 5, 7, 5 the map ends as {5: TRUE, 7: FALSE}. The loop below reads only
        // this final map, so both bills for employee 5 are rejected, not just the second one.
        Arrays.stream(quitBills).forEach(item -> {
            Long employeeId = item.getLong("bb_em_tid.id");
            Boolean isRepeat = personRepeatMap.containsKey(employeeId) ? Boolean.TRUE : Boolean.FALSE;
            personRepeatMap.put(employeeId, isRepeat);
            ermanfileList.add(item.getLong("bb_em_tid.id"));
            quitBillIdList.add(item.getLong("id"));
        });
        // If the lookup returns several bills for one employee, the last one in the array
        // overwrites the earlier ones in existPersonMap.
        DynamicObject[] existBills = QuitApplyHelper.getInstance().getExistBillsNew(ermanfileList);
        Map<Long, Tuple<Long, String>> existPersonMap = Maps.newHashMapWithExpectedSize(existBills.length);
        Arrays.stream(existBills).forEach(item -> existPersonMap
                .put(item.getLong("bb_em_tid.id"), Tuple.create(item.getLong("id"), item.getString("billno"))));
        //设置在职状态
        Map<Long, Boolean> incumbentMap = isIncumbentEmployee(new ArrayList<>(personRepeatMap.keySet()));
        // 跨事务校验
        Map<Long, Tuple<String, String>> perchgResultMap = perchgValidate(quitBills);
        // 计划合同到期日校验
        Map<Long, Tuple<Boolean, String>> contractEnddateValMap = contractEnddateValidate(quitBills);
        // The checks form a priority chain: duplicate employee in the batch, bill raised for an
        // employee, bill status, another existing bill, then the contract date check for hired
        // employees, otherwise a not-employed error. Only the first failing rule is recorded.
        for (int i = 0; i < quitBills.length; i++) {
            Long billId = quitBills[i].getLong("id");
            Long employeeId = quitBills[i].getLong("bb_em_tid.id");
            Long ermanfileId = quitBills[i].getLong("bb_em_tid.id");
            String name = quitBills[i].getString("bb_em_tid.name");
            // 跨事务校验
            Tuple<String, String> perChangeResult = perchgResultMap.get(employeeId);
            // The cross-transaction result is looked at before the error chain, so a WARNING goes
            // into perChgLog even when the same bill also gets an error. Other statuses from that
            // check are not copied into errorLog here.
            if (PerChgStatusEnum.WARNING.getStatus().equals(perChangeResult.item1)) {
                perChgLog.put(i, perChangeResult.item2);
            }
            if (Boolean.TRUE.equals(personRepeatMap.get(employeeId))) {
                String samePersonTip = ResManager
                        .loadKDString("无法同时为同一个员工提交多张单据。", "QuitApplyValidateServiceImpl_0",
                                "hr-htm-business");
                errorLog.put(i, Tuple.create(Boolean.FALSE, samePersonTip));
            } else if (Boolean.TRUE.equals(IQuitApplyService.getInstance().isEmpApply(quitBills[i]))) {
                errorLog.put(i,
                        Tuple.create(Boolean.FALSE, ResManager
                                .loadKDString("为员工发起该离职申请，仅允许在办理单页面进行业务操作。",
                                        "QuitApplyValidateServiceImpl_12", "hr-htm-business")));
            } else if (!isEnableSubmiteByBillStatus(quitBills[i])) {
                errorLog.put(i,
                        Tuple.create(Boolean.FALSE, ResManager
                                .loadKDString("只可提交单据状态为“暂存/待重新提交”的单据。",
                                        "QuitApplyValidateServiceImpl_1", "hr-htm-business")));
            } else if (existPersonMap.get(ermanfileId) != null
                    && !existPersonMap.get(ermanfileId).item1.equals(billId)) {
                errorLog.put(i,
                        Tuple.create(Boolean.FALSE, String.format(ResManager
                                        .loadKDString("所选人员“%1$s”已经存在于离职单据（编号：%2$s）中。",
                                                "QuitApplyValidateServiceImpl_3", "hr-htm-business"), name,
                                existPersonMap.get(ermanfileId).item2)));
            } else if (incumbentMap.get(employeeId) != null && incumbentMap.get(employeeId)) {
                // 计划合同到期日校验
                Tuple<Boolean, String> contractEndateVal = contractEnddateValMap.get(billId);
                if (!contractEndateVal.item1) {
                    errorLog.put(i, Tuple.create(Boolean.FALSE, contractEndateVal.item2));
                }
            } else {
                LOGGER.info("QuitApplyValidateServiceImpl.batchSubmitValidate() 只可为在职人员发起离职申请。 employeeId : {}",
                        employeeId);
                errorLog.put(i, Tuple.create(Boolean.FALSE, ResManager
                        .loadKDString("只可为在职人员发起离职申请。", "QuitApplyValidateServiceImpl_16",
                                "hr-htm-business")));
            }
        }
    }

    /**
     * 单据状态是否允许提交
     * @param quitApplyDy 离职单据
     * @return true：允许
     */
    @Override
    public boolean isEnableSubmiteByBillStatus(DynamicObject quitApplyDy) {
        // Only the codes A and G allow submission. A null status gives false, because equals is
        // called on the literal.
        String billStatus = quitApplyDy.getString("billstatus");
        return "A".equals(billStatus) || "G".equals(billStatus);
    }

    /**
     * 校验单据是否处于流程中
     *
     * @param billStatus 单据状态
     * @return 处于流程中 返回true
     */
    @Override
    public boolean isProcessing(String billStatus) {
        // D, B and C count as in-process; any other code, including null, gives false.
        return "D".equals(billStatus) || "B".equals(billStatus) || "C".equals(billStatus);
    }

    @Override
    public Map<Long, Boolean> isIncumbentEmployee(List<Long> personIds) {
        // The returned map is keyed by the ids that were passed in, and its values are the hire
        // flags.
        return EmployeeRepository.empIsHired(personIds);
    }

    /**
     * 计划合同到期日不能早于人员最近一次任职的开始日期
     *
     * @param quitApplyDys 单据列表
     * @return 是否通过计划合同到期日校验
     */
    @Override
    public Map<Long, Tuple<Boolean, String>> contractEnddateValidate(DynamicObject[] quitApplyDys) {
        // 返回单据是否通过计划合同到期日校验
        Map<Long, Tuple<Boolean, String>> result = Maps.newHashMapWithExpectedSize(quitApplyDys.length);
        // One id is added per bill, read from the bb_em_tid_id field, so duplicates are kept when
        // several bills share an employee.
        List<Object> employeeIds = new ArrayList<>(quitApplyDys.length);
        for (DynamicObject quitApplyDy : quitApplyDys) {
            employeeIds.add(quitApplyDy.getLong("bb_em_tid_id"));
        }
        // 根据人员查其当前所有任职信息
        DynamicObject[] allCurrEmpExp = EmpposorgrelRepository
                .getAllCurrEmpExpByEmpIds("employee,startdate", employeeIds);
        //用于存放 人员及其最大的任职开始日期（存放map的长度可能小于quitApplyDys.length）
        Map<Long, Date> empposorgrelsMap = Maps.newHashMapWithExpectedSize(quitApplyDys.length);
        // Reduces all current assignments to the latest start date per employee. If start D1 is
        // followed by a later D2, D2 is kept; an earlier D0 that arrives afterwards does not
        // replace it.
        for (DynamicObject empposorgrels : allCurrEmpExp) {
            Long employeeId = Long.valueOf(empposorgrels.get("employee_id").toString());
            Date startdate = empposorgrels.getDate("startdate");
            Date bigestStartDate = empposorgrelsMap.get(employeeId);
            if (bigestStartDate == null) {
                empposorgrelsMap.put(employeeId, startdate);
                continue;
            }
            //获取最大的一条任职记录
            if (HRDateTimeUtils.dayAfter(startdate, bigestStartDate)) {
                empposorgrelsMap.put(employeeId, startdate);
            }
        }
        // Every bill gets an entry keyed by bill id. A bill fails only when both the contract end
        // date and an assignment start exist and dayBefore reports the end date as earlier. A
        // missing date or a missing assignment passes with an empty message.
        for (DynamicObject quitApplyDy : quitApplyDys) {
            Long employeeId = quitApplyDy.getLong("bb_em_tid_id");
            Date contractEndDate = quitApplyDy.getDate("contractenddate");
            Date bigestEmpDate = empposorgrelsMap.get(employeeId);
            if (bigestEmpDate != null && contractEndDate != null && HRDateTimeUtils
                    .dayBefore(contractEndDate, bigestEmpDate)) {// 员工合同到期日在最大的任职开始日期之前
                result.put(quitApplyDy.getLong("id"), Tuple.create(Boolean.FALSE,
                        ResManager.loadKDString("该离职日期以后已发生其他人事事务，请检查数据。", "QuitApplyValidateServiceImpl_19",
                                "hr-htm-business")));
            } else {
                result.put(quitApplyDy.getLong("id"), Tuple.create(Boolean.TRUE, ""));
            }
        }
        return result;
    }

    /**
     * Maps the logged-in user to employee ids and takes the first one. Returns null when the list
     * for that user is empty.
     */
    public static Long getEmployeeId() {
        long currUserId = RequestContext.get().getCurrUserId();

        Map<Long, List<Long>> employeeMap = PersonUserRelRepository
                .bosUser2Employee(Collections.singletonList(currUserId));
        List<Long> employeeIds = employeeMap.get(currUserId);
        Long employeeId = null;
        if (employeeIds.size() > 0) {
            employeeId = employeeIds.get(0);
        }
        LOGGER.info(MessageFormat.format("QuitApplyValidateServiceImpl.getEmployeeId = {0}", employeeId));
        return employeeId;
    }

    @Override
    public Tuple<String, Map<String, Object>> empApplyValidate() {
        Long employeeId = getEmployeeId();
        // pageType stays PROHIBIT on both error paths. Only the hired path returns a different
        // status, which comes from handleEmpQuit.
        PageStatusEnum pageType = PageStatusEnum.PROHIBIT;
        String errMsg;
        if (ObjectUtils.isEmpty(employeeId)) {
            LOGGER.info("QuitApplyValidateServiceImpl.empApplyValidate,employeeId is null");
            errMsg = ResManager.loadKDString("您没有该项业务权限，不允许进行操作。", "QuitApplyValidateServiceImpl_7",
                    "hr-htm-business");
        } else {
            DynamicObject[] primaryAssignments = AssignmentRepository.getInstance()
                    .getPrimaryAssignments(Lists.newArrayList(employeeId));
            // Only the first primary assignment is used. If that element is null, the org id
            // passed on becomes 0.
            DynamicObject primaryAssignment = primaryAssignments[0];
            DynamicObject empentrel = EmployeeRepository.getInstance().getEmpentrel(employeeId);
            Long laborTypeId = ObjectUtils.isEmpty(empentrel) ? null : empentrel.getLong("laborreltype.id");
            // The labour relation type class defaults to 0 when there is no employment relation,
            // no type id, or no type record.
            Long laborRelTypeCls = 0L;
            if (!ObjectUtils.isEmpty(laborTypeId)) {
                DynamicObject laborRelDy = CommonRepository
                        .queryDynamicObjectByPk("hbss_laborreltype",
                                "id,laborreltypecls", laborTypeId);
                laborRelTypeCls =
                        ObjectUtils.isEmpty(laborRelDy) ? laborRelTypeCls : laborRelDy.getLong("laborreltypecls.id");
            }
            // The employee counts as hired only when an employment relation exists and its ishired
            // flag is true.
            boolean isHired = !ObjectUtils.isEmpty(empentrel) && empentrel.getBoolean("ishired");
            if (!isHired) {
                LOGGER.info("QuitApplyValidateServiceImpl.empApplyValidate 只可为在职人员发起离职申请。");
                errMsg = ResManager.loadKDString("只可为在职人员发起离职申请。", "QuitApplyValidateServiceImpl_16",
                        "hr-htm-business");
            } else {
                return handleEmpQuit(employeeId,
                        Optional.ofNullable(primaryAssignment).map(dyn -> dyn.getLong("org.id"))
                                .orElseGet(() -> 0L));
            }
        }

        // The error response carries the message under "content" and the value of PROHIBIT as the
        // page status.
        Map<String, Object> map = new HashMap<>(16);
        map.put("content", errMsg);
        return Tuple.create(pageType.getValue(), map);
    }

    @Override
    public Map<Long, Tuple<String, String>> perchgValidate(DynamicObject[] quitApplyDys) {
        // If the service reports success, each bill's employee gets a (status, message) tuple
        // built by getPerChgValInfo. If it fails, every employee gets ERROR with the service's
        // errorMsg. Several bills for one employee write to the same key.
        Map<String, Object> perChgResult = requestPerchg(quitApplyDys);
        Map<Long, Tuple<String, String>> result = Maps
                .newHashMapWithExpectedSize(quitApplyDys.length);
        Map<Long, List<Map<String, String>>> data =
                (Map<Long, List<Map<String, String>>>)perChgResult.get("data");
        if (Boolean.TRUE.equals(perChgResult.get("success"))) {
            // 成功
            for (DynamicObject quitApplyDy : quitApplyDys) {
                Long empId = quitApplyDy.getLong("bb_em_tid.id");
                List<Map<String, String>> perResultList = data.get(empId);
                Tuple<String, String> perChgValInfo = getPerChgValInfo(perResultList);
                result.put(quitApplyDy.getLong("bb_em_tid.id"), perChgValInfo);
            }
        } else {
            // 失败
            for (DynamicObject quitApplyDy : quitApplyDys) {
                result.put(quitApplyDy.getLong("bb_em_tid.id"),
                        Tuple.create(PerChgStatusEnum.ERROR.getStatus(), (String)perChgResult.get("errorMsg")));
            }
        }
        return result;
    }

    /**
     * Only the first bill for each employee is sent, with its action id and its effective date in
     * epoch milliseconds. Bills for employees 5, 5, 7 give two request entries. The effective date
     * must be non-null, or getTime throws.
     */
    private Map<String, Object> requestPerchg(DynamicObject[] quitApplyDys) {
        List<Map<String, Object>> params = new ArrayList<>(quitApplyDys.length);
        List<String> employeeIds = Lists.newArrayListWithCapacity(quitApplyDys.length);
        // 跨事务校验
        for (DynamicObject quitApplyDy : quitApplyDys) {
            String employeeId = String.valueOf(quitApplyDy.getLong("bb_em_tid.id"));
            if (!employeeIds.contains(employeeId)) {
                employeeIds.add(employeeId);
                Map<String, Object> map = new HashMap<>(16);
                map.put("employeeId", employeeId);
                map.put("actionId", String.valueOf(quitApplyDy.getLong("affaction.id")));
                map.put("effectTime", quitApplyDy.getDate("b_effectivedate").getTime());
                params.add(map);
            }
        }
        // Calls crossValidateBatch on the hpfs IHPFSPersonChgService with the whole list as one
        // argument. Callers read the keys success, data and errorMsg from the returned map, and
        // the full request and response are logged.
        Map<String, Object> perChgResult = (Map<String, Object>)HRMServiceHelper
                .invokeHRService("hpfs", "IHPFSPersonChgService", "crossValidateBatch",
                        new Object[] {params});
        LOGGER.info("perchgValidate------params:{}-------perChgResult:{}", params.toString(),
                perChgResult.toString());
        return perChgResult;
    }

    /**
     * Returns a map from status to joined names for each employee, instead of a single tuple. An
     * empty map means no issue was found; on service failure the map holds only an ERROR entry.
     */
    @Override
    public Map<Long, Map<String, String>> newPerchgValidate(DynamicObject[] quitApplyDys) {
        Map<String, Object> perChgResult = requestPerchg(quitApplyDys);
        Map<Long, Map<String, String>> result = Maps
                .newHashMapWithExpectedSize(quitApplyDys.length);
        Map<Long, List<Map<String, String>>> data =
                (Map<Long, List<Map<String, String>>>)perChgResult.get("data");
        if (Boolean.TRUE.equals(perChgResult.get("success"))) {
            // 成功
            for (DynamicObject quitApplyDy : quitApplyDys) {
                Long employeeId = quitApplyDy.getLong("bb_em_tid.id");
                List<Map<String, String>> perResultList = data.get(employeeId);
                Map<String, String> perChgValInfo = getNewPerChgValInfo(perResultList);
                result.put(quitApplyDy.getLong("bb_em_tid.id"), perChgValInfo);
            }
        } else {
            // 失败
            for (DynamicObject quitApplyDy : quitApplyDys) {
                Map<String, String> errorMap = new HashMap<>();
                errorMap.put(PerChgStatusEnum.ERROR.getStatus(), (String)perChgResult.get("errorMsg"));
                result.put(quitApplyDy.getLong("bb_em_tid.id"), errorMap);
            }
        }
        return result;
    }

    /**
     * A crossValidRes of "1" is an error. A crossValidRes of "0" together with crossValidNoti "2"
     * is a warning. Any other combination is ignored. Records {res 1, A, N1} and {res 0, noti 2,
     * B, N2} give {ERROR: “A（N1）”, WARNING: “B（N2）”}. A null or empty list gives an empty map.
     */
    private Map<String, String> getNewPerChgValInfo(List<Map<String, String>> perchgRecordList) {
        Map<String, String> result = new HashMap<>();
        if (ObjectUtils.isEmpty(perchgRecordList)) {
            return result;
        }
        List<String> warningNameList = new ArrayList<>(perchgRecordList.size());
        List<String> errorNameList = new ArrayList<>(perchgRecordList.size());
        perchgRecordList.stream().forEach(perchgValidRes -> {
            String actionName = MessageFormat.format("“{0}（{1}）”", perchgValidRes.get("actionName"), perchgValidRes.get("billNo"));
            String crossValidNoti = perchgValidRes.get("crossValidNoti");
            String crossValidRes = perchgValidRes.get("crossValidRes");
            if ("1".equals(crossValidRes)) {
                //不允许
                errorNameList.add(actionName);
            } else if ("0".equals(crossValidRes) && "2".equals(crossValidNoti)) {
                //允许但是有问题
                warningNameList.add(actionName);
            }
        });
        addPerchgMsg(PerChgStatusEnum.WARNING.getStatus(), warningNameList, result);
        addPerchgMsg(PerChgStatusEnum.ERROR.getStatus(), errorNameList, result);
        return result;
    }

    /**
     * Joins the names with '、' and then removes the trailing separator. When the list is empty
     * nothing is put, so the key stays absent instead of mapping to an empty string.
     */
    private void addPerchgMsg(String key, List<String> nameList, Map<String, String> result) {
        StringBuilder perchgNameStringBuilder = new StringBuilder();
        if (!nameList.isEmpty()) {
            nameList.stream().forEach(name -> {
                perchgNameStringBuilder.append(name).append('、');
            });
            perchgNameStringBuilder.deleteCharAt(perchgNameStringBuilder.length() - 1);
            result.put(key, perchgNameStringBuilder.toString());
        }
    }

    @Deprecated
    private Tuple<String, String> getPerChgValInfo(List<Map<String, String>> perchgRecordList) {
        if (ObjectUtils.isEmpty(perchgRecordList)) {
            return Tuple.create(PerChgStatusEnum.SUCCESS.getStatus(), null);
        }
        List<String> notAllowedNameList = new ArrayList<>(perchgRecordList.size());
        perchgRecordList.stream().forEach(perchgValidRes -> {
            String actionName = MessageFormat
                    .format("{0}（{1}）", perchgValidRes.get("actionName"), perchgValidRes.get("billNo"));
            String crossValidRes = perchgValidRes.get("crossValidRes");
            notAllowedNameList.add(actionName);
        });
        StringBuilder perchgNameStringBuilder = new StringBuilder();
        if (!notAllowedNameList.isEmpty()) {
            notAllowedNameList.stream().forEach(notAllowedName -> {
                perchgNameStringBuilder.append(notAllowedName).append('、');
            });
            // Removes the final '、', so two records give "X（1）、Y（2）".
            perchgNameStringBuilder.deleteCharAt(perchgNameStringBuilder.length() - 1);
            return Tuple.create(PerChgStatusEnum.WARNING.getStatus(), perchgNameStringBuilder.toString());
        }

        return Tuple.create(PerChgStatusEnum.SUCCESS.getStatus(), null);
    }

    /**
     * The map contents depend on the status. NEW gets a title, the employee id and the org id.
     * VIEW gets a title with the employee name, the applytype and the bill id. PROHIBIT gets only
     * a "content" message. The status value is returned together with the map.
     */
    private Tuple<String, Map<String, Object>> handleEmpQuit(Long employeeId, Long orgId) {
        Tuple<String, DynamicObject> quitInfo = getEmpQuitInfo(employeeId);
        Map<String, Object> map = new HashMap<>(16);
        if (PageStatusEnum.NEW.getValue().equals(quitInfo.item1)) {
            String caption = ResManager
                    .loadKDString("新增离职申请", "QuitApplyValidateServiceImpl_8", "hr-htm-business");
            map.put("title", caption);
            map.put("bb_em_tid", employeeId);
            map.put("org", orgId);
        } else if (PageStatusEnum.VIEW.getValue().equals(quitInfo.item1)) {
            DynamicObject dy = quitInfo.item2;
            String caption = MessageFormat
                    .format(ResManager.loadKDString("离职申请-{0}", "QuitApplyValidateServiceImpl_9", "hr-htm-business"), dy.get(
                            "bb_em_tid.name"));
            map.put("title", caption);
            map.put("applytype", dy.get("applytype"));
            map.put("id", dy.getLong("id"));
        } else {
            String errMsg = ResManager
                    .loadKDString("您有离职申请正在审批中，无需重复提交。", "QuitApplyValidateServiceImpl_10", "hr-htm-business");
            map.put("content", errMsg);
        }
        return Tuple.create(quitInfo.item1, map);
    }

    private Tuple<String, DynamicObject> getEmpQuitInfo(Long employeeId) {
        // An existing bill is looked up first: it opens in VIEW when its isviewflow flag is set,
        // and otherwise gives PROHIBIT. Without one, the employee's bill from getEmpBillNew gives
        // VIEW, and its absence gives NEW.
        DynamicObject quitInfo = QuitApplyHelper.getInstance().getExistBillNew(employeeId, null);
        PageStatusEnum type;
        if (quitInfo != null) {
            type = !quitInfo.getBoolean("isviewflow") ? PageStatusEnum.PROHIBIT : PageStatusEnum.VIEW;
        } else {
            quitInfo = QuitApplyHelper.getInstance().getEmpBillNew(employeeId, null);
            type = quitInfo == null ? PageStatusEnum.NEW : PageStatusEnum.VIEW;
        }
        // The returned bill object is null only when the status is NEW, which is why handleEmpQuit
        // reads item2 only in the VIEW branch.
        return Tuple.create(type.getValue(), quitInfo);
    }


}
