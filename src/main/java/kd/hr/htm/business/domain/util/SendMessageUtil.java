/*
 * Builds and sends message-centre notifications for quit applications and their activity tasks.
 * sendMessageById sends one message synchronously and enriches it from a msg_template record.
 * sendMsg and sendMsgByUser loop over bills inside a task on a shared pool, so callers return
 * before the messages go out. Every message is nested under htm_quitapply with a bill id so the
 * message centre can link back to it. Helpers map employee ids to platform user ids and read the
 * SMS whitelist settings.
 */
package kd.hr.htm.business.domain.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.infrastructure.client.hrpi.PersonUserRelRepository;
import kd.hr.htm.business.application.service.IDevParamConfigExternalService;
import kd.hr.htm.business.domain.repository.CommonRepository;
import kd.hr.htm.business.domain.servicehelper.MessageServiceHelper;

public class SendMessageUtil {

    private static final Log LOGGER = LogFactory.getLog(SendMessageUtil.class);

    /**
     * Shared by sendMsg and sendMsgByUser; each call submits one task that handles all of its
     * bills in turn.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("SendMessageUtil", 5, 1000);

    /**
     * Title and content come from item1 and item2 of the tuple. biznum and bizbillid are read from
     * the activity instance, and bizbillid must parse as a long.
     */
    public static void sendMessageById(Tuple<String, String> empMessageContext, String url, List<Long> userIds, String templateNumber,
                                       DynamicObject activityInsDy, Long pkId) {
        MessageInfo message = new MessageInfo();
        message.setBizDataId(pkId);
        message.setType("message");
        message.setMessageTitle(new LocaleString(empMessageContext.item1));
        message.setMessageContent(new LocaleString(empMessageContext.item2));
        message.setUserIds(userIds);
        message.setTemplateNumber(templateNumber);
        message.setSource("htm");
        message.setNestBillno(activityInsDy.getString("biznum"));
        // 设置消息跳转地址
        if (HRStringUtils.isNotEmpty(url)) {
            message.setContentUrl(url);
        }

        // The template supplies the channel, message type and entity. If no template matches the
        // number, those three stay unset and the message is still sent.
        DynamicObject template = CommonRepository.queryDynamicObjectByNumber("msg_template", String.join(",", "msgchannel", "msgtype", "msgentity.id"), templateNumber);
        if (!HRObjectUtils.isEmpty(template)) {
            message.setNotifyType(template.getString("msgchannel"));
            message.setMessageType(template.getString("msgtype"));
            message.setEntityNumber(template.getString("msgentity.id"));
        }
        message.setSendTime(new Date(System.currentTimeMillis()));
        message.setMessageSenderName(ResManager.getLocaleString("系统发送", "MessageServiceHelper_1", "hr-htm-business"));
        message.setMessageTag(ResManager.getLocaleString("通知", "SendMessageUtil_0", "hr-htm-common"));
        message.setNestEntityNumber("htm_quitapply");
        message.setNestBillId(Long.parseLong(activityInsDy.getString("bizbillid")));
        MessageCenterServiceHelper.batchSendMessages(Collections.singletonList(message));
    }

    public static void sendMsg(DynamicObject[] dys, List<Long> employeeIds, String templateNumber) {
        // The caller's request context is passed along with the task. Employee ids are converted
        // to user ids inside the loop, once per bill, and the result may be null when no mapping
        // exists.
        THREAD_POOL.execute(() -> {
            for (DynamicObject dy : dys) {
                Long pkId = dy.getLong("id");
                String billNo = dy.getString("billno");
                MessageInfo messageInfo = MessageServiceHelper.buildMessageInfo(pkId, templateNumber,
                        getBosUserIdsByPersonIds(employeeIds), billNo, null);
                // 设置关联单据编号和id便于在消息中心单击跳转
                messageInfo.setNestEntityNumber("htm_quitapply");
                messageInfo.setNestBillId(pkId);

                MessageServiceHelper.sendMessage(messageInfo);
            }

        }, RequestContext.get());
    }

