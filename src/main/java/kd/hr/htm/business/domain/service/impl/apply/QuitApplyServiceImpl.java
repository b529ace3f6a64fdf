/*
 * Implements the quit-application service, which moves quit bills through submit, leader
 * send-back, approval rejection, revoke and termination. It also handles effect-time follow-ups
 * such as blacklisting, effect messages and staff release. Most operations set fields on the
 * passed DynamicObject bills and then call other services: the activity service to roll back or
 * end generated tasks, the share-task extension plugin with a "breakup" event, workflow
 * abandonment and the message utilities. Bills are persisted through QuitApplyHelper. Notification
 * work that should not block the caller runs on one static thread pool shared by every instance,
 * and the remaining methods build the person-card map, resolve an HR business unit, repair
 * synresult values in bulk and fill default effect dates.
 */
package kd.hr.htm.business.domain.service.impl.apply;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.domain.utils.BlacklistUtils;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIBlackListRepository;
import kd.hr.htm.business.domain.repository.CommonRepository;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IPersonInfoService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.blacklist.IBlackListService;
import kd.hr.htm.business.domain.service.config.guide.IQuitGuideService;
import kd.hr.htm.business.domain.service.quit.IQuitActivityGenerateService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.domain.service.resignation.IEffectQuitService;
import kd.hr.htm.business.domain.servicehelper.MessageServiceHelper;
import kd.hr.htm.business.domain.util.SendMessageUtil;
import kd.hr.htm.business.infrastructure.client.hpfs.IHpfsDataService;
import kd.hr.htm.common.enums.YesNo;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.sdk.hr.htm.business.args.ShareTaskOnDealShareTaskEventArgs;
import kd.sdk.hr.htm.business.extpoint.IShareTaskExtPlugin;
import kd.sdk.hr.htm.common.enums.IsConfirmedEnum;
import kd.sdk.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * 离职申请单服务实现类
 *
 */
public class QuitApplyServiceImpl implements IQuitApplyService {

    /**日志*/
    private static final Log LOGGER = LogFactory.getLog(QuitApplyServiceImpl.class);

    /**线程池*/
    private static final ExecutorService EXECUTOR
            = ThreadPools.newCachedExecutorService("QuitApplyServiceImplPool", Runtime.getRuntime().availableProcessors(),
            Runtime.getRuntime().availableProcessors() * 2);

    /**
     * Field list used when this class loads a bill itself, in handleTermination and in the reload
     * in uncommitQuitApply. Any field a later step reads, such as isconfirmed, applytype,
     * isviewflow or bb_em_tid, must stay in this list for those paths to see it.
     */
    public static String SELECT_FIELD = "id,applytype,billstatus,quitstatus,terminator,terminationtime,"
            + "terminationreason,terminationdetail,activitystatus,interviewstatus,bb_em_tid.empnumber,bb_em_tid.name,"
            + "bb_em_tid.headsculpture,isviewflow,billno,bb_em_tid,contractenddate,cmpemp,isconfirmed,affaction,synresult,affrecord,bb_po_tid,"
            + "bb_po_position,bb_po_adminorg,ba_e_laborreltype,jobhis,joblevel,ba_e_laborrelstatus,b_effectivedate,ba_e_startdate,bb_a_startdate,"
            + "bb_e_laborrelstatus,cmphis,gender,bb_a_tid,adminorg,bb_su_superior,bb_po_adminorg,company,ba_e_laborrelstatus.name,bb_e_laborreltype,"
            + "bb_e_laborreltype.name,bb_po_postype,bb_po_postype.name";

    /**
     * Field name of the sync-result flag, reused as both filter key and target field by the bulk
     * repair in executeCertificationStatusUpdate.
     */
    public static final String SYN_RESULT="synresult";

    /**
     * Field name of the quit status, used as a filter key in executeCertificationStatusUpdate.
     */
    public static final String QUIT_STATUS = "quitstatus";

