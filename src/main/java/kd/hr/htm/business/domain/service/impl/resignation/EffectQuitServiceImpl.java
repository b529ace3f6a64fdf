/*
 * Decides and carries out the "effect" operation on pending resignation bills of entity
 * htm_quitapplybasebill. The scheduled entry point loads pending bills in status B, C or D and
 * splits them by the isconfirmed flag. Confirmed bills take effect when their org's future-effect
 * config is true or the HRDateTimeUtils.dayAfter check on today and contractenddate (both set to
 * midnight) passes; unconfirmed bills pass the same gate and then need the rule engine scene to
 * answer "iseffect" = true. Every effect first runs the mandatory-input validation and then
 * invokes the "effect" operation with ishasright=true. Single effects throw on operation failure,
 * while batch effects collect a per-id error message instead.
 */
package kd.hr.htm.business.domain.service.impl.resignation;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.business.application.service.IDevParamConfigExternalService;
import kd.hr.htm.business.application.service.IQueryVidService;
import kd.hr.htm.business.domain.repository.CommonRepository;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.handle.IQuitHandleValidateService;
import kd.hr.htm.business.domain.service.resignation.IEffectQuitService;
import kd.hr.htm.common.enums.ResultStatusEnum;
import kd.hr.htm.common.utils.DynamicObjectUtil;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.hr.htm.common.utils.QuitDateUtils;
import kd.sdk.hr.hpfs.utils.PerChgNewBillUtils;
import kd.sdk.hr.htm.common.enums.IsConfirmedEnum;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * Holds no instance state, only string constants, so every method works purely on the bills it is
 * given.
 */
public class EffectQuitServiceImpl implements IEffectQuitService {

    private static final Log LOGGER = LogFactory.getLog(EffectQuitServiceImpl.class);

    /**
     * Sent as sceneNumber in every rule request built by handleEffect.
     */
    private static final String SCENECODE_EFFECTQUIT = "SCENE202110090001";//生效离职场景码

    /**
     * Key of the rule input that carries the bill's contractenddate.
     */
    private static final String LASTSERVICEDAY = "lastserviceday";//最后服务日期

    /**
     * Read from the first rule's match results; Boolean.parseBoolean makes any value other than
     * "true" (ignoring case), including null, mean "do not effect".
     */
    private static final String ISEFFECT = "iseffect";//是否生效，"true"生效，"false"不生效

    @Override
    public void excuteEffectQuit() {
        LOGGER.info(MessageFormat.format("excuteEffectQuit======{0}=====userId:{1}", new Date(), RequestContext.get().getCurrUserId()));

        // A bill qualifies with billstatus D, C or B.
        QFilter billFilter = new QFilter("billstatus", "=", "D").or(
                new QFilter("billstatus", "=", "C").or(
                        new QFilter("billstatus", "=", "B")
                )
        );
        QFilter quitStatusFilter = new QFilter("quitstatus", "=", QuitStatusEnum.PENDING.getStatus());

        // Both queries share the status and pending filters and differ only in the isconfirmed
        // value.
        DynamicObject[] confirmedQuitDys = CommonRepository.queryDynamicObjects("htm_quitapplybasebill", "", new QFilter("isconfirmed", "=", IsConfirmedEnum.CONFIRMED.getStatus()), billFilter, quitStatusFilter);
        DynamicObject[] unConfirmedQuitDys = CommonRepository.queryDynamicObjects("htm_quitapplybasebill", "", new QFilter("isconfirmed", "=", IsConfirmedEnum.NOTCONFIRMED.getStatus()), billFilter, quitStatusFilter);

        // Confirmed bills are handled before unconfirmed ones, both through the instance returned
        // by getInstance. Both task methods rethrow on the first failing bill, so a failure here
        // also skips the write-back below.
        IEffectQuitService.getInstance().manualEffectQuitForTask(confirmedQuitDys);
        IEffectQuitService.getInstance().autoEffectQuitForTask(unConfirmedQuitDys);

        // Persists both arrays as they are held in memory once both passes are done.
        QuitApplyHelper.getInstance().update(confirmedQuitDys);
        QuitApplyHelper.getInstance().update(unConfirmedQuitDys);
    }

