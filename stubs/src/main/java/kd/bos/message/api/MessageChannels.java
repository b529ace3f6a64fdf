// Stand-in for the platform's message channels: the channel numbers a message template names.
package kd.bos.message.api;

public enum MessageChannels {
    SMS("sms"), EMAIL("email");

    private final String number;

    MessageChannels(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
