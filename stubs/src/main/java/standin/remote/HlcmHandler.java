// Stand-in for the hlcm app (labour contracts): ends the contracts and abandons the signing processes of quitting employees in the store.
// Writes hlcm_contract rows: employee, status ("1" in force -> "2" ended), actualenddate (= the quit's contract end date).
//   quitInvalidContract refuses ({success: false}) a request without an employee.
// Writes hlcm_signprocess rows: employee, protocoltype, status ("1" in process -> "3" abandoned), terminatecause.
package standin.remote;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;
import standin.Values;

final class HlcmHandler {

    private HlcmHandler() {
    }

    @SuppressWarnings("unchecked")
    static void register() {
        Remote.on("hlcm", "IHLCMService", "quitInvalidContract", a -> endContracts((Map<String, Object>) a[0]));
        Remote.on("hlcm", "IHLCMService", "abandonSignProcess", a -> abandonSigning((Map<String, Object>) a[0]));
    }

    private static Map<String, Object> endContracts(Map<String, Object> params) {
        Map<String, Object> refused = Remote.noEmployee(params);
        if (refused != null) {
            return refused;
        }
        for (DynamicObject contract : Store.query("hlcm_contract", new QFilter[]{
                new QFilter("employee", "=", Values.toLong(params.get("employee_id"))), new QFilter("status", "=", "1")}, null, 0)) {
            contract.set("status", "2");
            contract.set("actualenddate", (Date) params.get("contractenddate"));
            Store.save(contract);
        }
        return Remote.ok();
    }

    private static Map<String, Object> abandonSigning(Map<String, Object> params) {
        for (DynamicObject process : Store.query("hlcm_signprocess", new QFilter[]{
                new QFilter("employee", "in", Remote.ids(params.get("personIds"))),
                new QFilter("protocoltype", "in", (List<?>) params.get("protocolTypes")), new QFilter("status", "=", "1")}, null, 0)) {
            process.set("status", "3");
            process.set("terminatecause", params.get("terminateCauseId"));
            Store.save(process);
        }
        return Remote.ok();
    }
}
