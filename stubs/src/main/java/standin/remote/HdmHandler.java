// Stand-in for the hdm app (part-time, transfer and regularization bills): terminates a quitting employee's open bills in the store, and reopens them on revoke.
// Writes hdm_partbill, hdm_transferbill, hdm_regbill rows: employee, billstatus (open A/B/C/D/G -> "F" terminated),
//   prebillstatus (the status before), quitclosed ("1" closed by the quit, "0" after reopening).
//   A quit-effect request without an employee, or a revoke request without employee ids, is refused ({success: false}).
package standin.remote;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;
import standin.Values;

final class HdmHandler {

    private HdmHandler() {
    }

    @SuppressWarnings("unchecked")
    static void register() {
        Remote.on("hdm", "IPartBillService", "quitNotice", a -> close("hdm_partbill", (Map<String, Object>) a[0]));
        Remote.on("hdm", "ITransferService", "dealPersonQuit", a -> close("hdm_transferbill", (Map<String, Object>) a[0]));
        Remote.on("hdm", "IRegBillService", "executePersonQuitEffect", a -> close("hdm_regbill", (Map<String, Object>) a[0]));
        Remote.on("hdm", "IRegBillService", "executePersonQuitRevoke", a -> reopen("hdm_regbill", (Map<String, Object>) a[0]));
    }

    private static Map<String, Object> close(String entity, Map<String, Object> params) {
        Map<String, Object> refused = Remote.noEmployee(params);
        if (refused != null) {
            return refused;
        }
        for (DynamicObject bill : Store.query(entity, new QFilter[]{new QFilter("employee", "=", Values.toLong(params.get("employee_id"))),
                new QFilter("billstatus", "in", Remote.OPEN_BILL)}, null, 0)) {
            bill.set("prebillstatus", bill.getString("billstatus"));
            bill.set("billstatus", "F");
            bill.set("quitclosed", "1");
            Store.save(bill);
        }
        return Remote.ok();
    }

    private static Map<String, Object> reopen(String entity, Map<String, Object> params) {
        List<Long> employees = Remote.ids(params.get("employee_ids"));
        if (employees.isEmpty()) {
            return Remote.fail("employee_ids is required");
        }
        for (DynamicObject bill : Store.query(entity, new QFilter[]{new QFilter("employee", "in", employees),
                new QFilter("quitclosed", "=", "1")}, null, 0)) {
            bill.set("billstatus", bill.getString("prebillstatus"));
            bill.set("quitclosed", "0");
            Store.save(bill);
        }
        return Remote.ok();
    }
}
