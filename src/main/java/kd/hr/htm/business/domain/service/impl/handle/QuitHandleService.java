/*
 * Confirms resignation applications and summarises the interview and to-do activities attached to
 * them. To confirm, each application gets its confirmed flag, and optionally a new bill status,
 * and is saved. The effect service then puts the resignations into effect, the linked activities
 * are batch-updated, and messages go to the employee and the direct superiors; the ids whose
 * effect step reported an error are returned. The two summary methods query non-abandoned activity
 * rows by application id and group them by application. Each group collapses to one status: the
 * shared status when every row agrees, otherwise processing. That status is then mapped to its
 * display name.
 */
package kd.hr.htm.business.domain.service.impl.handle;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.application.service.IDevParamConfigExternalService;
import kd.hr.htm.business.domain.repository.CoopHandleRepository;
import kd.hr.htm.business.domain.repository.InterviewRepository;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.business.domain.service.handle.IQuitHandleService;
import kd.hr.htm.business.domain.service.resignation.IEffectQuitService;
import kd.hr.htm.business.domain.util.SendMessageUtil;
import kd.hr.htm.common.enums.ActivityStatusStyleEnum;
import kd.hr.htm.common.enums.ResultStatusEnum;
import kd.sdk.hr.htm.common.enums.ActivityStatusBaseEnum;
import kd.sdk.hr.htm.common.enums.IsConfirmedEnum;
import kd.sdk.hr.ssc.business.mservice.helper.SSCSLAServiceHelper;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

/**
 * 离职申请处理实现类
 * 实现IQuitHandleService
 */
public class QuitHandleService implements IQuitHandleService {

  private static final Log LOGGER = LogFactory.getLog(QuitHandleService.class);

  @Override
  public List<Long> confirmQuit(DynamicObject[] quitApplys) {

    // The parameter is read once per batch. Boolean.parseBoolean gives false for null or any text
    // other than "true" in any case, so an unset parameter leaves billstatus untouched.
    String businessValue = IDevParamConfigExternalService.getInstance().getValueByKey("htm_isfinishworkflow");
    boolean isFinishWorkFlow = Boolean.parseBoolean(businessValue);
    // 1、更新离职申请信息
    // ①更新确认离职字段状态 isconfirmed
    // ②是否手工流转到完成（根据开发参数 htm_isfinishworkflow）
    for (DynamicObject quitApply : quitApplys) {
      //更新确认离职字段
      quitApply.set("isconfirmed", IsConfirmedEnum.CONFIRMED.getStatus());
      // 修改单据状态字段
      if (isFinishWorkFlow) {
        // Applies only when the development parameter parsed as true; otherwise the bill status is
        // left for the normal workflow.
        quitApply.set("billstatus", "C");
      }
    }
    // Saved before the effect step, so the confirmed flag stays stored even for applications whose
    // effect later reports an error; such ids only surface in the returned list.
    QuitApplyHelper.getInstance().update(quitApplys);

    // 2、手工生效离职
    Map<Long, Tuple<ResultStatusEnum, String>> result =
        IEffectQuitService.getInstance().manualEffectQuit(quitApplys);
    // 3、批量处理相关活动状态
    List<Long> ids = Arrays.stream(quitApplys).map(quitApply -> quitApply.getLong("id")).collect(Collectors.toList());
    // Runs for every id in the batch, whatever the effect result was.
    IActivityHandleService.getInstance().batchHandleActivityStatus(ids);
    // 4、给申请人发确认离职消息
    List<Long> failIds = new ArrayList<>(16);
    // Messages are sent for every application, including those whose effect step failed.
    for (DynamicObject quitApply : quitApplys) {
      //是否视图离职流程
      if (quitApply.getBoolean("isviewflow")) {
        List<Long> employeeIds = new ArrayList<>(16);
        employeeIds.add(quitApply.getLong("bb_em_tid.id"));
        SendMessageUtil.sendMsg(new DynamicObject[] { quitApply }, employeeIds,
            "htm_quitapply_confirmquit");
      }
      // 5、给直接上级发确认离职消息
      sendMsgToDirectSuperior(quitApply);
      // 6、收集生效失败的单据id
      Long id = quitApply.getLong("id");
      // Only an explicit ERROR counts as a failure; an id missing from the result map, or carrying
      // any other status, is treated as success.
      if (result.get(id) != null && ResultStatusEnum.ERROR == result.get(id).item1) {
        failIds.add(id);
      }
    }
    LOGGER.info("###QuitHandleService confirmQuit end");
    return failIds;
  }

