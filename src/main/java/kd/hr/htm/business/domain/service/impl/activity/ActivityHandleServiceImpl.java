/*
 * Validates and carries out handler operations (transfer, assign, reject, submit) on
 * resignation-related activities of two kinds: cooperation tasks and exit interviews. Callers
 * usually run checkBeforeDoOp or checkDialogBeforeDoOp first. These check the function permission
 * and then re-read the records to confirm that the current user is still a handler and that the
 * task status still allows the operation. Transfer and assign go to the remote hrcs activity
 * service, and its error info is turned into a map keyed by activity instance id. Reject resets
 * local activity and apply-bill statuses inside one transaction. The export helpers and
 * activity-list builders reuse the same field paths and error map.
 */
package kd.hr.htm.business.domain.service.impl.activity;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.htm.business.domain.repository.BosUserRepository;
import kd.hr.htm.business.domain.repository.CoopHandleRepository;
import kd.hr.htm.business.domain.repository.InterviewRepository;
import kd.hr.htm.business.domain.repository.PermissionRepository;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.business.domain.service.coop.ICoopHandleService;
import kd.hr.htm.business.domain.service.interview.IInterviewHandleService;
import kd.hr.htm.business.domain.servicehelper.MessageServiceHelper;
import kd.hr.htm.business.domain.util.SendMessageUtil;
import kd.hr.htm.common.bean.dto.ActivityBean;
import kd.hr.htm.common.enums.ActivityStatusStyleEnum;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.sdk.hr.htm.common.enums.ActivityStatusBaseEnum;
import kd.sdk.hr.htm.common.enums.ActivityStatusEnum;
import kd.sdk.hr.htm.common.enums.ActivityTypeEnum;

public class ActivityHandleServiceImpl implements IActivityHandleService {

    /**
     * Column key in the result export that holds the error text; it is filled only for failed
     * rows.
     */
    private static final String FIELD_REASON = "reason";
    /**
     * Column key in the result export that holds the localized yes/no success flag.
     */
    private static final String FIELD_ISSUCCESS = "issuccess";

    /**
     * Maps operation keys to function permission item numbers. Submit has no entry, so the manager
     * branch of checkPermission never checks it.
     */
    public static final Map<String, String> PERMISSION_MAP = Collections.unmodifiableMap(new HashMap<String, String>(){
        {
            put("donothing_transfer", "QXX0278");
            put("donothing_reject", "QXX0728");
        }
    });

   /**
    * Operations for which a non-manager must still be listed among the activity instance's current
    * handlers, as enforced in the single-id checkHandlerAndStatus.
    */
   public static final Set<String> HANDLER_OP_SET = Collections.unmodifiableSet(
       new HashSet<>(Arrays.asList("donothing_transfer", "donothing_submit", "donothing_reject"))
   );

    private static final Log LOGGER = LogFactory.getLog(ActivityHandleServiceImpl.class);

    @Override
    public Map<String, String> getPermissions() {
        return PERMISSION_MAP;
    }

    @Override
    public Tuple<Boolean, String> checkPermission(String activityType, boolean isManager, String operateKey, String pagePerm) {
        Boolean result = Boolean.TRUE;
        if (pagePerm != null) {
            result = PermissionRepository.getInstance().checkOperatePermission(pagePerm, PERMISSION_MAP.get(operateKey), null);
        } else {
            if (isManager && getPermissions().containsKey(operateKey)) {
                result = PermissionRepository.getInstance().checkOperatePermission(ActivityTypeEnum.TYPE_CACHE.get(activityType).getPage(), PERMISSION_MAP.get(operateKey), null);
            }
        }

        // On failure the second item is the localized "no permission" message with the operation
        // name filled in; on success it is null.
        return Tuple.create(result, result ? null
                : MessageFormat.format(ResManager.loadKDString("您没有“{0}”操作的功能权限。", "ActivityHandleServiceImpl_0", "hr-htm-business"), getOpName(operateKey)));
    }

    @Override
    public String getOpName(String operateKey) {
        String name = "";
        if ("donothing_transfer".equals(operateKey)) {
            name = ResManager.loadKDString("转处理", "ActivityHandleServiceImpl_1", "hr-htm-business");
        } else if ("donothing_reject".equals(operateKey)) {
            name = ResManager.loadKDString("驳回", "ActivityHandleServiceImpl_2", "hr-htm-business");
        } else if ("donothing_submit".equals(operateKey)) {
            name = ResManager.loadKDString("提交", "ActivityHandleServiceImpl_3", "hr-htm-business");
        }
        return name;
    }

