/*
 * Checks IHpfsDataService against the test store of StoreTestBase. A change rule is saved for
 * action 8 and field laborrelstatus, with a saved status row's id as its default value. The lookup
 * finds it only for that action and field, and an empty action-id list yields no rules.
 */
package kd.hr.htm.business.infrastructure.client.hpfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.hr.htm.business.StoreTestBase;

class HpfsDataServiceTest extends StoreTestBase {

    @Test
    void theChangeRulesOfAnActionAndOneFieldsDefaults() {
        IHpfsDataService service = IHpfsDataService.getInstance();
        long quit = save("hbss_laborrelstatus", "name", "Quit").getLong("id");
        save("hpfs_chgrule", "action", 8L, "fieldkey", "laborrelstatus", "defaultvalue", quit);
        // The first default value read back carries the id of the saved status row.
        assertEquals(quit, service.gettNewChgRuleMapDefultValues(8L, "laborrelstatus").get(0).getLong("id"));
        assertTrue(service.gettNewChgRuleMapDefultValues(8L, "other").isEmpty());
        assertTrue(service.gettNewChgRuleMapDefultValues(9L, "laborrelstatus").isEmpty());
        assertTrue(service.getNewChgRuleByActionIds(Collections.emptyList()).isEmpty());
    }
}
