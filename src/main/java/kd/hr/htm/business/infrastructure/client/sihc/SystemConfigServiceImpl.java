/*
 * Asks the remote soecs SystemConfigMService whether sihc is enabled, passing no arguments.
 */
package kd.hr.htm.business.infrastructure.client.sihc;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class SystemConfigServiceImpl implements ISystemConfigService {

    private static final Log LOG = LogFactory.getLog(SystemConfigServiceImpl.class);

    @Override
    public Boolean enableSihc() {
        try {
            // Null comes back if the service returns null.
            return (Boolean) HRMServiceHelper.invokeHRMPService("soecs",
                    "SystemConfigMService", "enableSihc",
                    new Object[]{});
        } catch (Exception e) {
            // Any failure is logged and treated as disabled, so callers get FALSE instead of an
            // exception.
            LOG.error(e.getMessage(), e);
            return Boolean.FALSE;
        }
    }
}
