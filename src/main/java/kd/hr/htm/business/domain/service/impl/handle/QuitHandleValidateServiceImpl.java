/*
 * Decides whether a resignation application may be confirmed. It checks that the mandatory fields
 * are filled, the quit status is pending, the bill status counts as in progress for the apply
 * validation service, and the application is not already confirmed. Both public entry points
 * converge on one private check; the id variant first loads the application with SELECT_FIELDS.
 * Results are a pass flag plus a localised message, which is empty on success.
 */
package kd.hr.htm.business.domain.service.impl.handle;

import com.google.common.collect.ImmutableSet;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.business.domain.service.handle.IQuitHandleValidateService;
import kd.hr.htm.common.utils.DynamicObjectUtil;
import kd.sdk.hr.htm.common.enums.IsConfirmedEnum;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * 离职处理验证接口实现
 * 实现：IQuitHandleValidateService
 */
public class QuitHandleValidateServiceImpl implements IQuitHandleValidateService {

  // 查询字段
  private final static String SELECT_FIELDS =
      "quitstatus,bb_em_tid.empnumber,bb_em_tid.name,bb_em_tid.headsculpture,"
          + "contractenddate,isconfirmed,affaction,lastworkdate,quittype,chgreason,bb_a_org,"
          + "bb_a_manageadminorg,bb_a_empgroup,billstatus";

  /**
   * 确认离职校验
   * 规则1：确认离职的离职申请单离职状态必须为待离职
   * 规则2：单据状态必须为已提交/审批中/审批通过（待生效）
   * 规则3：已确认离职的单据不可重复确认
   *
   * @param quitApplyId 离职申请单Id
   */
  @Override
  @Deprecated
  public Tuple<Boolean, String> confirmQuitValidate(Long quitApplyId) {
    // 查询离职申请
    DynamicObject quitApply =
        QuitApplyHelper.getInstance().queryOne(SELECT_FIELDS, quitApplyId);

    // The loaded application carries only SELECT_FIELDS, which covers every field the check reads.
    return getConfirmQuitValidate(quitApply);
  }

  /**
   * 确认离职-校验
   *
   * @param quitApply 离职申请单
   */
  @Override
  @Deprecated
  public Tuple<Boolean, String> confirmQuitValidate(DynamicObject quitApply) {
    return getConfirmQuitValidate(quitApply);
  }

  /**
   * @param quitApply 离职申请单
   */
  @Deprecated
  private Tuple<Boolean, String> getConfirmQuitValidate(DynamicObject quitApply) {

    // These values are read before the checks; the contract end date is only used for the
    // already-confirmed message.
    String quitStatus = quitApply.getString("quitstatus");
    String billStatus = quitApply.getString("billstatus");
    String personName = quitApply.getString("bb_em_tid.name");
    Date contractendDate = quitApply.getDate("contractenddate");

    // The mandatory-field check runs first, so its message takes priority over every status
    // message below.
    Tuple<Boolean, String> mustInputValidate = confirmQuitMustInputValidate(quitApply);
    if (Boolean.FALSE.equals(mustInputValidate.item1)) {
      return Tuple.create(false, mustInputValidate.item2);
    }

    // 确认离职 规则：确认离职的离职申请单离职状态必须为待离职
    if (!QuitStatusEnum.PENDING.getStatus().equals(quitStatus)) {
      return Tuple.create(false, ResManager.loadKDString("只可对离职状态为“待离职”的单据进行操作。",
          "QuitHandleValidateServiceImpl_0", "hr-htm-business"));
    }

    // Which bill statuses count as in progress is decided by the apply validation service.
    if (!IQuitApplyValidateService.getInstance().isProcessing(billStatus)) {
      return Tuple.create(false, ResManager.loadKDString("只可对单据状态为”已提交/审批中/审批通过（待生效）”"
              + "的单据进行操作。", "QuitHandleValidateServiceImpl_1",
          "hr-htm-business"));
    }

    // 是否已确认离职
    if (IsConfirmedEnum.CONFIRMED.getStatus().equals(quitApply.getString("isconfirmed"))) {
      // 合同终止日期为空时，相加会报空指针
      Date contractendNextDate = contractendDate;
      // Adding a day to a null date would fail, so a missing contract end date skips the shift.
      if (!HRObjectUtils.isEmpty(contractendNextDate)) {
        // The reported effective date is the day after the contract end date; an end date on a
        // month's last day therefore shows the next month's first day.
        contractendNextDate = HRDateTimeUtils.addDay(contractendDate, 1L);
      }

      String message = String.format(ResManager.loadKDString(
          "“%1$s”已成功确认离职，离职将于“%2$s”正式生效，无需重复操作。",
          "QuitHandleValidateServiceImpl_2", "hr-htm-business"),
          personName,
          HRDateTimeUtils.format(contractendNextDate, "yyyy-MM-dd"));
      // Already confirmed is reported as a failure so that the same application cannot be
      // confirmed twice.
      return Tuple.create(false, message);
    }
    return Tuple.create(true, "");
  }

  @Override
  public Tuple<Boolean, String> confirmQuitMustInputValidate(DynamicObject quitApplyDy) {
    // Affaction, contract end date, organisation and management admin organisation must all be
    // filled before confirmation.
    Set<String> mustInputFiledsSet = ImmutableSet.of("affaction", "contractenddate",
        "bb_a_org", "bb_a_manageadminorg");
    // The flag and message come straight from DynamicObjectUtil; this method adds no checks of its
    // own.
    return DynamicObjectUtil.mustInputValidate(quitApplyDy,
        mustInputFiledsSet);
  }
}
