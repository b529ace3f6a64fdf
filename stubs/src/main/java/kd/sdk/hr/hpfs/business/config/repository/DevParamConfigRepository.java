// Stand-in for the HR platform's dev-parameter repository: reads hpfs_devparamconfig rows (businesskey, businessvalue) from the store.
package kd.sdk.hr.hpfs.business.config.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class DevParamConfigRepository {

    /** The parameter row of that business key, or null. */
    public static DynamicObject queryConfigByBusinessKey(String businessKey) {
        List<DynamicObject> rows = Store.query("hpfs_devparamconfig",
                new QFilter[]{new QFilter("businesskey", "=", businessKey)}, "id", 1);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
