package kd.hr.htm.common.enums;

/**
 * Source of the questions of an interview bill (questionsource); QUIT marks a quit interview,
 * whose answers are kept.
 */
public enum InterviewSourceEnum {
    QUIT("1");

    private final String source;

    InterviewSourceEnum(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
