/*
 * Generates quit activities from queue messages, trying again while generation is not yet
 * possible. The payload is logged and converted to a map, and any message with a non-blank
 * eventType makes the method return before it acks or discards anything. Otherwise the raw message
 * goes to the quit activity generate service up to ten times, with a one-minute sleep after each
 * false result. The message is acked on the first true result and discarded once every attempt has
 * failed.
 */
package kd.hr.htm.business.activity;

import java.text.MessageFormat;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.hr.hbp.business.service.message.HRMessageConsumer;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.htm.business.domain.service.quit.IQuitActivityGenerateService;

/**
 * 离职活动生成消息消费者
 *
 */
public class ActivityConsumer extends HRMessageConsumer {


    private static final Log LOGGER = LogFactory.getLog(ActivityConsumer.class);


    /**
     * 处理消息
     *
     * @param message     消息体
     * @param messageId   消息ID
     * @param resend      是否重复消息
     * @param messageAcker 消息确认对象
     */
    @Override
    public void consumeMessage(Object message, String messageId, boolean resend, MessageAcker messageAcker) {
        super.consumeMessage(message,messageId,resend,messageAcker);
        LOGGER.info(MessageFormat.format("ActivityConsumer.onMessage---start---message:{0}", message));
        Map<String, Object> messageObj = HRJSONUtils.convertJSONObjectToMap(message);
        // A missing eventType key defaults to an empty string, so it counts as blank and the
        // message is processed here.
        String eventType = (String) messageObj.getOrDefault("eventType", "");
        LOGGER.info(MessageFormat.format("ActivityConsumer.onMessage-eventType is {0}", eventType));
        //带有事件类型的消息不在此处理
        if(StringUtils.isNotBlank(eventType)){
            return;
        }
        //生成活动的方法
        boolean isFinish = false;
        // 循环10次，每次消息接收不成功会休息一分钟，如果没有数据，10次循环耗时10min
        int times = 0;
        // The post-increment compares 10 with 0 through 9, so handleMessage runs at most ten
        // times. The sleep also follows the tenth failure, which puts about a minute before the
        // discard.
        while (!isFinish && 10 > times++) {
            isFinish = IQuitActivityGenerateService.getInstance().handleMessage(message);
            //当前消息接收结果失败重新接收
            if (!isFinish) {
                try {
                    LOGGER.info("ActivityConsumer.onMessage---initialization did not complete");
                    Thread.sleep(60000L);
                } catch (InterruptedException evt) {
                    LOGGER.error("ActivityConsumer.onMessage---sleep error", evt);
                    // An interrupt during the sleep ends the method here, so this method neither
                    // acks nor discards the message.
                    throw new KDException(evt, BosErrorCode.systemError);
                }
            }
        }
        // isFinish is true only when the last handleMessage call returned true.
        if (isFinish) {
            messageAcker.ack(messageId);
        } else {
            LOGGER.info(MessageFormat.format("ActivityConsumer.onMessage---discard---message:{0}", message));
            messageAcker.discard(messageId);
        }
    }

}
