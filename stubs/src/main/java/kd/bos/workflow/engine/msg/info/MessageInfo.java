// Stand-in for the platform's message bean: what a sent message carries (receivers, texts, links, channel).
package kd.bos.workflow.engine.msg.info;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

public class MessageInfo {
    private List<Long> userIds;
    private Long bizDataId;
    private String templateNumber;
    private String source;
    private String type;
    private String nestBillno;
    private String nestEntityNumber;
    private Long nestBillId;
    private ILocaleString messageTag;
    private ILocaleString messageSenderName;
    private ILocaleString messageTitle;
    private ILocaleString messageContent;
    private String notifyType;
    private String messageType;
    private String entityNumber;
    private String contentUrl;
    private String mobContentUrl;
    private Map<String, Object> params;
    private Date sendTime;

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public Long getBizDataId() {
        return bizDataId;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public String getTemplateNumber() {
        return templateNumber;
    }

    public void setTemplateNumber(String templateNumber) {
        this.templateNumber = templateNumber;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNestBillno() {
        return nestBillno;
    }

    public void setNestBillno(String nestBillno) {
        this.nestBillno = nestBillno;
    }

    public String getNestEntityNumber() {
        return nestEntityNumber;
    }

    public void setNestEntityNumber(String nestEntityNumber) {
        this.nestEntityNumber = nestEntityNumber;
    }

    public Long getNestBillId() {
        return nestBillId;
    }

    public void setNestBillId(Long nestBillId) {
        this.nestBillId = nestBillId;
    }

    public ILocaleString getMessageTag() {
        return messageTag;
    }

    public void setMessageTag(ILocaleString messageTag) {
        this.messageTag = messageTag;
    }

    public ILocaleString getMessageSenderName() {
        return messageSenderName;
    }

    public void setMessageSenderName(ILocaleString messageSenderName) {
        this.messageSenderName = messageSenderName;
    }

    public ILocaleString getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(ILocaleString messageTitle) {
        this.messageTitle = messageTitle;
    }

    public ILocaleString getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(ILocaleString messageContent) {
        this.messageContent = messageContent;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getMobContentUrl() {
        return mobContentUrl;
    }

    public void setMobContentUrl(String mobContentUrl) {
        this.mobContentUrl = mobContentUrl;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }
}