    /**
     * 离职申请单撤销
     *
     * @param quitApplyDys
     * @return
     */
    @Override
    public Tuple<Boolean, String> handleRevokeWithDataModel(DynamicObject[] quitApplyDys,Map<String,Object> data) {
        // Fills the termination fields from the form data before delegating to handleRevoke. The
        // data map is expected to hold "reason" as a Map carrying "id", and "detail" as any value.
        Arrays.stream(quitApplyDys).forEach(quitapplyDy -> {
            // A missing reason stores 0L, and {"reason": {"id": 42}} stores 42. A reason value
            // that is not a Map fails the cast here.
            quitapplyDy.set("terminationreason",Optional.ofNullable(data.get("reason")).map(reasonMap -> ((Map)reasonMap).get("id")).orElseGet(() -> 0L));
            quitapplyDy.set("terminationdetail",data.get("detail"));
            quitapplyDy.set("synresult", YesNo.WAIT.getValue());
            quitapplyDy.set("quitstatus", QuitStatusEnum.TERMINATED.getStatus());
            // billstatus is forced to "F" for every bill here, unlike quitApplyRevokeUpdate, which
            // leaves an "E" status untouched.
            quitapplyDy.set("billstatus","F");
            quitapplyDy.set("terminator", RequestContext.get().getCurrUserId());
            quitapplyDy.set("terminationtime", new Date());
        });
        return handleRevoke(quitApplyDys);
    }

    /**
     * For each bill, share tasks, activities and messages are rolled back first, and only then is
     * a running workflow abandoned. The result is always (TRUE, ""), so failures surface only as
     * exceptions.
     */
    private Tuple<Boolean, String> handleRevoke(DynamicObject[] quitApplyDys) {
        Arrays.stream(quitApplyDys).forEach(quitapplyDy -> {
            // 撤销操作
            handleApplyRevoke(quitapplyDy);
            // 终止流程
            if (WorkflowServiceHelper.inProcess(quitapplyDy.getLong("id") + "")) {
                // Reached only when a process is running under the bill id used as a string
                // business key, the same key terminateWorkFlow looks up.
                LOGGER.info("QuitApplyServiceImpl.handleRevoke.inProcess, billId={}", quitapplyDy.getLong("id"));
                terminateWorkFlow(quitapplyDy);
            }
        });
        return Tuple.create(Boolean.TRUE, "");
    }

    /**
     * Terminates one bill by id unless it is waiting for confirmation. A CONFIRMING bill is only
     * flipped to CONFIRMED and saved, and all termination steps are skipped, so two calls on a
     * CONFIRMING bill first confirm it and then terminate it.
     */
    @Override
    public void handleTermination(Long id) {
        // Loading with SELECT_FIELD makes applytype, isviewflow and bb_em_tid available to
        // handleApplyTermination.
        DynamicObject quitApplyDy = QuitApplyHelper.getInstance().queryOne(SELECT_FIELD,id);
        LOGGER.info("QuitApplyServiceImpl.handleTermination.isconfirmed={}, billId={}", quitApplyDy.getString("isconfirmed"), id);
        if(IsConfirmedEnum.CONFIRMING.getStatus().equals(quitApplyDy.getString("isconfirmed"))) {
            quitApplyDy.set("isconfirmed", IsConfirmedEnum.CONFIRMED.getStatus());
            QuitApplyHelper.getInstance().update(quitApplyDy);
            return;
        }
        handleApplyTermination(quitApplyDy);
    }

    /**
     * 离职申请单终止
     *
     * @param quitApplyDy
     */
    @Override
    public void  handleApplyTermination(DynamicObject quitApplyDy) {
        // Order matters here. Status fields are stamped and saved and the share plugin notified
        // before activities are ended and the employee is messaged, so those later steps receive a
        // bill already marked TERMINATED.
        LOGGER.info("QuitApplyServiceImpl.handleApplyTermination start,billid:{}",quitApplyDy.get("id"));
        // 数据更新
        quitApplyTerminateUpdate(quitApplyDy);
        // 离职任务撤销
        if(!QuitApplyTypeEnum.QUICK.getName().equals(quitApplyDy.getString("applytype"))) {
            // The QUICK type is matched by enum name against applytype, and QUICK bills never have
            // their generated activities terminated. Every other type, including a null applytype,
            // goes through terminateActivity.
            IQuitActivityGenerateService.getInstance().terminateActivity(quitApplyDy);
        }
        // 消息发送
        if(quitApplyDy.getBoolean("isviewflow")) {
            // Only bills with isviewflow set notify the employee. The recipient id comes from
            // bb_em_tid.id and the htm_quitapply_term template is used.
            List<Long> employeeIds = new ArrayList<>();
            employeeIds.add(quitApplyDy.getLong("bb_em_tid.id"));
            SendMessageUtil.sendMsg(new DynamicObject[] { quitApplyDy }, employeeIds,"htm_quitapply_term");
        }
    }

