/*
 * Tests the quit staffing service, which writes staff-occupation rows to haos_staffoccupy for a
 * quit application. seed builds an application whose position, admin org and staff team have boid
 * 55, 77 and 88, plus a job and a labour relation type. It then sets the dev parameter
 * staff_adminorg to staffteam, naming the bill field the staffing org is read from. Tests
 * pre-occupy, replace, query and settle the occupation, then read the ledger rows back by field.
 */
package kd.hr.htm.business.domain.service.impl.quit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.sdk.hr.htm.business.args.StaffQuitAfterBuildStaffUseParamEventArgs;
import kd.sdk.hr.htm.business.extpoint.IStaffQuitExtPlugin;
import standin.Store;

class QuitStaffServiceTest extends StoreTestBase {
    private final IQuitStaffService service = IQuitStaffService.getInstance();
    private final Date end = new Date();
    private long employee;
    private long relation;
    private DynamicObject bill;

    @BeforeEach
    void seed() {
        employee = save("hrpi_employee", "name", "Ann").getLong("id");
        relation = save("hrpi_empposorgrel", "employee", employee).getLong("id");
        bill = load("htm_quitapply", save("htm_quitapply", "bb_em_tid", employee, "bb_po_tid", relation,
                "bb_po_position", save("hbpm_position", "boid", 55L).getLong("id"),
                "bb_po_adminorg", save("haos_adminorg", "boid", 77L).getLong("id"),
                "staffteam", save("haos_adminorg", "boid", 88L).getLong("id"),
                "jobhis", save("hbjm_job", "boid", 5L).getLong("id"), "joblevel", save("hbjm_joblevel").getLong("id"),
                "ba_e_laborreltype", save("hbss_laborreltype").getLong("id"), "contractenddate", end).getLong("id"));
        // Staffing org is read from the staffteam field unless a test changes it.
        staffOrgField("staffteam");
    }

    /**
     * Every dev parameter row is deleted first, so at most one staff_adminorg row exists; null
     * leaves none.
     */
    private static void staffOrgField(String value) {
        Store.delete("hpfs_devparamconfig", null);
        if (value != null) {
            save("hpfs_devparamconfig", "businesskey", "staff_adminorg", "businessvalue", value);
        }
    }

    private static List<DynamicObject> ledger() {
        return rows("haos_staffoccupy");
    }

    /**
     * Values of one field across all ledger rows, in stored order.
     */
    private static List<String> column(String field) {
        return ledger().stream().map(row -> row.getString(field)).collect(Collectors.toList());
    }

    @Test
    void staffPreOccupySendsTheBillsStaffingWithTheConfiguredOrgField() {
        service.staffPreOccupy(new DynamicObject[]{bill});

        // Position and org are stored by boid, while job and labour relation type keep the
        // referenced row ids; effdate is the contract end, with change event 1030_S and status 1.
        DynamicObject row = ledger().get(0);
        assertEquals(bill.getLong("id"), row.getLong("bizbillid"));
        assertEquals(employee, row.getLong("employee"));
        assertEquals(relation, row.getLong("empposorgrel"));
        assertEquals(55L, row.getLong("position"));
        assertEquals(88L, row.getLong("orgteam"));
        assertEquals(bill.getLong("jobhis.id"), row.getLong("job"));
        assertEquals(bill.getLong("ba_e_laborreltype.id"), row.getLong("laborreltype"));
        assertEquals(end, row.getDate("effdate"));
        assertEquals("1030_S", row.getString("changeevent"));
        assertEquals("1", row.getString("status"));
    }

    @Test
    void staffOrgKeyFallsBackToThePositionOrg() {
        DataEntityPropertyCollection properties = bill.getDataEntityType().getProperties();
        // staff_adminorg names a field the bill has, so that name comes back.
        assertEquals("staffteam", service.getStaffAdminorgKey(properties));

        // A staff team with boid 0 counts as unset, so the position's admin org, boid 77, is used
        // instead.
        bill.set("staffteam", save("haos_adminorg", "boid", 0L).getLong("id"));
        service.staffPreOccupy(new DynamicObject[]{bill});
        assertEquals(77L, ledger().get(0).getLong("orgteam"));

        // A name the bill lacks, or no parameter at all, gives an empty key.
        staffOrgField("nosuchfield");
        assertEquals("", service.getStaffAdminorgKey(properties));
        staffOrgField(null);
        assertEquals("", service.getStaffAdminorgKey(properties));
    }

    @Test
    void modifyStaffPreOccupyReplacesThePreOccupationWithABeforeAndAfterPair() {
        service.staffPreOccupy(new DynamicObject[]{bill});
        // Extension plugin that rewrites the change event of the built parameter; its effect shows
        // in the modified pair, while the later staffPreOccupy still writes 1030_S.
        HRPlugInProxyFactory.register("kd.sdk.hr.htm.business.extpoint.IStaffQuitExtPlugin", new IStaffQuitExtPlugin() {
            @Override
            public void afterBuildStaffUseParam(StaffQuitAfterBuildStaffUseParamEventArgs args) {
                args.getStaffUseInParam().setChangeEventNumber("PLUGIN");
            }
        });

        service.modifyStaffPreOccupy(new DynamicObject[]{bill});

        // The pre-occupation is replaced by two rows: a before-change row (beforechange 1, event
        // 1030_S, org read as 0) and an after-change row (0, the plugin's event, org 88).
        assertEquals(2, ledger().size());
        assertEquals("[1, 0]", column("beforechange").toString());
        assertEquals("[1030_S, PLUGIN]", column("changeevent").toString());
        assertEquals(0L, ledger().get(0).getLong("orgteam"));
        assertEquals(88L, ledger().get(1).getLong("orgteam"));

        service.staffPreOccupy(new DynamicObject[]{bill});
        assertEquals("1030_S", ledger().get(2).getString("changeevent"));
    }

    @Test
    void queryStaffUseInfosAnswersPerEmploymentRelation() {
        // Result is keyed by the employment relation id from bb_po_tid, with one entry for one
        // bill.
        Map<Long, ?> infos = service.queryStaffUseInfos(new DynamicObject[]{bill}, "UPDATE");
        assertEquals(1, infos.size());
        assertEquals(relation, (long) infos.keySet().iterator().next());
    }

    @Test
    void quitMessagesMakeThePreOccupationEffectiveOrAbortIt() {
        // sendQuitTermMsg sets the occupation status to 3.
        service.staffPreOccupy(new DynamicObject[]{bill});
        service.sendQuitTermMsg(bill);
        assertEquals("[3]", column("status").toString());

        Store.delete("haos_staffoccupy", null);
        service.staffPreOccupy(new DynamicObject[]{bill});
        // sendQuitActivityMsg with event 1050_S sets the status to 2.
        service.sendQuitActivityMsg(bill.getLong("id"), "1050_S");
        assertEquals("[2]", column("status").toString());

        // With this bill's rows removed, sendQuitEffectMsg writes its own row: status 2, change
        // event 1040_S, org 88.
        Store.delete("haos_staffoccupy", new QFilter[]{new QFilter("bizbillid", "=", bill.getLong("id"))});
        service.sendQuitEffectMsg(bill);
        assertEquals("[2]", column("status").toString());
        assertEquals("[1040_S]", column("changeevent").toString());
        assertEquals("[88]", column("orgteam").toString());
    }
}
