// Stand-in for the HR platform's object helper: emptiness as the application platform's ObjectUtils tells it.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.utils.ObjectUtils;

public class HRObjectUtils {

    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }
}