    @Override
    public void autoEffectQuit(DynamicObject[] unConfirmedQuitDys) {
        // Null or empty input is a no-op.
        if (unConfirmedQuitDys == null || unConfirmedQuitDys.length == 0) {
            return;
        }
        // 根据策略计算是否生效
        List<List<DynamicObject>> dyList = Lists.partition(Arrays.asList(unConfirmedQuitDys), 500);
        for (List<DynamicObject> list : dyList) {
            handleEffect(list);
        }
    }

    @Override
    public void autoEffectQuitForTask(DynamicObject[] unConfirmedQuitDys) {
        if (unConfirmedQuitDys == null || unConfirmedQuitDys.length == 0) {
            return;
        }

        List<DynamicObject> dyToOpList = new ArrayList<>(16);
        // Keyed by org id; an org missing from the map counts as false below.
        Map<Long, Boolean> futureEffectConfigMap = PerChgNewBillUtils.getFutureEffectConfigMap(unConfirmedQuitDys);
        for (DynamicObject unConfirmedQuitDy : unConfirmedQuitDys) {
            Date contractEndDate = unConfirmedQuitDy.getDate("contractenddate");
            Long orgId = unConfirmedQuitDy.getLong("org.id");
            Boolean isNowEffect = futureEffectConfigMap.get(orgId);
            if (isNowEffect == null) {
                isNowEffect = false;
            }
            // A true org config makes the bill eligible whatever its date; otherwise the date
            // check on contractenddate decides.
            if (isNowEffect || HRDateTimeUtils.dayAfter(QuitDateUtils.setDateZero(new Date()),
                    QuitDateUtils.setDateZero(contractEndDate))) {
                dyToOpList.add(unConfirmedQuitDy);
            }
        }
        // One bill per rule-engine call, so the error log names exactly the failing id. The
        // rethrow still stops the loop, leaving later bills unprocessed.
        List<List<DynamicObject>> dyList = Lists.partition(dyToOpList, 1);
        for (List<DynamicObject> list : dyList) {
            try {
                handleEffect(list);
            } catch (Exception e) {
                LOGGER.error("EffectQuitServiceImpl.autoEffectQuitForTask error id : {}", list.get(0).getLong("id"), e);
                throw new KDException(e, BosErrorCode.systemError);
            }
        }
    }

    /**
     * 判断是否生效
     */
    private void handleEffect(List<DynamicObject> dyList) {
        // Sends one rule request per bill and uses serialNumber (the bill id as a string) to match
        // each response back to its bill.
        int length = dyList.size();
        List<Map<String, Object>> requestList = Lists.newArrayListWithExpectedSize(length);
        for (DynamicObject dy : dyList) {//每个审批单构建一个请求规则项
            Map<String, Object> baseRequestMap = Maps.newHashMap();
            baseRequestMap.put("bizApp", "htm");
            baseRequestMap.put("sceneNumber", SCENECODE_EFFECTQUIT);
            baseRequestMap.put("buNumber", dy.getString("org.number"));
            baseRequestMap.put("serialNumber", dy.getString("id"));
            Map<String, Object> inputParams = new HashMap<>(16);
            //服务结束日期
            inputParams.put(LASTSERVICEDAY, dy.getDate("contractenddate"));
            // The whole bill object is passed to the rules as well as its end date.
            inputParams.put("quitapplybasebill", dy);
            baseRequestMap.put("inputParams", inputParams);
            requestList.add(baseRequestMap);
        }

        // A single remote call covers the whole list, and the result is cast without checking to a
        // list of maps.
        List<Map<String, Object>> responseMapList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("brm", "IBRMRuleService",
                "batchCallRuleEngineDif", new Object[]{requestList});
        LOGGER.info("responseMapList===={}", responseMapList);
        // Collectors.toMap throws IllegalStateException if two bills share an id.
        Map<String, DynamicObject> billMap = dyList.stream().collect(Collectors.toMap(item -> item.getString("id"), item -> item));

        for (Map<String, Object> responseMap : responseMapList) { //遍历规则接口返回值
            SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
            // A response whose code is not "200" leaves its bill untouched; the others are still
            // processed.
            if (!"200".equals(sceneResult.getResponseCode())) {
                LOGGER.error("ruleengine fail");
                continue;
            }
            //关联离职审批单
            DynamicObject dy = billMap.get(sceneResult.getSerialNumber());

            List<PolicyResult> policyResults = sceneResult.getPolicyResults();
            if (ObjectUtils.isEmpty(policyResults)) {
                continue;
            }
            // Only the first policy's first rule is examined; later policies and rules are
            // ignored.
            List<RuleResult> ruleResults = policyResults.get(0).getRuleResults();

            if (ObjectUtils.isEmpty(ruleResults)) {
                continue;
            }
            Map<String, Object> matchResults = ruleResults.get(0).getMatchResults();
            // For example, match results {"iseffect": "true"} trigger the effect, while "false" or
            // a missing key do nothing.
            if (matchResults != null && Boolean.parseBoolean((String) matchResults.get(ISEFFECT))) {//回写数据库并生效
                // The returned tuple is ignored, so a bill that fails validation is only logged.
                // An operation failure throws KDBizException out of the loop.
                effectQuit(dy);
            }
        }
    }