    /**
     * 离职申请单打回
     *
     * @param quitApplyDy
     */
    @Override
    public void handleApplyRevoke(DynamicObject quitApplyDy) {
        // Unlike handleApplyTermination, this method neither sets status fields nor saves the
        // bill. It only notifies the share plugin, rolls activities back via
        // terminateActivityByRollback and messages the employee.
        LOGGER.info("QuitApplyServiceImpl.handleApplyRevoke, billId={}", quitApplyDy.getLong("id"));

        // 回退 共享
        final ShareTaskOnDealShareTaskEventArgs shareTaskOnDealShareTaskEventArgs = new ShareTaskOnDealShareTaskEventArgs("breakup",
                "", Collections.singletonList(quitApplyDy.getLong("id")));
        // The share-task extension point receives a "breakup" event for this single bill id.
        // callReplace runs the registered plugin, and its result is not used.
        HRPluginProxy<IShareTaskExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(null, IShareTaskExtPlugin.class,
                "kd.sdk.hr.htm.business.extpoint.IShareTaskExtPlugin",null);
        hrPluginProxy.callReplace(plugin -> {
            plugin.onDealShareTask(shareTaskOnDealShareTaskEventArgs);
            return null;
        });


        // 任务 回退
        if(!QuitApplyTypeEnum.QUICK.getName().equals(quitApplyDy.getString("applytype"))) {
            // Non-QUICK bills have their activities rolled back here instead of terminated as in
            // handleApplyTermination.
            IQuitActivityGenerateService.getInstance().terminateActivityByRollback(quitApplyDy);
        }
        // 消息发送
        if(quitApplyDy.getBoolean("isviewflow")) {
            List<Long> employeeIds = new ArrayList<>();
            employeeIds.add(quitApplyDy.getLong("bb_em_tid.id"));
            // Uses the same template as termination, so the employee gets the same notice for both
            // paths.
            SendMessageUtil.sendMsg(new DynamicObject[] { quitApplyDy }, employeeIds,"htm_quitapply_term");
        }
    }

    /**
     * 关闭流程
     *
     */
    @Override
    public Tuple<Boolean, String> terminateWorkFlow(DynamicObject dy) {
        // The bill id string is the workflow business key, matching the inProcess check in
        // handleRevoke.
        String billId = dy.getString("id");
        LOGGER.info("QuitApplyServiceImpl.terminateWorkFlow start,billid:{}",billId);
        Long instanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(billId);
        // A missing instance, whether null or 0, counts as success, so this can be called on bills
        // that never entered workflow.
        if (Objects.isNull(instanceId) || instanceId.equals(0L)) {
            return Tuple.create(Boolean.TRUE, "");
        }
        try {
            WorkflowServiceHelper.abandon(instanceId);
        }
        catch (Exception exception) {
            // Any abandon failure is logged and rethrown as a KDException with systemError. The
            // method never returns FALSE.
            LOGGER.error("terminateWorkFlow occur error:", exception);
            throw new KDException(exception, BosErrorCode.systemError);
        }
        return Tuple.create(Boolean.TRUE, "");
    }

    /**
     * 提交离职申请单
     *
     * @param quitApplyDys
     */
    @Override
    public void commitQuitApply(DynamicObject[] quitApplyDys) {
        // Stamps the submit date, submitter and status on every bill first, then persists the
        // whole array with one update call.
        for (DynamicObject quitApplyDy : quitApplyDys) {
            quitApplyDy.set("submitdate", new Date());
            quitApplyDy.set("billstatus", "B");
            quitApplyDy.set("submiter", RequestContext.get().getCurrUserId());
            // Only employee-initiated (EMP) applications take the submit moment as the quit apply
            // date. Other types keep whatever value they already hold.
            if(QuitApplyTypeEnum.EMP.getName().equals(quitApplyDy.getString("applytype")) ) {
                quitApplyDy.set("quitapplydate", new Date());
            }
            quitApplyDy.set("billstatus", "B");
        }
        QuitApplyHelper.getInstance().update(quitApplyDys);
    }

