/*
 * Drives the activity side of quit applications. It asks the hrcs activity service for a plan when
 * applications are initialised. It turns workflow messages into pending cooperation or interview
 * records with a trigger time and deadline, then notifies the task handlers. On termination,
 * rejection or un-submission it marks the linked records terminated and ends the matching hrcs
 * tasks and proof applications. handleMessage is the entry point for a triggered activity: it runs
 * extension plugins first, then routes by bound business key to initCoopActivity, initInterview or
 * the plugin's result. Cooperation, interview and quit apply rows are written in one required
 * transaction, while proof applications are ended through a separate operation whose failures are
 * only logged.
 */
package kd.hr.htm.business.domain.service.impl.quit;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.CoopHandleRepository;
import kd.hr.htm.business.domain.repository.InterviewRepository;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.coop.ICoopHandleService;
import kd.hr.htm.business.domain.service.quit.IQuitActivityGenerateService;
import kd.hr.htm.business.domain.service.worktable.ITodoTaskCalendarService;
import kd.hr.htm.business.domain.servicehelper.MessageServiceHelper;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.sdk.hr.htm.business.args.ActivityOnSendActivityMessageEventArgs;
import kd.sdk.hr.htm.business.args.ActivityOnTriggerTrdActivityEventArgs;
import kd.sdk.hr.htm.business.extpoint.IActivityExtPlugin;
import kd.sdk.hr.htm.common.enums.ActivityStatusEnum;
import kd.sdk.hr.htm.common.enums.ActivityTypeEnum;

/**
 * 离职申请活动节点生成
 */
public class QuitActivityGenerateServiceImpl implements IQuitActivityGenerateService {
    private static final Log LOGGER = LogFactory.getLog(QuitActivityGenerateServiceImpl.class);

    /**
     * Keys read from the message map in handleMessage; the activity, instance and bill ids go
     * through HRJSONUtils.getLongValOfCustomParam before use.
     */
    private static final String ACTIVITY_ID = "activityId";
    private static final String INSTANCE_ID = "instanceId";
    private static final String BIZ_BILL_ID = "bizBillId";
    private static final String BIND_BIZ_KEY = "bindBizKey";

    /**
     * Optional message key for the number of hours added to the trigger time to get a deadline;
     * when it is missing, handleMessage uses 0.
     */
    private static final String SLA = "sla";


    /**
     * Loads certify records linked to a quit apply through their bizbillid field, which holds the
     * quit apply id.
     */
    private static final HRBaseServiceHelper CERTIFY_SERVICE_HELPER =
            new HRBaseServiceHelper("htm_certify");

    /**
     * Loads proof applications and supplies the records that the terminate operation below is run
     * on.
     */
    private static final HRBaseServiceHelper PROOFAPPLY_SERVICE_HELPER =
            new HRBaseServiceHelper("hrom_proofapply");

    /**
     * Operation number passed to OperationServiceHelper.executeOperate on the "hrom_proofapply"
     * entity.
     */
    private static final String PROOFAPPLY_TERMINATE_OP = "terminate_handle_b";

    @Override
    public void initAllActivities(DynamicObject[] quitApplyDys) {
        // The whole batch is handed to ThreadPools.executeOnce as one task keyed by this class
        // name, so the plan lookups and the saves run inside that task rather than directly in the
        // calling code.
        ThreadPools.executeOnce(QuitActivityGenerateServiceImpl.class.getName(), () -> {
            // Shared collectors: initAllActivity receives them for every application, and they are
            // saved once after the loop.
            DynamicObjectCollection coopDys = new DynamicObjectCollection();
            DynamicObjectCollection interviewDys = new DynamicObjectCollection();
            for (DynamicObject quitApplyDy : quitApplyDys) {
                // Stores the plan id returned by initAllActivity; the id is 0 when the hrcs
                // service returned no plan.
                quitApplyDy.set("activityplan", initAllActivity(quitApplyDy, coopDys, interviewDys));
            }
            // Cooperation, interview and quit apply saves share one transaction, so a failure in
            // any of them rolls all of them back before the exception is rethrown.
            TXHandle h = TX.required();
            try {
                // Empty collectors are skipped, so a batch that collected no activity records only
                // saves the quit applications.
                if (coopDys.size() > 0) {
                    CoopHandleRepository.getInstance().save(coopDys);
                }
                if (interviewDys.size() > 0) {
                    InterviewRepository.getInstance().save(interviewDys);
                }
                QuitApplyHelper.getInstance().save(quitApplyDys);
            } catch (Exception exception) {
                LOGGER.error(exception);
                h.markRollback();
                throw exception;
            } finally {
                h.close();
            }
        });
    }

