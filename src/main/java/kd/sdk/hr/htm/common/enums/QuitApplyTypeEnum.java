package kd.sdk.hr.htm.common.enums;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Apply type of a quit application (applytype). The name is the stored code, the value the entity
 * number of the bill of that type; both entities are views of htm_quitapplybasebill.
 */
public enum QuitApplyTypeEnum {
    QUICK("0", "htm_quitapply", "HR发起"),
    EMP("1", "htm_quitapplyemp", "员工发起");

    /**
     * Keyed by the stored applytype code.
     */
    public static final Map<String, QuitApplyTypeEnum> LOOKUP_MAP;

    static {
        Map<String, QuitApplyTypeEnum> map = new HashMap<>(4);
        for (QuitApplyTypeEnum item : values()) {
            map.put(item.name, item);
        }
        LOOKUP_MAP = Collections.unmodifiableMap(map);
    }

    private final String name;
    private final String value;
    private final String description;

    QuitApplyTypeEnum(String name, String value, String description) {
        this.name = name;
        this.value = value;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Display text of an applytype code, null for an unknown code.
     */
    public static String getDescription(String name) {
        QuitApplyTypeEnum item = LOOKUP_MAP.get(name);
        return item == null ? null : item.description;
    }
}