    /**
     * 异步发送消息
     */
    @Override
    public void asyncSendMsg(DynamicObject[] quitApplyDys) {
        // Both tasks run on the shared pool, so this method returns before any message is sent,
        // and exceptions inside the tasks do not reach the caller. The array is read later on a
        // pool thread, so the bills should not be modified after the call.
        EXECUTOR.execute(() -> {
            for (DynamicObject quitApplyDy : quitApplyDys) {
                if(quitApplyDy.getBoolean("isviewflow")) {
                    List<Long> employeeIds = new ArrayList<>();
                    employeeIds.add(quitApplyDy.getLong("bb_em_tid.id"));
                    // Picks the template by contract end date: htm_quitapply_submit2 when
                    // dayBefore(contractenddate, now) holds, otherwise htm_quitapply_submit. Bills
                    // without isviewflow get no message at all.
                    if(HRDateTimeUtils.dayBefore(quitApplyDy.getDate("contractenddate"),
                            new Date())) {
                        SendMessageUtil.sendMsg(new DynamicObject[] { quitApplyDy }, employeeIds,"htm_quitapply_submit2");
                    }else {
                        SendMessageUtil.sendMsg(new DynamicObject[] { quitApplyDy }, employeeIds,"htm_quitapply_submit");
                    }
                }
            }
        });
        // Ids are collected on the calling thread, and sendGuideMsg reloads the bills from storage
        // by these ids.
        List<Long> quitApplyIds = Arrays.stream(quitApplyDys).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        //发送离职指引
        EXECUTOR.execute(() -> sendGuideMsg(quitApplyIds));
    }

    /**
     * 领导打回
     * 离职单生成任务要撤销，插入一条申请人打回的记录
     * 单据退回申请人重新编辑
     *
     * @param quitApplyDys
     */
    @Override
    public void uncommitQuitApply(DynamicObject[] quitApplyDys) {
        // Each bill is reset and has its activities unsubmitted one by one, before all of them are
        // revoked in one batch call.
        for (DynamicObject quitApplyDy : quitApplyDys) {
            quitApplyDy.set("billstatus", "A");
            quitApplyDy.set("submitdate", null);
            quitApplyDy.set("lastworkdate", null);
            IQuitActivityGenerateService.getInstance().unSubmitActivity(quitApplyDy);
        }
        // 任务批量回收掉
        IQuitActivityGenerateService.getInstance().batchRevocation(quitApplyDys);
        // The bills are then reloaded by id with SELECT_FIELD, and these reloaded objects are the
        // ones passed to update.
        long[] queryIds = Arrays.stream(quitApplyDys).mapToLong(dy -> dy.getLong("id")).toArray();
        quitApplyDys = QuitApplyHelper.getInstance().query(SELECT_FIELD, new QFilter[] {new QFilter("id", "in", queryIds)});
        QuitApplyHelper.getInstance().update(quitApplyDys);
    }

    /**
     * 离职审批驳回
     *
     * @param quitApplyDy
     */
    @Override
    public void rejectToSubmit(DynamicObject quitApplyDy) {
        // 单据状态设置为暂存
        quitApplyDy.set("billstatus", "G");
        // 发送申请驳回消息
        IQuitStaffService.getInstance().sendQuitTermMsg(quitApplyDy);
        // 离职工单退回
        IQuitActivityGenerateService.getInstance().rejectActivity(quitApplyDy);
        // 保存单据
        QuitApplyHelper.getInstance().save(quitApplyDy);
    }

    /**
     * 构建离职人员信息卡所需的参数
     *
     * @param quitApplyDy
     * @return
     */
    @Override
    public Map<String, Object> buildPersonCardParams(DynamicObject quitApplyDy) {
        // The keys of this map are the ones the person card reads. The avatar path is turned into
        // a full image URL.
        Map<String, Object> params = new HashMap<>(16);
        params.put("name", quitApplyDy.getString("bb_em_tid.name"));
        params.put("employeeno", quitApplyDy.getString("bb_em_tid.empnumber"));
        params.put("avatar", HRImageUrlUtil.getImageFullUrl(quitApplyDy.getString("bb_em_tid.headsculpture")));

        // 离职申请单上没有所属公司字段，以下获取工作经历上的所属公司作为离职信息人员卡片所属公司，没有获取到则用该人员任职经历上的所属组织的所属公司
        String cmpHis = quitApplyDy.getString("cmphis.name");
        // Only a null cmphis name triggers the fallback, so a blank but non-null name is kept as
        // the company.
        String company = cmpHis == null ? quitApplyDy.getString("bb_po_adminorg.belongcompany.name") : cmpHis;
        params.put("company", company);
        // 所属组织
        String department = quitApplyDy.getString("bb_po_adminorg.name");
        params.put("department", department);
        // 性别
        params.put("gender", quitApplyDy.getString("gender.name"));
        params.put("genderid", quitApplyDy.getString("gender.id"));
        // 在离职状态如果是已离职则取变更后的用工关系，否则取生效前的用工关系
        String quitStatus = quitApplyDy.getString("quitstatus");
        // A RESIGNED quit status shows ba_e_laborrelstatus. Any other status, including TERMINATED
        // or null, shows bb_e_laborrelstatus.
        if (QuitStatusEnum.RESIGNED.getStatus().equals(quitStatus)) {
            params.put("laborrelstatus", quitApplyDy.getString("ba_e_laborrelstatus.name"));
        } else {
            params.put("laborrelstatus", quitApplyDy.getString("bb_e_laborrelstatus.name"));
        }

        // 用工类型
        params.put("laborreltype", quitApplyDy.containsProperty("bb_e_laborreltype")
                ? quitApplyDy.getString("bb_e_laborreltype.name") : quitApplyDy.getString("ba_e_laborreltype.name"));
        // 人员类型
        params.put("posttype", quitApplyDy.containsProperty("bb_po_postype")
                ? quitApplyDy.getString("bb_po_postype.name") : "");
        // 直接主管和横线主管
        setSuperiorAndOrgLeader(quitApplyDy, params);
        // The superior, org leaders, position and job are added by setSuperiorAndOrgLeader, which
        // may leave some or all of them out.
        return params;
    }