    @Override
    public Map<Long, Tuple<ResultStatusEnum, String>> manualEffectQuit(DynamicObject[] confirmedQuitDys) {
        // Uses the same eligibility gate as the task variant. Bills that fail it are dropped
        // silently and get no entry in the returned map.
        List<DynamicObject> dyToOpList = new ArrayList<>(16);
        Map<Long, Boolean> futureEffectConfigMap = PerChgNewBillUtils.getFutureEffectConfigMap(confirmedQuitDys);
        for (DynamicObject confirmedQuitDy : confirmedQuitDys) {
            Date contractEndDate = confirmedQuitDy.getDate("contractenddate");
            Long orgId = confirmedQuitDy.getLong("org.id");
            Boolean isNowEffect = futureEffectConfigMap.get(orgId);
            if (isNowEffect == null) {
                isNowEffect = false;
            }
            if (isNowEffect || HRDateTimeUtils.dayAfter(QuitDateUtils.setDateZero(new Date()),
                    QuitDateUtils.setDateZero(contractEndDate))) {
                dyToOpList.add(confirmedQuitDy);
            }
        }
        return batchEffectQuit(dyToOpList.toArray(new DynamicObject[0]));
    }


    @Override
    public Map<Long, Tuple<ResultStatusEnum, String>> manualEffectQuitForTask(DynamicObject[] confirmedQuitDys) {

        //根据到期日期控制生效
        Map<Long, Tuple<ResultStatusEnum, String>> result = new HashMap<>();
        Map<Long, Boolean> futureEffectConfigMap = PerChgNewBillUtils.getFutureEffectConfigMap(confirmedQuitDys);
        for (DynamicObject confirmedQuitDy : confirmedQuitDys) {
            try {
                Date contractEndDate = confirmedQuitDy.getDate("contractenddate");
                Long orgId = confirmedQuitDy.getLong("org.id");
                Boolean isNowEffect = futureEffectConfigMap.get(orgId);
                if (isNowEffect == null) {
                    isNowEffect = false;
                }
                if (isNowEffect || HRDateTimeUtils.dayAfter(QuitDateUtils.setDateZero(new Date()),
                        QuitDateUtils.setDateZero(contractEndDate))) {
                    // Bills take effect one at a time, each with its own validation and operation
                    // call.
                    Tuple<ResultStatusEnum, String> effectResult = effectQuit(confirmedQuitDy);
                    if (ResultStatusEnum.SUCCESS != effectResult.item1) {
                        result.put(confirmedQuitDy.getLong("id"), effectResult);
                    }
                }
            } catch (Exception e) {
                LOGGER.error("EffectQuitServiceImpl.manualEffectQuitForTask error id : {}", confirmedQuitDy.getLong("id"), e);
                Tuple<ResultStatusEnum, String> effectFail = Tuple.create(ResultStatusEnum.ERROR,
                        "manualEffectQuitForTask fail");
                result.put(confirmedQuitDy.getLong("id"), effectFail);
                // Rethrowing ends the loop at the first failing bill, so the caller gets the
                // exception rather than the map.
                throw new KDException(e, BosErrorCode.systemError);
            }
        }
        return result;
    }

