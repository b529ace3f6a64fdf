package kd.hr.htm.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * Helpers on DynamicObjects.
 */
public class DynamicObjectUtil {

    private DynamicObjectUtil() {
    }

    /**
     * The business object id (boid) of a versioned base data row, null for no row.
     */
    public static Long getBoid(DynamicObject hisObj) {
        if (hisObj == null) {
            return null;
        }
        return hisObj.getLong("boid");
    }

    /**
     * Checks that every given field is filled: (TRUE, "") when all are, otherwise (FALSE, a message
     * naming the empty fields in the order of the set).
     */
    public static Tuple<Boolean, String> mustInputValidate(DynamicObject dy, Set<String> fieldKeys) {
        List<String> emptyFields = new ArrayList<>(fieldKeys.size());
        for (String fieldKey : fieldKeys) {
            if (ObjectUtils.isEmpty(dy.get(fieldKey))) {
                emptyFields.add(fieldKey);
            }
        }
        if (emptyFields.isEmpty()) {
            return Tuple.create(Boolean.TRUE, "");
        }
        String message = String.format(ResManager.loadKDString("请填写必录字段：%s。", "DynamicObjectUtil_0",
                "hr-htm-common"), String.join("、", emptyFields));
        return Tuple.create(Boolean.FALSE, message);
    }
}