    @Override
    public Boolean isEmpApply (DynamicObject quitapplyDy) {
        // A null applytype gives false, because the enum name is the receiver of equals.
        return QuitApplyTypeEnum.EMP.getName().equals(quitapplyDy.getString("applytype"));
    }

    /**
     * Termination-only update: it stamps the status via quitApplyRevokeUpdate and saves the bill.
     * Only after the save does it send the same "breakup" share event that handleApplyRevoke
     * sends.
     */
    private void quitApplyTerminateUpdate(DynamicObject quitapplyDy) {
        quitApplyRevokeUpdate(quitapplyDy);
        QuitApplyHelper.getInstance().update(quitapplyDy);
        // 触发共享
        final ShareTaskOnDealShareTaskEventArgs shareTaskOnDealShareTaskEventArgs = new ShareTaskOnDealShareTaskEventArgs("breakup",
                "", Collections.singletonList(quitapplyDy.getLong("id")));
        HRPluginProxy<IShareTaskExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(null, IShareTaskExtPlugin.class,
                "kd.sdk.hr.htm.business.extpoint.IShareTaskExtPlugin",null);
        hrPluginProxy.callReplace(plugin -> {
            plugin.onDealShareTask(shareTaskOnDealShareTaskEventArgs);
            return null;
        });
    }

    /**
     * Stamps the current user and time as terminator and termination time, and sets quitstatus to
     * TERMINATED.
     */
    private void quitApplyRevokeUpdate(DynamicObject quitapplyDy) {
        quitapplyDy.set("terminator", RequestContext.get().getCurrUserId());
        quitapplyDy.set("terminationtime", new Date());
        // 单据状态为"E"时不重置为终止
        if(!"E".equals(quitapplyDy.getString("billstatus"))) {
            // Any other billstatus, including null, becomes "F".
            quitapplyDy.set("billstatus","F");
        }
        quitapplyDy.set("quitstatus", QuitStatusEnum.TERMINATED.getStatus());
    }

    @Override
    public  Long getOrgByAdminOrg(Long adminOrg) {
        // Wraps the admin org in a one-entry map from org id to a business-type set and asks the
        // hrcs strategy service for the HR business unit.
        Map<Long, Set<Long>> orgId2BusinessType = new HashMap<>();
        Set<Long> typeSet = new HashSet<>();
        // 默认离职管理业务类型
        typeSet.add(103010L);
        orgId2BusinessType.put(adminOrg,typeSet);
        // The remote call is untyped, and the cast assumes a list of maps with Long values. Only
        // hrBuId of the first entry is read, and an empty or null list returns null.
        List<Map<String, Long>> result = (List<Map<String, Long>>) HRMServiceHelper.invokeHRMPService(
                "hrcs", "IHRCSStrategyService", "getHrBuByBusinessType",
                new Object[]{orgId2BusinessType,1010L});
        Long orgId = null;
        if(!ObjectUtils.isCollectionEmpty(result)) {
            orgId = result.get(0).get("hrBuId");
        }
        return orgId;
    }

    @Override
    public void sendQuitEffectMessage(List<DynamicObject> quitApplyDys) {
        // Null or empty input only logs a warning. Otherwise each bill is handled on its own by
        // the private per-bill overload.
        if (CollectionUtils.isEmpty(quitApplyDys)) {
            LOGGER.warn("quitApplyDys is empty");
            return;
        }
        quitApplyDys.forEach(this::sendQuitEffectMessage);
    }

