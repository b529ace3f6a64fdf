/*
 * Turns a message template (msg_template, looked up by number) into the title and content of one
 * message. The template's msgtitle and msgcontent may hold placeholders {field.path}: a field of
 * the business row, dotted paths following references (e.g. {billno}, {bb_em_tid.name},
 * {quitapply.billno}). The business row is the record bizDataId of the template's entity
 * (msgentity.id). A placeholder is replaced by the value's text: a date as yyyy-MM-dd, a referenced
 * row by its name, a missing value (or no business row) by "". Text outside placeholders is kept.
 */
package kd.hr.htm.business.domain.util;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.CommonRepository;

/**
 * @Description: 消息模板解析
 */
public class MessageTemplateParser {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*)}");

    private MessageTemplateParser() {
    }

    /**
     * (title, content) of the template filled from the business row; ("", "") when no template has
     * this number. Never null.
     */
    public static Tuple<String, String> getMessageContext(String templateNumber, Long bizDataId) {
        DynamicObject template = CommonRepository.queryDynamicObjectByNumber("msg_template",
                String.join(",", "msgtitle", "msgcontent", "msgentity.id"), templateNumber);
        if (template == null) {
            return Tuple.create("", "");
        }
        String entityNumber = template.getString("msgentity.id");
        DynamicObject bizData = HRStringUtils.isEmpty(entityNumber) || bizDataId == null ? null
                : CommonRepository.queryDynamicObjectByPk(entityNumber, "", bizDataId);
        return Tuple.create(fill(template.getString("msgtitle"), bizData), fill(template.getString("msgcontent"), bizData));
    }

    private static String fill(String text, DynamicObject bizData) {
        if (text == null) {
            return "";
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuffer result = new StringBuffer(text.length());
        while (matcher.find()) {
            Object value = bizData == null ? null : bizData.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(toText(value)));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Date) {
            return HRDateTimeUtils.format((Date) value, "yyyy-MM-dd");
        }
        if (value instanceof DynamicObject) {
            String name = ((DynamicObject) value).getString("name");
            return name == null ? "" : name;
        }
        return String.valueOf(value);
    }
}
