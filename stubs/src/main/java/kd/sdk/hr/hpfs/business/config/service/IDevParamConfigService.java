// Stand-in for the HR platform's dev-parameter service: answers a business key's value from hpfs_devparamconfig rows.
package kd.sdk.hr.hpfs.business.config.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;

public interface IDevParamConfigService {

    static IDevParamConfigService getInstance() {
        return businessKey -> {
            DynamicObject config = DevParamConfigRepository.queryConfigByBusinessKey(businessKey);
            return config == null ? null : config.getString("businessvalue");
        };
    }

    /** The value set for the business key, or null when unset. */
    String queryBusinessValueByBusinessKey(String businessKey);
}
