/*
 * Verifies that getBizAppInfo finds an app by its number and that checkHtmPermission grants an
 * item only when it is held under the app numbered htm. The two grants differ only in app, so
 * item1, held under another app, is refused.
 */
package kd.hr.htm.business.domain.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hr.htm.business.StoreTestBase;

class HtmPermissionUtilTest extends StoreTestBase {

    @Test
    void theUserNeedsThePermissionItemOnTheEntityInTheHtmApp() {
        long htm = save("bos_devportal_bizapp", "number", "htm", "name", "HTM").getLong("id");
        long other = save("bos_devportal_bizapp", "number", "hrcs").getLong("id");
        assertEquals("HTM", HtmPermissionUtil.getBizAppInfo("htm", null).getString("name"));
        // Permission rows store the app as its id in text form.
        save("perm_userperm", "user", USER, "app", "" + other, "entity", "htm_quitapply", "permitem", "item1");
        save("perm_userperm", "user", USER, "app", "" + htm, "entity", "htm_quitapply", "permitem", "item2");
        assertFalse(HtmPermissionUtil.checkHtmPermission("htm_quitapply", "item1"));
        assertTrue(HtmPermissionUtil.checkHtmPermission("htm_quitapply", "item2"));
    }
}