    /**
     * Adds a record to assign for each activity of the plan, to coopDys for a cooperation page and
     * to interviewDys for the interview page, and returns the id of the plan; the plan's id is what
     * initAllActivities writes into "activityplan".
     */
    @Override
    public Long generateActivity(DynamicObject quitApplyDy, DynamicObject activityPlan, DynamicObjectCollection coopDys, DynamicObjectCollection interviewDys) {
        for (DynamicObject schemeEntry : activityPlan.getDynamicObjectCollection("actschemeentry")) {
            String bizObj = schemeEntry.getString("actbizobj.number");
            boolean isCoop = ICoopHandleService.getInstance().getCoopPageNumbers().contains(bizObj);
            if (!isCoop && !"htm_interviewhandle".equals(bizObj)) {
                continue;
            }
            DynamicObject activityDy = isCoop ? CoopHandleRepository.getInstance().generateEmptyDynamicObject()
                    : InterviewRepository.getInstance().generateEmptyDynamicObject();
            activityDy.set("quitapply", quitApplyDy.getLong("id"));
            activityDy.set("activity", schemeEntry.getLong("activity"));
            activityDy.set(isCoop ? "coopstatus" : "interviewstatus", ActivityStatusEnum.TOASSIGN.getStatus());
            (isCoop ? coopDys : interviewDys).add(activityDy);
        }
        return activityPlan.getLong("id");
    }

