/*
 * Runs QuitBillBoIdUpdateTask over quit bills whose org and position references point at versions
 * of a business object. After the run, each reference must point at the version valid on the
 * bill's b_effectivedate. versions() builds three versions sharing one boid. bill() writes the
 * same org and position into header fields and into rows of two entries. assertRefs() reloads the
 * bill and checks every one of those fields.
 */
package kd.hr.htm.business.application.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.htm.business.StoreTestBase;
import standin.Store;

/** The scheduled rewrite of quit bills' org and position references to the versions valid on their effective date. */
class QuitBillBoIdUpdateTaskTest extends StoreTestBase {

    /** Saves versions from 2030 (open), 2020 to 2025 and 2026 to 2029 (id = boid), in this id order; returns {2026, 2020}. */
    private static long[] versions(String entity) {
        // Saved in this order so that future, old and current get ascending ids. The current
        // version's id is then used as the boid of all three.
        DynamicObject future = save(entity, "bsed", "2030-01-01");
        DynamicObject old = save(entity, "bsed", "2020-01-01", "bsled", "2025-12-31");
        DynamicObject current = save(entity, "bsed", "2026-01-01", "bsled", "2029-12-31");
        // Ids exist only after the first save, so each version is saved again with the shared
        // boid.
        for (DynamicObject version : new DynamicObject[]{future, old, current}) {
            version.set("boid", current.getLong("id"));
            Store.save(version);
        }
        return new long[]{current.getLong("id"), old.getLong("id")};
    }

    /**
     * Writes org and position into every field that assertRefs checks: three header org fields,
     * two header position fields, and one row in each of the before and after entries.
     */
    private static long bill(String effectiveDate, long org, long position) {
        DynamicObjectCollection before = new DynamicObjectCollection();
        DynamicObject row = before.addNew();
        row.set("b_po_adminorg", org);
        row.set("b_po_position", position);
        DynamicObjectCollection after = new DynamicObjectCollection();
        row = after.addNew();
        row.set("a_po_adminorg", org);
        row.set("a_po_position", position);
        return save("htm_quitapplybasebill", "b_effectivedate", effectiveDate, "empmanageadminorg", org, "bb_a_manageadminorg", org,
                "ba_po_adminorg", org, "bb_po_position", position, "ba_po_position", position,
                "entry_b_emppos", before, "entry_a_emppos", after).getLong("id");
    }

    /**
     * Reads the bill back through htm_quitapply. Nested names such as entry_b_emppos.b_po_adminorg
     * read the entry row. The field name is passed as the failure message.
     */
    private static void assertRefs(long billId, long org, long position) {
        DynamicObject bill = load("htm_quitapply", billId);
        for (String field : new String[]{"empmanageadminorg", "bb_a_manageadminorg", "ba_po_adminorg", "entry_b_emppos.b_po_adminorg",
                "entry_a_emppos.a_po_adminorg"}) {
            assertEquals(org, bill.getLong(field), field);
        }
        for (String field : new String[]{"bb_po_position", "ba_po_position", "entry_b_emppos.b_po_position", "entry_a_emppos.a_po_position"}) {
            assertEquals(position, bill.getLong(field), field);
        }
    }

    @Test
    void referencesMoveToTheVersionValidOnTheEffectiveDate() {
        long[] org = versions("haos_adminorg");
        long[] position = versions("hbpm_position");
        // Effective 2025-12-31, the last day of the old version, but initially pointing at the
        // 2026 version. The expectation is the old version.
        long earlier = bill("2025-12-31", org[0], position[0]);
        // Effective 2026-01-01, the first day of the current version, but pointing at the old one.
        // The 2030 version covers neither date and is never chosen.
        long later = bill("2026-01-01", org[1], position[1]);
        new QuitBillBoIdUpdateTask().execute(RequestContext.get(), new HashMap<>());
        assertRefs(earlier, org[1], position[1]);
        assertRefs(later, org[0], position[0]);
    }
}
