package kd.hr.htm.business.infrastructure.client.sihc;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.hr.htm.business.StoreTestBase;

class SystemConfigServiceTest extends StoreTestBase {

    @Test
    void sihcIsEnabledOnlyByItsConfig() {
        assertFalse(ISystemConfigService.getInstance().enableSihc());
        save("soecs_sysconfig", "number", "enablesihc", "value", "1");
        assertTrue(ISystemConfigService.getInstance().enableSihc());
    }
}
