// Stand-in for the shared-service SLA helper: answers task SLA info from ssc_slainfo rows (taskid, createtime) in the store.
package kd.sdk.hr.ssc.business.mservice.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;
import standin.Store;

public class SSCSLAServiceHelper {

    /** Task id to its SLA info, for the tasks that have an SLA row. */
    public static Map<Long, SLATimeInfoDTO> getSLAInfoByIds(List<Long> sscTaskIds) {
        Map<Long, SLATimeInfoDTO> result = new HashMap<>(sscTaskIds.size());
        for (DynamicObject row : Store.query("ssc_slainfo", new QFilter[]{new QFilter("taskid", "in", sscTaskIds)}, "id", 0)) {
            long taskId = row.getLong("taskid");
            result.put(taskId, new SLATimeInfoDTO(taskId, row.getDate("createtime")));
        }
        return result;
    }
}
