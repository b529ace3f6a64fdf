// Stand-in for the HR platform's change-bill helper: per org, whether bills may take effect before their date (hpfs_futureeffectcfg rows).
package kd.sdk.hr.hpfs.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class PerChgNewBillUtils {

    /** Org id of each bill (org.id) to the isfutureeffect flag of that org's config row; orgs without a row are left out. */
    public static Map<Long, Boolean> getFutureEffectConfigMap(DynamicObject[] bills) {
        Set<Long> orgIds = new HashSet<>();
        for (DynamicObject bill : bills) {
            orgIds.add(bill.getLong("org.id"));
        }
        Map<Long, Boolean> result = new HashMap<>(orgIds.size());
        for (DynamicObject config : Store.query("hpfs_futureeffectcfg", new QFilter[]{new QFilter("org", "in", orgIds)}, "id", 0)) {
            result.put(config.getLong("org"), config.getBoolean("isfutureeffect"));
        }
        return result;
    }
}
