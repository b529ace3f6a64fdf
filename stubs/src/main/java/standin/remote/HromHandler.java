// Stand-in for the hrom app (proof centre): creates or updates the proof application row in the store.
// Writes hrom_proofapply rows: every param given (datasource, resignprocinstid, bizbillid, bizbillnumber, expectedreceivedate,
//   lastdate, prooftype, internshipstartdate, internshipenddate, employee); "id" names an existing row to update.
//   A new row starts pending: processingstatus "0", enterprisesignstatus "0" (not signed by the company).
package standin.remote;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;
import standin.Values;

final class HromHandler {

    private HromHandler() {
    }

    @SuppressWarnings("unchecked")
    static void register() {
        Remote.on("hrom", "IProofApplyNewService", "newProofApply", a -> {
            Map<String, Object> params = (Map<String, Object>) a[0];
            Long id = Values.toLong(params.get("id"));
            DynamicObject apply = id == null ? null : Store.load("hrom_proofapply", id);
            if (apply == null) {
                apply = Store.newRow("hrom_proofapply");
                apply.set("processingstatus", "0");
                apply.set("enterprisesignstatus", "0");
            }
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (!"id".equals(param.getKey())) {
                    apply.set(param.getKey(), param.getValue());
                }
            }
            return Store.save(apply);
        });
    }
}