    @Override
    public Tuple<Boolean, String> checkHandlerAndStatus(String activityType, String operateKey, boolean isManager, Long id) {
        boolean isSuccess = true;
        DynamicObject dy = getCheckDy(activityType, id);

        String errorMsg = "";
        // The record is missing, or the activity type is neither cooperation nor interview.
        if (dy == null) {
            return Tuple.create(false, "data error!");
        }

        // Managers skip the handler check. For everyone else, the current user id must appear
        // among the instance's handler base-data ids, or the handler is treated as changed.
        if (! isManager && HANDLER_OP_SET.contains(operateKey)) {
            DynamicObjectCollection handlers = dy.getDynamicObjectCollection("activityins.handlers");
            List<Long> handerList = handlers.stream()
                    .map(item -> item.getLong("fbasedataid.id"))
                    .collect(Collectors.toList());
            if (! handerList.contains(RequestContext.get().getCurrUserId())) {
                errorMsg = ResManager.loadKDString("操作失败：当前处理人已发生变更，请刷新页面。", "ActivityHandleServiceImpl_4", "hr-htm-business");
                isSuccess = false;
            }
        }

        // Transfer and submit need the task to still be processing.
        if (isSuccess && ("donothing_transfer".equals(operateKey) ||
                "donothing_submit".equals(operateKey))) {
            if (! ActivityStatusBaseEnum.PROCESSING.getValue().equals(dy.getString("activityins.taskstatus"))) {
                errorMsg = ResManager.loadKDString("操作失败：当前单据为已完成或已终止，请刷新页面。", "ActivityHandleServiceImpl_5", "hr-htm-business");
                isSuccess = false;
            }
        }

        // Reject needs a completed task. A processing task fails both checks, and the second
        // message (already rejected) replaces the first one.
        if (isSuccess && "donothing_reject".equals(operateKey)) {
            if (! ActivityStatusBaseEnum.COMPLETED.getValue().equals(dy.getString("activityins.taskstatus"))) {
                errorMsg = ResManager.loadKDString("操作失败：当前单据为已终止，请刷新页面。", "ActivityHandleServiceImpl_6", "hr-htm-business");
                isSuccess = false;
            }

            if (ActivityStatusBaseEnum.PROCESSING.getValue().equals(dy.getString("activityins.taskstatus"))) {
                errorMsg = ResManager.loadKDString("操作失败：当前单据为已被驳回，请刷新页面。", "ActivityHandleServiceImpl_10", "hr-htm-business");
                isSuccess = false;
            }
        }

        return Tuple.create(isSuccess, errorMsg);
    }

    @Override
    public Tuple<Boolean, String> checkHandlerAndStatus(String activityType, String operateKey, boolean isManager, List<Long> ids) {
        // Transfer and submit need processing; reject needs completed.
        String status = ActivityStatusBaseEnum.PROCESSING.getValue();
        if ("donothing_reject".equals(operateKey)) {
            status = ActivityStatusBaseEnum.COMPLETED.getValue();
        }
        DynamicObject[] dys = getCheckDys(activityType, isManager, ids, status);

        // A null array means the activity type matched neither repository.
        if (dys == null) {
            return Tuple.create(Boolean.FALSE, "illegal activity type!");
        }

        Boolean isSuccess = ids.size() == dys.length;

        String errorMsg = "";
        if (! isSuccess) {
            errorMsg = ResManager.loadKDString("操作失败：所选单据已发生变更，请刷新页面。", "ActivityHandleServiceImpl_7", "hr-htm-business");
        }
        return Tuple.create(isSuccess, errorMsg);
    }

    @Override
    public Tuple<Boolean, String> checkBeforeDoOp(String operateKey, boolean isManager, Long id, String activityType) {
        Tuple<Boolean, String> checkResult = checkPermission(activityType, isManager, operateKey, null);
        if (checkResult.item1) {
            checkResult = checkHandlerAndStatus(activityType, operateKey, isManager, id);
        }
        return checkResult;
    }

