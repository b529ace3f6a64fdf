// Stand-in for the hbpm app (positions): answers position and standard-position queries from rows in the store.
// Reads hbpm_position version rows (id, boid, number, name, bsed, bsled: business-effective start/end; empty end = open)
// and hbpm_standardposition rows (id, number, name, bsed, bsled).
package standin.remote;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import standin.Store;

final class HbpmHandler {

    private HbpmHandler() {
    }

    static void register() {
        Remote.on("hbpm", "IPositionService", "queryPositionHis", a -> positionHis(Remote.ids(a[0]), (Date) a[1]));
        Remote.on("hbpm", "IStandardPositionQueryService", "queryStandardPosition",
                a -> standardPositions(Remote.ids(a[0]), (Date) a[1]));
    }

    /** Per boid (as text), the fields of the position version valid on the date. */
    private static HrApiResponse<Map<String, Object>> positionHis(List<Long> boids, Date date) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (DynamicObject row : Store.query("hbpm_position", new QFilter[]{new QFilter("boid", "in", boids)}, "id", 0)) {
            if (Remote.valid(row, date)) {
                data.put(String.valueOf(row.getLong("boid")), Remote.fields(row, "id", "boid", "number", "name", "bsed", "bsled"));
            }
        }
        return Remote.api(data);
    }

    /** Per id (as text), the fields of the standard position valid on the date. */
    private static Map<String, Object> standardPositions(List<Long> ids, Date date) {
        Map<String, Object> reply = new LinkedHashMap<>();
        for (DynamicObject row : Store.query("hbpm_standardposition", new QFilter[]{new QFilter("id", "in", ids)}, "id", 0)) {
            if (Remote.valid(row, date)) {
                reply.put(String.valueOf(row.getLong("id")), Remote.fields(row, "id", "number", "name", "bsed", "bsled"));
            }
        }
        return reply;
    }
}
