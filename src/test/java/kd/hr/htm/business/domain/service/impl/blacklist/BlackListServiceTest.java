/*
 * Checks that the blacklist service turns a quit application into blacklist rows and stores them.
 * Before each test, seed() saves an ID card type and a passport type. apply() saves an employee,
 * an org and a quit application with contact, reason and contract-end fields. credentials() adds a
 * non-major passport and then a major ID card with a card name. One test builds rows and stores
 * them with batchAddBlackListByOP, then checks every mapped field. The other checks the empty
 * results and the fallback to the card name.
 */
package kd.hr.htm.business.domain.service.impl.blacklist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.htm.business.StoreTestBase;
import kd.hr.htm.business.domain.service.blacklist.IBlackListService;

class BlackListServiceTest extends StoreTestBase {
    private final IBlackListService service = IBlackListService.getInstance();
    /**
     * One Date is created per test instance and stored as the contract end, so the quitdate
     * assertion compares against that exact value.
     */
    private final Date end = new Date();
    private long idCard;
    private long passport;

    @BeforeEach
    void seed() {
        idCard = save("hbss_credentialstype", "name", "ID card").getLong("id");
        passport = save("hbss_credentialstype", "name", "Passport").getLong("id");
    }

    private DynamicObject apply(String name) {
        // Every application's employee gets number E01, and an org named Sales is created for each
        // call.
        long employee = save("hrpi_employee", "name", name, "empnumber", "E01").getLong("id");
        long org = save("haos_adminorg", "name", "Sales").getLong("id");
        return load("htm_quitapply", save("htm_quitapply", "bb_em_tid", employee, "bphone", "555", "bemail", "a@b.c",
                "toblacklistid", save("hbss_blacklistreason", "name", "Fraud").getLong("id"),
                "toblacklistreasondes", "forged papers", "bb_a_manageadminorg", org, "bb_po_adminorg", org,
                "contractenddate", end).getLong("id"));
    }

    private void credentials(DynamicObject apply) {
        long employee = apply.getLong("bb_em_tid.id");
        // The passport is saved first and is not major, so it appears first among the card entries
        // but does not supply the main card fields.
        save("hrpi_percre", "employee", employee, "credentialstype", passport, "number", "P9", "ismajor", Boolean.FALSE);
        save("hrpi_percre", "employee", employee, "credentialstype", idCard, "number", "X123", "ismajor", Boolean.TRUE,
                "percardname", "ANN CARD");
    }

    @Test
    void blacklistsTheEmployeeOfAnApplicationWithAllCredentials() {
        DynamicObject apply = apply("Ann");
        credentials(apply);

        List<DynamicObject> built = service.buildBlackListObject(apply);
        assertTrue(service.batchAddBlackListByOP(built));

        List<DynamicObject> stored = rows("hrpi_blacklist");
        assertEquals(1, stored.size());
        DynamicObject row = stored.get(0);
        // The built object's id equals the stored row's id, so the id is assigned while building.
        assertEquals(built.get(0).getLong("id"), row.getLong("id"));
        // The first stored row is expected to get sequence number 000001 behind its prefix.
        assertEquals("HPFS_BLACKLIST-000001", row.getString("number"));
        assertEquals("Ann", row.getString("name"));
        // The main card type and number come from the major credential (ID card, X123), not from
        // the first saved one.
        assertEquals("ID card", row.getString("maincardtype"));
        assertEquals("X123", row.getString("maincardnumber"));
        assertEquals(apply.getLong("bb_em_tid.id"), row.getLong("employee"));
        assertEquals(apply.getLong("toblacklistid.id"), row.getLong("toreason"));
        assertEquals("forged papers", row.getString("reasondetail"));
        assertEquals(end, row.getDate("quitdate"));
        // The managing org id is stored as text in adminororg.
        assertEquals(String.valueOf(apply.getLong("bb_a_manageadminorg.id")), row.getString("adminororg"));
        DynamicObjectCollection cards = row.getDynamicObjectCollection("entryentity");
        assertEquals(2, cards.size());
        // Card entries follow the order the credentials were saved: passport first, then the ID
        // card.
        assertEquals("P9", cards.get(0).getString("cardnumber"));
        assertEquals(idCard, cards.get(1).getLong("cardtype"));
    }

    @Test
    void buildsNothingWithoutApplicationOrMajorCredentialAndFallsBackToTheCardName() {
        // A null application yields an empty list.
        assertTrue(service.buildBlackListObject(null).isEmpty());
        DynamicObject apply = apply("");
        // The employee has no credentials yet, and building yields an empty list even though the
        // application exists.
        assertTrue(service.buildBlackListObject(apply).isEmpty());

        credentials(apply);
        // The employee name is empty, so the row name falls back to the major credential's card
        // name.
        assertEquals("ANN CARD", service.buildBlackListObject(apply).get(0).getString("name"));
    }
}
