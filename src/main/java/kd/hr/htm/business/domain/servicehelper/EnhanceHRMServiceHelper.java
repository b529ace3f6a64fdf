/*
 * Wraps HRMServiceHelper.invokeHRService for calls into other HR apps. It logs the service, method
 * and request before the call and logs the response after it. The single params map is sent as the
 * only argument, and the reply is cast to a map. Any failure is logged and rethrown as a
 * KDException with the system error code.
 */
package kd.hr.htm.business.domain.servicehelper;

import java.text.MessageFormat;
import java.util.Map;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.htm.business.domain.service.impl.quit.QuitRevokeCallBizServiceImpl;

/*
 * 调用HR业务服务接口
 * */
public class EnhanceHRMServiceHelper {

    /**
     * Logger is registered under QuitRevokeCallBizServiceImpl, so these lines appear in that
     * class's log category.
     */
    private static final Log LOGGER = LogFactory.getLog(QuitRevokeCallBizServiceImpl.class);

    public static Map<String, Object> callBizInterface(String appid, String serviceName, String methodName, Map<String, Object> params) {
        try {
            // params.toString() runs inside the try, so a null params map ends up as a KDException
            // rather than a bare NullPointerException.
            LOGGER.info(MessageFormat.format("service:{0}#{1} ,request param:{2}", serviceName, methodName, params.toString()));
            // The map is wrapped in a one-element Object array, so the target method must take
            // exactly one Map parameter.
            Map<String, Object> regResponse = (Map<String, Object>) HRMServiceHelper.invokeHRService(appid,
                    serviceName, methodName, new Object[]{params});
            LOGGER.info("call response：{}", regResponse);
            return regResponse;
        } catch (Exception e) {
            LOGGER.error("callBizInterface error:", e);
            // Keeps the original exception as the cause, so the root error stays reachable from
            // the KDException.
            throw new KDException(e, BosErrorCode.systemError);
        }
    }
}