    /**
     * 从线程中发送消息
     * @param dys 单据数据包
     * @param userIds 消息接受者id
     * @param templateNumber 消息模板编码
     * @param errorMap 错误信息列表
     */
    public static void sendMsgByUser(DynamicObject[] dys, List<Long> userIds, String templateNumber, Map<Long, String> errorMap) {
        // The trace id is read on the calling thread so the worker's log lines can be tied back to
        // the originating request.
        String traceId = RequestContext.getOrCreate().getTraceId();
        THREAD_POOL.execute(() -> {
            for (DynamicObject dy : dys) {
                // 判断activityInsDy是否有错误信息
                if (errorMap != null && errorMap.containsKey(dy.getLong("activityins.id"))) {
                    continue;
                }
                DynamicObject activityInsDy = dy.getDynamicObject("activityins");
                // taskswitch is checked only when the activity instance has that property, so
                // instances without it are not held back by this check.
                if (activityInsDy.containsProperty("taskswitch")) {
                    String taskSwitch = activityInsDy.getString("taskswitch");
                    if ("2".equals(taskSwitch)) {
                        LOGGER.info("SendMessageUtil.sendMsgByUser end,need not send message");
                        continue;
                    }
                }
                LOGGER.info("sendMsgByUser.templateNumber={}, traceId = {}", templateNumber, traceId);
                DynamicObject quitApply = dy.getDynamicObject("quitapply");
                String formId = activityInsDy.getString("bindbizkey");
                Long pkId = dy.getLong("id");
                ILocaleString activityName = dy.getLocaleString("activity.name");
                // 在消息标题或内容上加上离职申请单单据编号
                String billNo = quitApply.getString("billno");
                // The message carries the quit application's bill number and the activity name. It
                // links to this task record through the bindbizkey form, but nests under the quit
                // application's id rather than the task's.
                MessageInfo messageInfo = MessageServiceHelper.buildMessageInfo(pkId, templateNumber, userIds, billNo, activityName);
                String contentUrl = MessageServiceHelper.buildMessageUrl(formId, null, pkId, null);
                messageInfo.setContentUrl(contentUrl);
                // 设置关联单据编号和id便于在消息中心单击跳转
                messageInfo.setNestEntityNumber("htm_quitapply");
                messageInfo.setNestBillId(quitApply.getLong("id"));

                MessageServiceHelper.sendMessage(messageInfo);
            }

        }, RequestContext.get());
    }

    public static List<Long> getBosUserIdsByPersonIds(List<Long> employeeIds) {
        Map<Long, List<Long>> bosUserMap = PersonUserRelRepository.employee2BosUser(employeeIds);
        // Returns null, not an empty list, when no employee maps to a user. Otherwise the users of
        // all employees are flattened into one list, keeping duplicates.
        if (bosUserMap.isEmpty()) {
            return null;
        }
        return bosUserMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
    }


    /**
     * 校验是否启用短信白名单
     * @return  是否启用白名单及白名单内容
     */
    public static Tuple<Boolean, String> smsWhiteList() {
        IDevParamConfigExternalService instance = IDevParamConfigExternalService.getInstance();
        String valueByKey = instance.getValueByKey("sms_whitelist_enable");
        LOGGER.info("###SendMessageUtil.smsWhiteList getValueByKey, [sms_whitelist_enable] is:{}", valueByKey);
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing or
        // different value disables the whitelist. When the whitelist is disabled, the string part
        // of the result is empty.
        boolean whiteListEnable = Boolean.parseBoolean(valueByKey);
        if (whiteListEnable){
            return Tuple.create(Boolean.TRUE, instance.getValueByKey("sms_whitelist_str"));
        }
        return Tuple.create(Boolean.FALSE, "");
    }
}
