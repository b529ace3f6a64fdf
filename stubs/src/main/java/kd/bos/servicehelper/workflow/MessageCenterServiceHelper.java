// Stand-in for the platform's message centre: sent messages become standin_message rows; links point at UrlService.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import standin.Store;

/**
 * One row of entity "standin_message" per sent message, fields: title, content, tag, sender, receivers (user
 * ids joined with ","), params (JSON, e.g. {"email":[..],"phone":[..]}), channel (notify type), type,
 * messagetype, template, entitynumber, bizdataid, source, nestentitynumber, nestbillid, nestbillno, url,
 * moburl, sendtime.
 */
public class MessageCenterServiceHelper {
    public static final String ENTITY = "standin_message";

    /** Stores every message; the result says "result" true and lists the new row ids under "data". */
    public static Map<String, Object> batchSendMessages(List<MessageInfo> messages) {
        List<Long> ids = new ArrayList<>();
        for (MessageInfo message : messages) {
            DynamicObject row = Store.newRow(ENTITY);
            row.set("title", text(message.getMessageTitle()));
            row.set("content", text(message.getMessageContent()));
            row.set("tag", text(message.getMessageTag()));
            row.set("sender", text(message.getMessageSenderName()));
            row.set("receivers", message.getUserIds() == null ? null
                : message.getUserIds().stream().map(String::valueOf).collect(Collectors.joining(",")));
            row.set("params", message.getParams() == null ? null : JSON.toJSONString(message.getParams()));
            row.set("channel", message.getNotifyType());
            row.set("type", message.getType());
            row.set("messagetype", message.getMessageType());
            row.set("template", message.getTemplateNumber());
            row.set("entitynumber", message.getEntityNumber());
            row.set("bizdataid", message.getBizDataId());
            row.set("source", message.getSource());
            row.set("nestentitynumber", message.getNestEntityNumber());
            row.set("nestbillid", message.getNestBillId());
            row.set("nestbillno", message.getNestBillno());
            row.set("url", message.getContentUrl());
            row.set("moburl", message.getMobContentUrl());
            row.set("sendtime", message.getSendTime());
            Store.save(row);
            ids.add(row.getLong("id"));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("result", Boolean.TRUE);
        result.put("data", ids);
        return result;
    }

    /**
     * The link of a bill in the message centre: "data" holds {domain}/?formId=..&pkId=.. (with mobFormId when
     * it differs, and the params); "result" false with a "description" when the form id or pk is missing.
     */
    public static Map<String, Object> builMessageUrl(String formId, String mobFormId, Long pkId, Map<String, Object> param) {
        Map<String, Object> result = new HashMap<>();
        if (formId == null || formId.isEmpty() || pkId == null) {
            result.put("result", Boolean.FALSE);
            result.put("description", "formId and pkId are required: formId=" + formId + ", pkId=" + pkId);
            return result;
        }
        StringBuilder url = new StringBuilder(UrlService.getDomainContextUrl()).append("/?formId=").append(formId)
            .append("&pkId=").append(pkId);
        if (mobFormId != null && !mobFormId.equals(formId)) {
            url.append("&mobFormId=").append(mobFormId);
        }
        if (param != null) {
            param.forEach((key, value) -> url.append('&').append(key).append('=').append(value));
        }
        result.put("result", Boolean.TRUE);
        result.put("data", url.toString());
        return result;
    }

    private static String text(Object localeString) {
        return localeString == null ? null : localeString.toString();
    }
}