    @Override
    public void addToBlackList(List<DynamicObject> quitApplyDys) {
        // Same guard as sendQuitEffectMessage. Each bill then goes to the private overload, which
        // decides whether blacklisting applies.
        if (CollectionUtils.isEmpty(quitApplyDys)) {
            LOGGER.warn("quitApplyDys is empty");
            return;
        }
        quitApplyDys.forEach(this::addToBlackList);
    }

    @Override
    public void staffRelease(List<DynamicObject> quitApplyDys) {
        if (CollectionUtils.isEmpty(quitApplyDys)) {
            LOGGER.warn("quitApplyDys is empty");
            return;
        }

        // Each bill is passed to IQuitStaffService.sendQuitEffectMsg after the same empty-list
        // guard.
        IQuitStaffService quitStaffService = IQuitStaffService.getInstance();
        quitApplyDys.forEach(quitStaffService::sendQuitEffectMsg);
    }

    @Override
    public void changeBoIdToVid(List<DynamicObject> quitApplyDys) {
        if (CollectionUtils.isEmpty(quitApplyDys)) {
            LOGGER.warn("quitApplyDys is empty");
            return;
        }

        // Each bill is passed to IEffectQuitService.changeBoidToVid after the same empty-list
        // guard.
        IEffectQuitService effectQuitService = IEffectQuitService.getInstance();
        quitApplyDys.forEach(effectQuitService::changeBoidToVid);
    }

    /**
     * Blacklists the employee only when istoblacklist is set. Employees already on the blacklist
     * are skipped, so repeated effect runs add no duplicates.
     */
    private void addToBlackList(DynamicObject quitApplyDy) {
        // 拉入黑名单字段=是
        if (Boolean.TRUE.equals(quitApplyDy.getBoolean("istoblacklist"))) {
            IBlackListService blackListService = IBlackListService.getInstance();
            // 先查询是否已存在黑名单
            long employeeId = quitApplyDy.getLong("bb_em_tid.id");
            Boolean exist = HRPIBlackListRepository.getInstance().isExistBlackList(employeeId);
            if (Boolean.TRUE.equals(exist)) {
                LOGGER.info("###EffectQuitServiceImpl.addToBlackList isExistBlackList!");
                return;
            }
            // 构造插入信息
            List<DynamicObject> blackList = blackListService.buildBlackListObject(quitApplyDy);
            // 插入黑名单
            boolean addSuccess = blackListService.batchAddBlackListByOP(blackList);
            // When the batch insert fails, no operation log is written and nothing else is tried
            // for this bill.
            if (!addSuccess) {
                LOGGER.error("###EffectQuitServiceImpl.addToBlackList batchAddBlackList fail!");
                return;
            }
            // 记录黑名单操作日志
            blackList.forEach(dy -> {
                // One operation log is written per inserted record. A failed log (success false)
                // is only logged and does not undo the insert, and a missing or non-Boolean
                // success value is not treated as a failure.
                Map<String, Object> logResult = BlacklistUtils.saveBlacklistOperationLog("1", dy, null);
                if (logResult.get("success") instanceof Boolean && !((Boolean) logResult.get("success"))) {
                    LOGGER.error("fail.to.record.blacklistlog={}={}", dy.getString("name"), dy.getLong("employee.id"));
                }
            });
        }
    }

    /**
     * Sends the effect notice only for bills that have isviewflow set and at least one of bemail
     * and bphone non-blank.
     */
    private void sendQuitEffectMessage(DynamicObject quitApplyDy) {
        // 只发正式人员的
        if (!quitApplyDy.getBoolean("isviewflow")) {
            return;
        }
        String bEmail = quitApplyDy.getString("bemail");
        String bPhone = quitApplyDy.getString("bphone");
        if (HRStringUtils.isBlank(bEmail) && HRStringUtils.isBlank(bPhone)) {
            return;
        }
        String formId = "htm_quitapply"; // 离职申请单
        Long pkId = quitApplyDy.getLong("id"); // 离职申请单id
        String billNo = quitApplyDy.getString("billno"); // 单据号
        MessageInfo messageInfo = MessageServiceHelper.buildMessageInfo(pkId, "htm_quiteffect", null, billNo, null);

        // Both channels are always filled. When only bemail is set, phone carries a single-element
        // list holding the blank bphone value, and the reverse holds for email.
        Map<String, Object> params = new HashMap<>();
        params.put("email", Collections.singletonList(bEmail));
        params.put("phone", Collections.singletonList(bPhone));
        messageInfo.setParams(params);
        // The nested entity number and bill id link the message back to this quit bill.
        messageInfo.setNestEntityNumber(formId);
        messageInfo.setNestBillId(pkId);
        MessageServiceHelper.sendMessage(messageInfo);
    }

