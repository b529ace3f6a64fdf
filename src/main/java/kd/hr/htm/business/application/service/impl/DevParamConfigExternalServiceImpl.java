/*
 * Looks up parameters through the platform IDevParamConfigService by business key. The overload
 * with a default calls the one-argument lookup and returns defaultVal whenever the value found is
 * empty.
 */
package kd.hr.htm.business.application.service.impl;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.application.service.IDevParamConfigExternalService;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;

public class DevParamConfigExternalServiceImpl implements IDevParamConfigExternalService {
    @Override
    public String getValueByKey(String key) {
        return IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey(key);
    }

	@Override
	public String getValueByKey(String key, String defaultVal) {
		String value = getValueByKey(key);
		// HRStringUtils.isNotEmpty picks the stored value only when it has content, and the
		// default otherwise.
		return HRStringUtils.isNotEmpty(value) ? value : defaultVal;
	}
}