    @Override
    public Tuple<Boolean, String> checkDialogBeforeDoOp(String activityType, String operateKey, boolean isManager, Map<String, Object> customParams) {
        // The page permission taken from the dialog's custom params overrides the per-type page in
        // checkPermission.
        Tuple<Boolean, String> checkResult = checkPermission(activityType, isManager, operateKey, (String) customParams.get("pageperm"));
        if (! checkResult.item1) {
            return checkResult;
        }

        Object pageType = customParams.get("page_type");
        // List pages pass a JSON array of ids, which is converted to List<Long> by serializing and
        // parsing again. Any other page passes a single id, read through HRJSONUtils.
        if (! ObjectUtils.isEmpty(pageType) && "list".equals(pageType)) {
            checkResult = checkHandlerAndStatus(activityType, operateKey, isManager, JSON.parseArray(JSON.toJSONString(customParams.get("ids")), Long.class));
        } else {
            checkResult = checkHandlerAndStatus(activityType, operateKey, isManager, HRJSONUtils.getLongValOfCustomParam(customParams.get("id")));
        }

        return checkResult;
    }

    @Override
    public Tuple<Boolean, Map<Long, String>> dealTransfer(String type, Tuple<DynamicObject[], List<Long>> handles, DynamicObject handler, String description) {
        long start = System.currentTimeMillis();
        OperationResult result = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchTransferTask",
                new Object[]{handles.item2, handler.getLong("id"), description == null ? "" : description});
        // Logs how many milliseconds the remote call took.
        LOGGER.info(MessageFormat.format("ActivityHandleServiceImpl.dealTransfer---invokeTransfer--COS:{0}", System.currentTimeMillis() - start));
        LOGGER.info("ActivityHandleServiceImpl.dealTransfer--result:{}", result);

