/*
 * Builds, addresses and sends platform messages for the quit module. buildMessageInfo fills a
 * MessageInfo from a message template: it sets the channel, type and entity, and gets title and
 * content from MessageTemplateParser. sendMessage filters receivers against the SMS/email
 * whitelist and then sends through MessageCenterServiceHelper. The filtering edits the
 * MessageInfo's own receiver list or params in place before sending. buildMessageUrl asks the
 * message centre for a link to a bill and throws when the centre reports failure.
 */
package kd.hr.htm.business.domain.servicehelper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.CommonRepository;
import kd.hr.htm.business.domain.util.MessageTemplateParser;
import kd.hr.htm.business.domain.util.SendMessageUtil;

/**
 * @Description: 消息serviceHelper
 */
public class MessageServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(MessageServiceHelper.class);

    /**
     * 后台接口发送消息
     *
     * @param messageInfo
     */
    public static void sendMessage(MessageInfo messageInfo) {
        // A null message is ignored silently, with no log and no exception.
        if (messageInfo == null) {
            return;
        }

        // Must run before sending, because it removes non-whitelisted receivers from this same
        // object.
        whiteListFilterReceiver(messageInfo);

        try {
            // Uses the batch API with a one-element list.
            Map<String, Object> result = MessageCenterServiceHelper.batchSendMessages(Lists.newArrayList(messageInfo));

            LOGGER.info("sendMessage result:{}", result);

        } catch (Exception e) {
            LOGGER.error("sendMessage fail", e);
            // The original exception goes only to the log. Callers receive a KDBizException with a
            // fixed text.
            throw new KDBizException("send message fail");
        }

    }

    /**
     * 构建消息（默认消息来源系统发送）
     * @param bizDataId
     * @param templateNumber
     * @param userIds
     * @param nestBillNo
     * @param msgTag
     * @return
     */
    public static MessageInfo buildMessageInfo(Long bizDataId, String templateNumber, List<Long> userIds
            , String nestBillNo, ILocaleString msgTag) {
        // Callers pass in the receiver list as is, and the whitelist filter may later remove
        // entries from it.
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setUserIds(userIds);
        // 消息业务单据ID
        messageInfo.setBizDataId(bizDataId);
        // 消息模版编号
        messageInfo.setTemplateNumber(templateNumber);
        // 消息来源系统
        messageInfo.setSource("htm");
        messageInfo.setNestBillno(nestBillNo);
        // A null tag falls back to the localized default tag, so the tag is never left empty.
        messageInfo.setMessageTag(msgTag == null ?
                ResManager.getLocaleString("离职消息通知", "MessageServiceHelper_0", "hr-htm-business")
                : msgTag);
        // 缺省消息发送人：系统发送
        messageInfo.setMessageSenderName(ResManager.getLocaleString("系统发送", "MessageServiceHelper_1", "hr-htm-business"));
        // Looks up the template by number, reading only the channel, type and entity id fields.
        DynamicObject template = CommonRepository.queryDynamicObjectByNumber("msg_template",
                String.join(",", "msgchannel", "msgtype", "msgentity.id"), templateNumber);
        // If no template matches, the notify type stays unset. sendMessage's whitelist check then
        // sees neither SMS nor email and sends without filtering.
        if(!HRObjectUtils.isEmpty(template)){
            // 发送渠道
            messageInfo.setNotifyType(template.getString("msgchannel"));
            // 消息类型
            messageInfo.setMessageType(template.getString("msgtype"));
            // 业务实体编码
            messageInfo.setEntityNumber(template.getString("msgentity.id"));
        }
        // 解析消息标题内容
        Tuple<String, String> messageContext = MessageTemplateParser.getMessageContext(templateNumber, bizDataId);
        // 标题
        messageInfo.setMessageTitle(new LocaleString(messageContext.item1));
        // 消息内容
        messageInfo.setMessageContent(new LocaleString(messageContext.item2));
        return messageInfo;
    }

    /**
     * 构造单据链接
     * @param formId 消息跳转的表单名称
     * @param mobFormId 移动端表单号，不传则默认使用formId
     * @param pkId 主键
     * @param param 参数
     * @return
     */
    public static String buildMessageUrl(String formId,String mobFormId, Long pkId, Map<String, Object> param) {
        // mobFormId is optional, and an empty value falls back to formId for the mobile form.
        LOGGER.info("buildMessageUrl formId:{},mobFormId:{},pkId:{},param:{}", formId, mobFormId, pkId, param);
        Map<String, Object> messageUrlMap =MessageCenterServiceHelper
                .builMessageUrl(formId, HRStringUtils.isEmpty(mobFormId) ? formId : mobFormId, pkId, param);
        LOGGER.info("buildMessageUrl result:{}", messageUrlMap);
        // The message centre returns a map. "result" flags success, "data" carries the link and
        // "description" carries the error text.
        Boolean result = (Boolean) messageUrlMap.get("result");
        if(result){
            return messageUrlMap.get("data").toString();
        }else{
            // On failure the centre's description becomes the KDBizException message.
            throw new KDBizException(messageUrlMap.get("description").toString());
        }

    }

    // 白名单过滤收件人
    private static void whiteListFilterReceiver(MessageInfo messageInfo) {
        // 过滤消息接收人
        Long bizDataId = messageInfo.getBizDataId();
        // The channel comes from the template's msgchannel, set in buildMessageInfo.
        String notifyType = messageInfo.getNotifyType();
        if(!HRStringUtils.equals(notifyType, MessageChannels.SMS.getNumber()) &&
                !HRStringUtils.equals(notifyType, MessageChannels.EMAIL.getNumber())){
            // 仅短信和邮件地址需要走白名单
            LOGGER.info("whiteListFilterReceiver bizDataId:{},notifyType:{}", bizDataId, notifyType);
            return;
        }
        // 获取白名单配置
        Tuple<Boolean, String> sysWhiteListConfig = SendMessageUtil.smsWhiteList();
        // item1 says whether the whitelist is on, and item2 holds the whitelist text that
        // receivers are matched against.
        if(!sysWhiteListConfig.item1){
            // 白名单未开启
            return;
        }
        //根据类型过滤收件人
        if(HRStringUtils.equals(notifyType, MessageChannels.SMS.getNumber())){
            // SMS receivers are matched by the user's phone field and email receivers by the email
            // field. The same name is also the params key in the no-user branch.
            filterReceiver(messageInfo, sysWhiteListConfig,"phone");
        } else if(HRStringUtils.equals(notifyType, MessageChannels.EMAIL.getNumber())){
            filterReceiver(messageInfo, sysWhiteListConfig,"email");
        }

    }

    private static void filterReceiver(MessageInfo messageInfo, Tuple<Boolean, String> sysWhiteListConfig, String receiverFieldName) {
        List<Long> userIds = messageInfo.getUserIds();
        // With no user ids, receivers are raw phone numbers or addresses held in params under the
        // field name.
        if(userIds == null || userIds.size() == 0){
            // 没有userIds是使用的params

            Map<String, Object> params = messageInfo.getParams();

            List<String> receivers = (List<String>)params.get(receiverFieldName);
            if(HRCollUtil.isNotEmpty(receivers)){
                // Filters a copy, so the caller's original list is not modified, and the copy then
                // replaces the value in params.
                receivers = new ArrayList<>(receivers);
                // contains is a substring test on the whole whitelist text, so a receiver that
                // appears anywhere in it is kept. An empty whitelist removes every receiver.
                receivers.removeIf(receiver -> HRStringUtils.isEmpty(sysWhiteListConfig.item2) || !sysWhiteListConfig.item2.contains(receiver));
                params.put(receiverFieldName, receivers);
            }
        } else {
            // 根据信息获取用户数据
            List<DynamicObject> users = QueryServiceHelper.query("bos_user","id," + receiverFieldName,
                    new QFilter[]{new QFilter("enable","=","1")
                            ,new QFilter("id","in",userIds)});
            // Only enabled users come back from the query, so ids without an enabled bos_user row
            // are left in userIds untouched.
            users.forEach(user -> {
                String receiver = user.getString(receiverFieldName);
                if (HRStringUtils.isEmpty(receiver) || HRStringUtils.isEmpty(sysWhiteListConfig.item2) || !sysWhiteListConfig.item2.contains(receiver)) {
                    // Long.valueOf makes this remove(Object) rather than remove(int index).
                    // Removal edits the MessageInfo's own userIds list.
                    userIds.remove(Long.valueOf(user.getLong("id")));
                }
            });
        }
    }


}
