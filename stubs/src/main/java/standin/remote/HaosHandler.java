// Stand-in for the haos app (admin orgs and staffing): answers from org version rows and keeps a staffing ledger in the store.
// Reads haos_adminorg version rows: id (version id), boid, parentorg (the parent's boid), bsed, bsled (business-effective start/end; empty = open).
// Writes haos_staffoccupy rows: bizbillid, employee, empposorgrel, position, orgteam, job, joblevel, laborreltype, effdate,
//   changeevent, beforechange ("1"/"0"), status ("1" pre-occupied, "2" effective, "3" aborted).
// getStaffUseInfoDetail answers one entry per query, keyed "R" + empposorgrel id.
package standin.remote;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import standin.Store;

final class HaosHandler {

    private static final String ORG = "haos_adminorg";
    private static final String OCCUPY = "haos_staffoccupy";

    private HaosHandler() {
    }

    @SuppressWarnings("unchecked")
    static void register() {
        String org = "IHAOSBatchAdminOrgInfoQueryService";
        Remote.on("haos", org, "queryAdminOrgDetailInfoByBoidToMap", a -> orgVersions(Remote.ids(a[0]), (Date) a[1]));
        Remote.on("haos", org, "batchGetAllSubOrg", a -> subOrgs(Remote.ids(a[0]), (Date) a[1]));
        String use = "IHAOSStaffUseService";
        Remote.on("haos", use, "staffPreOccupy", a -> preOccupy((StaffUseParam) a[0]));
        Remote.on("haos", use, "staffEffectOccupy", a -> effect((StaffUseParam) a[0]));
        Remote.on("haos", use, "staffAbortOccupy", a -> abort((StaffUseParam) a[0]));
        Remote.on("haos", "IHAOSStaffService", "getStaffUseInfoDetail", a -> useInfo((List<StaffQueryInParam>) a[0]));
    }

    /** Per boid, its version valid on the date (boids with none are left out). */
    private static Map<Long, DynamicObject> orgVersions(List<Long> boids, Date date) {
        Map<Long, DynamicObject> versions = new HashMap<>();
        for (DynamicObject row : Store.query(ORG, new QFilter[]{new QFilter("boid", "in", boids)}, "id", 0)) {
            if (Remote.valid(row, date)) {
                versions.put(row.getLong("boid"), row);
            }
        }
        return versions;
    }

    /** The given orgs and all orgs below them on the date, as [{orgId: boid}]. */
    private static List<Map<String, Object>> subOrgs(List<Long> orgIds, Date date) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : Store.query(ORG, null, "id", 0)) {
            if (Remote.valid(row, date)) {
                rows.add(row);
            }
        }
        Set<Long> found = new LinkedHashSet<>(orgIds);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (DynamicObject row : rows) {
                if (found.contains(row.getLong("parentorg")) && found.add(row.getLong("boid"))) {
                    grew = true;
                }
            }
        }
        List<Map<String, Object>> reply = new ArrayList<>();
        for (Long id : found) {
            Map<String, Object> map = new HashMap<>();
            map.put("orgId", id);
            reply.add(map);
        }
        return reply;
    }

    /** Records the entries as pre-occupied; an update entry first drops the bill's earlier pre-occupation. */
    private static Object preOccupy(StaffUseParam param) {
        Set<Long> replaced = new HashSet<>();
        for (StaffUseInParam in : param.getStaffUseInParamList()) {
            if (in.isUpdate() && replaced.add(in.getBizBillId())) {
                Store.delete(OCCUPY, byBill(in.getBizBillId(), "1"));
            }
        }
        for (StaffUseInParam in : param.getStaffUseInParamList()) {
            save(in, "1");
        }
        return null;
    }

    /** The bill's pre-occupation becomes effective; with none, the entry is recorded as effective. */
    private static Object effect(StaffUseParam param) {
        for (StaffUseInParam in : param.getStaffUseInParamList()) {
            if (setStatus(in.getBizBillId(), "2") == 0) {
                save(in, "2");
            }
        }
        return null;
    }

    private static Object abort(StaffUseParam param) {
        for (StaffUseInParam in : param.getStaffUseInParamList()) {
            setStatus(in.getBizBillId(), "3");
        }
        return null;
    }

    /** One answer per query entry, keyed by "R" and its empposorgrel id. */
    private static Object useInfo(List<StaffQueryInParam> queries) {
        Map<String, StaffQueryOutParam> data = new HashMap<>();
        for (StaffQueryInParam query : queries) {
            data.put("R" + query.getEmpposorgrelId(), new StaffQueryOutParam());
        }
        return Remote.staff(data);
    }

    private static QFilter[] byBill(Long billId, String status) {
        return new QFilter[]{new QFilter("bizbillid", "=", billId), new QFilter("status", "=", status)};
    }

    private static int setStatus(Long billId, String status) {
        List<DynamicObject> rows = Store.query(OCCUPY, byBill(billId, "1"), null, 0);
        for (DynamicObject row : rows) {
            row.set("status", status);
            Store.save(row);
        }
        return rows.size();
    }

    private static void save(StaffUseInParam in, String status) {
        DynamicObject row = Store.newRow(OCCUPY);
        row.set("bizbillid", in.getBizBillId());
        row.set("employee", in.getEmployeeId());
        row.set("empposorgrel", in.getEmpposorgrelId());
        row.set("position", in.getPositionId());
        row.set("orgteam", in.getOrgTeamId());
        row.set("job", in.getJobId());
        row.set("joblevel", in.getJobLevelId());
        row.set("laborreltype", in.getLaborRelTypeId());
        row.set("effdate", in.getEffDate());
        row.set("changeevent", in.getChangeEventNumber());
        row.set("beforechange", Boolean.TRUE.equals(in.getBeforeChange()) ? "1" : "0");
        row.set("status", status);
        Store.save(row);
    }
}
