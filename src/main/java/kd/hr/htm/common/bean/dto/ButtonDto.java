package kd.hr.htm.common.bean.dto;

import java.io.Serializable;

/**
 * A button offered to an activity page: its control key, the operation it runs and its caption.
 */
public class ButtonDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String key;
    private final String operationKey;
    private final String caption;

    public ButtonDto(String key, String operationKey, String caption) {
        this.key = key;
        this.operationKey = operationKey;
        this.caption = caption;
    }

    public String getKey() {
        return key;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public String getCaption() {
        return caption;
    }
}
