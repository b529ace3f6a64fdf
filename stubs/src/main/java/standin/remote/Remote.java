// Stand-in for the platform's remote-service registry: maps app/service/method to the stand-in handler doing that target's work on the store.
package standin.remote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import standin.Values;

public final class Remote {

    /** Bill statuses of a bill not yet closed or terminated (saved, submitted, approved, in approval, to resubmit). */
    static final List<String> OPEN_BILL = Arrays.asList("A", "B", "C", "D", "G");

    private static final Map<String, Function<Object[], Object>> HANDLERS = new HashMap<>();

    static {
        HrcsHandler.register();
        HaosHandler.register();
        HbpmHandler.register();
        HbjmHandler.register();
        HrpiHandler.register();
        BrmHandler.register();
        SoecsHandler.register();
        HpfsHandler.register();
        HlcmHandler.register();
        HamHandler.register();
        HdmHandler.register();
        HromHandler.register();
    }

    private Remote() {
    }

    static void on(String app, String service, String method, Function<Object[], Object> handler) {
        HANDLERS.put(app + "/" + service + "/" + method, handler);
    }

    /** Runs the handler of the target; a target with no handler throws. */
    public static Object call(String app, String service, String method, Object[] args) {
        Function<Object[], Object> handler = HANDLERS.get(app + "/" + service + "/" + method);
        if (handler == null) {
            throw new IllegalStateException("no stand-in for remote service " + app + "/" + service + "/" + method);
        }
        return handler.apply(args == null ? new Object[0] : args);
    }

    /** Ids of a collection of numbers, numeric strings or rows (null and 0 kept out). */
    static List<Long> ids(Object values) {
        List<Long> ids = new ArrayList<>();
        for (Object value : (Collection<?>) values) {
            Long id = Values.toLong(value);
            if (id != null && id != 0L) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Whether a version row (bsed, bsled: business-effective start and end; empty means open) is valid on the date. */
    static boolean valid(DynamicObject row, Date date) {
        Date start = row.getDate("bsed");
        Date end = row.getDate("bsled");
        return date == null || (start == null || !start.after(date)) && (end == null || !end.before(date));
    }

    /** The named fields of a row as a map. */
    static Map<String, Object> fields(DynamicObject row, String... names) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String name : names) {
            map.put(name, row.get(name));
        }
        return map;
    }

    /** An operation result with one error (custom info "id") per failed id; success when there is none. */
    static OperationResult result(Map<Long, String> errors) {
        OperationResult result = new OperationResult();
        result.setSuccess(errors.isEmpty());
        for (Map.Entry<Long, String> error : errors.entrySet()) {
            OperateErrorInfo info = new OperateErrorInfo(error.getValue(), ErrorLevel.Error, error.getKey(), error.getValue());
            info.getErrorCustInfos().put("id", String.valueOf(error.getKey()));
            result.addErrorInfo(info);
        }
        return result;
    }

    /** The reply map {success: true}. */
    static Map<String, Object> ok() {
        Map<String, Object> map = new HashMap<>();
        map.put("success", Boolean.TRUE);
        return map;
    }

    /** The reply map {success: false, message}: what a service answers when it refuses a request. */
    static Map<String, Object> fail(String message) {
        Map<String, Object> map = new HashMap<>();
        map.put("success", Boolean.FALSE);
        map.put("message", message);
        return map;
    }

    /** The refusal of a quit-effect request that names no employee (employee_id empty or 0), or null when it names one. */
    static Map<String, Object> noEmployee(Map<String, Object> params) {
        Long employee = Values.toLong(params.get("employee_id"));
        return employee == null || employee == 0L ? fail("employee_id is required") : null;
    }

    /** The reply map {success: true, data: data}. */
    static Map<String, Object> ok(Object data) {
        Map<String, Object> map = ok();
        map.put("data", data);
        return map;
    }

    static <T> HrApiResponse<T> api(T data) {
        return new HrApiResponse<>(true, data);
    }

    static <T> StaffResponse<T> staff(T data) {
        return new StaffResponse<>(true, data);
    }
}
