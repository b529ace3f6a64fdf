/*
 * Maps a stored bill status letter to its display name, loaded through ResManager by a resource
 * key in the hr-htm-common project, with the Chinese text as the default.
 */
package kd.hr.htm.common.utils;

import kd.bos.dataentity.resource.ResManager;

/**
 * Display names of stored codes.
 */
public class EnumValueUtils {

    private EnumValueUtils() {
    }

    /**
     * Display name of a bill status code (A to G); null for any other code.
     */
    public static String getBillStatusValue(String billStatus) {
        // The null check must come first, because a switch on a null String throws
        // NullPointerException.
        if (billStatus == null) {
            return null;
        }
        // Matching is exact and case-sensitive, so "a" or " A" falls to the default and gives
        // null.
        switch (billStatus) {
            case "A":
                return ResManager.loadKDString("暂存", "EnumValueUtils_0", "hr-htm-common");
            case "B":
                return ResManager.loadKDString("已提交", "EnumValueUtils_1", "hr-htm-common");
            case "C":
                return ResManager.loadKDString("审批通过", "EnumValueUtils_2", "hr-htm-common");
            case "D":
                return ResManager.loadKDString("审批中", "EnumValueUtils_3", "hr-htm-common");
            case "E":
                return ResManager.loadKDString("已关闭", "EnumValueUtils_4", "hr-htm-common");
            case "F":
                return ResManager.loadKDString("已终止", "EnumValueUtils_5", "hr-htm-common");
            case "G":
                return ResManager.loadKDString("待重新提交", "EnumValueUtils_6", "hr-htm-common");
            default:
                return null;
        }
    }
}