    @SuppressWarnings("unchecked")
    private Long initAllActivity(DynamicObject quitApplyDy, DynamicObjectCollection coopDys, DynamicObjectCollection interviewDys) {
        DynamicObject activityPlan = null;
        try {
            // Remote call to the hrcs activity service, passing the application and the field list
            // it should load for the activity scheme; the reply is a map with "success" and "data"
            // entries.
            Map<String, Object> planInfo = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "getActivitySchemeFromWorkflow",
                    new Object[]{quitApplyDy, "id,actschemeentry.activity,actschemeentry.activity,actschemeentry.actbizobj"});
            // A plan is taken only when "success" is Boolean TRUE; a null map, a false flag or a
            // missing flag all leave the plan null.
            if (planInfo != null && Boolean.TRUE.equals(planInfo.get("success"))) {
                activityPlan = (DynamicObject) planInfo.get("data");
            }
        } catch (Exception exception) {
            String message = MessageFormat.format("QuitActivityGenerateServiceImpl.initAllActivity error:{0}", quitApplyDy.getLong("id"));
            LOGGER.error(message, exception);
            // Any failure in the remote call is logged with the application id and rethrown as a
            // system KDException, which aborts the batch task in initAllActivities before any
            // save.
            throw new KDException(exception, BosErrorCode.systemError);
        }
        // No plan means no activities, and 0 is returned as the plan id instead of null.
        if (activityPlan == null) {
            return 0L;
        }
        return generateActivity(quitApplyDy, activityPlan, coopDys, interviewDys);
    }

    /**
     * Uses an empty message map, so taskSwitch reads as the text "null" and the trigger message is
     * always sent.
     */
    @Override
    public Long initCoopActivity(DynamicObject applyDy, Long activityId, Long activityInsId, int sla) {
        return initCoopActivity(applyDy, activityId, activityInsId, sla, new HashMap<>());
    }

    @Override
    public Long initCoopActivity(DynamicObject applyDy, Long activityId, Long activityInsId, int sla, Map<String, Object> messageObj) {
        Long quitApplyId = applyDy.getLong("id");
        QFilter activityFilter = new QFilter("activity", "=", activityId);
        QFilter quitApplyFilter = new QFilter("quitapply", "=", quitApplyId);
        // Only a record that is not terminated is picked up, so a terminated cooperation record
        // for the same activity is never reopened.
        QFilter statusFilter = new QFilter("coopstatus", "!=", ActivityStatusEnum.TERMINATED.getStatus());
        DynamicObject coopActivityDy = CoopHandleRepository.getInstance().queryOne("coopstatus,deadline,activity,activityins,triggertime", new QFilter[]{activityFilter, quitApplyFilter, statusFilter});
        // When no record matches, nothing is written, no message is sent and the method returns
        // null.
        if (!HRObjectUtils.isEmpty(coopActivityDy)) {
            coopActivityDy.set("coopstatus", ActivityStatusEnum.PENDING.getStatus());
            Date date = new Date();
            coopActivityDy.set("triggertime", date);
            // The deadline is computed from the same trigger time through HRDateTimeUtils.addHour
            // with sla; with sla 0 the deadline equals the trigger time.
            coopActivityDy.set("deadline", HRDateTimeUtils.addHour(date, sla));
            coopActivityDy.set("activityins", activityInsId);

            // The quit apply is written only when its activity status changes to pending, which
            // avoids an extra update when it is already pending.
            boolean isUpdate = false;
            if (!ActivityStatusEnum.PENDING.getStatus().equals(applyDy.getString("activitystatus"))) {
                applyDy.set("activitystatus", ActivityStatusEnum.PENDING.getStatus());
                isUpdate = true;
            }
            // The activity record and the application status are committed together; on failure
            // both roll back and the exception propagates, so no message is sent.
            TXHandle h = TX.required();
            try {
                CoopHandleRepository.getInstance().updateOne(coopActivityDy);
                if (isUpdate) {
                    QuitApplyHelper.getInstance().update(applyDy);
                }
            } catch (Exception exception) {
                h.markRollback();
                LOGGER.error(exception);
                throw exception;
            } finally {
                h.close();
            }
            // The message goes out only after the transaction has closed without error.
            if (isSendActivityMessage(messageObj)) {
                sendActivityTriggerMessage(coopActivityDy, ActivityTypeEnum.COOP);
            }
        }
        // Null when no active cooperation record was found; handleMessage then treats the bound id
        // as empty.
        Long coopHandleId = coopActivityDy == null ? null : coopActivityDy.getLong("id");
        LOGGER.info(MessageFormat.format("QuitActivityGenerateServiceImpl.initCoopActivity--end--quitApplyId={0},activityId={1},coopHandleId={2}", quitApplyId, activityId, coopHandleId));
        return coopHandleId;
    }

    /**
     * messageObj 为空时默认发送；taskSwitch 为 2 或 3 时不发送活动消息
     */
    private boolean isSendActivityMessage(Map<String, Object> messageObj) {
        // The single-argument overloads pass an empty map rather than null, and a missing
        // taskSwitch turns into the text "null", which also allows sending.
        if (messageObj == null) {
            return true;
        }
        // String.valueOf is used so that both numeric and string values match; for example, an
        // Integer 2 and the text "2" both suppress the message.
        String taskSwitch = String.valueOf(messageObj.get("taskSwitch"));
        return !"2".equals(taskSwitch) && !"3".equals(taskSwitch);
    }

    @Override
    public Long initInterview(DynamicObject applyDy, Long activityId, Long activityInsId, int sla) {
        // An empty message map means the interview trigger message is always sent.
        return initInterview(applyDy, activityId, activityInsId, sla, new HashMap<>());
    }

    @Override
    public Long initInterview(DynamicObject applyDy, Long activityId, Long activityInsId, int sla, Map<String, Object> messageObj) {
        Long quitApplyId = applyDy.getLong("id");
        QFilter quitApplyFilter = new QFilter("quitapply", "=", quitApplyId);
        QFilter activityFilter = new QFilter("activity", "=", activityId);
        // Interview records already terminated are excluded, so only an open interview for this
        // application and activity is moved to pending.
        QFilter statusFilter = new QFilter("interviewstatus", "!=", ActivityStatusEnum.TERMINATED.getStatus());
        DynamicObject interViewDy = InterviewRepository.getInstance().queryOne("deadline,activity,interviewstatus,activityins,triggertime", new QFilter[]{quitApplyFilter, activityFilter, statusFilter});
        if (!HRObjectUtils.isEmpty(interViewDy)) {
            interViewDy.set("interviewstatus", ActivityStatusEnum.PENDING.getStatus());
            interViewDy.set("activityins", activityInsId);

            Date date = new Date();
            interViewDy.set("triggertime", date);
            interViewDy.set("deadline", HRDateTimeUtils.addHour(date, sla));
            // Unlike initCoopActivity, the application's interview status is always set and saved,
            // even when it is already pending.
            applyDy.set("interviewstatus", ActivityStatusEnum.PENDING.getStatus());

            // The interview record and the application are saved in one transaction; a failure
            // rolls back both and skips the message.
            TXHandle h = TX.required();
            try {
                InterviewRepository.getInstance().update(interViewDy);
                QuitApplyHelper.getInstance().update(applyDy);
            } catch (Exception exception) {
                h.markRollback();
                LOGGER.error(exception);
                throw exception;
            } finally {
                h.close();
            }
            if (isSendActivityMessage(messageObj)) {
                sendActivityTriggerMessage(interViewDy, ActivityTypeEnum.INTERVIEW);
            }
        }
        // Null when no open interview exists, which handleMessage reads as an empty bound id.
        Long interviewId = interViewDy == null ? null : interViewDy.getLong("id");
        LOGGER.info(MessageFormat.format("QuitActivityGenerateServiceImpl.initInterview--end--quitApplyId={0},activityId={1},interviewId={2}", quitApplyId, activityId, interviewId));
        return interviewId;
    }

    @Override
    public void terminateActivity(DynamicObject quitApplyDy) {
        // Collects the task instance ids of open cooperation and interview records and of all
        // certify records, marking the records terminated, before asking hrcs to end those tasks.
        List<Long> activityInsList = terminateActivityWithStatus(quitApplyDy, ActivityStatusEnum.TERMINATED.getStatus());
        // The termination reason text is passed to hrcs together with the list of task instance
        // ids.
        HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchTerminateTask", new Object[]{activityInsList, "Quit Apply Terminated"});
    }

    @Override
    public void terminateActivityByRollback(DynamicObject quitApplyDy) {
        // The rollback variant leaves certify records and proof applications untouched and does
        // not save the quit apply itself.
        List<Long> activityInsList = terminateActivityWithStatusByRollback(quitApplyDy, ActivityStatusEnum.TERMINATED.getStatus());
        HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchTerminateTask", new Object[]{activityInsList, "Quit Apply Terminated"});
    }

    @Override
    public void unSubmitActivity(DynamicObject quitApplyDy) {
        // Terminates the linked records but stores a single space as the application's activity
        // and interview status, and ends no hrcs tasks.
        terminateActivityWithStatus(quitApplyDy, " ");
    }

    @Override
    public void batchRevocation(DynamicObject[] quitApplyDys) {
        // The list holds each quit apply's own id as a string, and these ids are what hrcs
        // receives together with the current user id.
        List<String> quitApplyIds = Arrays.stream(quitApplyDys).map(dy -> dy.getString("id")).collect(Collectors.toList());
        // The operation result is only logged; a failed revocation is not reported back to the
        // caller.
        OperationResult result = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchRevocation", new Object[]{quitApplyIds, RequestContext.get().getCurrUserId()});
        LOGGER.info("QuitActivityGenerateServiceImpl.batchRevocation.result={}",result);
    }

    @Override
    public void rejectActivity(DynamicObject quitApplyDy) {
        // Same record handling as unSubmitActivity, but the collected tasks are then ended in hrcs
        // with a rejection reason.
        List<Long> activityInsList = terminateActivityWithStatus(quitApplyDy, " ");
        HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchTerminateTask", new Object[]{activityInsList, "Quit Apply Rejected"});
    }


    /**
     * Returns true when the triggered activity should be treated as finished; a missing quit apply
     * also returns true, so the message is not retried.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Object message) {
        //解析消息
        Map<String, Object> messageObj = HRJSONUtils.convertJSONObjectToMap(message);
        Long activityId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(ACTIVITY_ID));
        Long instanceId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(INSTANCE_ID));
        Long bizBillId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(BIZ_BILL_ID));
        // Integer.parseInt on the text of the value means a non-numeric sla raises
        // NumberFormatException before any record is touched.
        int sla = 0;
        Object slaObj = messageObj.get(SLA);
        if (slaObj != null) {
            sla = Integer.parseInt(String.valueOf(slaObj));
        }

        // A missing key becomes the text "null", which matches neither the cooperation page
        // numbers nor "htm_interviewhandle" and so falls through to the plugin result.
        String bindBizKey = String.valueOf(messageObj.get(BIND_BIZ_KEY));
        // Only the fields used below are loaded: both statuses for the finish check and billno for
        // the task binding.
        DynamicObject applyDy = QuitApplyHelper.getInstance().queryOne("id,interviewstatus,activitystatus,billno", bizBillId);
        if (applyDy == null) {
            LOGGER.info("QuitActivityGenerateServiceImpl.handleMessage---not found a quit apply bill");
            return true;
        }

        //调用IActivityExtPlugin
        HRPluginProxy<IActivityExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(null, IActivityExtPlugin.class, IActivityExtPlugin.class.getName(), null);
        // 触发第三方系统前的扩展
        ActivityOnTriggerTrdActivityEventArgs activityOnTriggerTrdActivityEventArgs = new ActivityOnTriggerTrdActivityEventArgs(applyDy, activityId, instanceId, sla);
        // Replace-style extension call; any registered IActivityExtPlugin receives the third-party
        // trigger event before the built-in routing below runs.
        hrPluginProxy.callReplace(replacePlugin -> {
            replacePlugin.onTriggerTrdActivity(activityOnTriggerTrdActivityEventArgs);
            return null;
        });

        // 发送消息前的扩展
        ActivityOnSendActivityMessageEventArgs activityOnSendActivityMessageEventArgs = new ActivityOnSendActivityMessageEventArgs(applyDy, activityId, instanceId, sla);
        hrPluginProxy.callReplace(replacePlugin -> {
            replacePlugin.onSendActivityMessage(activityOnSendActivityMessageEventArgs);
            return null;
        });
        // Bill id reported by the send-message extension; it becomes the bound id only when the
        // business key is neither a cooperation page nor the interview handle.
        long billId = activityOnSendActivityMessageEventArgs.getResult();
        LOGGER.info("QuitActivityGenerateServiceImpl.handleMessage call IActivityExtPlugin end,billId:{}", billId);

        Long bindBizId;
        // For example, with a key listed by getCoopPageNumbers, sla 24 and an open cooperation
        // record, the record turns pending with a deadline from addHour and its id is returned and
        // registered as a calendar event.
        if (ICoopHandleService.getInstance().getCoopPageNumbers().contains(bindBizKey)) {
            // 发送协助消息
            bindBizId = initCoopActivity(applyDy, activityId, instanceId, sla, messageObj);
            // 登记协助待办提醒事件
            ITodoTaskCalendarService.getInstance().recordCoopEvent(bindBizId);
        } else if ("htm_interviewhandle".equals(bindBizKey)) {
            // 发送面谈消息
            bindBizId = initInterview(applyDy, activityId, instanceId, sla, messageObj);
            // 登记面谈待办提醒事件
            ITodoTaskCalendarService.getInstance().recordInterviewEvent(bindBizId);
        } else {
            // For other keys the bound id comes entirely from the plugin; with no plugin setting a
            // result, it stays at whatever getResult returns by default.
            bindBizId = billId;
        }
        // Finished by default once a bound id exists; the flag is recomputed only when no bound id
        // was produced.
        boolean isFinish = true;
        // Example: with no open record, initCoopActivity returns null, so the finish check runs;
        // it is true only when the application already has a non-empty interview or activity
        // status.
        if (ObjectUtils.isEmpty(bindBizId) || bindBizId == 0) {
            //bindBizId 为空或 0 时，根据离职单的面谈状态和活动状态判断是否完结
            isFinish = !HRStringUtils.isEmpty(applyDy.getString("interviewstatus")) || !HRStringUtils.isEmpty(applyDy.getString("activitystatus"));
        } else {
            // Links the hrcs task instance to the bound record id, as a string, and to the
            // application's bill number.
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "updateTaskBindBillInfo", new Object[]{instanceId, String.valueOf(bindBizId), applyDy.get("billno")});
        }
        LOGGER.info(MessageFormat.format("QuitActivityGenerateServiceImpl.handleMessage---end---bindBizId:{0}", bindBizId));
        return isFinish;
    }


    /**
     * Loads the application's cooperation records that are not yet terminated and marks them
     * terminated in memory only; the caller saves them.
     */
    private DynamicObject[] buildCoopTermination(DynamicObject quitApplyDy) {
        QFilter quitApplyFilter = new QFilter("quitapply", "=", quitApplyDy.getLong("id"));

        QFilter statusFilter = new QFilter("coopstatus", "!=", ActivityStatusEnum.TERMINATED.getStatus());
        DynamicObject[] coopHandleDys = CoopHandleRepository.getInstance().query("id,activityins,coopstatus", new QFilter[]{quitApplyFilter, statusFilter});

        // Records already terminated are filtered out by the query, so their task instance ids are
        // not collected again.
        for (DynamicObject coopHandleDy : coopHandleDys) {
            coopHandleDy.set("coopstatus", ActivityStatusEnum.TERMINATED.getStatus());
        }
        return coopHandleDys;
    }

    /**
     * Same in-memory termination as for cooperation records, applied to open interview records of
     * the application.
     */
    private DynamicObject[] buildInterviewTermination(DynamicObject quitApplyDy) {
        QFilter quitApplyFilter = new QFilter("quitapply", "=", quitApplyDy.getLong("id"));
        QFilter statusFilter = new QFilter("interviewstatus", "!=", ActivityStatusEnum.TERMINATED.getStatus());
        DynamicObject[] interViewDys = InterviewRepository.getInstance().query("id,activityins,interviewstatus", new QFilter[]{quitApplyFilter, statusFilter});

        for (DynamicObject interviewDy : interViewDys) {
            interviewDy.set("interviewstatus", ActivityStatusEnum.TERMINATED.getStatus());
        }
        return interViewDys;
    }

    /**
     * 获取离职单关联的证明活动记录
     */
    private DynamicObject[] buildCertifyTermination(DynamicObject quitApplyDy) {
        // No status filter is applied, so every certify record of the application is returned and
        // later has its task instance ended.
        QFilter quitApplyFilter = new QFilter("bizbillid", "=", quitApplyDy.getLong("id"));
        return CERTIFY_SERVICE_HELPER.load(
                "id,activityins,proofapplyid,dealuser,dealtime,bizbillid",
                new QFilter[]{quitApplyFilter});
    }

    /**
     * status is written to both the activity and interview status fields of the application, while
     * the linked records always get the terminated status.
     */
    private List<Long> terminateActivityWithStatus(DynamicObject quitApplyDy, String status) {
        DynamicObject[] coopDys = buildCoopTermination(quitApplyDy);
        DynamicObject[] interviewDys = buildInterviewTermination(quitApplyDy);
        DynamicObject[] certifyDys = buildCertifyTermination(quitApplyDy);

        // The list holds, in order, the task instance ids of the cooperation, interview and
        // certify records.
        List<Long> activityInsList = new ArrayList<>(coopDys.length + interviewDys.length + 1);
        activityInsList.addAll(Arrays.stream(coopDys).map(item -> item.getLong("activityins.id")).collect(Collectors.toList()));
        activityInsList.addAll(Arrays.stream(interviewDys).map(item -> item.getLong("activityins.id")).collect(Collectors.toList()));
        activityInsList.addAll(Arrays.stream(certifyDys).map(item -> item.getLong("activityins.id")).collect(Collectors.toList()));

        quitApplyDy.set("activitystatus", status);
        quitApplyDy.set("interviewstatus", status);

        // When certify records exist, proof applications are found through them; otherwise they
        // are searched by the application id with processing status "1" and data source "1" or
        // "2".
        if (certifyDys.length > 0) {
            terminateProofApply(certifyDys);
        } else {// 终止离职单关联的证明申请
            DynamicObject[] proofApplys = PROOFAPPLY_SERVICE_HELPER.load("activityins,processingstatus,billstatus,resignprocinstid",
                    new QFilter("bizbillid", "=", quitApplyDy.getLong("id"))
                            .and(new QFilter("processingstatus", "=", "1"))
                            .and(new QFilter("datasource", "in", Arrays.asList("1", "2"))).toArray());

            // This runs before the transaction below and swallows its own failures, so a failed
            // proof termination never blocks the status updates.
            callPloofTerminateOperation(proofApplys);
        }

        // Terminated cooperation and interview records and the updated application are committed
        // together; on error all three roll back and the exception propagates.
        TXHandle h = TX.required();
        try {
            CoopHandleRepository.getInstance().update(coopDys);
            InterviewRepository.getInstance().update(interviewDys);
            QuitApplyHelper.getInstance().update(quitApplyDy);
        } catch (Exception exception) {
            h.markRollback();
            LOGGER.error(exception);
            throw exception;
        } finally {
            h.close();
        }
        return activityInsList;
    }

    @Override
    public void terminateProofApplyByQuitApply(DynamicObject[] quitApplyDys) {
        for (DynamicObject quitApplyDy : quitApplyDys) {
            DynamicObject[] certifyDys = buildCertifyTermination(quitApplyDy);
            // Same choice as in terminateActivityWithStatus: use certify records when present,
            // otherwise search proof applications directly by the application id, one application
            // at a time.
            if (certifyDys.length > 0) {
                terminateProofApply(certifyDys);
            } else {
                DynamicObject[] proofApplys = PROOFAPPLY_SERVICE_HELPER.load(
                        "activityins,processingstatus,billstatus,resignprocinstid",
                        new QFilter("bizbillid", "=", quitApplyDy.getLong("id"))
                                .and(new QFilter("processingstatus", "=", "1"))
                                .and(new QFilter("datasource", "in", Arrays.asList("1", "2"))).toArray());

                callPloofTerminateOperation(proofApplys);
            }
        }
    }

    @Override
    public void terminateProofApply(DynamicObject[] certifyDys) {
        // Certify records whose proofapplyid is 0 are dropped; if none remain, the fallback below
        // searches by bizbillid instead.
        List<Long> proofapplyids = Arrays.stream(certifyDys).filter(dy -> dy.getLong("proofapplyid") != 0)
                .map(dy -> dy.getLong("proofapplyid")).collect(Collectors.toList());
        if (proofapplyids.size() == 0) {

            // Example: two certify records with proofapplyid 0 and bizbillid 1001 give the list
            // [1001, 1001], and proof applications with bizbillid 1001, processing status "1" and
            // data source "1" or "2" are terminated.
            List<Long> bizbillids = Arrays.stream(certifyDys).filter(dy -> dy.getLong("bizbillid") != 0)
                    .map(dy -> dy.getLong("bizbillid")).collect(Collectors.toList());
            DynamicObject[] proofApplys = PROOFAPPLY_SERVICE_HELPER.load("activityins,processingstatus,billstatus,resignprocinstid",
                    new QFilter("bizbillid", "in", bizbillids)
                            .and(new QFilter("processingstatus", "=", "1"))
                            .and(new QFilter("datasource", "in", Arrays.asList("1", "2"))).toArray());
            callPloofTerminateOperation(proofApplys);
            return;
        }

        // Only proof applications still at processing status "1" and from data source "1" or "2"
        // are loaded, so ids pointing at records in any other state are ignored.
        DynamicObject[] proofApplys = PROOFAPPLY_SERVICE_HELPER.load("activityins,processingstatus,billstatus,resignprocinstid",
                new QFilter("id", "in", proofapplyids).and(new QFilter("processingstatus", "=", "1"))
                        .and(new QFilter("datasource", "in", Arrays.asList("1", "2"))).toArray());

        // An empty result skips the operation call entirely on this path.
        if (proofApplys.length == 0) {
            return;
        }
        callPloofTerminateOperation(proofApplys);

    }

    /**
     * Runs the terminate operation on the given proof applications; both a failed result and an
     * exception are only logged, so callers always continue.
     */
    private void callPloofTerminateOperation(DynamicObject[] proofApplys) {
        try {
            OperationResult operationResult = OperationServiceHelper.executeOperate(PROOFAPPLY_TERMINATE_OP,
                    "hrom_proofapply", proofApplys, getIgnorePermissionOperateOption());
            // All error and validation messages are joined with newlines and logged together with
            // the result's own message.
            if (!operationResult.isSuccess()) {
                String msg = operationResult.getAllErrorOrValidateInfo().stream().map(v -> v.getMessage())
                        .collect(Collectors.joining("\n"));
                LOGGER.error("终止离职证明申请失败：" + msg + operationResult.getMessage());
            }
        } catch (Exception exception) {
            LOGGER.error("终止离职证明申请异常：" + exception.getMessage() + "\n");
            LOGGER.error(exception);
        }
    }

    /**
     * Builds the option passed to the terminate operation so that it runs without the right, data
     * and special data permission checks.
     */
    private OperateOption getIgnorePermissionOperateOption() {
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", "true");
        option.setVariableValue("skipCheckDataPermission", "true");
        option.setVariableValue("skipCheckSpecialDataPermission", "true");
        return option;
    }

    /**
     * Marks open cooperation and interview records terminated and sets the application's statuses
     * only in memory; the application is not saved here, and the two record updates run without an
     * explicit transaction.
     */
    private List<Long> terminateActivityWithStatusByRollback(DynamicObject quitApplyDy, String status) {
        DynamicObject[] coopDys = buildCoopTermination(quitApplyDy);
        DynamicObject[] interviewDys = buildInterviewTermination(quitApplyDy);

        // Only cooperation and interview task instance ids are collected; certify records are not
        // read in this path.
        List<Long> activityInsList = new ArrayList<>(coopDys.length + interviewDys.length + 1);
        activityInsList.addAll(Arrays.stream(coopDys).map(item -> item.getLong("activityins.id")).collect(Collectors.toList()));
        activityInsList.addAll(Arrays.stream(interviewDys).map(item -> item.getLong("activityins.id")).collect(Collectors.toList()));

        quitApplyDy.set("activitystatus", status);
        quitApplyDy.set("interviewstatus", status);

        CoopHandleRepository.getInstance().update(coopDys);
        InterviewRepository.getInstance().update(interviewDys);

        return activityInsList;
    }

    /**
     * Sends the trigger message for a cooperation or interview record to the handlers of its hrcs
     * task instance, using the message template of the activity type.
     */
    private void sendActivityTriggerMessage(DynamicObject activity, ActivityTypeEnum activityTypeEnum) {
        // Loads the task instance by the record's activityins id with the handlers, bound key,
        // application id and bill number fields.
        DynamicObjectCollection activityInsCollection = (DynamicObjectCollection) HRMServiceHelper.invokeHRMPService(
                "hrcs", "IHRCSActivityService",
                "getActivityTasks",
                new Object[]{
                        String.join(",", "handlers.fbasedataid", "bindbizkey", "bizbillid", "biznum"),
                        new QFilter("id", "=", activity.getLong("activityins")),
                }
        );
        // Nothing is sent when the task instance is missing or has no handlers; both cases only
        // log a warning.
        if (activityInsCollection.isEmpty()) {
            LOGGER.warn("activityIns is empty");
            return;
        }
        DynamicObject activityIns = activityInsCollection.get(0);
        DynamicObjectCollection handlers = activityIns.getDynamicObjectCollection("handlers");
        if (handlers.isEmpty()) {
            LOGGER.warn("handlers is empty");
            return;
        }
        // Each handler row holds a user reference, and its id is used as a message recipient.
        List<Long> handlerUserIds = handlers
                .stream()
                .map(handler -> handler.getLong("fbasedataid.id"))
                .collect(Collectors.toList());
        // The template number comes from the activity type, so cooperation and interview records
        // use different templates.
        String templateNumber = activityTypeEnum.getMsgTemplateNumber();
        String bindBizKey = activityIns.getString("bindbizkey");

        Long pkId = activity.getLong("id");
        ILocaleString activityName = activity.getLocaleString("activity.name");
        String billNo = activityIns.getString("biznum");
        MessageInfo messageInfo = MessageServiceHelper.buildMessageInfo(pkId, templateNumber, handlerUserIds, billNo, activityName);
        // Attaches the message to the quit apply entity; the bill id is parsed from the task's
        // bizbillid text, which must be numeric or Long.parseLong throws.
        messageInfo.setNestEntityNumber("htm_quitapply");
        messageInfo.setNestBillId(Long.parseLong(activityIns.getString("bizbillid")));

        MessageServiceHelper.sendMessage(messageInfo);
    }
}
