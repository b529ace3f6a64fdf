// Stand-in for the shared HR platform's remote-call gateway: hands each call to the stand-in handler of its app/service/method.
package kd.hr.hbp.business.servicehelper;

import standin.remote.Remote;

public class HRMServiceHelper {

    /** A service of an app of the HRMP cloud. */
    public static Object invokeHRMPService(String appNumber, String serviceName, String methodName, Object[] args) {
        return Remote.call(appNumber, serviceName, methodName, args);
    }

    /** A service of an app of the HR cloud. */
    public static Object invokeHRService(String appNumber, String serviceName, String methodName, Object[] args) {
        return Remote.call(appNumber, serviceName, methodName, args);
    }

    /** A service of an app of the named cloud; the app number alone picks the handler. */
    public static Object invokeBizService(String cloudNumber, String appNumber, String serviceName, String methodName, Object[] args) {
        return Remote.call(appNumber, serviceName, methodName, args);
    }
}
