/*
 * Checks that updateBillBoId fills each bo field of a stored quit bill with the boid of the row
 * its base field points at, on the head and on every row of both position entries. The bill is
 * saved twice: first with the head fields, then again by id with its entry collections so the
 * added rows are stored.
 */
package kd.hr.htm.business.domain.service.impl.update;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.update.IQuitBillBoIdUpdateService;

class QuitBillBoIdUpdateServiceTest extends StoreTestBase {

    @Test
    void everyBoFieldOfTheHeadAndOfEachEntryRowTakesItsReferencesBoid() {
        long org1 = save("haos_adminorg", "boid", 501L).getLong("id");
        long org2 = save("haos_adminorg", "boid", 502L).getLong("id");
        long pos = save("hbpm_position", "boid", 701L).getLong("id");
        // bb_po_adminorg points at an org saved without a boid while its bo field is preset to 42.
        DynamicObject bill = save("htm_quitapply", "empmanageadminorg", org1, "ba_po_position", pos, "bb_po_adminorg",
                save("haos_adminorg").getLong("id"), "bb_po_adminorgbo", 42L);
        for (String side : new String[]{"b", "a"}) {
            for (long org : new long[]{org1, org2}) {
                DynamicObject row = bill.getDynamicObjectCollection("entry_" + side + "_emppos").addNew();
                row.set(side + "_po_adminorg", org);
                // Rows for org1 also reference the position; rows for org2 leave it null.
                row.set(side + "_po_position", org == org1 ? pos : null);
            }
        }
        save("htm_quitapply", "id", bill.getLong("id"), "entry_b_emppos", bill.get("entry_b_emppos"), "entry_a_emppos", bill.get("entry_a_emppos"));

        IQuitBillBoIdUpdateService.getInstance().updateBillBoId();

        DynamicObject saved = load("htm_quitapply", bill.getLong("id"));
        // Expected: boids 501 and 701 from the references, the preset 42 unchanged where the
        // referenced org has no boid, and 0 for a bo field whose base field was never set.
        assertEquals(Arrays.asList(501L, 701L, 42L, 0L), Arrays.asList(saved.getLong("empmanageadminorgbo"),
                saved.getLong("ba_po_positionbo"), saved.getLong("bb_po_adminorgbo"), saved.getLong("ba_a_manageadminorgbo")));
        for (String side : new String[]{"b", "a"}) {
            // Each side gives 501/701 for the first row and 502/0 for the second, whose position
            // is null.
            assertEquals("501/701,502/0", saved.getDynamicObjectCollection("entry_" + side + "_emppos").stream()
                    .map(r -> r.getLong(side + "_po_adminorgbo") + "/" + r.getLong(side + "_po_positionbo")).collect(Collectors.joining(",")));
        }
    }
}