  @Override
  public List<Map<String, Object>> getInterviewMap(Long quitApplyId) {

    // Keeps interviews whose activity instance is not abandoned, plus interviews with no activity
    // instance at all (id 0).
    QFilter activityInsFilter = new QFilter("activityins.isabandon",
        "=", "0").or(
        new QFilter("activityins_id", "=", 0L));
    List<Map<String, Object>> interviewMapList = new ArrayList<>();
    DynamicObject[] interviewDys = InterviewRepository.getInstance()
        .query("id,interviewstatus,triggertime,activityins.handlers,activityins.taskswitch,"
                + " activityins.ssctaskid,activityins.taskstatus,activityins.handletime",
                new QFilter[] { new QFilter("quitapply", "=", quitApplyId), activityInsFilter});

    // 面谈id -> 共享服务任务id（仅任务开关为 3 且存在任务id的面谈）
    Map<Long, Long> activityinsTaskMap = Arrays.stream(interviewDys).
        filter(interviewDy -> "3".
            equals(interviewDy.getString("activityins.taskswitch")) &&
            interviewDy.getLong("activityins.ssctaskid") > 0L).
        collect(Collectors.toMap(dy -> dy.getLong("id"),
            dy -> dy.getLong("activityins.ssctaskid")));

    // Starts empty so that lookups for interviews without a shared-service task simply return
    // null.
    Map<Long, SLATimeInfoDTO> slaInfosMap = new HashMap<>(0);
    if (!HRMapUtils.isEmpty(activityinsTaskMap)) {
      // One batched SLA call covers every task id, instead of one call per interview.
      slaInfosMap = SSCSLAServiceHelper.getSLAInfoByIds(new ArrayList<>(activityinsTaskMap.values()));
    }

    // For an empty query the task map is also empty, so no SLA call has been made before this
    // return.
    if (interviewDys.length == 0) {
      return interviewMapList;
    }
    for (DynamicObject interviewDy : interviewDys) {
      Map<String, Object> params = Maps.newHashMapWithExpectedSize(8);
      String interviewStatus = interviewDy.getString("interviewstatus");

      String taskStatus = interviewDy.getString("activityins.taskstatus");
      // Interviews with an empty interviewstatus are skipped entirely, so the list can be shorter
      // than the query result.
      if (!HRStringUtils.isEmpty(interviewStatus)) {
        long interviewId = interviewDy.getLong("id");
        params.put("id", interviewId);
        params.put("taskStatus", taskStatus);
        params.put("taskswitch", interviewDy.getString("activityins.taskswitch"));
        Date triggertime = interviewDy.getDate("triggertime");
        // The trigger time is replaced only for an interview that has a shared-service task
        // (switch "3", task id > 0) and whose task status is processing. It becomes the SLA
        // creation time, or null when the SLA service returned no entry for that task.
        if (!HRMapUtils.isEmpty(activityinsTaskMap) && activityinsTaskMap.containsKey(interviewId)) {
          Long ssctaskid = activityinsTaskMap.get(interviewId);
          SLATimeInfoDTO slaTimeInfoDTO =  slaInfosMap.get(ssctaskid);
          LOGGER.info("getInterviewMap.slaTimeInfoDTO={}", slaTimeInfoDTO);
          if (ActivityStatusStyleEnum.PROCESSING.getStatus().equals(taskStatus)) {
            triggertime = slaTimeInfoDTO == null ? null : slaTimeInfoDTO.getCreateTime();
          }
        }

        // The activity's handle time wins when present. Otherwise the trigger time is formatted
        // instead, which may be the SLA-replaced value, using the interview entity's triggertime
        // field.
        Date handleTimeDate = interviewDy.getDate("activityins.handletime");
        String handleTime = "";
        if (handleTimeDate != null) {
          handleTime = HRInteDateTimeUtil.formatDate("hrcs_activityins", "handletime", handleTimeDate);
        } else {
          handleTime = HRInteDateTimeUtil.formatDate(interviewDy.getDataEntityType().getName(), "triggertime", triggertime);
        }

        params.put("handletime",handleTime);

        // Handler names are built from the activity instance's handlers collection by the activity
        // service.
        params.put("name", IActivityHandleService.getInstance().getAllHandlers(
                interviewDy.getDynamicObjectCollection("activityins.handlers")));
        interviewMapList.add(params);
      }
    }

    return interviewMapList;
  }

