// Stand-in for the platform's blacklist helper: records a blacklist operation as a log row in the store.
package kd.hr.hpfs.business.domain.utils;

import java.util.HashMap;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class BlacklistUtils {

    /** Saves an hpfs_blacklistoplog row (optype, blacklist, employee, operator, optime) and returns {success:true}. */
    public static Map<String, Object> saveBlacklistOperationLog(String opType, DynamicObject blacklistObj, Object option) {
        DynamicObject log = Store.newRow("hpfs_blacklistoplog");
        log.set("optype", opType);
        log.set("blacklist", blacklistObj.getLong("id"));
        log.set("employee", blacklistObj.getLong("employee"));
        log.set("operator", RequestContext.get().getCurrUserId());
        log.set("optime", new Date());
        Store.save(log);
        Map<String, Object> result = new HashMap<>(2);
        result.put("success", Boolean.TRUE);
        return result;
    }
}
