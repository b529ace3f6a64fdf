// Stand-in for the hbjm app (jobs): answers job history queries from job version rows in the store.
// Reads hbjm_job version rows: id (version id), boid, number, name, bsed, bsled (business-effective start/end; empty = open).
package standin.remote;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import standin.Store;

final class HbjmHandler {

    private HbjmHandler() {
    }

    static void register() {
        Remote.on("hbjm", "IHBJMJobService", "queryJobHisInfoByBoIdToMap", a -> jobHis(Remote.ids(a[0]), (Date) a[1]));
    }

    /** The job versions valid on the date, as a list of maps whose id and boid are text. */
    private static HrApiResponse<List<Map<String, Object>>> jobHis(List<Long> boids, Date date) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (DynamicObject row : Store.query("hbjm_job", new QFilter[]{new QFilter("boid", "in", boids)}, "id", 0)) {
            if (Remote.valid(row, date)) {
                Map<String, Object> map = Remote.fields(row, "number", "name");
                map.put("id", String.valueOf(row.getLong("id")));
                map.put("boid", String.valueOf(row.getLong("boid")));
                data.add(map);
            }
        }
        return Remote.api(data);
    }
}