  /**
   * 给直接上级发确认离职消息
   * @param quitApplyDy
   */
  private void sendMsgToDirectSuperior(DynamicObject quitApplyDy) {
    // Each superior row holds the referenced employee under fbasedataid; its id becomes a message
    // recipient.
    DynamicObjectCollection superior = quitApplyDy.getDynamicObjectCollection("bb_su_superior");
    List<Long> directSuperiorEmployeeIds = superior.stream().
        map(dyn -> dyn.getDynamicObject("fbasedataid").getLong("id")).
        collect(Collectors.toList());
    // No message is sent when the application lists no direct superior.
    if (!CollectionUtils.isEmpty(directSuperiorEmployeeIds)) {
        SendMessageUtil.sendMsg(new DynamicObject[]{quitApplyDy}, directSuperiorEmployeeIds,
            "htm_quitapply_confirmquit2");
      }
    }

  /**
   * 通过离职申请id列表获取待办状态： 离职流程包括所有归属当前离职申请的待办、数据结构为<离职申请编号,待办状态>
   * <离职申请编号,待办状态>
   *
   * @param ids
   * @return Map<Long, String>
   */
  @Override
  public Map<Long, String> getCoopSumStatusById(List<Long> ids) {

    // 构建待办条件
    QFilter noAbandonFilter = new QFilter("activityins.isabandon", "=", "0");
    // Applications with no non-abandoned to-do rows produce no group, so their ids are absent from
    // the returned map.
    QFilter applyFilter = new QFilter("quitapply.id", "in", ids);

    // 查询待办结构
    DynamicObject[] coopHandleDys =
        CoopHandleRepository.getInstance().query("quitapply.id,activityins.taskstatus",
            new QFilter[]{noAbandonFilter, applyFilter});

    // 将待办列表分为为同一离职申请id一组进行分组
    Map<Long, List<DynamicObject>> applyIdListMap =
        Arrays.stream(coopHandleDys).collect(
            Collectors.groupingBy(temp -> temp.getLong("quitapply.id")));

    // 临时中间结果，记录所有离职id下生成的待办状态相同的状态数据
    Map<Long, String> applyIdCoopSumStatusMap = new HashMap<>();

    // 对分组后的待办以及离职申请id对applyIdCoopSumStatusMap进行初始化
    applyIdListMap.forEach((applyId, coopHandleDyList) -> {
      if (coopHandleDyList == null || coopHandleDyList.size() == 0) {
        // 如果查询结果为空，则没有待办需要处理；将无待办的场景状态取名为：已办结；
        applyIdCoopSumStatusMap.put(applyId, ActivityStatusBaseEnum.COMPLETED.getValue());
        return;
      }
      // 将当前状态设置为离职申请id对应的默认待办状态
      String status = coopHandleDyList.get(0).getString("activityins.taskstatus");
      // The first row's status is the baseline that the loop below compares every row against.
      applyIdCoopSumStatusMap.put(applyId, status);

      // 当当前状态到遍历到与默认状态不相同的待办状态时，将其合并到“处理中”的归并状态，跳出循环；
      // 如果一直遍历到结尾都没有部分待办有空或者与默认状态不同的异常待办状态，则该归纳状态即为默认状态
      for (DynamicObject coopHandleDy : coopHandleDyList) {
        String thisStatus = coopHandleDy.getString("activityins.taskstatus");
        // A null baseline forces processing even when every row is null. Rows with statuses X, X,
        // Y give processing; X, X gives X.
        if (status == null || !status.equals(thisStatus)) {
          applyIdCoopSumStatusMap.put(applyId, ActivityStatusBaseEnum.PROCESSING.getValue());
          break;
        }
      }
    });

    // 定义最终结果，记录了<离职申请id, 离职归纳状态名称>
    Map<Long, String> applyIdCoopSumStatusNameMap = new HashMap<>();
    // Converts each collapsed status value into its display name through the status style cache.
    applyIdCoopSumStatusMap.forEach((applyId, status) -> {
      applyIdCoopSumStatusNameMap.put(applyId,
          ActivityStatusStyleEnum.STATUS_CACHE.get(status).getValue());
    });
    return applyIdCoopSumStatusNameMap;
  }