    /**
     * Fills the superior, position, job and up to two org leaders into params. Nothing at all is
     * added when bb_em_tid is empty.
     */
    private void setSuperiorAndOrgLeader(DynamicObject quitApplyDy, Map<String, Object> params) {
        DynamicObject employee = quitApplyDy.getDynamicObject("bb_em_tid");
        if (employee == null) {
            return;
        }

        // 直接主管
        DynamicObjectCollection superior = quitApplyDy.getDynamicObjectCollection("bb_su_superior");
        if (superior != null && !superior.isEmpty()) {
            // Only the first superior entry is used. Its fbasedataid id is the primary key looked
            // up in hrpi_empposorgrel.
            DynamicObject dynamicObject = superior.get(0).getDynamicObject("fbasedataid");
            if (dynamicObject != null) {
                Long empPosId = dynamicObject.getLong("id");
                DynamicObject empPosOrgRel = CommonRepository.queryDynamicObjectByPk("hrpi_empposorgrel",
                        "employee.name,employee.headsculpture", empPosId);
                // A missing relation record yields an empty name and avatar, and the superior
                // entry is still added to params.
                String superiorName = Optional.ofNullable(empPosOrgRel).map(dyn -> dyn.getString("employee.name")).orElse(
                        "");
                String headSculpture = Optional.ofNullable(empPosOrgRel).map(dyn -> dyn.getString("employee.headsculpture")).orElse(
                        "");

                Map<String, Object> superiorMap = new HashMap<>(16);
                superiorMap.put("name", superiorName);
                superiorMap.put("headsculpture", headSculpture);
                params.put("superior", superiorMap);
            }
        }

        // 横线主管,从人员历史数据中获取
        Map<Long, Map<String, Object>> personCardFileds = IPersonInfoService.getInstance().getPersonCardFileds(
                Lists.newArrayList(quitApplyDy.getLong("bb_a_tid.id")));
        // Card fields are keyed by bb_a_tid.id. Without an entry for it, position, job and both
        // org leaders are all left out.
        if (personCardFileds != null)
        {
            Map<String, Object> personCardInfoMap = personCardFileds.get(quitApplyDy.getLong("bb_a_tid.id"));
            if (personCardInfoMap == null)
            {
                return;
            }
            // 横线主管信息
            List<Map<String, Object>> chargeinfo = (List<Map<String, Object>>) personCardInfoMap.get("chargeinfo");
            // 岗位
            params.put("position",personCardInfoMap.get("position"));
            // 职位
            params.put("job",personCardInfoMap.get("job"));
            if (HRCollUtil.isNotEmpty(chargeinfo))
            {
                // 维度主管及id
                Map<String, Object> orgLeaderMap = new HashMap<>(16);
                // The first chargeinfo entry becomes orgleader and the second becomes orgleader2.
                // Entries past the second are ignored, so three leaders still produce only two
                // keys.
                orgLeaderMap.put("name", chargeinfo.get(0).get("name"));
                orgLeaderMap.put("headsculpture", chargeinfo.get(0).get("headsculpture"));
                params.put("orgleader", orgLeaderMap);
            }
            if (chargeinfo != null && chargeinfo.size() > 1)
            {
                Map<String, Object> orgLeader2Map = new HashMap<>(16);
                orgLeader2Map.put("name", chargeinfo.get(1).get("name"));
                orgLeader2Map.put("headsculpture", chargeinfo.get(1).get("headsculpture"));
                params.put("orgleader2", orgLeader2Map);
            }
        }
    }

    private void sendGuideMsg(List<Long> ids) {
        // Reloads the bills by id from htm_quitapplybasebill on the pool thread instead of reusing
        // the caller's objects, then hands them to the guide service.
        DynamicObject[] quitApplyBills = CommonRepository.queryDynamicObjectByPks("htm_quitapplybasebill", "",
                ids.toArray(new Object[0]));
        LOGGER.info("###QuitApplyServiceImpl.sendGuideMsg, ids:{}", ids);
        IQuitGuideService.getInstance().sendGuideMsg(quitApplyBills);
    }

