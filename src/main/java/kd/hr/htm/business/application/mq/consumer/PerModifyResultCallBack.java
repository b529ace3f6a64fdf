/*
 * Message consumer whose only own method, onMessage, is marked deprecated and just logs the
 * message text. It does not ack, discard or otherwise process the message.
 */
package kd.hr.htm.business.application.mq.consumer;

import java.text.MessageFormat;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.hr.hbp.business.service.message.HRMessageConsumer;

public class PerModifyResultCallBack extends HRMessageConsumer {
    private static final Log LOGGER = LogFactory.getLog(PerModifyResultCallBack.class);

    @Deprecated
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker messageAcker) {
        LOGGER.info(MessageFormat.format("message is {0}", message));
    }
}