    @Override
    public Tuple<ResultStatusEnum, String> effectQuit(DynamicObject quitApplyDy) {
        // 执行生效离职的校验
        long quitApplyId = quitApplyDy.getLong("id");
        LOGGER.info("effectQuit start {}", quitApplyId);

        // Mandatory-input validation comes first; a failing bill returns ERROR with the
        // validator's message and no operation runs.
        Tuple<Boolean, String> validateRes = this.validateBeforeEffect(quitApplyDy);
        if (Boolean.FALSE.equals(validateRes.item1)) {
            LOGGER.info(validateRes.item2);
            return Tuple.create(ResultStatusEnum.ERROR, validateRes.item2);
        }
        // 履行操作
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperateOption operateOption = OperateOption.create();
        // Passes ishasright=true to the "effect" operation.
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        // Invokes the operation locally by primary key, not with the in-memory object, so unsaved
        // changes on quitApplyDy are not part of the call.
        OperationResult operationResult = operationService.localInvokeOperation("effect", "htm_quitapplybasebill",
                new Object[]{quitApplyId}, operateOption);
        if (!operationResult.isSuccess()) {
            // Operation failure becomes an exception here, unlike batchEffectQuit, which records
            // it in its result map.
            throw new KDBizException(operationResult.getMessage());
        }

        LOGGER.info("effectQuit end {}", quitApplyId);
        return Tuple.create(ResultStatusEnum.SUCCESS, null);
    }

    @Override
    public Map<Long, Tuple<ResultStatusEnum, String>> batchEffectQuit(DynamicObject[] quitApplyDys) {
        // Starts with every id; the list is pruned below until it holds the ids to operate on.
        List<Long> idList = Arrays.stream(quitApplyDys).map(
                quitApplyDy -> quitApplyDy.getLong("id")).collect(Collectors.toList());
        LOGGER.info("batchEffectQuit start {}", idList);

        // 执行生效离职的校验, 校验不通过的记录到结果集中
        Map<Long, Tuple<ResultStatusEnum, String>> resultMap = new HashMap<>();
        for (DynamicObject dy : quitApplyDys) {
            Tuple<Boolean, String> validateRes = this.validateBeforeEffect(dy);
            if (Boolean.FALSE.equals(validateRes.item1)) {
                LOGGER.info(validateRes.item2);
                resultMap.put(dy.getLong("id"), Tuple.create(ResultStatusEnum.ERROR, validateRes.item2));
                // 没有校验通过的单据, 直接移除ID
                idList.remove(dy.getLong("id"));
            }
        }

        OperationServiceImpl operationService = new OperationServiceImpl();
        // 履行操作
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        //工作流参数增加完成工作流
        final String businessValue = IDevParamConfigExternalService.getInstance().getValueByKey("htm_isfinishworkflow");
        boolean isFinishWorkFlow = Boolean.parseBoolean(businessValue);
        if (!isFinishWorkFlow) {//不完成离职单的工作流时跳过状态设置
            operateOption.setVariableValue("skipSetStatus", "true");
        }
        // A single operation call covers all ids that passed validation.
        OperationResult operationResult = operationService.localInvokeOperation("effect", "htm_quitapplybasebill",
                idList.toArray(), operateOption);
        if (!operationResult.isSuccess()) {
            // Ids that succeeded are removed, so idList ends up holding only the failures. For
            // example, with ids [1, 2, 3] and success [1, 3], only 2 gets an error entry. Each
            // primary key is cast to Long.
            List<Object> successPkIdObjs = operationResult.getSuccessPkIds();
            List<Long> successPkIds = successPkIdObjs.stream().map(obj-> (Long)obj).collect(Collectors.toList());
            idList.removeAll(successPkIds);

            Map<Object, String> billNos = operationResult.getBillNos();
            for (Long failId : idList) {
                // The message carries the bill number from the operation result, or the text
                // "null" when no bill numbers were returned.
                String errorMsg= ResManager.loadKDString("单据编号%s操作失败。", "EffectQuitServiceImpl_0", "hr-htm-business", new Object[]{billNos==null?"null":billNos.get(failId)});
                resultMap.put(failId, Tuple.create(ResultStatusEnum.ERROR, errorMsg));
            }
        }

        // After a partial failure this logs only the failed ids; after full success it logs every
        // id that was sent.
        LOGGER.info("batchEffectQuit end {}", idList);
        return resultMap;
    }

