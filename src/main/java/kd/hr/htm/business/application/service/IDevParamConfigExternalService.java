/*
 * Reads development parameter values by business key, and holds the key constants for the SMS
 * whitelist switch, the whitelist text and the expected quit days. getInstance returns the
 * DevParamConfigExternalServiceImpl instance from InstanceGenUtil. In that class the overload with
 * a default returns the default whenever the lookup value is empty.
 */
package kd.hr.htm.business.application.service;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.htm.business.application.service.impl.DevParamConfigExternalServiceImpl;

public interface IDevParamConfigExternalService {

    String SMS_WHITELIST_ENABLE="sms_whitelist_enable";
    String SMS_WHITELIST_STR="sms_whitelist_str";
    /**
     * 离职预计离职天数
     */
    String EXPECT_QUIT_DAYS = "htm_expectquitdays";

    static IDevParamConfigExternalService getInstance() {
        return InstanceGenUtil.getSingletonInstance(DevParamConfigExternalServiceImpl.class);
    }

    /**
     * 根据参数的业务主键获取参数值
     * @param key 业务主键
     * @return String 参数值
     */
    String getValueByKey(String key);

    /**
     * 根据参数的业务主键获取参数值
     * @param key 业务主键
     * @param defaultVal 默认值，当没有获取到值时返回该值
     * @return String 参数值
     */
    String getValueByKey(String key,String defaultVal);
}