    @Override
    public void executeCertificationStatusUpdate() {
        // synresult为0的数据改为NO
        String fields = "id, quitstatus,synresult";
        // There are four passes, and each one queries storage after the previous update, so their
        // order decides which rows the later filters match. Rows with quitstatus "1" or "2" end
        // with YES or WAIT whatever the first two passes wrote.
        QFilter qFilter = new QFilter(SYN_RESULT, "=", "0");
        QFilter[] qFilters = {qFilter};
        DynamicObject[] zeroSynResultBills = QuitApplyHelper.getInstance().query(fields, qFilters);
        Arrays.stream(zeroSynResultBills).forEachOrdered(dy ->  dy.set(SYN_RESULT, YesNo.NO.getValue()));
        QuitApplyHelper.getInstance().update(zeroSynResultBills);

        // quitstatus为0且synresult为1的数据改为WAIT
        DynamicObject[] pendingSyncedBills = QuitApplyHelper.getInstance().query(fields, new QFilter[] { new QFilter(QUIT_STATUS, "=", QuitStatusEnum.PENDING.getStatus()).and(new QFilter(SYN_RESULT, "=", "1"))});
        Arrays.stream(pendingSyncedBills).forEachOrdered(dy -> dy.set(SYN_RESULT, YesNo.WAIT.getValue()));
        QuitApplyHelper.getInstance().update(pendingSyncedBills);

        // quitstatus为1的数据改为YES
        DynamicObject[] resignedBills = QuitApplyHelper.getInstance().query(fields, new QFilter[] { new QFilter(QUIT_STATUS, "=",  QuitStatusEnum.RESIGNED.getStatus() )});
        Arrays.stream(resignedBills).forEachOrdered(dy -> dy.set(SYN_RESULT, YesNo.YES.getValue()));
        QuitApplyHelper.getInstance().update(resignedBills);

        // quitstatus为2的数据改为WAIT
        DynamicObject[] terminatedBills = QuitApplyHelper.getInstance().query(fields, new QFilter[] { new QFilter(QUIT_STATUS, "=",  QuitStatusEnum.TERMINATED.getStatus() )});
        Arrays.stream(terminatedBills).forEachOrdered(dy ->dy.set(SYN_RESULT, YesNo.WAIT.getValue()));
        QuitApplyHelper.getInstance().update(terminatedBills);
    }

    /**
     * 设置影响记录中的"用工关系状态"字段默认值
     * @param quitApplyDys
     */
    @Override
    public void setDefaultValue(DynamicObject[] quitApplyDys){
        // 设置申请单上的日期字段默认值
        for (DynamicObject quitApplyDy : quitApplyDys){
            // 用工关系状态
            DynamicObject laborRelStatus = quitApplyDy.getDynamicObject("ba_e_laborrelstatus");
            // The labor relation status default is looked up only when an affecting action is set
            // and the status is still empty.
            DynamicObject affaction = quitApplyDy.getDynamicObject("affaction");
            if (!HRObjectUtils.isEmpty(affaction)){
                if (HRObjectUtils.isEmpty(laborRelStatus)){
                    long actionId = affaction.getLong("id");
                    DynamicObjectCollection mapDefultValues = IHpfsDataService.getInstance().gettNewChgRuleMapDefultValues(actionId,"laborrelstatus");
                    // The default is applied only when the action's rule yields exactly one value.
                    // Zero or several candidates leave the field empty.
                    if (mapDefultValues.size() == 1){
                        quitApplyDy.set("ba_e_laborrelstatus", mapDefultValues.get(0));
                    }
                }
            }
            // 影响日期默认值为合同结束日期+1
            Date contractEndDate = quitApplyDy.getDate("contractenddate");
            // Uses the day after the contract end date. It fills only those of the three date
            // fields that are still null, so values already entered are kept.
            Date quitDate = HRDateTimeUtils.addDay(contractEndDate, 1L);
            // 生效日期 起始日期 任职开始日期
            if (quitApplyDy.get("b_effectivedate") == null){
                quitApplyDy.set("b_effectivedate", quitDate) ;
            }
            if (quitApplyDy.get("ba_e_startdate") == null){
                quitApplyDy.set("ba_e_startdate", quitDate) ;
            }
            if (quitApplyDy.get("bb_a_startdate") == null){
                quitApplyDy.set("bb_a_startdate", quitDate) ;
            }
        }
    }
}
