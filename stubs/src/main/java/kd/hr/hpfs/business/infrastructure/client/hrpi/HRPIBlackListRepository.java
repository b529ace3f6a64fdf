// Stand-in for the platform's blacklist repository: looks the employee up in the blacklist rows of the store.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import standin.Store;

public class HRPIBlackListRepository {

    public static HRPIBlackListRepository getInstance() {
        return InstanceGenUtil.getSingletonInstance(HRPIBlackListRepository.class);
    }

    /** Whether a blacklist row (built as hrpi_blacklist, saved through hpfs_blacklist) names the employee. */
    public Boolean isExistBlackList(long employeeId) {
        QFilter[] filters = new QFilter[]{new QFilter("employee", "=", employeeId)};
        return !Store.query("hrpi_blacklist", filters, null, 1).isEmpty()
                || !Store.query("hpfs_blacklist", filters, null, 1).isEmpty();
    }
}
