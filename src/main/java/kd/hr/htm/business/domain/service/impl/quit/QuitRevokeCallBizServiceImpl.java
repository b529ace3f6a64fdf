/*
 * When quit applications are revoked, collects the employee id of every apply into one list and
 * sends it in a single call to the registration bill service's revoke interface. A false success
 * flag raises KDBizException.
 */
package kd.hr.htm.business.domain.service.impl.quit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.htm.business.domain.service.quit.IQuitRevokeCallBizRpcService;
import kd.hr.htm.business.domain.servicehelper.EnhanceHRMServiceHelper;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;

/**
 * 撤销离职申请单生效回调接口服务实现类
 *
 */
public class QuitRevokeCallBizServiceImpl implements IQuitRevokeCallBizRpcService {

  @Override
  public void callRpcService(DynamicObject[] quitapplyDys) {
    Map<String, Object> params = new HashMap<String, Object>(16);
    // One id is taken per apply in array order, and duplicates are kept.
    List<Long> employeeIds = Arrays.stream(quitapplyDys)
        .map(quitapplyDy -> quitapplyDy.getLong("bb_em_tid.id"))
        .collect(Collectors.toList());
    params.put("employee_ids", employeeIds);

    Map<String, Object> regResult = EnhanceHRMServiceHelper.callBizInterface("hdm", "IRegBillService", "executePersonQuitRevoke",
        params);
    if (!(Boolean) regResult.get("success")) {
      throw new KDBizException(PerChgStatusEnum.SYNC_MAN_BILL_F.getDesc());
    }
  }

}
