// Stand-in for the platform's queue acknowledgement: the consumer acks or discards a message by id.
package kd.bos.mq;

public interface MessageAcker {
    void ack(String messageId);

    void discard(String messageId);
}
