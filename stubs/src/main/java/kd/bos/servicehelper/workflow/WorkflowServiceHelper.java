// Stand-in for the platform's workflow helper: process instances are rows of wf_processinstance in the store.
package kd.bos.servicehelper.workflow;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * Rows of entity "wf_processinstance": businesskey (the bill id as text), entitynumber, status
 * ("running", "abandoned" or "completed"). A business key is in process while it has a running instance.
 */
public class WorkflowServiceHelper {
    public static final String ENTITY = "wf_processinstance";
    public static final String RUNNING = "running";
    public static final String ABANDONED = "abandoned";

    public static boolean inProcess(String businessKey) {
        return running(businessKey) != null;
    }

    /** The id of the running instance of the business key, or null when there is none. */
    public static Long getProcessInstanceIdByBusinessKey(String businessKey) {
        DynamicObject instance = running(businessKey);
        return instance == null ? null : instance.getLong("id");
    }

    /** Sets a running instance to abandoned; an unknown or ended instance throws. */
    public static void abandon(Long processInstanceId) {
        DynamicObject instance = processInstanceId == null ? null : Store.load(ENTITY, processInstanceId);
        if (instance == null || !RUNNING.equals(instance.getString("status"))) {
            throw new KDBizException("no running process instance " + processInstanceId);
        }
        instance.set("status", ABANDONED);
        Store.save(instance);
    }

    private static DynamicObject running(String businessKey) {
        List<DynamicObject> rows = Store.query(ENTITY, new QFilter[] {new QFilter("businesskey", "=", businessKey),
            new QFilter("status", "=", RUNNING)}, "id", 1);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