    @Override
    public void finishWorkFlow(DynamicObject quitApplyDy){//完成离职工作流
        //改单据状态
        quitApplyDy.set("isconfirmed",IsConfirmedEnum.CONFIRMED.getStatus());
        // Marks the bill confirmed with billstatus "C" and saves it before touching the workflow,
        // so the saved status stays even when no instance exists.
        quitApplyDy.set("billstatus","C");//完成状态
        QuitApplyHelper.getInstance().update(quitApplyDy);

        //销毁工作流
        final String billId = quitApplyDy.get("id").toString();
        final Long instanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(billId);
        // A null or zero instance id means there is no workflow to abandon, and the method returns
        // after the status save.
        if (Objects.isNull(instanceId) || instanceId.equals(0L)) {
            return;
        }
        try{
            WorkflowServiceHelper.abandon(instanceId);
        }catch (Exception exception){
            // On an abandon failure the confirmed flag is set and saved again, then the error is
            // rethrown wrapped in KDException.
            quitApplyDy.set("isconfirmed",IsConfirmedEnum.CONFIRMED.getStatus());//填写确认
            QuitApplyHelper.getInstance().update(quitApplyDy);
            LOGGER.error("finishWorkFlow occur error:",exception);
            throw new KDException(exception, BosErrorCode.systemError);
        }
    }

    /**
     * 执行生效离职的校验
     */
    private Tuple<Boolean, String> validateBeforeEffect(DynamicObject quitapplyDy) {

        // 确认离职时必填校验
        return IQuitHandleValidateService.getInstance().confirmQuitMustInputValidate(quitapplyDy);
    }

    /**
     * 转换vid并回写离职审批单
     *
     * @param quitApplyDy 离职申请单
     */
    @Override
    public void changeBoidToVid(DynamicObject quitApplyDy) {
        // These values are read only for the log line before the conversion.
        String billno = quitApplyDy.getString("billno");
        Long cmphis = quitApplyDy.getLong("cmphis.id");
        Long jobhis = quitApplyDy.getLong("jobhis.id");
        Date effectDate = quitApplyDy.getDate("contractenddate");
        LOGGER.info("###EffectQuitServiceImpl before changeBoidToVid, billno:{},cmphis:{},jobhis:{},lastworkdate:{}", billno, cmphis, jobhis, effectDate);
        // step 1. 查ID和VID
        Long cmpBoid = DynamicObjectUtil.getBoid(quitApplyDy.getDynamicObject("cmphis"));
        Long aJobBoid = DynamicObjectUtil.getBoid(quitApplyDy.getDynamicObject("jobhis"));
        // step 2. 转换vid
        IQueryVidService queryVidService = IQueryVidService.getInstance();
        // Looks up the company and job versions valid on contractenddate.
        Long aCmpHisId = queryVidService.queryOrgVid(cmpBoid, effectDate);
        Long aJobHisId = queryVidService.queryJobVid(aJobBoid, effectDate);
        // A null or zero lookup keeps the existing reference. The method only changes quitApplyDy
        // in memory, so the caller must persist it.
        if (aCmpHisId != null && aCmpHisId.longValue() != 0L) {
            quitApplyDy.set("cmphis", aCmpHisId);
        }
        if (aJobHisId != null && aJobHisId.longValue() != 0L) {
            quitApplyDy.set("jobhis", aJobHisId);
        }
        LOGGER.info("###EffectQuitServiceImpl after changeBoidToVid, cmphis:{},jobhis:{}", aCmpHisId, aJobHisId);
    }
}
