// Stand-in for the platform's business event: the source text of the event.
package kd.bos.bec.model;

public class KDBizEvent {
    private final String source;

    public KDBizEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