  /**
   * 通过离职申请id列表获取面谈状态： 离职流程包括所有归属当前离职申请的待办、数据结构为<离职申请编号,面谈状态>
   * <离职申请编号,面谈状态>
   *
   * @param ids
   * @return Map<Long, String>
   */
  @Override
  public Map<Long, String> getInterViewSumStatusById(List<Long> ids) {
    // 构建面谈条件
    QFilter noAbandonFilter = new QFilter("activityins.isabandon", "=", "0");
    // Same grouping as the to-do summary, but over interview rows; ids with no non-abandoned
    // interviews are absent from the result.
    QFilter applyFilter = new QFilter("quitapply.id", "in", ids);

    // 查询面谈结构
    DynamicObject[] interViewDys =
        InterviewRepository.getInstance().query("quitapply.id,activityins.taskstatus",
            new QFilter[]{noAbandonFilter, applyFilter});

    // 将面谈列表分为为同一离职申请id一组进行分组
    Map<Long, List<DynamicObject>> applyIdListMap =
        Arrays.stream(interViewDys).collect(
            Collectors.groupingBy(temp -> temp.getLong("quitapply.id")));

    // 临时中间结果，记录所有离职id下生成的面谈状态相同的状态数据
    Map<Long, String> applyIdInterViewSumStatusMap = new HashMap<>();

    // 对分组后的面谈以及离职申请id对applyIdInterViewSumStatusMap进行初始化
    applyIdListMap.forEach((applyId, interViewDyList) -> {
      if (interViewDyList == null || interViewDyList.size() == 0) {
        // 如果查询结果为空，则没有面谈需要处理；将无待办的场景状态取名为：已办结；
        applyIdInterViewSumStatusMap.put(applyId, ActivityStatusBaseEnum.COMPLETED.getValue());
        return;
      }
      // 将当前状态设置为离职申请id对应的默认面谈状态
      String status = interViewDyList.get(0).getString("activityins.taskstatus");
      // The first interview's status becomes the baseline for the whole application.
      applyIdInterViewSumStatusMap.put(applyId, status);

      // 当当前状态到遍历到与默认状态不相同的面谈状态时，将其合并到“处理中”的归并状态，跳出循环；
      // 如果一直遍历到结尾都没有部分面谈有空或者与默认状态不同的异常面谈状态，则该归纳状态即为默认状态
      for (DynamicObject interViewDy : interViewDyList) {
        String thisStatus = interViewDy.getString("activityins.taskstatus");
        // Any mismatch, or a null baseline, collapses the group to processing and stops the scan.
        if (status == null || !status.equals(thisStatus)) {
          applyIdInterViewSumStatusMap.put(applyId, ActivityStatusBaseEnum.PROCESSING.getValue());
          break;
        }
      }
    });

    // 定义最终结果，记录了<离职申请id, 离职归纳状态名称>
    Map<Long, String> applyIdInterViewSumStatusNameMap = new HashMap<>();
    // Status values are turned into display names with the same cache the to-do summary uses.
    applyIdInterViewSumStatusMap.forEach((applyId, status) -> {
      applyIdInterViewSumStatusNameMap.put(applyId,
          ActivityStatusStyleEnum.STATUS_CACHE.get(status).getValue());
    });
    return applyIdInterViewSumStatusNameMap;
  }


}
