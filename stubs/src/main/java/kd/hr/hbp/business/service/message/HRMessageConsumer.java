// Stand-in for the platform's queue consumer base: onMessage hands each delivered message to consumeMessage.
package kd.hr.hbp.business.service.message;

import kd.bos.mq.MessageAcker;

public class HRMessageConsumer {

    /** Entry point the queue (or the host) calls for every delivered message. */
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
        consumeMessage(message, messageId, resend, acker);
    }

    /** Base work of a consumer; it leaves acking and discarding to the subclass. */
    public void consumeMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
    }
}
