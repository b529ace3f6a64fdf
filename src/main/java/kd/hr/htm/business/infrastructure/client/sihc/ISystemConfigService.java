/*
 * Contract for asking whether sihc is enabled. getInstance returns the shared
 * SystemConfigServiceImpl singleton.
 */
package kd.hr.htm.business.infrastructure.client.sihc;

import kd.hr.hbp.common.util.InstanceGenUtil;

public interface ISystemConfigService {

    static ISystemConfigService getInstance() {
        return InstanceGenUtil.getSingletonInstance(SystemConfigServiceImpl.class);
    }
    Boolean enableSihc();

}
