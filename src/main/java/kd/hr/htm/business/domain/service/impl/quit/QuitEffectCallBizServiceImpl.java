/*
 * Notifies other HR services by remote calls when quit applications take effect. For each apply it
 * builds a params map with the employee, labor relation status, contract end date and an effect
 * time one day after that end date. It also builds a second map for abandoning sign processes.
 * callRpcService runs both the contract calls and the business-bill calls for one apply,
 * callBizService runs only the bill calls, and callContractService runs only the contract calls,
 * visiting applies in list order. A false success flag raises KDBizException, which ends the whole
 * call.
 */
package kd.hr.htm.business.domain.service.impl.quit;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.business.domain.service.quit.IQuitEffectCallBizRpcService;
import kd.hr.htm.business.domain.servicehelper.EnhanceHRMServiceHelper;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;

/**
 * 离职申请单生效回调接口服务实现类
 *
 */
public class QuitEffectCallBizServiceImpl implements IQuitEffectCallBizRpcService {

  private static final Log LOGGER = LogFactory.getLog(QuitEffectCallBizServiceImpl.class);

  @Override
  public void callRpcService(DynamicObject quitapplyDy) {
    Map<String, Object> params = new HashMap<String, Object>(16);
    params.put("employee_id", quitapplyDy.getLong("bb_em_tid.id"));
    params.put("alaborrelstatus_id", quitapplyDy.getLong("ba_e_laborrelstatus.id"));
    params.put("contractenddate", quitapplyDy.getDate("contractenddate"));
    // The effect time is the contract end date plus one day, so an end date on the 10th gives an
    // effect time on the 11th.
    params.put("effecttime", HRDateTimeUtils.addDay(quitapplyDy.getDate("contractenddate"), 1L));
    LOGGER.info(MessageFormat.format("call rpc request param:{0}", params.toString()));

    // 离职作废签订、撤销签订流程
    Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(3);
    // The person list holds just this apply's employee id, the same id sent as employee_id above.
    paramsMap.put("personIds", ImmutableList.of(quitapplyDy.getLong("bb_em_tid.id")));
    paramsMap.put("protocolTypes", ImmutableList.of("1", "2"));
    paramsMap.put("terminateCauseId", 1020L);

    LOGGER.info(MessageFormat.format("call rpc request paramsMap:{0}", paramsMap.toString()));

    // The contract calls run first, so if they throw, the business-bill calls are never made.
    callContractNew(params, paramsMap);
    callBusinessBillNew(params);
  }

  @Override
  public void callBizService(List<DynamicObject> quitApplyList) {
    // An empty list is logged and returns before any remote call.
    if (CollectionUtils.isEmpty(quitApplyList)) {
      LOGGER.warn("quitApplyList is empty");
      return;
    }

    // Applies are processed one by one; an exception on one stops the rest, while calls already
    // made for earlier applies stay done.
    quitApplyList.forEach(quitApply -> {
      Map<String, Object> params = new HashMap<>(16);
      params.put("employee_id", quitApply.getLong("bb_em_tid.id"));
      params.put("alaborrelstatus_id", quitApply.getLong("ba_e_laborrelstatus.id"));
      params.put("contractenddate", quitApply.getDate("contractenddate"));
      params.put("effecttime", HRDateTimeUtils.addDay(quitApply.getDate("contractenddate"), 1L));

      LOGGER.info(MessageFormat.format("call rpc request param:{0}", params.toString()));

      Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(3);
      paramsMap.put("personIds", ImmutableList.of(quitApply.getLong("bb_em_tid.id")));
      paramsMap.put("protocolTypes", ImmutableList.of("1", "2"));
      paramsMap.put("terminateCauseId", 1020L);

      LOGGER.info(MessageFormat.format("call rpc request paramsMap:{0}", paramsMap.toString()));

      // Only the business-bill interfaces are called here.
      callBusinessBillNew(params);
    });
  }

  @Override
  public void callContractService(List<DynamicObject> quitApplyList) {
    if (CollectionUtils.isEmpty(quitApplyList)) {
      LOGGER.warn("quitApplyList is empty");
      return;
    }

    quitApplyList.forEach(quitApply -> {
      Map<String, Object> params = new HashMap<>(16);
      params.put("employee_id", quitApply.getLong("bb_em_tid.id"));
      params.put("alaborrelstatus_id", quitApply.getLong("ba_e_laborrelstatus.id"));
      params.put("contractenddate", quitApply.getDate("contractenddate"));
      params.put("effecttime", HRDateTimeUtils.addDay(quitApply.getDate("contractenddate"), 1L));

      LOGGER.info(MessageFormat.format("call rpc request param:{0}", params.toString()));

      Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(3);
      paramsMap.put("personIds", ImmutableList.of(quitApply.getLong("bb_em_tid.id")));
      paramsMap.put("protocolTypes", ImmutableList.of("1", "2"));
      paramsMap.put("terminateCauseId", 1020L);

      LOGGER.info(MessageFormat.format("call rpc request paramsMap:{0}", paramsMap.toString()));

      // Only the contract interfaces are called here.
      callContractNew(params, paramsMap);
    });
  }

  /**
   * 离职申请单生效调用合同业务接口
   */
  private void callContractNew(Map<String, Object> params, Map<String, Object> paramsMap) {
    // Only this call's success flag is checked; the result of abandonSignProcess is not examined.
    Map<String, Object> contractResult = EnhanceHRMServiceHelper.callBizInterface(
      "hlcm", "IHLCMService", "quitInvalidContract", params);

    HRMServiceHelper.invokeHRService("hlcm", "IHLCMService", "abandonSignProcess", new Object[]{paramsMap});

    // The check runs after abandonSignProcess has already been invoked, so that call happens even
    // when quitInvalidContract reports failure.
    if (!(Boolean) contractResult.get("success")) {
      throw new KDBizException(PerChgStatusEnum.SYNC_SIGN_F.getDesc());
    }
  }

  /**
   * 离职申请单生效调用业务单据接口
   */
  private void callBusinessBillNew(Map<String, Object> params) {
    // All four interfaces are called before any result is checked, so one failure does not stop
    // the later calls. Any single failure leads to the same exception message.
    Map<String, Object> hamResult = EnhanceHRMServiceHelper.callBizInterface(
      "ham", "IHAMQuitService", "quitEffectHam", params);
    Map<String, Object> partResult = EnhanceHRMServiceHelper.callBizInterface(
      "hdm", "IPartBillService", "quitNotice", params);
    Map<String, Object> transferResult = EnhanceHRMServiceHelper.callBizInterface(
      "hdm", "ITransferService", "dealPersonQuit", params);
    Map<String, Object> regResult = EnhanceHRMServiceHelper.callBizInterface(
      "hdm", "IRegBillService", "executePersonQuitEffect", params);
    // Every one of the four success flags must be true for the method to return normally.
    if ((Boolean) hamResult.get("success") && (Boolean) partResult.get("success")
      && (Boolean) transferResult.get("success") && (Boolean) regResult.get("success")) {
      return;
    }
    throw new KDBizException(PerChgStatusEnum.SYNC_MAN_BILL_F.getDesc());
  }

}