        List<Long> personList = new ArrayList<>();
        personList.add(handler.getLong("id"));
        // The error map is keyed by activity instance id, and a null map means no errors. It is
        // passed on to the message sender along with the rows.
        Tuple<Boolean, Map<Long, String>> errorInfo = buildResult(result);
        LOGGER.info("ActivityHandleServiceImpl.dealTransfer--errorInfo:{}", errorInfo);
        // Only the single new handler is notified, using the transfer template of the activity
        // type.
        SendMessageUtil.sendMsgByUser(handles.item1, personList, ActivityTypeEnum.getTransferTemplateNum(type), errorInfo.item2);
        return errorInfo;
    }

    /**
     * hrcs处理分派
     * @param type 活动类型
     * @param handles 待办活动及其对应的审批流id
     * @param handlers 处理人（多个）
     * @param description 分派说明
     * @return 分派结果
     */
    @Override
    public Tuple<Boolean, Map<Long, String>> dealAssign(String type, Tuple<DynamicObject[], List<Long>> handles, DynamicObjectCollection handlers, String description) {
        // The handler ids come from each entry's fbasedataid.id, in collection order.
        List<Long> handlerIds = Lists.newArrayListWithExpectedSize(handlers.size());
        handlers.stream().forEach(item -> handlerIds.add(item.getLong("fbasedataid.id")));

        long start = System.currentTimeMillis();
        OperationResult result = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchAssignTask",
                new Object[] {handles.item2, handlerIds, description == null ? "" : description});
        LOGGER.info(MessageFormat.format("ActivityHandleServiceImpl.dealTransfer---invokeTransfer--COS:{0}", System.currentTimeMillis() - start));

        Tuple<Boolean, Map<Long, String>> errorInfo = buildResult(result);
        // Every assigned handler is notified, using the same transfer template as dealTransfer.
        SendMessageUtil.sendMsgByUser(handles.item1, handlerIds, ActivityTypeEnum.getTransferTemplateNum(type), errorInfo.item2);
        return errorInfo;
    }

    /**
     *  驳回处理
     *
     * @param type 活动类型
     * @param handles 待办活动及其对应的审批流id
     * @param description 驳回说明
     */
    @Override
    public Tuple<Boolean, Map<Long, String>> dealReject(String type, Tuple<DynamicObject[], List<Long>> handles, String description) {
        // Apply bill ids are gathered from the rows that are actually reset, so their parent
        // resignation applications can be reopened afterwards.
        List<Long> applyIds = Lists.newArrayListWithExpectedSize(handles.item1.length);
        // The trace id is captured once, before the loop that sends messages.
        String traceId = RequestContext.get().getTraceId();
        // Reject is purely local, so the result starts as success with a null error map.
        Tuple<Boolean, Map<Long, String>> errorInfo = Tuple.create(Boolean.TRUE, null);

        Stream.of(handles.item1).forEach(item -> {
            // 如果已经存在错误数据，跳过相关数据的设置
            if (errorInfo.item2 != null && errorInfo.item2.containsKey(item.getLong("activityins.id"))) {
                return;
            }

            // 重置活动状态为待处理并清空完成时间
            DynamicObject activityIns = item.getDynamicObject("activityins");
            // Rows whose task switch is "2" or "3" are not reset, not collected and not notified.
            // They are still included in the update after the loop, unchanged.
            if ("2".equals(activityIns.getString("taskswitch")) || "3".equals(activityIns.getString("taskswitch"))) {
                LOGGER.info("ActivityHandleServiceImpl.dealReject end,need not send message");
                return;
            }
            LOGGER.info("ActivityHandleServiceImpl.dealReject traceId={}", traceId);
            // The captured trace id is set again before this row's status change and message send.
            RequestContext.get().setTraceId(traceId);
           // Puts the activity back to pending in the type-specific status field and clears its
           // finish date.
           item.set(ActivityTypeEnum.getStatusNumber(type), ActivityStatusEnum.PENDING.getStatus());
           item.set("finishdate", null);
           applyIds.add(item.getLong("quitapply.id"));

            // 推送消息
            List<Long> handlerIds = item.getDynamicObjectCollection("activityins.handlers").stream()
                    .map(handler -> handler.getLong("fbasedataid.id"))
                    .collect(Collectors.toList());
            String templateNumber = ActivityTypeEnum.getRejectTemplateNum(type);
            String formId = activityIns.getString("bindbizkey");
            Long pkId = item.getLong("id");
            DynamicObject activity = item.getDynamicObject("activity");
            ILocaleString activityName = activity.getLocaleString("name");
            String billNo = activityIns.getString("biznum");

            // The reject message goes to the instance's current handlers. It links to the bound
            // business form by the activity row id and is nested under the parent resignation
            // application.
            MessageInfo messageInfo = MessageServiceHelper.buildMessageInfo(pkId, templateNumber, handlerIds, billNo, activityName);
            String contentUrl = MessageServiceHelper.buildMessageUrl(formId, null, pkId, null);
            messageInfo.setContentUrl(contentUrl);

            messageInfo.setNestEntityNumber("htm_quitapply");
            // bizbillid is stored as a string; a non-numeric value throws NumberFormatException
            // here, before anything is persisted.
            messageInfo.setNestBillId(Long.parseLong(activityIns.getString("bizbillid")));
            // 推送消息
            MessageServiceHelper.sendMessage(messageInfo);
        });

        // The apply bills are loaded and changed in memory before the transaction opens.
        DynamicObject[] applyBills = setRejectApplyBill(type, applyIds);

        // Both the apply bills and the activity rows are saved in one required transaction. Any
        // exception marks it for rollback and is rethrown, and the handle is always closed.
        TXHandle txHandle = TX.required();
        try{
            QuitApplyHelper.getInstance().update(applyBills);
            update(type, handles.item1);
        } catch (Exception ex) {
            LOGGER.error(ex);
            txHandle.markRollback();
            throw ex;
        } finally{
            txHandle.close();
        }
        return errorInfo;
    }

    @Override
    public Map<String, Object> buildOperateResultMap(Tuple<DynamicObject[], List<Long>> handles
            , List<Long> ids, Map<Long, String> errorMap) {
        Map<String, Object> params = new HashMap<>(16);
        int errorSize = 0;
        int successSize = 0;

        if (handles != null && errorMap != null) {
            for (DynamicObject dy : handles.item1) {
                if (errorMap.containsKey(dy.getLong("activityins.id"))) {
                    errorSize ++;
                }
            }
            successSize = ids.size() - errorSize;
        } else {
            // Without an error map, every loaded row counts as a success, and ids that loaded no
            // row count as failures: 5 ids and 4 rows give 1 failure. With null handles both
            // counts stay 0.
            if (handles != null) {
                successSize = handles.item1.length;
                errorSize = ids.size() - successSize;
            }
        }

        params.put("successperson", successSize);
        params.put("failperson", errorSize);

        // The export rows and head use the same field keys, so each row value lines up with its
        // column.
        List<Map<String, Object>> excelDataList = this.initOperateResutlExportData(handles, errorMap);
        List<HRExportHeadObject> headObjectList = this.initOperateResultExcelHead();
        params.put("headDataList", headObjectList);
        params.put("exportDataList", excelDataList);
        params.put("filename", ResManager.loadKDString("操作结果", "ActivityHandleServiceImpl_11", "hr-htm-business"));
        return params;
    }

    @Override
    public List<HRExportHeadObject> initOperateResultExcelHead() {
        // Column order here is the export column order: name, employee number, activity name,
        // success flag, reason.
        List<HRExportHeadObject> headObjectList = new ArrayList<>();
        headObjectList.add(new HRExportHeadObject("quitapply.bb_em_tid.name", ResManager.loadKDString("姓名", "ActivityHandleServiceImpl_12", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject("quitapply.bb_em_tid.empnumber", ResManager.loadKDString("员工编号", "ActivityHandleServiceImpl_13", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject("activity.name", ResManager.loadKDString("活动名称", "ActivityHandleServiceImpl_18", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject(FIELD_ISSUCCESS, ResManager.loadKDString("是否成功", "ActivityHandleServiceImpl_14", "hr-htm-business")));
        headObjectList.add(new HRExportHeadObject(FIELD_REASON, ResManager.loadKDString("错误原因", "ActivityHandleServiceImpl_15", "hr-htm-business")));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> initOperateResutlExportData(Tuple<DynamicObject[], List<Long>> handles, Map<Long, String> errorMap) {
        // Null handles give a null list, not an empty one.
        if (handles == null) {
            return null;
        }

        List<Map<String, Object>> operateResultList = Lists.newArrayListWithExpectedSize(handles.item1.length);
        for (DynamicObject dy : handles.item1) {
            Map<String, Object> operateResultMap = new HashMap<>(16);
            operateResultMap.put("quitapply.bb_em_tid.name", dy.getString("quitapply.bb_em_tid.name"));
            operateResultMap.put("quitapply.bb_em_tid.empnumber", dy.getString("quitapply.bb_em_tid.empnumber"));
            operateResultMap.put("activity.name", dy.getString("activity.name"));

            // A row fails when its activity instance id is a key in the error map; the reason is
            // that map's value, which is the error code from buildResult.
            if (errorMap != null && errorMap.containsKey(dy.getLong("activityins.id"))) {
                operateResultMap.put(FIELD_ISSUCCESS, ResManager.loadKDString("否", "ActivityHandleServiceImpl_17", "hr-htm-business"));
                operateResultMap.put(FIELD_REASON, errorMap.get(dy.getLong("activityins.id")));
            } else {
                operateResultMap.put(FIELD_ISSUCCESS, ResManager.loadKDString("是", "ActivityHandleServiceImpl_16", "hr-htm-business"));
            }

            operateResultList.add(operateResultMap);
        }

        return operateResultList;
    }

    @Override
    public String getHandlerNames(DynamicObject billDy) {
        return getHandlerNames(billDy, "activityins.handlers");
    }

    @Override
    public String getHandlerNames(DynamicObject billDy, String key) {
        // Joins the handler names with ';'. Null is returned only when the collection itself is
        // null; an empty collection gives "".
        DynamicObjectCollection handlers = billDy.getDynamicObjectCollection(key);
        if (handlers == null) {
            return null;
        }

        StringBuilder handlerNameSb = new StringBuilder();

        handlers.forEach(item -> {
            handlerNameSb.append(item.getString("fbasedataid.name")).append(';');
        });
        int length = handlerNameSb.length();
        // Drops the trailing separator, so two handlers A and B give "A;B".
        return length > 0 ? handlerNameSb.deleteCharAt(length - 1).toString() : "";
    }

    @Override
    public String getAllHandlers(DynamicObjectCollection dyCol) {
        if (dyCol == null) {
            return null;
        }

        // Each handler becomes "name-number", joined with ';', for example "A-001;B-002".
        StringBuilder handlerSb = new StringBuilder();

        dyCol.forEach(item -> {
            handlerSb.append(item.getString("fbasedataid.name")).append('-')
                    .append(item.getString("fbasedataid.number")).append(';');
        });
        int length = handlerSb.length();
        return length > 0 ? handlerSb.deleteCharAt(length - 1).toString() : "";
    }

    /**
     * 处理单据活动完成状态变更
     * @param quitApplyId 离职申请单据id
     */
    @Override
    public void handleActivityStatus(Long quitApplyId) {
        // The flags are only ever set to completed here and are never cleared. The bill is saved
        // even when neither status changes.
        boolean isAllFinished = CoopHandleRepository.getInstance().isAllFinished(quitApplyId, 0L);
        DynamicObject applyDy = QuitApplyHelper.getInstance().queryOne("id,activitystatus,interviewstatus", quitApplyId);
        if (isAllFinished) {
            applyDy.set("activitystatus", ActivityStatusBaseEnum.COMPLETED.getValue());
        }

        isAllFinished = InterviewRepository.getInstance().isAllFinished(quitApplyId, 0L);
        if (isAllFinished) {
            applyDy.set("interviewstatus", ActivityStatusBaseEnum.COMPLETED.getValue());
        }
        QuitApplyHelper.getInstance().update(applyDy);
    }

    @Override
    public void batchHandleActivityStatus(List<Long> quitApplyIds) {
        // Batch form of handleActivityStatus. It marks the flags with ActivityStatusEnum.FINISHED,
        // and applications missing from a finished map are left untouched.
        Map<Long, Boolean> allCoopFinishedMap = CoopHandleRepository.getInstance().getAllFinishedMap(quitApplyIds, 0L);
        Map<Long, Boolean> allViewFinishedMap = InterviewRepository.getInstance().getAllFinishedMap(quitApplyIds, 0L);
        DynamicObject[] applyDys = QuitApplyHelper.getInstance().query("id,activitystatus,interviewstatus", quitApplyIds);
        for (DynamicObject dy : applyDys) {
            Boolean isCoopAllFinished = allCoopFinishedMap.get(dy.getLong("id"));
            if (isCoopAllFinished != null && isCoopAllFinished) {
                dy.set("activitystatus", ActivityStatusEnum.FINISHED.getStatus());
            }

            Boolean isViewAllFinished = allViewFinishedMap.get(dy.getLong("id"));
            if (isViewAllFinished != null && isViewAllFinished) {
                dy.set("interviewstatus", ActivityStatusEnum.FINISHED.getStatus());
            }
        }
        QuitApplyHelper.getInstance().update(applyDys);
    }

    @Override
    public Tuple<List<ActivityBean>, Map<String, String>> getActivitiesByStatus(Long quitApplyId, String status) {
        // Item2 of the result maps handler ids to pictures, and it stays null when no activity has
        // a handler.
        Tuple<Map<String, List<ActivityBean>>, Map<String, String>> activityInfo = getActivityOfAllType(quitApplyId, status);
        int totalSize = getActivitySize(activityInfo.item1);

        List<ActivityBean> activityList = Lists.newArrayListWithExpectedSize(totalSize);
        // Activities are merged in enum order, then sorted by status string and then by time.
        // Times use the "yyyy-MM-dd HH:mm" format, so their string order is chronological.
        for (ActivityTypeEnum typeEnum : ActivityTypeEnum.values()) {
            List<ActivityBean> list = activityInfo.item1.get(typeEnum.getType());
            if(ObjectUtils.isEmpty(list)) {
                continue;
            }
            activityList.addAll(list);
        }

        activityList.sort(Comparator.comparing(ActivityBean::getStatus).thenComparing(ActivityBean::getTime));

        return Tuple.create(activityList, activityInfo.item2);
    }

    @Override
    public String getRemindMessageTemplate(ActivityTypeEnum activityTypeEnum) {
        // Types other than cooperation and interview get a null template number.
        String templateNum = null;
        if (ActivityTypeEnum.COOP == activityTypeEnum) {
            templateNum = "htm_coop_remind";
        } else if (ActivityTypeEnum.INTERVIEW == activityTypeEnum) {
            templateNum = "htm_interview_remind";
        }

        return templateNum;
    }

    @Override
    public void remind(ActivityTypeEnum activityTypeEnum, DynamicObject dy) {
        // Sends a reminder to the instance's current handlers, nested under the parent resignation
        // application just like the reject message.
        List<Long> handlerUserIds = dy.getDynamicObjectCollection("activityins.handlers").stream()
                .map(item -> item.getLong("fbasedataid.id"))
                .collect(Collectors.toList());
        String templateNumber = getRemindMessageTemplate(activityTypeEnum);
        DynamicObject activityIns = dy.getDynamicObject("activityins");
        String formId = activityIns.getString("bindbizkey");
        Long pkId = dy.getLong("id");
        DynamicObject activity = dy.getDynamicObject("activity");
        ILocaleString activityName = activity.getLocaleString("name");
        String billNo = activityIns.getString("biznum");

        MessageInfo messageInfo = MessageServiceHelper.buildMessageInfo(pkId, templateNumber, handlerUserIds, billNo, activityName);

        messageInfo.setNestEntityNumber("htm_quitapply");
        messageInfo.setNestBillId(Long.parseLong(activityIns.getString("bizbillid")));
        // 推送消息
        MessageServiceHelper.sendMessage(messageInfo);
    }

    @Override
    public String buildUrl(DynamicObject dy) {
        // Builds "<domain>/?pkId=..&formId=..". The parameter order follows HashMap iteration, so
        // it is not fixed.
        String contentUrl = UrlService.getDomainContextUrl();

        Map<String, String> parameterMap = new HashMap<>(16);
        parameterMap.put("pkId", String.valueOf(dy.getLong("id")));
        parameterMap.put("formId", dy.getString("activityins.bindbizkey"));
        String paramString = parameterMap.entrySet().stream()
                .map(entry -> String.format(Locale.ROOT,"%s=%s", entry.getKey(), entry.getValue()))
                .collect(Collectors.joining("&"));
        return String.format(Locale.ROOT,"%s/?%s", contentUrl, paramString);
    }

    @Override
    public Tuple<DynamicObject[], List<Long>> getActivityIns(String type, String selectFields, List<Long> ids) {
        Tuple<DynamicObject[], List<Long>> handles = null;
        if (ActivityTypeEnum.COOP.getType().equals(type)) {
            handles = ICoopHandleService.getInstance().getActivityIns(selectFields, ids);
        } else if (ActivityTypeEnum.INTERVIEW.getType().equals(type)) {
            handles = IInterviewHandleService.getInstance().getActivityIns(selectFields, ids);
        }
        return handles;
    }

    @Override
    public void update(String type, DynamicObject[] dys) {
        if (ActivityTypeEnum.COOP.getType().equals(type)) {
            CoopHandleRepository.getInstance().update(dys);
        } else if (ActivityTypeEnum.INTERVIEW.getType().equals(type)) {
            InterviewRepository.getInstance().update(dys);
        }
    }

    /**
     * Turns remote operation errors into a map from activity instance id to error code. Errors
     * without an "id" custom entry are dropped, yet the result is still FALSE. An empty error list
     * gives TRUE with a null map.
     */
    private Tuple<Boolean, Map<Long, String>> buildResult(OperationResult result) {
        List<OperateErrorInfo> errorInfoList = result.getAllErrorInfo();
        if (CollectionUtils.isEmpty(errorInfoList)) {
            return Tuple.create(Boolean.TRUE, null);
        }

        Map<Long, String> errorMap = Maps.newHashMapWithExpectedSize(errorInfoList.size());
        for (OperateErrorInfo errorInfo : errorInfoList) {
            Map<String, String> customMap = errorInfo.getErrorCustInfos();
            if (customMap != null && customMap.get("id") != null) {
                errorMap.put(HRJSONUtils.getLongValOfCustomParam(customMap.get("id")), errorInfo.getErrorCode());
            }
        }
        return Tuple.create(Boolean.FALSE, errorMap);
    }

    private DynamicObject[] setRejectApplyBill(String type, List<Long> applyIds) {
        // The apply field to reset depends on the activity type. Only bills currently marked
        // finished are set back to pending; the others are returned unchanged and saved as they
        // are.
        String applyStatusNumber = ActivityTypeEnum.getApplyStatusNumber(type);
        DynamicObject[] applyBill = QuitApplyHelper.getInstance().query("id," + applyStatusNumber, applyIds);
        Stream.of(applyBill)
                .filter(item -> (ActivityStatusEnum.FINISHED.getStatus()).equals(item.getString(applyStatusNumber)))
                .forEach(item -> {
                    item.set(applyStatusNumber, ActivityStatusEnum.PENDING.getStatus());
                });
        return applyBill;
    }

    /**
     * Adds up the list sizes for each enum type, so a list stored under a key that is not an enum
     * type is not counted.
     */
    private int getActivitySize(Map<String, List<ActivityBean>> activityMap) {
        int size = 0;
        if (activityMap == null || activityMap.isEmpty()) {
            return size;
        }

        for (ActivityTypeEnum typeEnum : ActivityTypeEnum.values()) {
            List<ActivityBean> list = activityMap.get(typeEnum.getType());
            size = ObjectUtils.isCollectionEmpty(list) ? size : size + list.size();
        }
        return size;
    }

    private Tuple<Map<String, List<ActivityBean>>, Map<String, String>> getActivityOfAllType(Long quitApplyId, String status) {
        // Both repositories are queried with the same status; their results are assumed to be
        // non-null arrays.
        DynamicObject[] coopDys = CoopHandleRepository.getInstance().getByStatus(quitApplyId, status);
        DynamicObject[] interviewDys = InterviewRepository.getInstance().getByStatus(quitApplyId, status);

        Map<String, List<ActivityBean>> activityMap = new HashMap<>(16);
        // This id list is filled as a side effect of buildActivityInfo across all activities and
        // may hold duplicates. It is then used in one picture lookup.
        List<Long> handlerIds = new ArrayList<>(16);

        if (coopDys.length > 0) {
            List<ActivityBean> coopList = Lists.newArrayListWithExpectedSize(coopDys.length);
            for (DynamicObject coopDy : coopDys) {
                coopList.add(buildActivityInfo("activityins.taskstatus" , coopDy, handlerIds));
            }
            activityMap.put(ActivityTypeEnum.COOP.getType(), coopList);
        }

        if (interviewDys.length > 0) {
            List<ActivityBean> interviewList = Lists.newArrayListWithExpectedSize(interviewDys.length);
            for (DynamicObject interviewDy : interviewDys) {
                interviewList.add(buildActivityInfo("activityins.taskstatus", interviewDy, handlerIds));
            }
            activityMap.put(ActivityTypeEnum.INTERVIEW.getType(), interviewList);
        }

        Map<String, String> pictureMap = null;
        if (!ObjectUtils.isCollectionEmpty(handlerIds)) {
            pictureMap = BosUserRepository.getInstance().getPictures(handlerIds);
        }

        return Tuple.create(activityMap, pictureMap);
    }

    /**
     * The displayed time is the finish date for completed activities and the trigger time
     * otherwise, falling back to the create time when that date is null.
     */
    private ActivityBean buildActivityInfo(String statusName, DynamicObject dy, List<Long> handlerIds) {
        if (dy == null) {
            return null;
        }
        ActivityBean activityBean = new ActivityBean();
        String status = dy.getString(statusName);
        activityBean.setStatus(status);
        Date date;

        if (ActivityStatusStyleEnum.COMPLETED.getStatus().equals(status)) {
            date = dy.getDate("finishdate");
        } else {
            date = dy.getDate("triggertime");
        }

        if (date == null) {
            date = dy.getDate("createtime");
        }
        activityBean.setTime(HRDateTimeUtils.format(date, "yyyy-MM-dd HH:mm"));
        activityBean.setName(dy.getString("activity.name"));

        DynamicObjectCollection handlers = dy.getDynamicObjectCollection("activityins.handlers");
        // Each handler becomes a name/number/id string map, and its id is appended to the shared
        // handlerIds list.
        if (! ObjectUtils.isCollectionEmpty(handlers)) {
            List<Map<String, String>> handlerList = Lists.newArrayListWithExpectedSize(handlers.size());
            for (DynamicObject handler : handlers) {
                Map<String, String> handlerMap = new HashMap<>(16);
                handlerMap.put("name", handler.getString("fbasedataid.name"));
                handlerMap.put("number", handler.getString("fbasedataid.number"));
                Long handlerId = handler.getLong("fbasedataid.id");
                handlerMap.put("id", String.valueOf(handlerId));
                handlerIds.add(handlerId);
                handlerList.add(handlerMap);
            }
            activityBean.setHandler(handlerList);
        }
        return activityBean;
    }

    /**
     * Loads only the fields the status check reads. An unknown type gives null, which the caller
     * reports as a data error.
     */
    private DynamicObject getCheckDy(String activityType,Long id) {
        DynamicObject dy = null;
        if (ActivityTypeEnum.COOP.getType().equals(activityType)) {
           dy = CoopHandleRepository.getInstance().queryOne("id,activityins.handlers,activityins.taskstatus,coopstatus", id);
        } else if (ActivityTypeEnum.INTERVIEW.getType().equals(activityType)) {
            dy = InterviewRepository.getInstance().queryOne("id,activityins.handlers,activityins.taskstatus," + "interviewstatus", id);
        }
        return dy;
    }

    /**
     * Non-managers get an extra filter: only instances the current user handles. Managers pass a
     * null list and rely on the isManager flag given to the repository query.
     */
    private DynamicObject[] getCheckDys(String activityType, boolean isManager, List<Long> ids, String status) {
        DynamicObject[] dys = null;

        List<Long> activityInsIds = null;
        if (ActivityTypeEnum.COOP.getType().equals(activityType)) {
            if (! isManager) {
                activityInsIds = ICoopHandleService.getInstance().getActivityInsOfUser(ids);
            }
            dys = CoopHandleRepository.getInstance().query("id", ids, activityInsIds, status, isManager);
        } else if (ActivityTypeEnum.INTERVIEW.getType().equals(activityType)) {
            if (! isManager) {
                activityInsIds = IInterviewHandleService.getInstance().getActivityInsOfUser(ids);
            }
            dys = InterviewRepository.getInstance().query("id", ids, activityInsIds, status, isManager);
        }
        return dys;

    }

}
