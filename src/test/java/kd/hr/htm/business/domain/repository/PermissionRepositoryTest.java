/*
 * Checks that PermissionRepository grants an operation whose permission item number is not
 * configured, and that a configured item is granted only when perm_userperm holds a matching user,
 * app, entity and item.
 */
package kd.hr.htm.business.domain.repository;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hr.htm.business.StoreTestBase;

class PermissionRepositoryTest extends StoreTestBase {

    @Test
    void aConfiguredItemNeedsTheUsersPermissionAndAnUnknownOneNeedsNone() {
        PermissionRepository repository = PermissionRepository.getInstance();
        long item = save("perm_permitem", "number", "htm_print").getLong("id");
        // No perm_permitem has this number, so permission is granted.
        assertTrue(repository.checkOperatePermission("htm_quitapply", "not_configured", null));
        // htm_print is configured and USER holds no grant yet.
        assertFalse(repository.checkOperatePermission("htm_quitapply", "htm_print", null));
        save("perm_userperm", "user", USER, "app", "htm", "entity", "htm_quitapply", "permitem", "" + item);
        // The grant is stored under app "htm". An empty app argument passes, while "hrcs" does not
        // match it.
        assertTrue(repository.checkOperatePermission("htm_quitapply", "htm_print", ""));
        assertFalse(repository.checkOperatePermission("htm_quitapply", "htm_print", "hrcs"));
    }
}
